// Stand-in for the Baidu map SDK's marker image: the drawable resource it shows.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
	}
}
