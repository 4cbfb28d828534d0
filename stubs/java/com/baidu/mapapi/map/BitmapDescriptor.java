// Stand-in for the Baidu map SDK's marker image (not drawn here, so nothing is kept).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public void recycle() {
	}
}
