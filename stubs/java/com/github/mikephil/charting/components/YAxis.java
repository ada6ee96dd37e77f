/* Stand-in for MPAndroidChart 2.1.x components.YAxis. Nothing is drawn. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Setters ignore values here; MPAndroidChart's YAxis stores them.
 */
public class YAxis extends AxisBase {

	public void setStartAtZero(boolean enabled) {
	}

	public void setLabelCount(int count, boolean force) {
	}

	public void setAxisMinValue(float min) {
	}

	public void resetAxisMinValue() {
	}

	public void setAxisMaxValue(float max) {
	}

	public void setValueFormatter(YAxisValueFormatter formatter) {
	}
}
