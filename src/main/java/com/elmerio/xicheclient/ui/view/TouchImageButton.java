/*
 * ImageButton that drops to 60% opacity while pressed and returns to full when released.
 */
package com.elmerio.xicheclient.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 按下时变淡的ImageButton
 */
public class TouchImageButton extends ImageButton {

	public TouchImageButton(Context context) {
		super(context);
	}

	public TouchImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
