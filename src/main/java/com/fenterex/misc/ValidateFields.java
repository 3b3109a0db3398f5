package com.fenterex.misc;

import android.view.View;
import android.view.ViewGroup;

import com.fenterex.R;

/**
 * Checks the mandatory ClearableEditText fields of a screen or dialog.
 */
public final class ValidateFields {

	private ValidateFields() {
	}

	/**
	 * Walks the whole view tree under view. Every mandatory ClearableEditText whose trimmed text
	 * is empty fails; with markErrors each failing field gets the error background. Filled
	 * fields and other views are left as they are, callers reset backgrounds themselves.
	 * @return true when every mandatory field is filled
	 */
	public static boolean validateMandatoryFields(View view, boolean markErrors) {
		boolean allFilled = true;
		if (view instanceof ClearableEditText) {
			ClearableEditText field = (ClearableEditText) view;
			if (field.isMandatory() && field.getText().toString().trim().length() == 0) {
				allFilled = false;
				if (markErrors)
					field.setBackgroundResource(R.drawable.error_edt_txt_bg);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (!validateMandatoryFields(group.getChildAt(i), markErrors))
					allFilled = false;
			}
		}
		return allFilled;
	}
}
