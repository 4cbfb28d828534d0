// Stand-in for a Baidu map marker: a point with a title and icon on the map that holds it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap map;
	private LatLng position;
	private final String title;
	public final BitmapDescriptor icon;

	Marker(BaiduMap map, LatLng position, String title, BitmapDescriptor icon) {
		this.map = map;
		this.position = position;
		this.title = title;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		map.markers.remove(this);
	}
}
