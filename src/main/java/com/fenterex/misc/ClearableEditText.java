package com.fenterex.misc;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its end, shown while the field is focused, enabled and not empty.
 * Touching the icon empties the text through setText, so callers' TextWatchers see it. The icon
 * is handled by overriding, so callers' own touch, click and focus listeners stay in place.
 * setMandatory marks the field for ValidateFields.
 */
public class ClearableEditText extends EditText {

	private Drawable clearIcon;
	private boolean mandatory;
	/**
	 * True from a touch down on the shown icon until that gesture ends.
	 */
	private boolean clearPressed;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = getLineHeight();
		clearIcon.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	/**
	 * Marks this field as one that ValidateFields requires to be filled.
	 */
	public void setMandatory() {
		mandatory = true;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	private boolean isClearIconShown() {
		return clearIcon != null && isEnabled() && hasFocus() && length() > 0;
	}

	private void updateClearIcon() {
		// Also reached from TextView's constructor, before init has made the icon.
		if (clearIcon == null)
			return;
		Drawable[] drawables = getCompoundDrawables();
		Drawable end = isClearIconShown() ? clearIcon : null;
		if (drawables[2] != end)
			setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			clearPressed = isClearIconShown()
					&& event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width();
		}
		if (!clearPressed)
			return super.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			clearPressed = false;
			if (action == MotionEvent.ACTION_UP)
				setText("");
		}
		return true;
	}
}
