/* Stand-in for MPAndroidChart 2.1.x charts.LineChart: a plain View that keeps the data, the listener and the
   axes it is given and draws nothing. highlightValue(xIndex, dataSetIndex) selects a value the way a tap does. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

	private LineData data;
	private OnChartValueSelectedListener listener;
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(LineData data) {
		// A null is stored here, unlike the library, whose setData logs an error for null and
		// keeps the chart's old data.
		this.data = data;
	}

	public LineData getData() {
		return data;
	}

	/** Nothing is cached from the data, so there is nothing to recompute. */
	public void notifyDataSetChanged() {
	}

	public void setDescription(String description) {
	}

	public void setNoDataTextDescription(String noDataTextDescription) {
	}

	// Touch and drawing settings: nothing is drawn or zoomed here.
	public void setPinchZoom(boolean enabled) {
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setScaleXEnabled(boolean enabled) {
	}

	public void setScaleYEnabled(boolean enabled) {
	}

	public void setGridBackgroundColor(int color) {
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/**
	 * Acts as a tap: the entry at xIndex of the given data set goes to the listener with its
	 * Highlight; a place without an entry reports that nothing is selected.
	 */
	public void highlightValue(int xIndex, int dataSetIndex) {
		if (listener == null) {
			return;
		}
		Entry e = null;
		if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
			e = data.getDataSetByIndex(dataSetIndex).getEntryForXIndex(xIndex);
		}
		if (e == null) {
			listener.onNothingSelected();
		} else {
			listener.onValueSelected(e, dataSetIndex, new Highlight(xIndex, dataSetIndex));
		}
	}
}
