/* Stand-in for MPAndroidChart 2.1.x data.LineDataSet: the entries of one line, its label and its style. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

	private final List<Entry> yVals;
	private final String label;
	private int color;
	private int circleColor;
	private int highLightColor;
	private float lineWidth = 1f;
	private boolean drawCircles = true;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	/** The entry whose x index is xIndex, or null. */
	public Entry getEntryForXIndex(int xIndex) {
		for (Entry e : yVals) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}
}
