/* Stand-in for MPAndroidChart 2.1.x components.AxisBase: the settings both axes share. Nothing is drawn. */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {

	private boolean enabled = true;
	private int textColor;
	private float textSize = 10f;
	private Typeface typeface;
	private float[] gridDash;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		gridDash = new float[] { lineLength, spaceLength, phase };
	}
}
