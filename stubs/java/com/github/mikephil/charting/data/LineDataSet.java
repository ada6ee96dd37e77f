/* Stand-in for MPAndroidChart 2.1.x data.LineDataSet: the entries of one line. Nothing is drawn. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

	private final List<Entry> yVals;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
	}

	public List<Entry> getYVals() {
		return yVals;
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
	}

	public void setCircleColor(int color) {
	}

	public void setHighLightColor(int color) {
	}

	public void setLineWidth(float width) {
	}

	public void setDrawCircles(boolean enabled) {
	}
}
