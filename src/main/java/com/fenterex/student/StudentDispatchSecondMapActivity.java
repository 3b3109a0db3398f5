package com.fenterex.student;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenterex.R;
import com.fenterex.beans.DispatchBean;
import com.fenterex.driver.DispatchMapActivity;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * DispatchMapActivity for a dispatch with students: the same map, stops and start/complete menu,
 * plus a panel with the students of the dispatch, checked in and out from their rows.
 */
public class StudentDispatchSecondMapActivity extends DispatchMapActivity implements View.OnClickListener {

	private DispatchBean dispatchBean;
	private StudentListAdapter studentListAdapter;
	private Button btnChkOutAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same bean object DispatchMapActivity holds, so its start shows in the student rows.
		dispatchBean = (DispatchBean) getIntent().getSerializableExtra("DISPATCH_BEAN");
		View studentPanel = getLayoutInflater().inflate(R.layout.student_dispatch_panel, null);
		addContentView(studentPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().heightPixels / 3, Gravity.BOTTOM));
		btnChkOutAll = (Button) studentPanel.findViewById(R.id.btn_chk_out_all);
		btnChkOutAll.setOnClickListener(this);
		studentListAdapter = new StudentListAdapter(this, null, null, dispatchBean, btnChkOutAll, null);
		refreshStudents();
		((ListView) studentPanel.findViewById(R.id.student_list)).setAdapter(studentListAdapter);
	}

	@Override
	public void firstStartDispatchTask(Boolean resultCode) {
		super.firstStartDispatchTask(resultCode);
		refreshStudents();
	}

	@Override
	public void completeDispatchTask(Boolean resultCode) {
		super.completeDispatchTask(resultCode);
		if (resultCode)
			dispatchBean.setDispatchActualStatusName("COMPLETE");
		refreshStudents();
	}

	/**
	 * Check Out All: every student checked in and not yet out is checked out.
	 */
	@Override
	public void onClick(View v) {
		CommonStudentFunction studentFunction = new CommonStudentFunction(this);
		for (int i = 0; i < studentListAdapter.getCount(); i++) {
			StudentCheckInOutBean student = (StudentCheckInOutBean) studentListAdapter.getItem(i);
			if (isSet(student.getX_STUDENT_CHECK_IN_TIME()) && !isSet(student.getX_STUDENT_CHECK_OUT_TIME()))
				studentFunction.studentCheckOut(student.getX_STUDENT_ACTUAL_ID());
		}
		refreshStudents();
	}

	/**
	 * Reloads the students; Check Out All shows only while the dispatch runs.
	 */
	private void refreshStudents() {
		Object[] students = new CommonStudentFunction(this).getStudentDetailMapList(dispatchBean.getDispatchId());
		studentListAdapter.updateStudentList((List<StudentCheckInOutBean>) students[0],
				(LinkedHashMap<String, StudentCheckInOutBean>) students[1]);
		studentListAdapter.notifyDataSetChanged();
		String status = dispatchBean.getDispatchActualStatusName();
		btnChkOutAll.setVisibility(status.equalsIgnoreCase("ENTER") || status.equalsIgnoreCase("COMPLETE") ? View.GONE : View.VISIBLE);
	}

	private static boolean isSet(String value) {
		return value != null && !value.equals("");
	}
}
