// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu: a menu view laid over the window, shown or hidden at once.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Covers the whole window; the menu (behind view) fills it except for the behind offset, which is left
 * on the content's side (LEFT menu: offset on the right, RIGHT menu: on the left). Hidden, it is
 * INVISIBLE (still laid out, as the real menu is behind the content). A tap on the uncovered part
 * shows the content again. Fade and selector settings are kept; there is no sliding to apply them to.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private View menu;
	private int mode = LEFT;
	private int behindOffset;
	private boolean fadeEnabled;
	private float fadeDegree;
	private boolean selectorEnabled;
	private int selectorDrawable;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(INVISIBLE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		// clickable, so that taps on the menu itself don't reach this view and close it
		menu.setClickable(true);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		applyOffset();
	}

	/** The width in pixels of the content left showing when the menu is open. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		applyOffset();
	}

	private void applyOffset() {
		setPadding(mode == RIGHT ? behindOffset : 0, 0, mode == RIGHT ? 0 : behindOffset, 0);
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setSelectorEnabled(boolean enabled) {
		selectorEnabled = enabled;
	}

	public void setSelectorDrawable(int resId) {
		selectorDrawable = resId;
	}

	public void showMenu() {
		setVisibility(VISIBLE);
	}

	public void showContent() {
		setVisibility(INVISIBLE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}
}
