package com.fenterex.misc;

import android.text.InputType;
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
	 * is empty fails, and a mandatory password field also when it is shorter than 4 or longer
	 * than 20 characters; with markErrors each failing field gets the error background. Filled
	 * fields and other views are left as they are, callers reset backgrounds themselves.
	 * @return true when every mandatory field passes
	 */
	public static boolean validateMandatoryFields(View view, boolean markErrors) {
		boolean allFilled = true;
		if (view instanceof ClearableEditText) {
			ClearableEditText field = (ClearableEditText) view;
			int length = field.getText().toString().trim().length();
			boolean password = (field.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
			if (field.isMandatory() && (length == 0 || password && (length < 4 || length > 20))) {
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
