/*
 * Shows one tracked device on a map and talks to a SOAP web service to fetch its current position,
 * an hour of history, the address under a tapped marker, and its four SOS numbers, and to set
 * those numbers. Each request method builds a SoapObject and hands it to getWebsevice. That method
 * runs the call on a worker thread, stores the reply text in the shared resultString field and
 * posts a message code. The handler made in onCreate then runs the matching display or dialog
 * method on the main thread, and that method parses resultString as JSON. History is chosen by a
 * day radio button (index 0 is six days ago, 6 is today) plus an hour from a 24-item gallery.
 * onCreate sets up the map, handler, date lists and icons that every other method relies on.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SJBaiduMapActivity extends Activity implements
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	// 定位相关
	LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	/**
	 * While true, displayTracking also moves the map centre to each position it receives, not just
	 * adds a marker.
	 */
	boolean isFirstLoc = true;
	private InfoWindow mInfoWindow;
	// 初始化全局 bitmap 信息，不用时及时 recycle
	private BitmapDescriptor bdLocation;
	// 历史轨迹点图标
	private BitmapDescriptor bdHistory;
	// 覆盖物列表
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Hour from 0 to 23 picked in the gallery; getHistory asks for the one-hour window that starts
	 * here.
	 */
	private int startSearchTimeHour;
	private LinearLayout dataLinearLayout;
	/**
	 * Device id from the "dev_uid" intent extra; every request method returns without calling the
	 * service while it is null or empty.
	 */
	private String imeiString;
	/**
	 * Marker of the latest reported position; getTrack removes it before it asks for a new one.
	 */
	Marker currentLocationcMarker;

	private Animation slide_gone;
	static final int URL_REQ_TIME = 10000;
	// 轨迹的搜索历史
	public static List<HistoryData> historyDatasList = new ArrayList<HistoryData>();
	/**
	 * Reply text of the most recent web-service call; it is written on the worker thread and read
	 * by whichever handler method the posted code selects, so each new call overwrites the
	 * previous reply.
	 */
	private String resultString = "";
	/**
	 * Last gallery position clicked, recorded by onItemClick.
	 */
	private int curruntPos = -1;
	static final String nameSpace = "http://tempuri.org/";
	static final String METHOD_GETTRICKING = "GetTracking";
	static final String METHOD_GETHISTORY = "GetDevicesHistory";
	static final String METHOD_GETADDRESS = "GetAddressByLatlng";
	static final String METHOD_SETSOS = "SOSSet";
	static final String METHOD_GETSOS = "SOSGet";
	/**
	 * Message codes passed through getWebsevice to the handler to choose how the reply in
	 * resultString is processed.
	 */
	static final int GET_TRACK = 0x100;
	static final int GET_HISTORY = 0x101;
	static final int GET_ADDRESS = 0x102;
	static final int GET_SOS = 0x103;
	static final int SET_SOS = 0x104;
	private Handler mySendReqHandler;
	private TextView tv_dateTextView;
	private RadioGroup radioGroup;
	private List<RadioButton> myRadioButtons;
	private RadioButton day_0;
	private RadioButton day_1;
	private RadioButton day_2;
	private RadioButton day_3;
	private RadioButton day_4;
	private RadioButton day_5;
	private RadioButton day_6;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private int currentHour;
	private int currentMinute;
	/**
	 * Seven "yyyy-MM-dd" strings, index 0 six days ago and index 6 today; indexes match
	 * myRadioButtons and currentDayPosition.
	 */
	private List<String> listDateStrings;
	/**
	 * Weekday labels parallel to listDateStrings, built from the same dates.
	 */
	private List<String> listWeekStrings;
	/**
	 * Index into listDateStrings of the selected day; starts at 6, today.
	 */
	private int currentDayPosition = 6;
	/**
	 * Start time of the last history query; getHistory sends nothing when the new start equals it.
	 */
	private String lastSearchDateString = "";
	/**
	 * True only while the history panel is visible; hour changes trigger history requests only
	 * then.
	 */
	private boolean flagSearchHistory = false;
	private InfoWindow mLocationInfoWindow;
	private TextView msgTextView;
	private String currentLocationString = "";
	/**
	 * Set on each marker tap and read later by displayAddress when the address reply arrives, to
	 * title and place the window.
	 */
	private Marker currentSelectMarker = null;
	private LatLng mcurrentLatLng;
	/**
	 * SOS numbers from a GET_SOS reply; showSosSetDlg copies them into the dialog and then resets
	 * them to empty.
	 */
	private String currentSosNum1 = "";
	private String currentSosNum2 = "";
	private String currentSosNum3 = "";
	private String currentSosNum4 = "";
	/**
	 * The single progress dialog; showDialog always dismisses the old one before it shows a new
	 * one.
	 */
	private ProgressDialog dialog;
	/**
	 * Click handler from the latest marker tap, shared by the placeholder window and the address
	 * window, so tapping either hides it.
	 */
	private InfoWindow.OnInfoWindowClickListener listener;

	// 历史数据类
	public class HistoryData {
		/**
		 * One history point kept as the reply's strings; Lat and Lng are parsed to doubles only
		 * when displayHistory draws them.
		 */
		public String Date;
		public String Lat;
		public String Lng;
		public String Speed;
		public String Course;
		public String Stop;
		public String Stm;
		public String id;
		public String dataType;

		public HistoryData(String Date, String Lat, String Lng, String Speed,
				String Course, String Stop, String Stm, String id,
				String dataType) {
			this.Date = Date;
			this.Lat = Lat;
			this.Lng = Lng;
			this.Speed = Speed;
			this.Course = Course;
			this.Stop = Stop;
			this.Stm = Stm;
			this.id = id;
			this.dataType = dataType;
		}
	}

	/**
	 * Adapter for the hour gallery: it creates each position's view once, labels it from titles
	 * and caches it in mViewMaps. Through getItemId it also pushes the chosen hour into
	 * startSearchTimeHour and triggers a history search.
	 */
	public class ImageAdapter extends BaseAdapter {
		private HashMap<Integer, View> mViewMaps;
		private LayoutInflater mInflater;
		/**
		 * Number of distinct views; positions are reduced modulo this before lookup.
		 */
		private int mCount;

		public ImageAdapter(Context context, int count) {
			this.mCount = count;
			mViewMaps = new HashMap<Integer, View>(count);
			this.mInflater = LayoutInflater.from(SJBaiduMapActivity.this);

		}

		@Override
		public int getCount() {
			// Always 24, the length of titles, whatever count the constructor received.
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			Log.i("---->>>>", "position=" + position);
			return position;
		}

		/**
		 * Any call here stores the position as the search start hour and, while the history panel
		 * is open, requests history; repeated calls for the same hour and day send nothing because
		 * getHistory compares against lastSearchDateString.
		 */
		@Override
		public long getItemId(int position) {
			Log.i("--long->>>>", "position=" + position);
			startSearchTimeHour = position;
			if (flagSearchHistory) {
				getHistory(null);
			}
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("TAG", "getView() position=" + position + " convertView="
					+ convertView);
			// 每个位置的视图只创建一次并缓存
			position = position % mCount;
			// With mCount 24, position 25 becomes 1 and reuses the cached view for hour 1.
			View view = mViewMaps.get(Integer.valueOf(position));

			if (view == null) {
				view = mInflater.inflate(R.layout.gallery_item, null);

				ImageView image = ((ImageView) view
						.findViewById(R.id.item_gallery_image));

				TextView textView = ((TextView) view
						.findViewById(R.id.item_gallery_text));

				mViewMaps.put(Integer.valueOf(position), view);
				image.setImageResource(R.drawable.sample_time);
				textView.setText(titles[position % titles.length]);
			}

			return view;
		}
	}

	// Gallery数据集合
	private static final String[] titles = new String[] { "0", "1", "2", "3",
			"4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
			"16", "17", "18", "19", "20", "21", "22", "23" };
	/**
	 * Loaded in onCreate and played when showHistoryLayout opens the panel; slide_gone plays when
	 * it closes.
	 */
	private Animation slide_visible;

	/**
	 * Order matters: the SDK is initialised before setContentView inflates the layout that holds
	 * the MapView, and the lists and listeners are set up before day_6 is checked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_sj_baidumap);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
		Log.i("mBaiduMap = mMapView.getMap();", "mBaiduMap = mMapView.getMap();");

		// Without a "dev_uid" extra, imeiString stays null and no position, history, address or
		// SOS request is ever sent.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			imeiString = extras.getString("dev_uid");
			Log.i("IMEI", imeiString);
			getTrack(null);
		}
		// 消息处理器
		mySendReqHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The handler is created on the main thread in onCreate, so each reply is parsed
				// and drawn on the UI thread whatever thread posted it.
				if (msg.what == GET_TRACK) {
					displayTracking();
				} else if (msg.what == GET_HISTORY) {
					getHistoryDataList(resultString);
				} else if (msg.what == GET_ADDRESS) {
					displayAddress();
				} else if (msg.what == GET_SOS) {
					showSosSetDlg(null);
				} else if (msg.what == SET_SOS) {
					showSetSosResult(null);
				}
			}
		};
		// 初始化当前 bitmap 图标
		bdHistory = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_mark_history);

		bdLocation = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_mark_location);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// A tap asks the service for the marker's address and shows a placeholder window at once;
		// displayAddress replaces it when the reply arrives. Returning true marks the tap as
		// handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				msgTextView = new TextView(getApplicationContext());
				msgTextView.setBackgroundResource(R.drawable.ic_popup);
				msgTextView.setTextColor(Color.parseColor("#FF0000"));
				msgTextView.setTextSize(12);
				msgTextView.setPadding(5, 5, 5, 5);
				msgTextView.setClickable(true);
				final LatLng ll = marker.getPosition();// 地图覆盖Marker的坐标
				// The position is turned into a screen point and back, and llInfo becomes the
				// anchor for both the placeholder and the address window.
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				Log.i("Point p.y=", "p.y=" + p.y);
				Log.i("marker.getPosition()", "marker.getPosition()=="
						+ marker.getPosition());
				getAddress(ll.latitude + "", ll.longitude + "");
				currentSelectMarker = marker;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);// 通过地图Point——转化成经纬度坐标：
				mcurrentLatLng = llInfo;// 保存当前地图点击的点

				// 为弹出的InfoWindow添加点击事件
				listener = null;
				msgTextView.setText("获取信息中！");
				// Tapping the window resets the marker to the position it had when tapped and
				// hides the window.
				listener = new InfoWindow.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick() {
						LatLng llNew = new LatLng(ll.latitude,
								ll.longitude);
						marker.setPosition(llNew);
						mBaiduMap.hideInfoWindow();
					}
				};
				mLocationInfoWindow = new InfoWindow(msgTextView, llInfo,
						listener);
				mBaiduMap.showInfoWindow(mLocationInfoWindow);

				return true;
			}
		});

		tv_dateTextView = (TextView) findViewById(R.id.tv_date);

		// Fills currentHour so the gallery below opens on the current hour.
		getCurrentTime();
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this, titles.length));
		gallery.setOnItemClickListener(this);
		gallery.setSelection(currentHour);
		myRadioButtons = new ArrayList<RadioButton>();
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		day_0 = (RadioButton) findViewById(R.id.day_of_week_0);
		day_1 = (RadioButton) findViewById(R.id.day_of_week_1);
		day_2 = (RadioButton) findViewById(R.id.day_of_week_2);
		day_3 = (RadioButton) findViewById(R.id.day_of_week_3);
		day_4 = (RadioButton) findViewById(R.id.day_of_week_4);
		day_5 = (RadioButton) findViewById(R.id.day_of_week_5);
		day_6 = (RadioButton) findViewById(R.id.day_of_week_6);
		// The order of the list is the index contract: button i must show listDateStrings i and
		// set currentDayPosition to i.
		myRadioButtons.add(day_0);
		myRadioButtons.add(day_1);
		myRadioButtons.add(day_2);
		myRadioButtons.add(day_3);
		myRadioButtons.add(day_4);
		myRadioButtons.add(day_5);
		myRadioButtons.add(day_6);
		radioGroup.setOnCheckedChangeListener(this);
		listDateStrings = new ArrayList<String>();
		// initDates must run before initWeeks, which reads listDateStrings, and both before
		// initRadioButtons reads listWeekStrings.
		initDates();
		listWeekStrings = new ArrayList<String>();
		initWeeks();
		initRadioButtons();
		// The listener is already attached, so this fires onCheckedChanged, which sets the date
		// label and currentDayPosition to 6.
		day_6.setChecked(true);

		dataLinearLayout = (LinearLayout) findViewById(R.id.dataLinearLayout);
		// The panel starts hidden and flagSearchHistory false, so no history is requested until
		// showHistoryLayout opens it.
		dataLinearLayout.setVisibility(View.GONE);
		slide_gone = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		slide_visible = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
	}

	/**
	 * Toggles the history panel and flagSearchHistory together, so gallery hour changes request
	 * history only while the panel shows.
	 */
	public void showHistoryLayout(View view) {
		if (dataLinearLayout.getVisibility() != View.GONE) {
			dataLinearLayout.setAnimation(slide_gone);
			dataLinearLayout.setVisibility(View.GONE);
			flagSearchHistory = false;
		} else {
			dataLinearLayout.setAnimation(slide_visible);
			dataLinearLayout.setVisibility(View.VISIBLE);
			flagSearchHistory = true;
		}
	}

	// 获取当前位置
	public void getTrack(View view) {
		// History markers, all overlays, the last position marker and any info window are cleared
		// first, so after the reply only the fresh position marker remains.
		if (imeiString != null && imeiString.length() > 0) {
			if (markers.size() > 0) {
				for (int i = 0; i < markers.size(); i++) {
					markers.get(i).remove();
				}
			}
			clearClick();

			if (currentLocationcMarker != null)
				currentLocationcMarker.remove();
			mBaiduMap.hideInfoWindow();
			SoapObject soapObject = new SoapObject(nameSpace,
					METHOD_GETTRICKING);
			soapObject.addProperty("IMEI", imeiString);
			soapObject.addProperty("MapType", "Baidu");
			getWebsevice(METHOD_GETTRICKING, soapObject, GET_TRACK);
		}
	}

	// 获取历史轨迹
	public void getHistory(View view) {
		// Refreshes currentHour so the future-hour check below uses the present time.
		getCurrentTime();// 更新时间
		// An hour later than now cannot have data for today, so the search moves to yesterday; at
		// 09:xx with hour 15 picked, index 6 becomes 5 and yesterday 15:00 is queried. Checking
		// the button also updates the date label through onCheckedChanged.
		if (currentDayPosition == 6 && startSearchTimeHour > currentHour) {
			currentDayPosition--;
			listDateStrings.get(currentDayPosition);
			myRadioButtons.get(currentDayPosition).setChecked(true);
		}
		String startHourString = "";
		String endHourString = "";
		// Start 9 gives "09:00:00" to "10:00:00"; start 23 gives endHour 24, and the end time
		// becomes "23:59:59" on the same date instead of "00".
		int endHour = startSearchTimeHour + 1;
		if (startSearchTimeHour < 10) {
			startHourString = "0" + startSearchTimeHour;
		} else {
			startHourString = startSearchTimeHour + "";
		}
		if (endHour < 10) {
			endHourString = "0" + endHour;
		} else {
			if (endHour == 24) {
				endHourString = "00";
			} else {
				endHourString = endHour + "";
			}
		}
		String searchStartDateString = listDateStrings.get(currentDayPosition)
				+ " " + startHourString + ":00:00";
		// Sending the same start again is skipped, so repeated getItemId calls for one hour do not
		// clear and redraw the map.
		if (!searchStartDateString.equals(lastSearchDateString)) {
			Log.i("endHourString", endHourString);
			String searchEndDateString = listDateStrings.get(currentDayPosition)
					+ (endHour == 24 ? " 23:59:59" : " " + endHourString + ":00:00");
			lastSearchDateString = searchStartDateString;
			// Old history markers and every overlay, the polyline included, are removed before the
			// new reply is drawn.
			if ( markers.size()> 0)
				for (int i = 0; i < markers.size(); i++) {
					markers.get(i).remove();
				}
			clearClick();
			if (imeiString != null && imeiString.length() > 0) {
				SoapObject soapObject = new SoapObject(nameSpace,
						METHOD_GETHISTORY);
				soapObject.addProperty("IMEI", imeiString);
				// 日期格式 yyyy-MM-dd HH:mm:ss
				soapObject.addProperty("StartTime", searchStartDateString);
				soapObject.addProperty("EndTime", searchEndDateString);
				soapObject.addProperty("ShowLBS", 1);
				soapObject.addProperty("MapType", "Baidu");
				soapObject.addProperty("SelectCount", 12);
				Log.i("getHistory()", "searchStartDateString="
						+ searchStartDateString + " ; searchEndDateString="
						+ searchEndDateString);
				getWebsevice(METHOD_GETHISTORY, soapObject, GET_HISTORY);
			}
		}
	}

	/**
	 * Coordinates are sent as the decimal strings built by the caller; the reply is handled by
	 * displayAddress.
	 */
	public void getAddress(String LatString, String LngString) {
		if (imeiString != null && imeiString.length() > 0) {
			SoapObject soapObject = new SoapObject(nameSpace, METHOD_GETADDRESS);
			soapObject.addProperty("IMEI", imeiString);
			soapObject.addProperty("Lat", LatString);
			soapObject.addProperty("Lng", LngString);
			soapObject.addProperty("MapType", "Baidu");
			Log.i("getAddress", "IMEI"+ imeiString+"Lat=" + LatString + ";" + "Lng=" + LngString);
			getWebsevice(METHOD_GETADDRESS, soapObject, GET_ADDRESS);
		}
	}

	/**
	 * Opens the progress dialog that showSosSetDlg dismisses when the reply is handled.
	 */
	public void getSOS(View view) {
		showDialog("正在获取，请稍后……");
		if (imeiString != null && imeiString.length() > 0) {
			SoapObject soapObject = new SoapObject(nameSpace, METHOD_GETSOS);
			soapObject.addProperty("IMEI", imeiString);
			getWebsevice(METHOD_GETSOS, soapObject, GET_SOS);
		}
	}

	/**
	 * The four numbers are sent exactly as typed, empty strings included; showSetSosResult reports
	 * the outcome.
	 */
	public void setSOS(String Number1, String Number2, String Number3,
			String Number4) {
		if (imeiString != null && imeiString.length() > 0) {
			SoapObject soapObject = new SoapObject(nameSpace, METHOD_SETSOS);
			soapObject.addProperty("IMEI", imeiString);
			soapObject.addProperty("Number1", Number1);
			soapObject.addProperty("Number2", Number2);
			soapObject.addProperty("Number3", Number3);
			soapObject.addProperty("Number4", Number4);

			getWebsevice(METHOD_SETSOS, soapObject, SET_SOS);
		}
	}

	/**
	 * Only state "1000" draws a marker. getString throws when a key is missing, so a reply that
	 * lacks speed or isStop also draws nothing even though their values are not kept.
	 */
	public void displayTracking() {
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			String state = jsonObject.getString("state");
			if (state.equals("1000")) {
				String deviceUtcDate = jsonObject.getString("deviceUtcDate");
				String latitude = jsonObject.getString("latitude");
				String longitude = jsonObject.getString("longitude");
				jsonObject.getString("speed");
				String course = jsonObject.getString("course");
				jsonObject.getString("isStop");
				Log.i("++++++", "course" + course + "     latitude" + latitude
						+ "     longitude" + longitude);
				// A parse failure inside this block is ignored, but the same parse just below then
				// throws NumberFormatException, which the outer catch logs, and no marker is
				// drawn.
				if (isFirstLoc) {
					try {
						// 定义Maker坐标点
						LatLng point = new LatLng(
								Double.parseDouble(latitude),
								Double.parseDouble(longitude));
						MapStatusUpdate msu = MapStatusUpdateFactory
								.newLatLng(point);
						mBaiduMap.animateMapStatus(msu);
					} catch (Exception e) {
					}
				}
				// 定义Maker坐标点
				LatLng point = new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude));
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(point)
						.icon(bdLocation).zIndex(5).title(deviceUtcDate);
				// 在地图上添加Marker，并显示
				currentLocationcMarker = (Marker) mBaiduMap.addOverlay(option);
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 显示历史轨迹
	public void displayHistory() {
		// One marker per point plus a connecting polyline. markers.clear only empties the list;
		// the map overlays were already removed by getHistory before the request. A non-numeric
		// Lat or Lng throws out of the loop, leaving the markers added so far on the map.
		Log.i("---->>>", "showHistory");
		// 添加Marker，轨迹坐标集合
		List<LatLng> points = new ArrayList<LatLng>();
		// 清除现有覆盖物
		markers.clear();
		// 轨迹线样式
		PolylineOptions polylineOptions = new PolylineOptions().width(10)
				.color(0xAAFF0000);
		int historyDatasListSize = historyDatasList.size();// 历史轨迹数据的数量显示
		if (historyDatasListSize > 0) {
			for (int i = 0; i < historyDatasListSize; i++) {
				// 定义Maker坐标点
				LatLng point = new LatLng(
						Double.parseDouble(historyDatasList.get(i).Lat),
						Double.parseDouble(historyDatasList.get(i).Lng));
				// 添加点到待绘制集合内
				points.add(point);

				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(point)
						.icon(bdHistory).zIndex(5)
						.title(historyDatasList.get(i).Date);

				markers.add((Marker) mBaiduMap.addOverlay(option));
			}
		}
		// The track line through the points; a line needs two of them.
		if (points.size() > 1)
			mBaiduMap.addOverlay(polylineOptions.points(points));
	}

	// 显示地址
	public void displayAddress() {
		// Success here is state "0", unlike the "1000" of the other replies; on any other state
		// the placeholder window from the tap stays up. The text is the tapped marker's title, the
		// IMEI and the address.
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			String state = jsonObject.getString("state");
			if (state.equals("0")) {
				String address = jsonObject.getString("address");
				currentLocationString = address;
				Log.i("address--->>", address);
				mBaiduMap.hideInfoWindow();
				TextView maddressTextView = new TextView(getApplicationContext());
				maddressTextView
						.setBackgroundResource(R.drawable.ic_popup);
				maddressTextView.setMaxWidth(400);
				maddressTextView.setTextColor(Color.parseColor("#FF0000"));
				maddressTextView.setTextSize(12);
				maddressTextView.setClickable(true);
				maddressTextView.setText(currentSelectMarker.getTitle() + "\n" +"IMEI:"+imeiString+"\n"+ address);
				mInfoWindow = new InfoWindow(maddressTextView,
						mcurrentLatLng,listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog opens after both success and failure; on failure the fields show whatever
	 * currentSosNum1 to 4 hold, which is empty after any earlier dialog because they are reset
	 * below.
	 */
	public void showSosSetDlg(View v) {
		Log.i("showSosSetDlg", "showSosSetDlg");
		
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			String state = jsonObject.getString("state");		
			if (state.equals("1000")) {
				 currentSosNum1 = (String)jsonObject.get("number1");
				 currentSosNum2 = (String)jsonObject.get("number2");
				 currentSosNum3 = (String)jsonObject.get("number3");
				 currentSosNum4 = (String)jsonObject.get("number4");
			}else{
				Toast.makeText(SJBaiduMapActivity.this,"获取失败！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(SJBaiduMapActivity.this,"获取失败！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		// The progress dialog from getSOS is closed before the edit dialog appears.
		dismissDialog();
		//定义弹出框  
		    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));  
		    final AlertDialog dlg = builder.create(); 
		    dlg.setTitle("亲情号码设置");  
		    dlg.setIcon(android.R.drawable.ic_menu_more);  
		    LayoutInflater inflater = dlg.getLayoutInflater();  
		    View view = inflater.inflate(R.layout.dialog_set_sos,null);  
		    dlg.setView(view); 
		    final EditText sosNum1 = (EditText) view.findViewById(R.id.dlgSosNumEditText1);
		    final EditText sosNum2 = (EditText) view.findViewById(R.id.dlgSosNumEditText2);
		    final EditText sosNum3 = (EditText) view.findViewById(R.id.dlgSosNumEditText3);
		    final EditText sosNum4 = (EditText) view.findViewById(R.id.dlgSosNumEditText4);
		    sosNum1.setText(currentSosNum1);
		    sosNum2.setText(currentSosNum2);
		    sosNum3.setText(currentSosNum3);
		    sosNum4.setText(currentSosNum4);
		    // Reset so a later failed fetch opens with empty fields rather than the previous
		    // device's numbers.
		    currentSosNum1 = "";
			currentSosNum2 = "";
			currentSosNum3 = "";
			currentSosNum4 = "";
		    Button btnOK = (Button)view.findViewById(R.id.btnOK);  
		    Button btnCancel = (Button)view.findViewById(R.id.btnCancel); 
		    
			// OK sends all four fields and opens a progress dialog that showSetSosResult dismisses
			// when the reply arrives.
			btnOK.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) { 
		        	String sosNumString1 = sosNum1.getText().toString();
		        	String sosNumString2 = sosNum2.getText().toString();
		        	String sosNumString3 = sosNum3.getText().toString();
		        	String sosNumString4 = sosNum4.getText().toString();
		        	setSOS(sosNumString1, sosNumString2, sosNumString3, sosNumString4);
		            dlg.dismiss();  
		            showDialog("正在设置，请稍后……");
		        }  
		    });  
		    btnCancel.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {  
		            dlg.dismiss();  
		        }  
		    });  
		    try {
				dlg.show();
			} catch (Exception e) {
				
			}

	}

	/**
	 * State 1000 shows success, 1001 device offline, 2001 send failed, any other state a general
	 * failure; the progress dialog is closed on every path, the JSON failure path included.
	 */
	private void showSetSosResult(View v) {
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			String state = jsonObject.getString("state");
			
			if (state.equals("1000")) {
				Toast.makeText(SJBaiduMapActivity.this,"操作成功！", Toast.LENGTH_SHORT).show();
			} else if (state.equals("1001")) {
				Toast.makeText(SJBaiduMapActivity.this,"设备不在线！", Toast.LENGTH_SHORT).show();
			}else if (state.equals("2001")) {
				Toast.makeText(SJBaiduMapActivity.this,"发送失败！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SJBaiduMapActivity.this,"设置失败！", Toast.LENGTH_SHORT).show();
			}	
			dismissDialog();
		} catch (JSONException e) {
			dismissDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Uses SOAP 1.2 with dotNet set, and the action is the namespace plus the method name. ReqFrom
	 * chooses which message code is posted, and so which handler method reads resultString.
	 */
	public void getWebsevice(final String methodName,
			final SoapObject soapObject, final int ReqFrom) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream instream = null;// 用来测试返回数据的输入流
				boolean closeFlag = false;
				try {
					String endPoint = "http://tracker.example/api/Tracker.asmx";
					String soapActionPrifix = "http://tempuri.org/";
					String soapAction = soapActionPrifix + methodName;
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER12);
					envelope.setOutputSoapObject(soapObject);
					envelope.dotNet = true; // 三个主要数据一个为envelope 一个是方法地址 一个是soapAction
					HttpTransportSE transport = new HttpTransportSE(endPoint);
					// Transport errors are only logged here, so the body is still read; any
					// exception from reading it lands in the outer catch.
					try {
						transport.call(soapAction, envelope);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SoapObject object = (SoapObject) envelope.bodyIn;
					resultString = object.getProperty(0).toString();
					Log.i("result", resultString);
					// An empty reply posts no message, so no handler method runs for it.
					if (resultString.length() > 0) {
						// 加载处理返回的数据的任务
						if (ReqFrom == GET_HISTORY) {
							Message msg = new Message();
							msg.what = GET_HISTORY;
							mySendReqHandler.sendMessage(msg);
						} else if (ReqFrom == GET_TRACK) {
							Message msg = new Message();
							msg.what = GET_TRACK;
							mySendReqHandler.sendMessage(msg);
						}else if (ReqFrom == GET_ADDRESS) {
							Message msg = new Message();
							msg.what = GET_ADDRESS;
							mySendReqHandler.sendMessage(msg);
						}else if (ReqFrom == GET_SOS) {
							Message msg = new Message();
							msg.what = GET_SOS;
							mySendReqHandler.sendMessage(msg);
						}else if (ReqFrom == SET_SOS) {
							Message msg = new Message();
							msg.what = SET_SOS;
							mySendReqHandler.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					// A failed SOS fetch still posts GET_SOS, so the edit dialog opens, and
					// showSosSetDlg then reports the failure from whatever resultString holds.
					dismissDialog();
					if (ReqFrom == GET_SOS) {
						Message msg = new Message();
						msg.what = GET_SOS;
						mySendReqHandler.sendMessage(msg);
					}
					e.printStackTrace();
				} finally {
					if (closeFlag)
						try {
							instream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		});
		thread.start();
	}

	/**
	 * Removes every overlay from the map, markers and polyline alike; the markers list itself is
	 * left for the caller to manage.
	 */
	public void clearClick() {
		// 清除所有图层
		mMapView.getMap().clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		bdHistory.recycle();
		bdLocation.recycle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * The list is cleared before state is checked, so a reply other than "1000" leaves it empty
	 * and displayHistory draws nothing. A missing key aborts the whole parse; the points read so
	 * far stay in the list but displayHistory is not called.
	 */
	private void getHistoryDataList(String resultString) {// 解析json数据，保存到arraylist中
		try {

			JSONObject jsonObject = new JSONObject(resultString);
			String state = jsonObject.getString("state");
			historyDatasList.clear();
			if (state.equals("1000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("devices");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonDataObject = jsonArray.getJSONObject(i);
					String Date = jsonDataObject.getString("date");
					String Lat = jsonDataObject.getString("lat");
					String Lng = jsonDataObject.getString("lng");
					String Speed = jsonDataObject.getString("speed");
					String Course = jsonDataObject.getString("course");
					String Stop = jsonDataObject.getString("stop");
					String Stm = jsonDataObject.getString("stm");
					String id = jsonDataObject.getString("id");
					String dataType = jsonDataObject.getString("dataType");

					HistoryData historyData = new HistoryData(Date, Lat, Lng,
							Speed, Course, Stop, Stm, id, dataType);
					if (historyData != null) {
						historyDatasList.add(historyData);

					}
				}
			}
			System.out.println(historyDatasList);
			displayHistory();
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first five buttons get weekday labels; indexes 5 and 6 are labelled yesterday and today.
	 */
	private void initRadioButtons() {
		for (int i = 0; i < 5; i++) {
			myRadioButtons.get(i).setText(listWeekStrings.get(i));
		}
		myRadioButtons.get(5).setText("昨天");
		myRadioButtons.get(6).setText("今天");

	}

	private void initWeeks() {
		for (int i = 0; i < 7; i++) {
			listWeekStrings.add(getWeek(listDateStrings.get(i)));
		}

	}

	/**
	 * Counting down from 6 puts six days ago at index 0 and today at index 6.
	 */
	private void initDates() {

		for (int i = 6; i >= 0; i--) {
			listDateStrings.add(getDateByDay(i));
		}
	}

	/**
	 * Only records the clicked position; the history search is driven by the adapter's getItemId.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 记录当前位置
		Log.i("---- //记录当前位置>>>>", "position=" + position + "  ;id=" + id);
		if (curruntPos != position) {
			curruntPos = position;
		}
	}

	/**
	 * Each button sets the label to its date followed by its weekday and selects that index for
	 * the next getHistory call.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.day_of_week_0) {
			Log.i("checkedId", "checkedId" + checkedId);
			tv_dateTextView.setText(listDateStrings.get(0) + listWeekStrings.get(0));
			currentDayPosition = 0;
		} else if (checkedId == R.id.day_of_week_1) {
			Log.i("checkedId", "checkedId" + checkedId);
			tv_dateTextView.setText(listDateStrings.get(1) + listWeekStrings.get(1));
			currentDayPosition = 1;
		} else if (checkedId == R.id.day_of_week_2) {
			Log.i("checkedId", "checkedId" + checkedId);
			tv_dateTextView.setText(listDateStrings.get(2) + listWeekStrings.get(2));
			currentDayPosition = 2;
		} else if (checkedId == R.id.day_of_week_3) {
			Log.i("checkedId", "checkedId" + checkedId);
			tv_dateTextView.setText(listDateStrings.get(3) + listWeekStrings.get(3));
			currentDayPosition = 3;
		} else if (checkedId == R.id.day_of_week_4) {
			Log.i("checkedId", "checkedId" + checkedId);
			tv_dateTextView.setText(listDateStrings.get(4) + listWeekStrings.get(4));
			currentDayPosition = 4;
		} else if (checkedId == R.id.day_of_week_5) {
			Log.i("checkedId", "checkedId" + checkedId);
			tv_dateTextView.setText(listDateStrings.get(5) + listWeekStrings.get(5));
			currentDayPosition = 5;
		} else if (checkedId == R.id.day_of_week_6) {
			Log.i("checkedId", "checkedId" + checkedId);
			tv_dateTextView.setText(listDateStrings.get(6) + listWeekStrings.get(6));
			currentDayPosition = 6;
		}
	}

	/**
	 * Calendar months count from 0, hence the +1 that gives 1 to 12.
	 */
	public void getCurrentTime() {
			Calendar c = Calendar.getInstance();
			currentYear = c.get(Calendar.YEAR);
			currentMonth = c.get(Calendar.MONTH) + 1;
			currentDay = c.get(Calendar.DATE);
			currentHour = c.get(Calendar.HOUR_OF_DAY);
			currentMinute = c.get(Calendar.MINUTE);
			Log.i("getCurrentTime", "currentYear" + currentYear
					+ "; currentMonth=" + currentMonth + "; currentDay="
					+ currentDay + "; currentHour=" + currentHour
					+ "; currentMinute=" + currentMinute);
	}

	/**
	 * Holder for the fields of a GetTracking reply, all kept as strings.
	 */
	public class TrackingData {
		public String state;
		public String latitude;
		public String longitude;
		public String course;
		public String speed;
		public String deviceUtcDate;
		public String isStop;

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getDeviceUtcDate() {
			return deviceUtcDate;
		}

		public void setDeviceUtcDate(String deviceUtcDate) {
			this.deviceUtcDate = deviceUtcDate;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getSpeed() {
			return speed;
		}

		public void setSpeed(String speed) {
			this.speed = speed;
		}

		public String getCourse() {
			return course;
		}

		public void setCourse(String course) {
			this.course = course;
		}

		public String getIsStop() {
			return isStop;
		}

		public void setIsStop(String isStop) {
			this.isStop = isStop;
		}

	}

	/**
	 * Subtracts daily days from today with one borrow from the previous month; callers pass 0 to
	 * 6, so day never drops below -5 and one borrow is enough. On the 3rd with daily 5, day
	 * becomes -2; if the previous month is April it becomes 28. January borrows from December of
	 * the previous year, and February uses the leap-year rule.
	 */
	public static String getDateByDay(Integer daily) {
		Date date = new Date();// 获取当前日期
		String yearString = new SimpleDateFormat("yyyy").format(date);// 获取当前年份
		int year = Integer.parseInt(yearString);

		String monthString = new SimpleDateFormat("MM").format(date);// 获取当前月份
		int month = Integer.parseInt(monthString);

		String dayString = new SimpleDateFormat("dd").format(date);// 获取当前月份的日数
		int day = Integer.parseInt(dayString);// 获取当前月份的日数
		day = day - daily;
		if (day < 1) {
			month = month - 1; // 得到上月同一天的月份
			if (month == 0) {
				month = 12;
				year = year - 1;
			}
			if (month == 4 || month == 6 || month == 9 || month == 11)
				day = day + 30;
			else if (month == 1 || month == 3 || month == 5 || month == 7
					|| month == 8 || month == 10 || month == 12)
				day = day + 31;
			else if (month == 2) {
				if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0))
					day = day + 29;
				else
					day = day + 28;
			}
		}
		String year_S = year + "";
		String month_S = month + "";
		String day_S = day + "";

		// Month and day are zero-padded, so the result always matches "yyyy-MM-dd" as getWeek and
		// getHistory expect.
		if (month < 10) {
			month_S = "0" + month;
		}

		if (day < 10) {
			day_S = "0" + day;
		}
		return year_S + "-" + month_S + "-" + day_S;
	}

	/**
	 * Returns the weekday prefix followed by one character for the day; if pTime fails to parse,
	 * the calendar keeps the current time and today's weekday is returned.
	 */
	private String getWeek(String pTime) {
		String Week = "周";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			Week += "日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			Week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			Week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			Week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			Week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			Week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			Week += "六";
		}
		return Week;
	}

	/**
	 * Dismisses any earlier dialog first, then shows an indeterminate, cancelable progress dialog
	 * with no title.
	 */
	private void showDialog(CharSequence message) {
		dismissDialog();
		try {
			// 进度条
			dialog = ProgressDialog.show(this, "", message, true, true);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden; errors from dismiss are ignored.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
