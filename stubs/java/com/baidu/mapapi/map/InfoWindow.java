// Stand-in for the Baidu map SDK's InfoWindow: a view shown at a map point; BaiduMap.getInfoWindow() returns the shown one.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View view;

	/**
	 * Position and yOffset are ignored here, whereas the SDK places the window by them.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
