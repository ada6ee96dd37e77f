/* Stand-in for MPAndroidChart 2.1.x components.YAxis. Nothing is drawn; an unset limit is NaN. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

	private boolean startAtZero = true;
	private int labelCount = 6;
	private boolean forceLabels;
	private float axisMinValue = Float.NaN;
	private float axisMaxValue = Float.NaN;
	private YAxisValueFormatter valueFormatter;

	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		forceLabels = force;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setAxisMinValue(float min) {
		axisMinValue = min;
	}

	public float getAxisMinValue() {
		return axisMinValue;
	}

	public void resetAxisMinValue() {
		axisMinValue = Float.NaN;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}

	public float getAxisMaxValue() {
		return axisMaxValue;
	}

	public void setValueFormatter(YAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public YAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
