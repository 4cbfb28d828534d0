// Stand-in for the Baidu map (a renderer): keeps the markers, the lines, the info window, the centre and zoom and the listeners as public state.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** What the map shows; read them, a tap on a marker is onMarkerClickListener.onMarkerClick(marker). */
	public final List<Marker> markers = new ArrayList<Marker>();
	/** The points of each line drawn. */
	public final List<List<LatLng>> lines = new ArrayList<List<LatLng>>();
	public InfoWindow infoWindow;
	public LatLng target = new LatLng(0, 0);
	public float zoom = 12;
	public OnMarkerClickListener onMarkerClickListener;

	final MapView view;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** Returns the marker for MarkerOptions; a line has no marker, so null. */
	public Marker addOverlay(OverlayOptions options) {
		// For a line the library returns a Polyline overlay; this stub keeps only the points and
		// returns null.
		if (options instanceof PolylineOptions) {
			lines.add(((PolylineOptions) options).points);
			return null;
		}
		MarkerOptions o = (MarkerOptions) options;
		Marker marker = new Marker(this, o.position, o.title);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
		lines.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/**
	 * Empty in this stub, while the library's map turns its own-location layer on or off.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}
}
