/*
 * RelativeLayout whose alpha follows its pressed state: 0.6 while pressed, 1 otherwise, rechecked
 * on each state change.
 */
package com.elmerio.xicheclient.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按下时变淡的RelativeLayout
 */
public class TouchRelativeLayout extends RelativeLayout {

	public TouchRelativeLayout(Context context) {
		super(context);
	}

	public TouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
