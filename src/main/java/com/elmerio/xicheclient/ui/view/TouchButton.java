/*
 * Button that fades to 60% opacity while pressed, set again on every drawable-state change.
 */
package com.elmerio.xicheclient.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时变淡的Button
 */
public class TouchButton extends Button {

	public TouchButton(Context context) {
		super(context);
	}

	public TouchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
