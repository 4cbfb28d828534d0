// Stand-in for the SlidingMenu library: a side menu behind the activity's content that the content slides off.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout behind;
	private View content;
	private int behindOffset;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Takes the activity's content view out of the window's content and puts it above the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored, so only the content view moves; in the library, SLIDING_WINDOW
		// moves the window's whole decor, title bar included.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = contentParent.getChildAt(0);
		contentParent.removeAllViews();
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (content != null) {
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		behind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
	}

	/** The menu is as wide as this view less the offset; the content keeps the offset in sight. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
	}

	/**
	 * animate is ignored and the content jumps straight open, while the library slides it when
	 * animate is true.
	 */
	public void showMenu(boolean animate) {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		behind.setVisibility(VISIBLE);
		if (content != null) {
			content.setTranslationX(width - behindOffset);
		}
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent(boolean animate) {
		behind.setVisibility(INVISIBLE);
		if (content != null) {
			content.setTranslationX(0);
		}
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	// Dragging, the shadow and the fade are not drawn here: the menu opens and closes only by showMenu/showContent.
	public void setSlidingEnabled(boolean enabled) {
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidth(int width) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}
}
