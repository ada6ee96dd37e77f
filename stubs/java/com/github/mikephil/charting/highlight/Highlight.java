/* Stand-in for MPAndroidChart 2.1.x highlight.Highlight: which x index of which data set is selected. */
package com.github.mikephil.charting.highlight;

public class Highlight {

	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	@Override
	public String toString() {
		return "Highlight, xIndex: " + xIndex + ", dataSetIndex: " + dataSetIndex;
	}
}
