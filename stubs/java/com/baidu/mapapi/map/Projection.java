// Stand-in for the Baidu map SDK's projection: linear between degrees and pixels around the map's centre at its zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng center;
	private final double pixelsPerDegree;
	private final int width;
	private final int height;

	Projection(LatLng center, float zoom, int width, int height) {
		this.center = center;
		// Degrees map to pixels linearly on both axes here, whereas the library's projection is
		// Mercator, so its north-south spacing grows with latitude.
		this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(width / 2 + (point.longitude - center.longitude) * pixelsPerDegree),
				(int) Math.round(height / 2 - (point.latitude - center.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(center.latitude - (point.y - height / 2) / pixelsPerDegree,
				center.longitude + (point.x - width / 2) / pixelsPerDegree);
	}
}
