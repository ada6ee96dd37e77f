// Stand-in for the Baidu map SDK's Projection: a linear mapping around the map's centre,
// 256 * 2^zoom pixels per 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final double scale;

	Projection(MapStatus status) {
		this.status = status;
		scale = 256 * Math.pow(2, status.zoom) / 360;
	}

	public Point toScreenLocation(LatLng latLng) {
		// Latitude maps linearly here, while the SDK's Mercator-based map stretches it toward the
		// poles.
		return new Point((int) Math.round(status.targetScreen.x + (latLng.longitude - status.target.longitude) * scale),
				(int) Math.round(status.targetScreen.y - (latLng.latitude - status.target.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(status.target.latitude - (point.y - status.targetScreen.y) / scale,
				status.target.longitude + (point.x - status.targetScreen.x) / scale);
	}
}
