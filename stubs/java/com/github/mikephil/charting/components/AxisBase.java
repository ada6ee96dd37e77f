/* Stand-in for MPAndroidChart 2.1.x components.AxisBase: the settings both axes share. Nothing is drawn. */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {

	public void setEnabled(boolean enabled) {
	}

	public void setTextColor(int color) {
	}

	public void setTextSize(float size) {
	}

	public void setTypeface(Typeface typeface) {
	}

	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
	}
}
