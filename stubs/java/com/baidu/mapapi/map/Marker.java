// Stand-in for the Baidu map SDK's Marker: keeps position, icon, rotation, title and extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * setPosition and setRotate only store here; the Baidu SDK's Marker also redraws on the map.
 */
public class Marker extends Overlay {
	private LatLng position;
	private BitmapDescriptor icon;
	private float rotate;
	private String title;
	private Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon, float rotate, int zIndex) {
		this.position = position;
		this.icon = icon;
		this.rotate = rotate;
		this.zIndex = zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getRotate() {
		return rotate;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
