/* Stand-in for MPAndroidChart 2.1.x components.XAxis. Nothing is drawn. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
	}

	public void setSpaceBetweenLabels(int characters) {
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
	}
}
