/*
 * Shows the user's cameras as a paged grid of live thumbnails, with rows * columns cells per page
 * and a final add cell, and reacts to camera callbacks. onResume registers this activity as
 * listener on each non-SJ camera and calls updatePager, which builds one GridView per page, starts
 * cameras and starts video only for the current page. receiveSessionInfo and receiveFrameData then
 * update each cell's spinner and image on the UI thread. Cell views are found by list position
 * through getCameraView and by fixed child indices, so cameraList order and the cell layout order
 * must agree. Taps on cells turn a page-relative tag into a list index to open live view,
 * settings, delete or the add flow.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.misc.objc.NSNotificationCenter;
import com.belrilor.P2P.global.MyConfig;
import com.belrilor.gcm.GCMUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.L;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.NSCamera.CAMERA_MODEL;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Besides being the screen, the activity is the touch and gesture listener and the IOTC listener
 * each camera calls back on; those callbacks touch views only inside runOnUiThread.
 */
public class VideoList extends FragmentActivity implements View.OnTouchListener, GestureDetector.OnGestureListener, IRegisterIOTCListener
{
	/**
	 * Read once when the class loads; their product decides in getRoundedCornerBitmap whether a
	 * frame is shrunk and rounded, only rounded, or left alone.
	 */
	final static int CPU_CORES_NUM = MyDeviceInfo.getCpuCoresNum();
	final static float CPU_FREQUENCE_NUM = MyDeviceInfo.getCpuFrequence();
	/**
	 * Set to 0 while the own-camera list is shown. Code checks for 1 to hide set buttons and the
	 * add cell and to skip saving a new password on the server, and for 0 before showing the
	 * wrong-password dialog.
	 */
	static int CAMERA_OWN = 0;
	/**
	 * Static and shared: onCreate points it at the same list object as myCameraList, so removing
	 * from or clearing either changes both. A camera's position here fixes its page and cell:
	 * index = page * rows * columns + cell.
	 */
	public static List<NSCamera> cameraList = new ArrayList<NSCamera>();
	public static List<NSCamera> myCameraList = new ArrayList<NSCamera>();
	public static List<NSCamera> publicCameraList = new ArrayList<NSCamera>();
	public static List<DeviceInfo> DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
	final static int MY_CAMERA_REQUEST_CODE = 0;
	final static int PUBLIC_CAMERA_REQUEST_CODE = 1;
	final static int CAMERA_ADD_REQUEST_CODE = 2;
	/**
	 * Child indices inside each inflated video_item cell; every lookup of spinner, images, buttons
	 * and name goes through getChildAt with these, so they must follow the layout's child order.
	 */
	final static int BACKGROUD_IMAGEVIEW_INDEX = 1; // 背景ImageView在相机view中的位置
	final static int VIDEO_IMAGEVIEW_INDEX = 2; // 视频ImageView在相机view中的位置
	final static int DELETE_BUTTON_INDEX = 3; // 删除按钮在相机view中的位置
	final static int CAMERA_NAME_TEXTVIEW_INDEX = 4; // 相机名称在相机view中的位置
	final static int PROGRESS_BAR_INDEX = 5; // 进度条在相机view中的位置
	final static int SET_BUTTON_INDEX = 6; // 设置按钮在相机view中的位置
	final static int ADD_IMAGEVIEW_INDEX = 7; // 加号ImageView在相机view中的位置
	/**
	 * Static, so the page outlives a single activity instance; updatePager pulls it back by one
	 * when the pages shrink below it.
	 */
	static int currentPage = 0; // 当前页面

	private Boolean isEdit;

	private LinearLayout layoutBottom;
	private ImageView imgCur;

	private int rows = 3;
	private int columns = 2;
	private int PageCount;

	private List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
	/**
	 * One GridView per page, rebuilt from scratch by every updatePager; getCameraView and
	 * setEditModelShow read cell views from it.
	 */
	private List<GridView> gridViews = new ArrayList<GridView>();
	GridViewPagerAdapter pageradapter;
	float ROUND_CORNER_BITMAP = 20.0f;

	/**
	 * When the start intent sets it, the next modifyPasswordHint call only clears it and shows
	 * nothing.
	 */
	private boolean flagHaschangedUid = false;
	/**
	 * Set once the default-password dialog has been shown, so one activity instance shows it at
	 * most once.
	 */
	private boolean isShowModifyPwdDlg = false;

	private ResultStateReceiver resultStateReceiver;
	private IntentFilter filter;

	private AlertDialog dlg;
	/**
	 * True after openFullVideoByPos opens a camera screen; onPause then keeps video running and
	 * only drops this listener. updatePager sets it back to false.
	 */
	private Boolean isFullVideo;
	/**
	 * Index in cameraList of the camera named by a pushed remote event, or -1; set in onResume and
	 * used at the end of updatePager.
	 */
	private int remoteEventCameraIndex = -1;

	// 侧边栏
	SlidingMenu menu;
	private Button menuButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		overridePendingTransition(R.anim.menlistfadein, R.anim.menlistfadeout);
		setContentView(R.layout.video_list);

		isEdit = false;
		layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);

		menuButton = (Button) findViewById(R.id.btnMenu);
		mGestureDetector = new GestureDetector(this);
		Button editButton = (Button) findViewById(R.id.btnEdit);
		editButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				changeEditModel();
			}

		});

		// Only accounts get the side menu; without one the menu button is hidden and menu stays
		// null.
		if (MyConfig.getHasAccount())
			initSliderMenu();
		else
			menuButton.setVisibility(View.INVISIBLE);

		TextView navigationtTextView = (TextView) findViewById(R.id.navigationTextView);
		navigationtTextView.setText(getText(R.string.my_camera));

		editButton.setVisibility(View.VISIBLE);

		// Video is stopped on whatever list was shown before, then the own-camera list is shown;
		// video restarts from onResume through updatePager.
		CAMERA_OWN = 0;
		for (int i = 0; i < cameraList.size(); i++)
		{
			NSCamera camera = cameraList.get(i);
			camera.stopVideo();
		}
		cameraList = myCameraList;
		Log.i("==TAG==", "cameraList.size()=" + cameraList.size());
		if(cameraList.size() == 0)
		{
			String ntfString = String.format(getText(R.string.ntfAppRunning).toString(),MyConfig.getAppName());
		}else
		{
			String ntfString = String.format(getText(R.string.ntfCameraRunning).toString(), cameraList.size());
			
		}
		// The start intent may carry flagHaschangedUid and the password-hint extras read by
		// modifyPasswordHint; a missing key leaves the flag false.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
		{
			try
			{
				flagHaschangedUid = bundle.getBoolean("flagHaschangedUid", false);
			}
			catch (Exception ex)
			{
			}
		}
		modifyPasswordHint(bundle);
	}

	private void initSliderMenu()
	{

		// With no logged-in user name the login screen is started and this activity finishes, but
		// the menu below is still built because there is no return.
		if (CameraClient.shareCameraClient().userNameString == null)
		{
			Intent mainIntent = new Intent(VideoList.this, LoginActivity.class);
			startActivity(mainIntent);
			finish();
		}

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidth(20);
		menu.setShadowDrawable(R.drawable.shadow);
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		// While the menu is open, half the screen width of content stays visible.
		menu.setBehindOffset(displayMetrics.widthPixels / 2);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SampleListFragment(this)).commit();
		// The button's selected state mirrors the menu: selected means open, so a tap closes it,
		// otherwise opens it. The open and close listeners keep that state right when the menu is
		// dragged instead.
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (view.isSelected())
				{
					menu.showContent(true);
					view.setSelected(false);
				}
				else
				{
					menu.showMenu(true);
					view.setSelected(true);
				}
			}

		});

		menu.setOnOpenListener(new SlidingMenu.OnOpenListener()
		{
			@Override
			public void onOpen()
			{
				menuButton.setSelected(true);
				menu.setSlidingEnabled(true);
			}
		});

		menu.setOnCloseListener(new SlidingMenu.OnCloseListener()
		{
			@Override
			public void onClose()
			{
				menuButton.setSelected(false);
			}
		});
	}

	/**
	 * Shows the default-password dialog when the bundle has isUseDefaultPassword true, unless a
	 * uid change was just flagged, in which case the call only clears the flag, or the dialog was
	 * already shown. Callers in onWindowFocusChanged and receiveSessionInfo pass a fresh bundle
	 * each time, so after the first showing isShowModifyPwdDlg blocks all later ones.
	 */
	private void modifyPasswordHint(final Bundle bundle)
	{
		if (flagHaschangedUid)
		{
			flagHaschangedUid = false;
		}
		else if (false == isShowModifyPwdDlg && null != bundle)
		{
			Boolean isUseDefaultPassword = bundle.getBoolean("isUseDefaultPassword");
			if (isUseDefaultPassword)
			{
				isShowModifyPwdDlg = true;
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
				dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				dlgBuilder.setMessage(getText(R.string.modify_pwd_pwdstring_tips));
				dlgBuilder.setCancelable(false);
				// Modify stops every thumbnail's video and forwards the same bundle, dev_uid
				// included, to AdvancedSettingActivity.
				dlgBuilder.setPositiveButton(getText(R.string.modify), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						stopAllVideoNoIndex(-1);
						String dev_uid = bundle.getString("dev_uid");
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(VideoList.this, AdvancedSettingActivity.class);
						startActivity(intent);

					}
				});
				// With strict passwords the dialog has no cancel button and cannot be cancelled,
				// so the user can only go to the settings screen.
				if (MyConfig.isStrictPwd() == false)
				{
					dlgBuilder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
				}
				dlgBuilder.show();
			}

		}
	}

	/**
	 * Stops video on every camera except the one at list position index; -1 stops all. Non-SJ
	 * cells get their spinner back, which receiveFrameData hides again on the next frame.
	 */
	protected void stopAllVideoNoIndex(int index)
	{
		for (int j = 0; j < cameraList.size(); j++)
		{
			if (index != j)
			{
				NSCamera camera = cameraList.get(j);
				camera.stopVideo();
				View view = getCameraView(camera);
				if (view != null && camera.cameraModel != CAMERA_MODEL.CAMERA_MODEL_SJ)
				{
					ProgressBar progressBar = (ProgressBar) ((ViewGroup) view).getChildAt(PROGRESS_BAR_INDEX);
					progressBar.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * Maps a camera to its cell view by list position: grid = index / (rows * columns), child =
	 * index % (rows * columns). Example: index 7 with 6 cells per page gives grid 1, child 1.
	 * Returns null when the grid has not created that child view, and every caller checks for
	 * null.
	 */
	public View getCameraView(NSCamera camera)
	{
		View view = null;
		int index = cameraList.indexOf(camera);
		if (gridViews.size() >= index / (rows * columns))
		{
			GridView gridView = gridViews.get(index / (rows * columns));
			if (gridView.getCount() >= (index % (rows * columns)))
			{
				view = gridView.getChildAt(index % (rows * columns));
			}
		}
		return view;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving for another screen normally stops all thumbnail video. After openFullVideoByPos
		// the video is not stopped and only this listener is removed, so frames stop reaching the
		// grid.
		if (isFullVideo == false)
		{
			stopAllVideoNoIndex(-1);
		}
		else
		{
			for (NSCamera camera : cameraList)
			{
				if (camera.cameraModel != CAMERA_MODEL.CAMERA_MODEL_SJ)
					camera.unregisterIOTCListener(this);
			}

		}
		// Observers registered for this activity on the default center are dropped on every pause.
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.removeObserver(this);
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters from every camera in the list, SJ cameras included.
		for (NSCamera camera : cameraList)
			camera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/**
	 * 切换编辑状态
	 */
	private void changeEditModel()
	{
		// The label shows the next action: Done while editing, Edit otherwise. Afterwards every
		// cell's delete button follows the new flag.
		Button button = (Button) findViewById(R.id.btnEdit);
		if (isEdit)
		{
			button.setText(R.string.Edit);
		}
		else
		{
			button.setText(R.string.Done);
		}
		isEdit = !isEdit;

		setEditModelShow();
	}

	// 设置相机添加按钮
	private void setAddButton(View cameraView)
	{
		// Turns a cell into the add cell: no spinner or set button, plain background and the plus
		// image shown.
		ProgressBar progressBar = (ProgressBar) ((ViewGroup) cameraView).getChildAt(PROGRESS_BAR_INDEX);
		progressBar.setVisibility(View.INVISIBLE);
		ImageView backgroudImageView = (ImageView) ((ViewGroup) cameraView).getChildAt(BACKGROUD_IMAGEVIEW_INDEX);
		backgroudImageView.setBackgroundResource(R.drawable.video_backgroud);
		ImageView addImageView = (ImageView) ((ViewGroup) cameraView).getChildAt(ADD_IMAGEVIEW_INDEX);
		addImageView.setVisibility(View.VISIBLE);
		Button setButton = (Button) ((ViewGroup) cameraView).getChildAt(SET_BUTTON_INDEX);
		setButton.setVisibility(View.INVISIBLE);
	}

	// 设置相机的权限
	private void setCameraPermission(View cameraView, int cameraIndex)
	{
		// cameraIndex is an absolute list index; an index at or past the list end leaves the cell
		// alone. A camera shared from another user shows the sharer after its name and loses its
		// set button, as do MJPEG and SJ cameras. SJ cells also hide the spinner and get a fixed
		// background, since updatePager starts no camera for them.
		if (cameraIndex < cameraList.size()) // 设置名称
		{
			NSCamera camera = cameraList.get(cameraIndex);
			ViewGroup vv = (ViewGroup) cameraView;
			TextView nameTextView = (TextView) vv.getChildAt(CAMERA_NAME_TEXTVIEW_INDEX);
			nameTextView.setText(camera.name);
			if (camera.shareFrom != null && camera.shareFrom.length() != 0
					&& !camera.shareFrom.equals(CameraClient.shareCameraClient().userNameString))
			{
				nameTextView.setText(camera.name + " " + getText(R.string.from) + " " + camera.shareFrom);
				Button setButton = (Button) vv.getChildAt(SET_BUTTON_INDEX);
				setButton.setVisibility(View.INVISIBLE); // 隐藏设置按钮
			}
			if (camera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_MJPEG)// 为MJJPEG协议时
			{
				Button setButton = (Button) vv.getChildAt(SET_BUTTON_INDEX);
				setButton.setVisibility(View.INVISIBLE); // 隐藏设置按钮
			}
			if (camera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_SJ) // 随行相机
			{
				Button setButton = (Button) vv.getChildAt(SET_BUTTON_INDEX);
				setButton.setVisibility(View.INVISIBLE); // 隐藏设置按钮
				ProgressBar progressBar = (ProgressBar) ((ViewGroup) cameraView).getChildAt(PROGRESS_BAR_INDEX);
				progressBar.setVisibility(View.INVISIBLE);
				ImageView backgroudImageView = (ImageView) ((ViewGroup) cameraView)
						.getChildAt(BACKGROUD_IMAGEVIEW_INDEX);
				backgroudImageView.setBackgroundResource(R.drawable.ic_weijia_sj);
			}
		}
	}

	// 设置是否显示删除按钮
	private void setEditModelShow()
	{
		// Walks every built cell. The last child of the last grid is the add cell, and any other
		// cell is camera (j * rows * columns) + i. Example: 7 cameras give 8 cells, so grid 1
		// child 1 is the add cell and grid 1 child 0 is camera 6. Runs again whenever a grid adds
		// or removes a child view.
		for (int j = 0; j < gridViews.size(); j++)
		{
			GridView gridView = gridViews.get(j);
			for (int i = 0; i < gridView.getCount(); i++)
			{
				View cameraView = gridView.getChildAt(i);
				if (cameraView != null)
				{
					Button deleteButton = (Button) ((ViewGroup) cameraView).getChildAt(DELETE_BUTTON_INDEX);
					if (j + 1 == gridViews.size() && i + 1 == gridView.getCount()) // 最后一个
					{
						deleteButton.setVisibility(View.INVISIBLE);
						setAddButton(cameraView);
						// With CAMERA_OWN 1 no add cell is offered.
						if (CAMERA_OWN == 1)
						{
							cameraView.setVisibility(View.INVISIBLE);
						}
					}
					else
					{
						setCameraPermission(cameraView, (j * rows * columns) + i); // 设置权限
						if (isEdit)
						{
							deleteButton.setVisibility(View.VISIBLE);
						}
						else
						{
							deleteButton.setVisibility(View.INVISIBLE);
						}
						if (CAMERA_OWN == 1)
						{
							Button setButton = (Button) ((ViewGroup) cameraView).getChildAt(SET_BUTTON_INDEX);
							setButton.setVisibility(View.INVISIBLE); // 隐藏设置按钮
						}
					}
				}
			}
		}
	}

	// ===========================设置底部横向页面索引视图=======================================
	public void setCurPage(int cur)
	{
		// Redraws one dot per page and marks page cur. Pages count the cameras plus the add cell:
		// 5 cameras give 6 cells and 1 page, 6 cameras give 7 cells and 2 pages.
		layoutBottom.removeAllViews();
		System.out.println("PageCount " + PageCount);
		int grid_item_num = cameraList.size() + 1;
		PageCount = (((grid_item_num % (rows * columns)) == 0) ? grid_item_num / (rows * columns)
				: (grid_item_num / (rows * columns)) + 1);
		for (int i = 0; i < PageCount; i++)
		{
			imgCur = new ImageView(this);
			imgCur.setImageResource(R.drawable.offline);
			imgCur.setPadding(8, 5, 8, 5);
			imgCur.setId(i); // currentItem位置的小圆圈白色
			if (imgCur.getId() == cur) // cur当前页面
			{
				imgCur.setImageResource(R.drawable.online);
			}

			layoutBottom.addView(imgCur); // 把小圆圈加入到下面的容器中
		}

		// The side menu can slide only on page 0, leaving horizontal swipes on other pages to the
		// pager. menu exists only with an account, which is exactly what this check tests.
		if (MyConfig.getHasAccount())
		{
			if (currentPage == 0)
				menu.setSlidingEnabled(true);
			else
				menu.setSlidingEnabled(false);
		}
	}

	/**
	 * On every page change all video stops, then cameras on the new page start: those not in state
	 * 2 get start(), those in state 2 get a device info request and startVideo. Example: position
	 * 1 covers list indices 6 to 11, cut short at the list size.
	 */
	private void setOnPageChange(ViewPager mViewPager)
	{
		// 通过滑动改变选中状态
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{ // 页面的滑动事件
			@Override
			public void onPageSelected(int position) // 第几个被选中
			{
				for (int index = 0; index < cameraList.size(); index++)
				{
					NSCamera camera = cameraList.get(index);
					camera.stopVideo();
					View view = getCameraView(camera);
					if (view != null && camera.cameraModel != CAMERA_MODEL.CAMERA_MODEL_SJ)
					{
						ProgressBar progressBar = (ProgressBar) ((ViewGroup) view).getChildAt(PROGRESS_BAR_INDEX);
						progressBar.setVisibility(View.VISIBLE);
					}
				}

				currentPage = position;
				setCurPage(currentPage); // 显示页码
				for (int i = (currentPage * rows * columns); (i < (currentPage + 1) * rows * columns)
						&& cameraList.size() > i; i++)
				{
					NSCamera camera = cameraList.get(i);
					Camera.init();
					if (camera.connect_state != 2)
						camera.start();
					else
					{
						initDeviceInfo(camera);
						camera.startVideo();
					}

				}
				if (MyConfig.getHasAccount())
				{
					if (currentPage == 0)
						VideoList.this.menu.setSlidingEnabled(true);
					else
						VideoList.this.menu.setSlidingEnabled(false);
				}

				System.out.println("onPageSelected " + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	/**
	 * Fling thresholds for onFling. The velocity test is a strict greater-than, so with 0 any
	 * fling with nonzero horizontal speed passes.
	 */
	public static class SnsConstant
	{
		private static final int FLING_MIN_DISTANCE = 50;
		private static final int FLING_MIN_VELOCITY = 0;

		// =======================滑动===============================

		public static int getFlingMinDistance()
		{
			return FLING_MIN_DISTANCE;
		}

		public static int getFlingMinVelocity()
		{
			return FLING_MIN_VELOCITY;
		}
	}

	/**
	 * Only H264 cameras are cast to Camera and sent this request on channel 0; other models get
	 * nothing.
	 */
	private void initDeviceInfo(NSCamera camera)
	{
		if (camera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264)
			((Camera) camera).sendIOCtrl(0, 816,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
	}

	/**
	 * Opens the settings screen with the same extras the default-password dialog forwards, after
	 * stopping all thumbnail video.
	 */
	public void toModifyCameraPassword(NSCamera camera)
	{
		stopAllVideoNoIndex(-1);
		Bundle extras = new Bundle();
		extras.putString("dev_uid", camera.uid);
		extras.putBoolean("isUseDefaultPassword", true);
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(this, AdvancedSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * The adapter fills each cell from the map keys monitor and cameraName into the monitor image
	 * and the name text.
	 */
	private void setGridView(GridView gridView, List<Map<String, Object>> cells)
	{
		// A page holds rows*columns = 6 cells.
		gridView.setNumColumns(columns);
		gridView.setHorizontalSpacing(15);
		gridView.setVerticalSpacing(60);
		gridView.setPadding(20, 25, 20, 0);
		VideoViewAdapter adapter = new VideoViewAdapter(this, cells, R.layout.video_item,
				new String[]
				{ "monitor", "cameraName" }, new int[]
				{ R.id.monitor, R.id.cameraNameTextView });
		gridView.setAdapter(adapter);
		// Adding or removing any child view refreshes delete, set and add-cell state across all
		// grids, since the grid creates cell views only as it lays them out.
		gridView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewRemoved(View parent, View child)
			{
				setEditModelShow();
			}
			@Override
			public void onChildViewAdded(View parent, View child)
			{
				setEditModelShow();
			}
		});
	}

	// 核心功能->按页创建GridView和adapter,绑定pagerAdapter数据(gridView)
	protected void updatePager()
	{
		// Rebuilds all pages from cameraList; runs from onResume and after each delete result.
		// isFullVideo is reset because the grid is on screen again.
		isFullVideo = false;
		gridViews.clear();
		if (pageradapter != null)
			pageradapter.notifyDataSetChanged();
		List<Map<String, Object>> cells = null;
		GridView gridView = null;
		// Dots are drawn with the current page before the clamp below can lower it.
		setCurPage(currentPage); // 设置底部横向页面的索引
		// One extra cell holds the add button: the cell where no_in_page equals cameraList.size()
		// is an empty map.
		int camera_list_count = cameraList.size() + 1;
		for (int no_in_page = 0; no_in_page < camera_list_count; no_in_page++)
		{
			// A new GridView and cell list start at every multiple of rows * columns, so 13 cells
			// give pages of 6, 6 and 1.
			if (((no_in_page % (rows * columns)) == 0))
			{
				cells = new ArrayList<Map<String, Object>>();
				gridView = new GridView(this);
				setGridView(gridView, cells);
				gridViews.add(gridView);
			}
			Map<String, Object> cell;
			if (no_in_page == cameraList.size())
				cell = new HashMap<String, Object>();
			else
			{
				cell = new HashMap<String, Object>();
				NSCamera camera = cameraList.get(no_in_page);
				// SJ cameras are never started here. Others not in state 2 get start(); those
				// already in state 2 get device info and video only when on the current page, so
				// off-page cameras are started but get no startVideo.
				if (camera.cameraModel != CAMERA_MODEL.CAMERA_MODEL_SJ) {
					if (camera.connect_state != 2) {
						camera.start();
                    } else {
						if ((no_in_page >= currentPage * rows * columns)
							&& (no_in_page < (currentPage + 1) * rows * columns)) {
							initDeviceInfo(camera);
							camera.startVideo();
						}
					}
				}
				cell.put("cameraName", camera.name);
				cell.put("object", camera);
			}
			cells.add(cell);
		}

		if (gridView != null)
		{
			pageradapter = new GridViewPagerAdapter(gridViews);
			ViewPager viewpager = (ViewPager) findViewById(R.id.gridViewPager);
			viewpager.setAdapter(pageradapter);
			// Clamps the page when the list shrank. Example: 6 cameras with one deleted leave 6
			// cells and one page, so page 1 becomes 0. It steps back only one page.
			if (currentPage != 0 && currentPage >= gridViews.size())
			{
				currentPage--;
			}
			viewpager.setCurrentItem(currentPage);
			setOnPageChange(viewpager);
			((SimpleAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}
		// The index is an absolute list position and openFullVideoByPos adds currentPage*rows*columns
		// to its argument, so the page-relative position is passed. The Handler is created on the main
		// thread, so the run happens there after 300 ms.
		if (remoteEventCameraIndex < cameraList.size() && remoteEventCameraIndex >= 0)
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					openFullVideoByPos(remoteEventCameraIndex - currentPage * rows * columns);
				}
			}, 300);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The remote-event camera is matched by a uid of exactly 20 characters, case ignored; if
		// several match, the last one wins. Listeners are registered before updatePager starts any
		// camera.
		remoteEventCameraIndex = -1;
		String remoteEventUID = GCMUtils.GetRemoteEventCamera(getApplicationContext());
		for (int i = 0; i < cameraList.size(); i++)
		{
			NSCamera camera = cameraList.get(i);
			if (camera.cameraModel != CAMERA_MODEL.CAMERA_MODEL_SJ)
				camera.registerIOTCListener(this);
			if (camera.uid != null && camera.uid.length() == 20 && camera.uid.equalsIgnoreCase(remoteEventUID))
				remoteEventCameraIndex = i;
		}

		// Camera.init() runs before any start() or startVideo() that updatePager issues.
		Camera.init();

		updatePager();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// On each focus change, cells of cameras in state 2 lose their spinner. Own H264 cameras,
		// whose shareFrom is empty or the logged-in user, with a password CheckPwdFormat rejects
		// trigger the default-password hint.
		for (NSCamera camera : cameraList)
		{
			ViewGroup vv = (ViewGroup) getCameraView(camera);
			if (vv != null && camera.connect_state == 2)
			{
				ProgressBar bar = (ProgressBar) vv.getChildAt(PROGRESS_BAR_INDEX);
				bar.setVisibility(View.INVISIBLE);
				if (camera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264)
				{
					if (camera.shareFrom == null || camera.shareFrom.length() == 0
							|| camera.shareFrom.equals(CameraClient.shareCameraClient().userNameString))
					{
						String pwdString = camera.pwd;
						if (CheckPwdFormat.isUserPwdLegal(pwdString) == false)
						{
							Bundle mBundle = new Bundle();
							mBundle.putBoolean("isUseDefaultPassword", true);
							mBundle.putString("dev_uid", camera.uid);
							modifyPasswordHint(mBundle);
						}

					}
				}
			}
		}
	}

	// 图片压缩
	private static Bitmap small(Bitmap bitmap)
	{
		// Halves each side with fewer than 3 cameras, otherwise quarters it, with filtering; a
		// 640x480 frame becomes 320x240 or 160x120.
		Matrix matrix = new Matrix();
		if (cameraList.size() < 3)
			matrix.postScale(0.5f, 0.5f);
		else
			matrix.postScale(1f / 4, 1f / 4);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) // 圆角处理
	{
		// Work depends on cores times frequency: up to 2.0 the bitmap comes back unchanged; above
		// 2.0 up to 3.0 it is shrunk by small() and then rounded; above 3.0 it is rounded at full
		// size. Example: 2 cores at 1.2 give 2.4, so shrink and round.
		if (!((CPU_CORES_NUM * CPU_FREQUENCE_NUM) <= 2.0f))
		{

			if ((CPU_CORES_NUM * CPU_FREQUENCE_NUM) <= 3.0f)
				bitmap = small(bitmap);

			Bitmap output = null;
			try
			{
				// Running out of memory here makes the method return null instead of a bitmap, so
				// callers must accept null.
				output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError oom)
			{
				System.gc();
				Log.e("VideoList", "OutOfMemoryError");
				return null;
			}

			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			// The rounded rectangle is drawn opaque first; SRC_IN then keeps the frame's pixels
			// only where that shape has alpha, cutting the corners with radius roundPx.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			bitmap = output;
		}
		return bitmap;
	}

	// 手势识别器
	GestureDetector mGestureDetector;

	/**
	 * Only onFling acts; the other gesture callbacks do nothing and return false.
	 */
	public boolean onDown(MotionEvent e)
	{ // 按下,(单击)
		return false;
	}

	public void onLongPress(MotionEvent e)
	{ // 长按
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{ // 移动
		return false;
	}

	// 用户轻触触摸屏，尚未松开或拖动，由一个1个MotionEvent ACTION_DOWN触发
	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{ // 轻触启动点击事件
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{ // 滑动
		// A leftward fling, start x minus end x over 50, moves forward only if the next page holds
		// a camera. With 6 cameras on page 0, (0+1)*6 < 6 fails, so the page holding only the add
		// cell is not reached. A rightward fling moves back from any page above 0. The new page
		// takes effect by calling onPause then onResume, which stops video and rebuilds the pager.
		if ((e1.getX() - e2.getX()) > SnsConstant.getFlingMinDistance()
				&& (Math.abs(velocityX) > SnsConstant.getFlingMinVelocity()))
		{
			if (((currentPage + 1) * rows * columns) < cameraList.size())
			{
				currentPage++;
				onPause();
				onResume();
			}

		}
		else if ((e2.getX() - e1.getX()) > SnsConstant.getFlingMinDistance()
				&& (Math.abs(velocityX) > SnsConstant.getFlingMinVelocity()))
		{
			if (currentPage > 0)
			{
				currentPage--;
				onPause();
				onResume();
			}
		}
		return false;
	}

	// ==================滑动==========================
	public boolean onTouch(View v, MotionEvent event)
	{
		// Touches reach the gesture callbacks only through this listener.
		return mGestureDetector.onTouchEvent(event); // 分发给手势识别器手势识别
	}

	/**
	 * Back presses left before quitting; the back handler counts it down and restores it to 2.
	 */
	int press_exit_num = 2;

	/**
	 * Ends every activity ExitAppUtils holds, then this one.
	 */
	private void quit()
	{
		System.out.println("kill process");
		ExitAppUtils.getInstance().exit();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) // 如果返回
		{
			// Two back presses within 3 seconds exit. The task restores the counter on the UI thread
			// after 3 seconds, without a timer thread per press.
			press_exit_num--;
			Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_LONG).show();
			if (press_exit_num == 0)
				quit();
			else
			{
				TimerTask task = new TimerTask()
				{
					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
						{@Override
							public void run()
						{
							press_exit_num = 2;
						}});
					}
				};
				new Handler().postDelayed(task, 3000);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The Menu key toggles the side menu by menuButton's state; menuButton's state itself
			// is set by the menu's open and close listeners. Nothing happens without an account,
			// since menu is then never created.
			if (MyConfig.getHasAccount())
			{
				if (menuButton.isSelected() == false)
				{
					menu.showMenu(true);
					menu.setSelected(true);
				}
				else
				{
					menu.showContent(true);
					menu.setSelected(false);
				}
			}
		}
		else
		{
			// All other keys get the default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Adds a single exit item that calls quit.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.add(0, 0, 0, getResources().getString(R.string.exit)); // 参数1为组ID，参数2为条目的ID（一般用于响应点击事件）
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				quit();
				return true;
			}
		});
		return true;
	}

	@Override
	public void receiveFrameData(final NSCamera camera, int avChannel, final Bitmap bmp)
	{
		// Each frame replaces the cell image and hides its spinner on the UI thread; frames for a
		// camera with no built cell view are dropped.
		runOnUiThread(new Runnable()
		{ // 刷新UI要在UI线程里面，不然报错
			public void run()
			{
				ViewGroup vv = (ViewGroup) getCameraView(camera);
				if (vv != null) // check null pointer
				{
					ProgressBar progressBar = (ProgressBar) vv.getChildAt(PROGRESS_BAR_INDEX);
					progressBar.setVisibility(View.INVISIBLE);
					ImageView videoImageView = (ImageView) vv.getChildAt(VIDEO_IMAGEVIEW_INDEX);
					videoImageView.setImageBitmap(bmp);
				}
			}
		});
	}

	@Override
	public void receiveFrameInfo(NSCamera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount)
	{
	}

	@Override
	public void receiveSessionInfo(final NSCamera camera, int resultCode)
	{
		// State 2 on a camera of the current page starts its video. On the UI thread it then hides
		// the spinner, shows the enabled set-button image and checks the password as
		// onWindowFocusChanged does. State 2 off the current page changes nothing. Any other state
		// shows the spinner and the disabled set-button image.
		Log.i(getClass().getSimpleName(), "connect state " + camera.uid + " " + resultCode);
		if (camera.connect_state == 2)
		{
			int index = cameraList.indexOf(camera);
			if (index >= currentPage * rows * columns && index < (currentPage + 1) * rows * columns)
			{
				camera.startVideo();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						View view = getCameraView(camera);
						if (view != null)
						{
							ProgressBar bar = (ProgressBar) ((ViewGroup) view).getChildAt(PROGRESS_BAR_INDEX);
							bar.setVisibility(View.INVISIBLE);
							Button setButton = (Button) ((ViewGroup) view).getChildAt(SET_BUTTON_INDEX);
							setButton.setBackgroundResource(R.drawable.setting); // 更改设置按钮的背景
							if (camera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264)
							{
								if (camera.shareFrom == null || camera.shareFrom.length() == 0
										|| camera.shareFrom.equals(CameraClient.shareCameraClient().userNameString))
								{
									String pwdString = camera.pwd;
									if (CheckPwdFormat.isUserPwdLegal(pwdString) == false)
									{
										Bundle mBundle = new Bundle();
										mBundle.putBoolean("isUseDefaultPassword", true);
										mBundle.putString("dev_uid", camera.uid);
										modifyPasswordHint(mBundle);
									}
								}
							}
						}
					}
				});

			}
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					View view = getCameraView(camera);
					if (null != view)
					{
						ProgressBar bar = (ProgressBar) ((ViewGroup) view).getChildAt(PROGRESS_BAR_INDEX);
						bar.setVisibility(View.VISIBLE);
						Button setButton = (Button) ((ViewGroup) view).getChildAt(SET_BUTTON_INDEX);
						setButton.setBackgroundResource(R.drawable.setting_noenable); // 更改禁用背景
					}
				}
			});
		}
		// Result code 5 opens the wrong-password dialog while the own list is shown; exceptions
		// from it are swallowed.
		if (resultCode == 5)
		{
			if (CAMERA_OWN == 0)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							showPasswordWrongHint(camera);
						}
						catch (Exception r)
						{
						}
					}
				});
			}
		}
	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int avChannel, int resultCode)
	{
	}

	@Override
	public void receiveIOCtrlData(final NSCamera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
		// Null payloads are ignored, and each message type checks the minimum length it reads
		// before parsing.
		if (data == null)
			return;
		// Type 8191: bytes 0-7 build an STimeDay, and little-endian ints at 12 and 16 give channel
		// and event type, so 20 bytes are needed. Event types 4 and 6, which getEventType labels
		// evttype_motion_pass and evttype_io_alarm_pass, never notify; others notify only when
		// GCMUtils.canPush allows it for this uid.
		if (avIOCtrlMsgType == 8191)
		{
			if (data.length < 20)
				return;
			byte[] t = new byte[8];
			System.arraycopy(data, 0, t, 0, 8);
			AVIOCTRLDEFs.STimeDay evtTime = new AVIOCTRLDEFs.STimeDay(t);
			int channel = Packet.byteArrayToInt_Little(data, 12);
			int evtType = Packet.byteArrayToInt_Little(data, 16);
			if (evtType != 4 && evtType != 6)
			{
				boolean canPush = GCMUtils.canPush(this,camera.uid,"camera");
				if (canPush)
				{
					try
					{
						GCMUtils.sendEventAlarmNotification(camera.uid, camera.name, camera.name, evtType,
								evtTime.getTimeInMillis(),this);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}					

				}
			}
		}

		else if (avIOCtrlMsgType == 817)
		{
			// Type 817: two 16-byte zero-terminated strings at 0 and 16, then little-endian ints
			// at 32, 40 and 44, so 48 bytes are needed. mTotalSize is stored on the camera, and
			// showNotification uses it to choose between live view and event list.
			if (data.length < 48)
				return;
			byte[] bytModel = new byte[16];
			byte[] bytVender = new byte[16];
			System.arraycopy(data, 0, bytModel, 0, 16);
			System.arraycopy(data, 16, bytVender, 0, 16);
			String mModel = getString(bytModel);
			String mVender = getString(bytVender);
			int mVersion = Packet.byteArrayToInt_Little(data, 32);
			int mTotalChannel = Packet.byteArrayToInt_Little(data, 44);
			int mTotalSize = Packet.byteArrayToInt_Little(data, 40);
			camera.mTotalSize = mTotalSize;

		}
	}

	/**
	 * Reads bytes up to the first zero, each cast to one char; with no zero the whole array is
	 * used.
	 */
	private static String getString(byte[] data)
	{
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] == 0)
			{
				break;
			}
			sBuilder.append((char) data[i]);
		}
		return sBuilder.toString();
	}

	/**
	 * Only one dialog exists at a time: a new one is built only when dlg is null or not showing,
	 * and both buttons null it after dismissing.
	 */
	public void showPasswordWrongHint(final NSCamera camera)
	{

		Log.i("1233333", "==showPasswordWrongHint==");
		if (dlg == null || !dlg.isShowing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(VideoList.this, R.style.HoloAlertDialog));
			dlg = builder.create();
			dlg.setTitle(camera.name + getText(R.string.camera_password_wrong));
			dlg.setIcon(android.R.drawable.ic_menu_save);
			LayoutInflater inflater = dlg.getLayoutInflater();
			View view = inflater.inflate(R.layout.password_error_hint, null);
			dlg.setView(view);
			dlg.setCanceledOnTouchOutside(false);
			final EditText passwordEditText = (EditText) view.findViewById(R.id.cameraPasswordEditText);
			Button btnOK = (Button) view.findViewById(R.id.btnOK);
			Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

			btnOK.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dlg.dismiss();
					dlg = null;
					String newPassword = passwordEditText.getText().toString();
					// The new password is saved on the server only when CAMERA_OWN is not 1. The
					// camera always reconnects with it: stop, start, then startVideo.
					if (CAMERA_OWN != 1)
					{
						CameraClient.shareCameraClient().modefiyCamera(camera.databaseId, camera.name, camera.pwd,
								newPassword);
					}
					camera.pwd = newPassword;
					camera.stop();
					camera.start();
					camera.startVideo();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dlg.dismiss();
					dlg = null;
				}
			});
			dlg.show();
		}
	}

	// 打开相机设置界面
	public void openSettingView(View view)
	{
		// The view tag holds the cell's position within the page; adding currentPage * rows *
		// columns gives the list index, so page 1 position 2 is camera 8. Only cameras in state 2
		// open settings, and only the MJPEG and H264 models have a screen.
		int position = Integer.parseInt(view.getTag().toString());
		int index = currentPage * rows * columns + position;
		Bundle extras = new Bundle();
		if (index < cameraList.size())
		{
			NSCamera camera = cameraList.get(index);
			if (camera.connect_state == 2)
			{

				if (camera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_MJPEG)
				{
					stopAllVideoNoIndex(-1);
					extras.putString("camera_model", "CAMERA_MODEL_MJPEG");
					// For MJPEG the ddns value travels under the dev_uid key.
					extras.putString("dev_uid", camera.ddns);
					Log.i("videolist", "ddns=" + camera.ddns);
					Intent intent = new Intent();
					intent.putExtras(extras);

					intent.setClass(this, AdvancedSettingActivityMj.class);
					startActivity(intent);
				}
				else if (camera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264)
				{
					stopAllVideoNoIndex(-1);
					extras.putString("dev_uid", camera.uid);
					extras.putBoolean("isUseDefaultPassword", false);
					Intent intent = new Intent();
					intent.putExtras(extras);
					intent.setClass(this, AdvancedSettingActivity.class);
					startActivity(intent);
				}

			}
		}

	}

	// 删除相机
	public void deleteCamera(View v)
	{
		/** Call back function for delete button. */
		int position = Integer.parseInt(v.getTag().toString());
		// Same page offset as openSettingView; a tag past the list end, such as the add cell's,
		// only logs.
		int index = currentPage * rows * columns + position;
		if (index >= cameraList.size())
		{
			Log.e(getClass().getSimpleName(), "deleteCamera fail index error");
		}
		else
		{
			final NSCamera camera = cameraList.get(index);
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			dlgBuilder.setTitle(getText(R.string.tips_warning));
			dlgBuilder.setMessage(getText(R.string.tips_remove_camera_confirm));
			dlgBuilder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// OK only asks the server to delete; the list changes when the result listener
					// below hears DELETE_OK.
					CameraClient.shareCameraClient().deleteCamera(camera.databaseId, camera.camera_own_status,camera.uid);
				}
			});
			dlgBuilder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			});
			dlgBuilder.show();
			// The result listener is added as soon as the dialog opens, before the user answers.
			// On DELETE_OK the camera's notification is cancelled, it leaves myCameraList, which
			// is also cameraList, the pager is rebuilt, and stopping the camera runs on a new
			// thread. DELETE_FAIL only rebuilds the pager.
			CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener()
			{
				public void serverResult(String resultString, JSONArray jsonArray)
				{
					if (true == resultString.equals("DELETE_OK"))
					{
						GCMUtils.CancelNotification(camera.uid, getApplicationContext());
						myCameraList.remove(camera);
						updatePager();
						new Thread(new Runnable()
						{
							public void run()
							{
								Camera.init();
								camera.stopVideo();
								camera.stop();
							}
						}).start();

					}
					else if (true == resultString.equals("DELETE_FAIL"))
					{
						updatePager();
						System.out.println("result-->" + resultString);
					}
				}
			});
		}
	}

	// 打开全屏控制视图
	/**
	 * Call back function for thumbnail image.
	 * 
	 * @param view
	 */
	public void openFullVideo(View view)
	{
		// The cell tag is page-relative; openFullVideoByPos adds the page offset.
		int position = Integer.parseInt(view.getTag().toString());
		openFullVideoByPos(position);
	}

	public void openFullVideoByPos(int position)
	{
		// An index equal to the list size is the add cell: it opens camera search and finishes
		// this activity. Otherwise every other camera's video stops and isFullVideo is set so
		// onPause leaves this one running. SJ cameras open the map screen, others open live view,
		// with uid, names and credentials.
		int index = currentPage * rows * columns + position;
		stopAllVideoNoIndex(index);
		Bundle extras = new Bundle();
		if (index >= cameraList.size())
		{
			// To add a new camera
			Intent intent = new Intent(this, SearchCameraActivity.class);
			startActivityForResult(intent, CAMERA_ADD_REQUEST_CODE);
			finish();
		}
		else
		{
			isFullVideo = true;
			NSCamera camera = cameraList.get(index);

			extras.putString("dev_uid", camera.uid);
			extras.putString("dev_uuid", camera.databaseId);
			extras.putString("dev_nickname", camera.name);
			extras.putString("view_acc", camera.user);
			extras.putString("view_pwd", camera.pwd);
			extras.putInt("camera_channel", 0);
			if (camera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_SJ)
			{
				Intent intent = new Intent();
				intent.putExtras(extras);
				intent.setClass(this, SJBaiduMapActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtras(extras);
				intent.setClass(this, LiveViewActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("onActivityResult");
		TextView navigationTextView = (TextView) findViewById(R.id.navigationTextView);
		// Only the title changes for request codes 0 and 1; code 1 also empties cameraList, which
		// after onCreate is the same list as myCameraList.
		if (requestCode == MY_CAMERA_REQUEST_CODE)
		{
			navigationTextView.setText(getText(R.string.my_camera));
		}
		else if (requestCode == PUBLIC_CAMERA_REQUEST_CODE)
		{
			navigationTextView.setText(getText(R.string.public_camera));
			cameraList.clear();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startOnGoingNotification(String Text)
	{
		// Runs only when no push sender id is configured. It posts an ongoing notification with id
		// 0 whose tap brings back this activity as single top; failures are printed and ignored.
		if(MyConfig.getGCMDefaultSenderID() == null || MyConfig.getGCMDefaultSenderID().length() == 0)
		{
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			try
			{
				Intent intent = new Intent(this, VideoList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notification = new Notification(MyConfig.getLogoResId(),
						String.format(getText(R.string.ntfAppRunning).toString(),MyConfig.getAppName()), 0);
				notification.setLatestEventInfo(this, MyConfig.getAppName(), Text, pendingIntent);
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				manager.notify(0, notification);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	private void stopOnGoingNotification()
	{
		// Under the same sender-id condition, cancels the notification with id 1.
		if(MyConfig.getGCMDefaultSenderID() == null || MyConfig.getGCMDefaultSenderID().length() == 0)
		{
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(1);
		}
	}

	private void showNotification(NSCamera camera, int camChannel, int evtType, long evtTime)
	{
		try
		{
			// Skipped when pushNotificationStatus is "0"; a null status throws, and that is caught
			// below. A tap opens live view when mTotalSize is 0, otherwise the event list.
			if (!camera.pushNotificationStatus.equals("0"))
			{
				L.i("++ALARM++","showNotification---camChannel="+camChannel+";evtType="+evtType+";evtTime"+evtTime);
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Bundle extras = new Bundle();
				extras.putString("dev_uid", camera.uid);
				extras.putString("dev_nickname", camera.name);
				extras.putInt("camera_channel", 0);
				extras.putString("view_acc", camera.user);
				extras.putString("view_pwd", camera.pwd);
				Intent intent;
				if (camera.mTotalSize == 0)
					intent = new Intent(VideoList.this, LiveViewActivity.class);
				else
					intent = new Intent(VideoList.this, EventListActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(extras);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getDefault());
				cal.setTimeInMillis(evtTime);
				// The displayed time is evtTime moved back one calendar month.
				cal.add(Calendar.MONTH, -1);

				final Notification notification = new Notification(MyConfig.getLogoResId(),
						String.format(getText(R.string.ntfIncomingEvent).toString(), camera.name),cal.getTimeInMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Id 1 is reused, so each new event replaces the previous one; AUTO_CANCEL removes
				// it on tap while NO_CLEAR keeps clear-all from removing it.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notification.defaults = Notification.DEFAULT_ALL;
				
				notification.setLatestEventInfo(this,
						String.format(getText(R.string.ntfIncomingEvent).toString(), camera.name),
						String.format(getText(R.string.ntfLastEventIs).toString(), getEventType(this, evtType, false)), pendingIntent);
				manager.notify(1, notification);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static final String getEventType(Context context, int msgType, boolean bSearchAll)
	{

		// Unlisted types return the empty string. Type 0 reads as all events when bSearchAll is
		// true, else as full-time recording.
		String result = "";
		switch (msgType)
		{
		case 0:
			if (bSearchAll)
				result = context.getText(R.string.evttype_all).toString();
			else
				result = context.getText(R.string.evttype_fulltime_recording).toString();
			break;

		case 1:
			result = context.getText(R.string.evttype_motion_detection).toString();
			break;

		case 2:
			result = context.getText(R.string.evttype_video_lost).toString();
			break;

		case 3:
			result = context.getText(R.string.evttype_io_alarm).toString();
			break;

		case 4:
			result = context.getText(R.string.evttype_motion_pass).toString();
			break;

		case 5:
			result = context.getText(R.string.evttype_video_resume).toString();
			break;

		case 6:
			result = context.getText(R.string.evttype_io_alarm_pass).toString();
			break;

		case 16:
			result = context.getText(R.string.evttype_expt_reboot).toString();
			break;

		case 17:
			result = context.getText(R.string.evttype_sd_fault).toString();
			break;
		}

		return result;
	}

	private class ResultStateReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent data)
		{
			String uid = data.getStringExtra("dev_uid"); // 相机uid
		}
	}
}
