/*
 * Builds the editable order view for a stop. The constructor loads the comment choices and
 * replaces null quantities and image names with "". getView rebuilds each order's line views and
 * wires listeners that write every change back into the beans. A camera tap parks the line in its
 * order's OrderRow; when the photo result comes back, getAdapterObject(position).setImageName puts
 * the file name on that parked line. Orders with podFlag "Y" are shown read-only.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.OrderItemBean;
import com.fenterex.beans.OrdersBean;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.pod.ImageResultInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row per order with its lines. The driver enters the accepted and rejected quantity of each
 * line, picks a comment (an ORDER_LINE_COMMENT type) and may take a photo of the line. The edits
 * go straight into the OrderItemBeans that getOrderList returns.
 */
public class DispatchOrderListAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<OrdersBean> orderList;
	/**
	 * One OrderRow per order, matched index for index with orderList. Rows are added only in the
	 * constructor, so the two lists must stay the same length.
	 */
	private List<OrderRow> orderRows = new ArrayList<OrderRow>();
	/**
	 * Shared by all comment spinners, which read it by position.
	 */
	private List<String> comments = new ArrayList<String>();

	public DispatchOrderListAdapter(Activity activity, ArrayList<OrdersBean> orderList) {
		this.context = activity;
		this.orderList = orderList;
		// The first choice is "no comment".
		comments.add("");
		// Only active types, sorted by name; when the query returns no rows, the list holds just
		// the empty choice.
		for (Map<String, String> map : new DataBaseCommonFunction().getListOfMapValue(
				"SELECT TYPE_NAME FROM TBL_TYPES WHERE SOURCE_ID='1000256' AND STATUS='A' ORDER BY TYPE_NAME", activity))
			comments.add(map.get("TYPE_NAME"));
		// Values never entered come from the database as null; the submit check needs "" and a
		// line without a photo is stored with an empty LINE_IMAGE.
		for (OrdersBean order : orderList) {
			orderRows.add(new OrderRow());
			for (OrderItemBean item : order.getItemList()) {
				if (item.getAcceptedQuantity() == null)
					item.setAcceptedQuantity("");
				if (item.getRejectedQuantity() == null)
					item.setRejectedQuantity("");
				if (item.getImageName() == null)
					item.setImageName("");
			}
		}
	}

	public ArrayList<OrdersBean> getOrderList() {
		return orderList;
	}

	/**
	 * The row of the order at parentPosition; its setImageName names the photo of the line whose
	 * camera button was pressed last in that row.
	 */
	public ImageResultInterface getAdapterObject(int parentPosition) {
		return orderRows.get(parentPosition);
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int index) {
		return orderList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		if (v == null)
			v = context.getLayoutInflater().inflate(R.layout.dispatch_order_list_item, null);
		final OrdersBean order = orderList.get(pos);
		// Any podFlag other than "Y" in any letter case, null included, leaves the order editable.
		boolean editable = !"Y".equalsIgnoreCase(order.getPodFlag());
		((TextView) v.findViewById(R.id.txt_order_no)).setText("Order # " + order.getOrderid());
		LinearLayout lines = (LinearLayout) v.findViewById(R.id.order_lines_layout);
		// A recycled row may still hold another order's lines, so they are dropped before this
		// order's lines are added.
		lines.removeAllViews();
		for (final OrderItemBean item : order.getItemList()) {
			View line = context.getLayoutInflater().inflate(R.layout.dispatch_order_line_item, null);
			((TextView) line.findViewById(R.id.txt_item)).setText(item.getItemDescription()
					+ "  (Ordered: " + item.getOrderQuantity() + ")");

			EditText edtAccepted = (EditText) line.findViewById(R.id.edt_accepted_qty);
			// The text is set before the watcher is added, so filling the field writes nothing
			// back to the bean.
			edtAccepted.setText(item.getAcceptedQuantity());
			edtAccepted.setEnabled(editable);
			edtAccepted.addTextChangedListener(new QuantityWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// The value is trimmed, so " 5 " is stored as "5", and clearing the field
					// stores "".
					item.setAcceptedQuantity(s.toString().trim());
				}
			});
			EditText edtRejected = (EditText) line.findViewById(R.id.edt_rejected_qty);
			edtRejected.setText(item.getRejectedQuantity());
			edtRejected.setEnabled(editable);
			edtRejected.addTextChangedListener(new QuantityWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					item.setRejectedQuantity(s.toString().trim());
				}
			});

			Spinner spinComment = (Spinner) line.findViewById(R.id.spin_item_comment);
			spinComment.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, comments));
			// A null or unlisted comment gives -1 from indexOf and falls back to the empty choice
			// at index 0.
			int selected = comments.indexOf(item.getItemComment());
			spinComment.setSelection(selected < 0 ? 0 : selected);
			spinComment.setEnabled(editable);
			spinComment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Stores the text of the choice, not its position.
					item.setItemComment(comments.get(position));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			ImageButton btnPhoto = (ImageButton) line.findViewById(R.id.btn_item_photo);
			// The button is hidden, not just disabled, on locked orders, so no photo request can
			// start for them.
			btnPhoto.setVisibility(editable ? View.VISIBLE : View.GONE);
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Set before the camera starts so the result can find this line; a later tap
					// in the same order replaces it.
					orderRows.get(pos).pendingItem = item;
					// DriverOrderDetailsActivity handles request 2 and reads these extras back.
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra("orderId", order.getOrderHeaderId());
					camera.putExtra("lineId", item.getLineId());
					camera.putExtra("parentPosition", pos);
					context.startActivityForResult(camera, 2);
				}
			});
			lines.addView(line);
		}
		return v;
	}

	/**
	 * Camera result target for one order; it holds the line whose button was tapped last.
	 */
	private class OrderRow implements ImageResultInterface {
		private OrderItemBean pendingItem;

		@Override
		public void setImageName(String imageName) {
			// A result that arrives before any tap in this row is dropped.
			if (pendingItem != null)
				pendingItem.setImageName(imageName);
		}
	}

	/**
	 * Leaves the before and on-change callbacks empty, so each quantity watcher supplies only
	 * afterTextChanged.
	 */
	private abstract static class QuantityWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
