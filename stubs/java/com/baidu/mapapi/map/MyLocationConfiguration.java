// Stand-in for the Baidu map SDK's own-location layer settings: only the mode type is used.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	/**
	 * Empty in this stub, while the library's enum has NORMAL, FOLLOWING and COMPASS.
	 */
	public enum LocationMode {
	}
}
