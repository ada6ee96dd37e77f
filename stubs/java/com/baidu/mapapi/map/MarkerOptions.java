// Stand-in for the Baidu map SDK's MarkerOptions (flat and anchor only affect drawing, so they are not kept).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private float rotate;
	private int zIndex;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(position, icon, rotate, zIndex);
	}
}
