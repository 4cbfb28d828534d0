// Stand-in for the Baidu map SDK's line description (the app builds one but never adds it, so nothing is kept).
package com.baidu.mapapi.map;

public class PolylineOptions extends OverlayOptions {
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
