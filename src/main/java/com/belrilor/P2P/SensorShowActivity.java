/*
 * Shows temperature, humidity, a PM2.5 grade and a computed BCI value for the camera whose UID
 * arrives in the intent extras. A Timer asks the camera for readings right away and then every 10
 * seconds. Each reply reaches receiveIOCtrlData, which wraps it in a Message for handler. The
 * handler decodes three little-endian ints and hands them to updateView, which sets the texts and
 * rotates a gauge image. quit and onDestroy unregister the listener and cancel the timer.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.Packet;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Timer;
import java.util.TimerTask;

public class SensorShowActivity extends Activity implements
		IRegisterIOTCListener {
	
	private TextView textTem;
	private TextView textTem1;
	private static final int CHECK_STATUS = 1;
	private TextView textHum;
	private TextView textPM;
	private TextView textBCI;
	/**
	 * Filled in onCreate and indexed with pmVal - 1 after clamping to 1..4, so the array needs at
	 * least four entries.
	 */
	private static String[] pmGrade;
	private MyCamera mCamera;

	private ProgressDialog dialog;
	private Timer getTemHumTimer;

	private ImageView imageView;
	private float predegree = 0;
	private float degree = 0;
	/**
	 * Time the check last fired. Because it starts at 0, the first pass of ThreadCheck fires at
	 * once.
	 */
	private long t1=0;

	protected ThreadCheck m_threadCheck = null;
	boolean stopCheck = true;
	private boolean changeStatus=false;
	/**
	 * Spins until stopCheck is true. Once 20 seconds have passed since t1, it posts CHECK_STATUS
	 * if changeStatus is false and then sets stopCheck, so a run ends after one post.
	 */
	class ThreadCheck extends Thread {
		
		/**
		 * Clears stopCheck so the loop keeps going once started. onStop sets it back.
		 */
		public ThreadCheck(){
			stopCheck = false;
		}
		
		public void run() { 
		    do {        	
				long t2 = System.currentTimeMillis();
				if(t2 - t1 > 20 * 1000) {	
					if (!changeStatus) {
						Message msg = new Message();
						msg.what = CHECK_STATUS;
						handler.sendMessage(msg);
						changeStatus = false;
						stopCheck = true;
					}
					t1= System.currentTimeMillis();
				}	
	    	} while(!stopCheck);			

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		this.setTitle(this.getString(R.string.sensor_title_value));
		this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.sensor_show_activity_layout);
		
		Bundle bundle = this.getIntent().getExtras();
		// devUID must not be null, since equalsIgnoreCase is called on it for each camera.
		String devUID = bundle.getString("dev_uid");
		textTem = (TextView) findViewById(R.id.temTextView);
		textTem1 = (TextView) findViewById(R.id.temTextView1);
		textHum = (TextView) findViewById(R.id.humTextView);
		textPM = (TextView) findViewById(R.id.pmTextView);
		textBCI = (TextView) findViewById(R.id.bciTextView);
		imageView = (ImageView) findViewById(R.id.imageView);
		pmGrade = this.getResources().getStringArray(R.array.pm_quality);
		
		// If no UID matches, mCamera stays null and every camera call below is skipped.
		for (NSCamera camera : VideoList.cameraList) {
			if (devUID.equalsIgnoreCase(camera.uid)) {
				mCamera = (MyCamera) camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		initHumiTure();
	}

	private void initHumiTure() {
		textTem.setText(getText(R.string.tips_wifi_retrieving));
		getTemHumTimer = new Timer();
		// Delay 0 and period 10000 ms, so the first request goes out immediately. Requests are
		// sent from the Timer's own thread.
		getTemHumTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getHumiTureReq();
			}

		}, 0, 10000);
	}

	
	/**
	 * Replaces any running timer with a daemon Timer that fires once after 10 seconds. The task
	 * clears the field before sending.
	 */
	private void initTimeSchedule() {
		if (getTemHumTimer != null) {
			getTemHumTimer.cancel();
			getTemHumTimer = null;
		}
		final TimerTask task = new TimerTask() {
			public void run() {
				getTemHumTimer = null;
				getHumiTureReq();
			}
		};
		getTemHumTimer = new Timer(true);
		getTemHumTimer.schedule(task, 10000);
	}

	private void getHumiTureReq() {
		if (mCamera != null) {
			// 24577: request for temperature, humidity and PM2.5 readings
			mCamera.sendIOCtrl(
					0,
					24577,
					AVIOCTRLDEFs.SMsgAVIoctrlExGetHumiTureReq.parseContent());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit(false);
			break;
		default:
			break;
		}
		// The back key still goes to super after quit has called finish.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == cfg.ORIENTATION_LANDSCAPE) {
			// 横屏
		} else if (cfg.orientation == cfg.ORIENTATION_PORTRAIT) {
			// 竖屏
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		// Only ends the ThreadCheck loop. The request timer keeps running until quit or onDestroy.
		stopCheck = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		// After a back press, quit has already cancelled this timer. Timer.cancel on a cancelled
		// timer does nothing.
		if (getTemHumTimer != null) {
			getTemHumTimer.cancel();
		}
		super.onDestroy();
	}

	private void quit(boolean isPressOK) {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		if (getTemHumTimer != null) {
			getTemHumTimer.cancel();
		}
		finish();
	}

	/**
	 * Reads bytes as chars up to the first zero byte, so {'A','B',0,'C'} gives "AB". This static
	 * helper takes byte[], unlike Activity.getString(int) used elsewhere.
	 */
	private static String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0) {
				sBuilder.append((char) (data[i]));
			} else
				break;
		}
		return sBuilder.toString();
	}

	@Override
	public void receiveFrameData(NSCamera camera, int sessionChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(NSCamera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(NSCamera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int sessionChannel,
			int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(NSCamera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// The identity check drops events from other cameras that share this listener.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] data;
			Bundle bundle = msg.getData();
			data = bundle.getByteArray("data");
			switch (msg.what) {
			// 24578: response carrying temperature, humidity and PM2.5 readings
			case 24578:
				// Reads offsets 0, 4 and 8, so data must hold at least 12 bytes.
				int temVal = Packet.byteArrayToInt_Little(data, 0);
				int humVal = Packet.byteArrayToInt_Little(data, 4);
				int pmVal = Packet.byteArrayToInt_Little(data, 8);
				Log.i("result---+++", "temVal=" + temVal + " ;humVal="
						+ humVal + " ;pmVal" + pmVal);
				updateView(temVal, humVal,pmVal);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private int bciData = 60;
	private void updateView(int _temVal, int _humVal, int pmVal) {

		// Readings come in hundredths and integer division truncates, so 2356 becomes 23.
		String temS=""+_temVal/100;
		int temVal=_temVal/100;
		int humVal=_humVal/100;
		// Turns whole-percent humidity into a fraction rounded to four significant digits, so 45
		// becomes 0.45.
		BigDecimal beichushu = new BigDecimal(humVal);
		BigDecimal chushu = new BigDecimal(100);	
		double humVal1 = beichushu.divide(chushu,
				new MathContext(4)).doubleValue();
		Log.i("humVal1", "====" + humVal1);
		// The (temVal - 32) / (45 - temVal) term is integer division, taken as 0 at 45. For example,
		// temVal 23 and humVal1 0.45 give 43.632 * 0.8809 + 0 + 18.2 ≈ 56.63, shown as 56.
		bciData = (int) ((1.818 * temVal + 1.818) * (0.88 + 0.002 * humVal1) + (temVal == 45 ? 0 : (temVal - 32) / (45 - temVal)) - 0.0 + 18.2);
		textBCI.setText("BCI:"+bciData);
		
		// Clamps the grade to 1..4, so 0 or less gives 1 and 7 gives 4.
		if(pmVal<=0){
			pmVal=1;
		}
		else if(pmVal>=4){
			pmVal=4;
		}
		textPM.setText("PM2.5:"+pmGrade[pmVal-1].toString());
		textTem.setText(temS + "℃");
		// Calls Activity.getString(int) with a resource id, not the byte[] helper.
		textTem1.setText(getString(R.string.sensor_title_tem) + temS + "℃");
		textHum.setText(getString(R.string.sensor_title_hum) + humVal
				+ "%");

		// Maps humidity to a dial angle: 0% gives 225°, and 50% gives 360, which wraps to 0. 100%
		// gives 495, which wraps to 135.
		degree = (float) (225 + humVal * 2.7);
        if(degree >= 360){
			degree = degree - 360;
		}
		 // Rotates about the image centre from the last angle. Because of the wrap, 49% (357.3°)
		 // to 51% (2.7°) sweeps backwards almost a full turn.
		 RotateAnimation animation = new RotateAnimation(predegree, degree, Animation.RELATIVE_TO_SELF,  
				  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		 
		animation.setDuration(200);
		// fillAfter keeps the image at the end angle, which predegree then records as the start of
		// the next animation.
		animation.setFillAfter(true);
		imageView.startAnimation(animation);
		predegree = degree;

	}

}
