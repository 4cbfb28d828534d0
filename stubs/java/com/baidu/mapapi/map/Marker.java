// Stand-in for a Baidu map marker: a point with a title on the map that holds it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap map;
	private LatLng position;
	private final String title;

	Marker(BaiduMap map, LatLng position, String title) {
		this.map = map;
		this.position = position;
		this.title = title;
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
