/*
 * Adds a camera to the app through a form that depends on the camera model: a UID and
 * security-code form, a host/port/user form, or an IMEI form for the SJ model. save() checks the
 * input, builds an NSCamera and either starts a connection or, with UID checking on, first asks
 * BelrilorUtil, whose answer arrives in handler. Once receiveSessionInfo reports success, or a
 * path skips the connection, the camera is sent to the shared CameraClient. The result from
 * addCameraClientListener then records the device in the VideoList lists and opens VideoList. The
 * fields camera, dialog and connect_timer are shared by these steps, and every success and failure
 * path dismisses the progress dialog and cancels the timeout.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.P2P.CameraClient.ServerResultListener;
import com.belrilor.P2P.CameraModelBuilder.CameraModelListener;
import com.belrilor.P2P.global.MyConfig;
import com.belrilor.P2P.global.MyConfig.DEVICE_MODEL_LIST_STYLE;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.NSCamera.CAMERA_MODEL;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************** 
 * <p><b>Type:</b> AddDeviceActivity </p>
 * <p><b>Description:</b> The interface to add a device.</p>
 *
 ********************************************************************************/
@SuppressWarnings("deprecation")
public class AddDeviceActivity extends Activity implements IRegisterIOTCListener {
		
	/**
	 * Request code for the barcode scan; onActivityResult acts only on results carrying this code.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	
	private RelativeLayout cameraModelRelativeLayout;
	private IntentFilter filter;
	private ProgressDialog dialog;
	private NSCamera camera;
	private EditText edtUID;
	private EditText edtSecurityCode;
	private EditText edtName;
	private TextView cameraModelTextView;
	/**
	 * UID of the device being added: taken from the launch extras, read from edtUID in save() and
	 * toSaveSJ(), or replaced by handler when the UID check returns a different one. The server
	 * result uses it to build DeviceInfo.
	 */
	private String dev_uid;
	/**
	 * Filled by save() and toSaveSJ(), then reused when the server result builds the DeviceInfo
	 * entry.
	 */
	String dev_nickname = "";
	String view_pwd = "";
	private Button btnScan;
	/**
	 * Chosen in onCreate or chooseCameraModel; save() branches on it to pick which fields to
	 * validate and which camera type to build.
	 */
	private CAMERA_MODEL cameraModel;
	
	/**
	 * True only when handler got a different UID back from the check and no listed camera already
	 * has it. It is passed on to VideoList.
	 */
	private boolean flagHaschangedUid = false;
	
	private EditText hostEditText;
	private EditText portEditText;
	private EditText userEditText;   
	/**
	 * Pending connection timeout; null when none is scheduled.
	 */
	private Timer connect_timer;
	/**
	 * Set only from the extras in the non-H264 branch of onCreate; the DDNS update falls back to
	 * the camera's own ddns when this is null.
	 */
	private String myddns;
	
	/**
	 * Opens the barcode scanner; the scanned text comes back in onActivityResult.
	 */
	private OnClickListener btnScanClickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AddDeviceActivity.this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		}
	};
	
	/**
	 * Creates a new activity, which is called for the first time on the creation.
	 */
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with ExitAppUtils so it can be closed along with the rest of the
        // app.
        ExitAppUtils.getInstance().addActivity(this);
        setTitle(getText(R.string.dialog_AddCamera));
        // When extras are present, the model and the field values come from them instead of from
        // the user's choice.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
        	int cameraModelInt = bundle.getInt("dev_model");	//获取传来的摄像机的模型
        	// The int is used as an ordinal into CAMERA_MODEL; Bundle.getInt returns 0 when the
        	// key is absent, which selects the first constant.
        	cameraModel = CAMERA_MODEL.values()[cameraModelInt];
        	dev_uid = bundle.getString("dev_uid");
        	
        	if(cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264)
        	{
        		setContentView(R.layout.add_h264_device);
        		edtUID = (EditText) this.findViewById(R.id.edtUID);
        		btnScan = (Button)findViewById(R.id.btnScan);
        		btnScan.setOnClickListener(btnScanClickListener);
        		edtUID.setText(dev_uid);
        	}
        	else
        	{
				// Every model other than H264 gets the host/port form, prefilled from dev_ip and
				// dev_port; the user field is left empty.
				setContentView(R.layout.add_mjpeg_device);
        		
        		hostEditText = (EditText)findViewById(R.id.hostEditText);
        		String ipString = bundle.getString("dev_ip");
        		hostEditText.setText(ipString);
        		
        		portEditText = (EditText)findViewById(R.id.portEditText);
        		String portString = bundle.getString("dev_port");
        		portEditText.setText(portString);
        		
        		userEditText = (EditText)findViewById(R.id.userEditText);
        		
        		myddns = bundle.getString("dev_ddns_URES")+".ddns-host.example";
        	}
        	
        	// The model is fixed by the extras, so the model selector row is emptied.
        	RelativeLayout cameraModeLayout = (RelativeLayout)findViewById(R.id.cameraModelRelativeLayout);
			cameraModeLayout.removeAllViews();
        }
        else	//这里是初始化，默认为H264
        {    	
    		// Without extras, the H264 form is shown and the model label starts blank until
    		// chooseCameraModel sets it.
    		cameraModel = CAMERA_MODEL.CAMERA_MODEL_H264;	//摄像机的模型
    		setContentView(R.layout.add_h264_device);
    		
    		cameraModelRelativeLayout = (RelativeLayout)findViewById(R.id.cameraModelRelativeLayout);
			// Hides the model selector row entirely when the configured list style is MODEL_NONE.
			if (MyConfig.getDeviceModeListStyle() == DEVICE_MODEL_LIST_STYLE.MODEL_NONE) {
				cameraModelRelativeLayout.setVisibility(View.GONE);
			}
	        edtUID = (EditText) this.findViewById(R.id.edtUID);
	        btnScan = (Button)findViewById(R.id.btnScan);
	        btnScan.setOnClickListener(btnScanClickListener);
	        
	        cameraModelTextView = (TextView) findViewById(R.id.cameraModelTextView);
	        cameraModelTextView.setText("");
        }

        
		filter = new IntentFilter();
		filter.addAction(AddDeviceActivity.class.getName());
         
        edtSecurityCode = (EditText) this.findViewById(R.id.edtSecurityCode);
        
        edtName = (EditText) this.findViewById(R.id.edtNickName);
        // Puts the cursor at the end of any preset nickname.
        edtName.setSelection(edtName.getText().toString().length());
        // 密码框获得焦点时清空密码并取消默认密码勾选
        EditText edittxt = (EditText)findViewById(R.id.edtSecurityCode); 
        // Focusing the password field clears it and unticks the default-password box, so a
        // password shown in the field is always either the ticked default or freshly typed.
        edittxt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{   
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					EditText passwordEditText = (EditText)findViewById(R.id.edtSecurityCode);
					CheckBox checkBox = (CheckBox)findViewById(R.id.defaultPasswordCheckBox);
					
					passwordEditText.setText("");
					checkBox.setChecked(false);
					
				}
			}
		});
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
		// Empties the selector row when model selection is switched off in config; this applies to
		// both the extras branch and the default branch.
		if (!MyConfig.getHasModelSelect()) {
	        RelativeLayout cameraModeLayout = (RelativeLayout)findViewById(R.id.cameraModelRelativeLayout);
			cameraModeLayout.removeAllViews();
		}
    }
    
    /**
     * The picked model is stored at once. Each branch then calls setContentView and binds its
     * views again, because the field references would otherwise still point at the replaced
     * layout.
     */
    public void chooseCameraModel(View view) {
    	CameraModelBuilder builder = new CameraModelBuilder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
    	builder.showCameraModel(this);
    	builder.addCameraModelListener(new CameraModelListener() {
			@Override
			public void CameraModel(CAMERA_MODEL cameraModel_, String cameraModelName, String cameraNikeName) {
				cameraModel = cameraModel_;
				// These two models go to the access-point setup flow after the user confirms.
				if (cameraNikeName.equals("TH671") || cameraNikeName.equals("TH672")) {
					ensure_add_apcamera(cameraModelName, cameraNikeName);
				} else if (cameraNikeName.equals("SJ")){
					// The SJ form takes an IMEI in the UID field; save() sends this model to
					// toSaveSJ.
					AddDeviceActivity.this.setContentView(R.layout.add_sj_device);
					AddDeviceActivity.this.edtUID = (EditText) findViewById(R.id.edtUID);
			        btnScan = (Button)findViewById(R.id.btnScan);
			        btnScan.setOnClickListener(btnScanClickListener);
			        edtName = (EditText) findViewById(R.id.edtNickName);
			        cameraModelTextView = (TextView) findViewById(R.id.cameraModelTextView);
			        cameraModelTextView.setText(cameraModelName);
				} else {
					// Other models reuse the H264 or host/port form, chosen by the model that was
					// picked.
					if(cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264)
		        	{
		        		setContentView(R.layout.add_h264_device);
		        		edtUID = (EditText) findViewById(R.id.edtUID);
		        		btnScan = (Button)findViewById(R.id.btnScan);
		        		btnScan.setOnClickListener(btnScanClickListener);
		        	}
		        	else
		        	{
		        		setContentView(R.layout.add_mjpeg_device);
		        		hostEditText = (EditText)findViewById(R.id.hostEditText);
		        		portEditText = (EditText)findViewById(R.id.portEditText);
		        		userEditText = (EditText)findViewById(R.id.userEditText);
		        	}
		        	
			        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
			        edtName = (EditText) findViewById(R.id.edtNickName);
			        cameraModelTextView = (TextView) findViewById(R.id.cameraModelTextView);
			        cameraModelTextView.setText(cameraModelName);
				}
			}
		});
    }
    
    /**
     * Asks whether to set up the camera through access-point search. OK opens APSearchActivity
     * with the model nickname and closes this screen. Cancel shows the H264 form labelled with the
     * model name, while cameraModel keeps the value chosen in chooseCameraModel.
     */
    public void ensure_add_apcamera(final String modelname, final String nikename) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		final AlertDialog dlg = builder.create();
		dlg.setTitle(getText(R.string.tips_warning));
		dlg.setIcon(android.R.drawable.ic_menu_more);
		dlg.setMessage(getText(R.string.dialog_ensure_add_apcamera_title));
		// The dialog closes only through its own buttons.
		dlg.setCanceledOnTouchOutside(false);
		
		LayoutInflater inflater = dlg.getLayoutInflater();
		View view = inflater.inflate(R.layout.ensure_add_apcamera_dlg, null);
		dlg.setView(view);
		
		Button btnOK = (Button)view.findViewById(R.id.btnOK);
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("modelname", nikename);
				Intent toAPSearchIntent = new Intent(AddDeviceActivity.this, APSearchActivity.class);
				toAPSearchIntent.putExtras(extras);
				startActivity(toAPSearchIntent);
				dlg.dismiss();
				// Finishes so that going back does not return to this form.
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				
				AddDeviceActivity.this.setContentView(R.layout.add_h264_device);
				edtUID = (EditText) findViewById(R.id.edtUID);
		        btnScan = (Button)findViewById(R.id.btnScan);
		        btnScan.setOnClickListener(btnScanClickListener);
		        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		        edtName = (EditText) findViewById(R.id.edtNickName);
		        cameraModelTextView = (TextView) findViewById(R.id.cameraModelTextView);
		        cameraModelTextView.setText(modelname);
			}
		});
		
		dlg.show();

    }
    
    /**
     * A scan that is cancelled or not OK leaves the UID field unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE && resultCode == RESULT_OK)
		{
			String contents = intent.getStringExtra("SCAN_RESULT");
			String temp = "";
			// Text longer than 20 characters is reduced to its uppercase letters and digits; for
			// example "uid:ABCD1234EFGH5678JKLM" (24 chars) becomes "ABCD1234EFGH5678JKLM" (20
			// chars). Shorter text is used as is.
			if(contents.length() > 20)
			{
				for(int t=0; t<contents.length(); t++)
				{
					if(contents.substring(t, t+1).matches("[A-Z0-9]{1}"))
						temp += contents.substring(t,t+1);
				}
				contents = temp;
			}
			
			edtUID.setText(contents);
		}	
	}
    
    /**
     * The nickname is checked first for every model, then the work is split by cameraModel. Each
     * failed check shows an alert and returns before the progress dialog appears.
     */
    public void save(View v) {
        dev_nickname = edtName.getText().toString();
        view_pwd = edtSecurityCode.getText().toString().trim();
         
        if (dev_nickname.length() == 0) {
            showAlert(this,
    				getText(R.string.tips_warning),
    				getText(R.string.tips_camera_name),
    				getText(R.string.ok));
        } else {

        	if (cameraModel == CAMERA_MODEL.CAMERA_MODEL_SJ) {
        		toSaveSJ();
        	}
        	
        	else {
        	
        	// For H264 the UID must be non-empty and exactly 20 characters, the password
        	// non-empty, and the UID must not match any listed camera, ignoring case.
        	if (cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264) {
        		
            dev_uid = edtUID.getText().toString().trim();
            
            if (dev_uid.length() == 0) {
                showAlert(this,
        				getText(R.string.tips_warning),
        				getText(R.string.tips_dev_uid),
        				getText(R.string.ok));
                return;
            }
            
            if (dev_uid.length() != 20) {
                showAlert(this,
        				getText(R.string.tips_warning),
        				getText(R.string.tips_dev_uid_character),
        				getText(R.string.ok));
                return;
            }
            
            if (view_pwd.length() == 0) {
                showAlert(this,
        				getText(R.string.tips_warning),
        				getText(R.string.tips_dev_security_code),
        				getText(R.string.ok));
                return;
            }
            
	        boolean duplicated = false;
			for(NSCamera camera_ : VideoList.cameraList)
			{
				if(dev_uid.equalsIgnoreCase(camera_.uid))
				{
					duplicated = true;
					break;
				}
			}
			if(duplicated)
			{
				showAlert(AddDeviceActivity.this,
						getText(R.string.tips_warning),
						getText(R.string.tips_add_camera_duplicated),
						getText(R.string.ok));
				return;
			}
        	
				// The user name is fixed; only the security code comes from the form.
				camera = new MyCamera(dev_nickname, dev_uid, "admin", view_pwd);
				camera.cameraModel = CAMERA_MODEL.CAMERA_MODEL_H264;
				// With UID checking on, BelrilorUtil answers through handler, which then decides
				// whether to connect or to add directly.
				if(MyConfig.isHasCheckUid())
				{
					BelrilorUtil belrilor = new BelrilorUtil(this, handler);
					belrilor.setValue(dev_nickname, dev_uid, view_pwd);
					belrilor.exce();
				}
				else
				{
					// Without the UID check, connection starts immediately and receiveSessionInfo
					// decides what happens next; the timeout covers a connection that never
					// reports.
					camera.registerIOTCListener(this);
					camera.start();
					set_connect_timeout(camera);
				}
        	} else {
		        // Host and user are required; port and password may be empty.
		        String dev_host = hostEditText.getText().toString().trim();
		        String dev_port = portEditText.getText().toString().trim();
		        String dev_user = userEditText.getText().toString().trim();
		        
		        if (dev_host.length() == 0) {
		            showAlert(this,
		    				getText(R.string.tips_warning),
		    				getText(R.string.host_not_empty),
		    				getText(R.string.ok));
		            return;
		        }
		        
		        if (dev_user.length() == 0) {
		            showAlert(this,
		    				getText(R.string.tips_warning),
		    				getText(R.string.user_not_empty),
		    				getText(R.string.ok));
		            return;
		        }
		        
		        camera = new MyMjpegCamera();
		        camera.cameraModel = CAMERA_MODEL.CAMERA_MODEL_MJPEG;
		        // dev_uid here is whatever onCreate stored from the extras, since this form has no
		        // UID field.
		        camera.uid = dev_uid;
				camera.name = dev_nickname;
				camera.host = dev_host;
				camera.port = dev_port;
				camera.user = dev_user;
				camera.pwd = view_pwd;
				// The LAN address is set to the same host and port that were entered.
				camera.LANHost = dev_host;
				camera.LANPort = dev_port;
				
				camera.registerIOTCListener(this);
				camera.start();   
				set_connect_timeout(camera);
        	}
				
				// Shown for both the H264 and host/port paths once the connection or UID check has
				// started; the SJ path shows its own dialog.
				showDialog(getText(R.string.Processing));	
        	}    
			} 
        }
    
    /**
     * The SJ model needs a 15-character IMEI. It is not connected locally: after the duplicate
     * check it goes straight to the server with fixed credentials, and the server result completes
     * the add.
     */
    public void toSaveSJ() {
        dev_nickname = edtName.getText().toString();
        dev_uid = edtUID.getText().toString().trim();
        if (dev_uid.length() == 0) {
            showAlert(this, getText(R.string.tips_warning), "IMEI号不能为空。", getText(R.string.ok));
        } else {
        	if (dev_uid.length() == 15) {
        		boolean duplicated = false;
    			for(NSCamera camera_ : VideoList.cameraList)
    			{
    				if(dev_uid.equalsIgnoreCase(camera_.uid))
    				{
    					duplicated = true;
    					break;
    				}
    			}
    			if(duplicated)
    			{
    				showAlert(AddDeviceActivity.this,
    						getText(R.string.tips_warning),
    						getText(R.string.tips_add_camera_duplicated),
    						getText(R.string.ok));
    				return;
    			}
            	
    				// The credentials are fixed for this model; no password field is read.
    				camera = new MyCamera(dev_nickname, dev_uid, "admin", "admin123");
    				camera.cameraModel = CAMERA_MODEL.CAMERA_MODEL_SJ;
    				
    				showDialog(getText(R.string.Processing));
    				
    				CameraClient.shareCameraClient().addCamera(camera);
    				AddDeviceActivity.this.addCameraClientListener(camera);
        	} else {
                showAlert(this, getText(R.string.tips_warning), "IMEI号长度须为15位。", getText(R.string.ok));
        	}
        }
    }
    
	/**
	 * Keeps at most one pending timeout: any earlier timer is cancelled before a new one is made.
	 * After 25000 ms (25 s) the alert is shown and the camera stopped on the UI thread. Every
	 * success and failure path, and back(), cancels it through connect_timer.
	 */
	private void set_connect_timeout(final NSCamera camera)
	{
		if(connect_timer != null)
		{
			connect_timer.cancel();
			connect_timer = null;
		}
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				// TimerTask runs on the timer's thread, so the alert and the stop are posted to
				// the UI thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Cleared first so that later cancel checks skip a timer that has already
						// fired.
						connect_timer = null;
						showAlert(AddDeviceActivity.this, 
									getText(R.string.tips_warning), 
									getText(R.string.make_sure_camera_connect),
									getText(R.string.ok));
						camera.stop();
					}	
				});
			}	
		};
		// A daemon Timer thread does not keep the process alive.
		connect_timer = new Timer(true);
		connect_timer.schedule(task, 25000);
	}

    /**
     * At most one progress dialog is kept in the dialog field. It is indeterminate and cannot be
     * cancelled by the user, so it stays until a result or alert dismisses it.
     */
    private void showDialog(CharSequence charSequence) {
    	if(dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    	}
        dialog = ProgressDialog.show(this, "", charSequence, true, false);
    }
    
    /**
     * Registers the handler for the shared CameraClient's reply to addCamera. The reply is moved
     * to the UI thread before any view or dialog is touched, and the progress dialog is dismissed
     * whatever the result.
     */
    private void addCameraClientListener(final NSCamera myCamera) {
    	CameraClient.shareCameraClient().addServerResultListener(new ServerResultListener() {
			@Override
			public void serverResult(final String resultString, final JSONArray jsonArray) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("Tag<result>", resultString);
		    			if(dialog != null && dialog.isShowing()){
		    				dialog.dismiss();
		    			}
						if (resultString.equals("ADD_OK")) {
							// The second array element must hold ownerCameraId; with fewer than
							// two elements an ADD_OK does nothing further.
							if (jsonArray.length() >= 2) {
								try {
									JSONObject jsonObject = jsonArray.getJSONObject(1);
									jsonObject.getString("cameraUid").toString();
									String serverDatabaseIdString = jsonObject.getString("ownerCameraId");
									myCamera.databaseId = serverDatabaseIdString;
									
									// 将设备显示在界面上
									long dbid;
									// With accounts the server id is a string hashed to a long;
									// without them it is parsed as a number, for example "42"
									// gives 42.
									if(MyConfig.getHasAccount())
										dbid = serverDatabaseIdString.hashCode();
									else
										dbid = Integer.parseInt(serverDatabaseIdString);
									// The DeviceInfo gets a fresh random UUID along with the
									// nickname and UID held in the fields.
									DeviceInfo dev = new DeviceInfo(dbid, 
											UUID.randomUUID().toString(), 
											dev_nickname, dev_uid, myCamera.user, myCamera.pwd, "", 0, 0,null);
									
									VideoList.DeviceList.add(dev);
									
									// 更新服务器上的DDNS
									if(myCamera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_MJPEG&&MyConfig.getHasAccount())
									{
										CameraClient.shareCameraClient().updateDdnsById(myddns == null ? myCamera.ddns : myddns, serverDatabaseIdString);
										CameraClient.shareCameraClient().addServerResultListener(new ServerResultListener() {
											@Override
											public void serverResult(final String resultString, final JSONArray jsonArray) {
												if(resultString.equals("updateDdnsById_OK")){
												}
												else if(resultString.equals("updateDdnsById_FAIL")){
												}
											}
										});
									}
									
									myCamera.pushNotificationStatus = "0";
									myCamera.camera_own_status = "0";
									
									VideoList.myCameraList.add(myCamera);
				
									// The add is complete, so this activity stops receiving
									// session callbacks before it closes.
									myCamera.unregisterIOTCListener(AddDeviceActivity.this);
				
									CameraClient.shareCameraClient().removeServerResultListener();
								
									Bundle extras = new Bundle();
									// The default-password flag for VideoList is true only for an
									// H264 camera whose password is exactly "admin".
									if(myCamera.pwd.equals("admin")&&myCamera.cameraModel==CAMERA_MODEL.CAMERA_MODEL_H264)
										extras.putBoolean("isUseDefaultPassword", true);
									else
										extras.putBoolean("isUseDefaultPassword", false);
									
									extras.putString("dev_uid", myCamera.uid);
									Camera.init();
									// Tells VideoList whether the UID check replaced the entered
									// UID.
									extras.putBoolean("flagHaschangedUid", flagHaschangedUid);
									Intent intent = new Intent(AddDeviceActivity.this, VideoList.class);
									intent.putExtras(extras);
									startActivity(intent);
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else if (resultString.equals("CAMERA_HAS_ADDED")){
							// Each failure stops the connection on the camera field and explains
							// the cause in an alert; the user stays on the form to retry.
							camera.stop();
							showAlert(AddDeviceActivity.this, 
									getText(R.string.tips_warning), 
									getText(R.string.camera_has_added),
									getText(R.string.ok));
						} else if (resultString.equals("ADD_FAIL_UID_EXIST")){
							camera.stop();
							showAlert(AddDeviceActivity.this, 
									getText(R.string.tips_warning), 
									getText(R.string.camera_exist_no_save),
									getText(R.string.ok));
						} else {
							camera.stop();
							System.out.println("--->>>>result---->>>" + resultString);
							showAlert(AddDeviceActivity.this, 
									getText(R.string.tips_warning), 
									getText(R.string.network_error),
									getText(R.string.ok));
						}
					}
					
				});
				
			}
		});
    }
       
	/**   
	 * showAlert   
	 * <p><b>Description:</b>  Shows an alert with the warning information.</p>  
	 *       
	 */    
	private void showAlert(Context context,CharSequence title, 
			CharSequence message, CharSequence btnTitle){
		// Dismisses any progress dialog first so the alert is not hidden behind it; the OK button
		// only closes the alert.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
    
	/**   
	 * back   
	 * <p><b>Description:</b>  Goes back to the SearchCameraActivity Interface.</p>
	 * <p><b>Param:</b> v  
	 *       
	 */    
	public void back(View v) {
		// Stops any connection started for this add, and its timeout, before leaving.
		if (camera != null) {
			camera.stop();
		}
		if (connect_timer != null) {
			connect_timer.cancel();
		}
		Intent intent = new Intent();
		intent.setClass(this,SearchCameraActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			back(null);
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);		
			break;
		}
		return returnValue;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	/**   
	 * <p><b>Description:</b> 获取从BelrilorUtil发来的hander的消息。</p>
	 */ 
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 0 from BelrilorUtil is handled.
			if (msg.what == 0) {
				String isFromLocalDB = "0";
				String resultUID = msg.obj.toString();
				// The BelrilorUtil result is a '#'-separated string: the first field is the UID to
				// use, the second is the UID that was entered, and the third is a flag where "0"
				// lets a changed UID go straight to the server add.
				if (resultUID != null && resultUID.contains("#")) {
					String[] arr = resultUID.split("#");
					// At least three fields are needed; for example "NEWUID#OLDUID#0" makes NEWUID
					// the camera's UID, checks it for duplicates and sets flagHaschangedUid. Fewer
					// fields leave the flag and isFromLocalDB unchanged.
					if(arr != null && arr.length > 2){
						Log.i("==TAG==","if(arr!=null && arr.length == 2){");
						String new_uid = arr[0];
						String old_uid = arr[1];
						isFromLocalDB = arr[2];
						if(!old_uid.equals(new_uid)){		// UID被修改后，做保存处理
							dev_uid = new_uid;
							camera.uid=dev_uid;
							
							boolean duplicated = false;
							for(NSCamera camera_ : VideoList.cameraList)
							{
								if(new_uid.equalsIgnoreCase(camera_.uid))
								{
									duplicated = true;
									break;
								}
							}
							if(duplicated)
							{
								showAlert(AddDeviceActivity.this,
										getText(R.string.tips_warning),
										getText(R.string.tips_add_camera_duplicated),
										getText(R.string.ok));
								return;
							}
							else
							{
								flagHaschangedUid = true;
							}
						}
						else
							flagHaschangedUid = false;
					}
					Log.i("==TAG==", "dfjoajkgop");
				}
				camera.camera_own_status = "0";
				
				// A changed UID with flag "0" skips the local connection: the timer is cancelled
				// and the camera goes straight to the server. Every other case connects first,
				// under a new timeout.
				if (flagHaschangedUid == true&&isFromLocalDB.equals("0")) {
					if(connect_timer != null)
					{
						connect_timer.cancel();
						connect_timer = null;
					}
					CameraClient.shareCameraClient().addCamera(camera);
					AddDeviceActivity.this.addCameraClientListener(camera);
				} else {

					camera.registerIOTCListener(AddDeviceActivity.this);
					camera.start();
					set_connect_timeout(camera);
				}
			}
		}
	};
    
	@Override
	public void receiveFrameData(NSCamera camera, int avChannel, Bitmap bmp) {
	
	}

	@Override
	public void receiveFrameInfo(NSCamera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
	}

	/**
	 * The callback arrives off the UI thread, so all handling is posted to it. Only codes 2, 5 and
	 * 4 are acted on; any other code leaves the timer running.
	 */
	@Override
	public void receiveSessionInfo(final NSCamera camera, final int resultCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Code 2 is the one that hands the camera to the server add, with the result
				// listener registered before addCamera is sent.
				if (resultCode == 2) {
					camera.camera_own_status = "0";
					AddDeviceActivity.this.addCameraClientListener(camera);
					CameraClient.shareCameraClient().addCamera(camera);
					if(connect_timer != null)
					{
						connect_timer.cancel();
						connect_timer = null;
					}
				} else if (resultCode == 5) {
					if(AddDeviceActivity.this.dialog != null && AddDeviceActivity.this.dialog.isShowing()) {
						AddDeviceActivity.this.dialog.dismiss();
					}
					AddDeviceActivity.this.edtSecurityCode.requestFocus();
					AddDeviceActivity.this.showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), 
							getText(R.string.password_error_add_again),
							getText(R.string.ok));
					camera.stop();
					if(connect_timer != null)
					{
						connect_timer.cancel();
						connect_timer = null;
					}
				} else if (resultCode == 4) {
					if(AddDeviceActivity.this.dialog != null && AddDeviceActivity.this.dialog.isShowing()) {
						AddDeviceActivity.this.dialog.dismiss();
					}
					AddDeviceActivity.this.edtSecurityCode.requestFocus();
					AddDeviceActivity.this.showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), 
							getText(R.string.connstus_unknown_device),
							getText(R.string.ok));
					camera.stop();
					if(connect_timer != null)
					{
						connect_timer.cancel();
						connect_timer = null;
					}
				} 
			}
			
		});
	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int avChannel, int resultCode) {
		
	}
	
	/**
	 * Ticking the box fills in "admin", which save() later reports as the default password for
	 * H264. Unticking clears the field and focuses it for typing.
	 */
	public void isUseDefaultPassword(View view)
	{
		System.out.println("securityCodeClick");
		EditText passwordEditText = (EditText)findViewById(R.id.edtSecurityCode);
		CheckBox checkBox = (CheckBox)findViewById(R.id.defaultPasswordCheckBox);
		
		if(checkBox.isChecked())
		{
			passwordEditText.setText("admin");
			checkBox.setChecked(true);
		}
		else
		{
			passwordEditText.setText("");
			passwordEditText.requestFocus();
			checkBox.setChecked(false);
		}
	}

	@Override
	public void receiveIOCtrlData(NSCamera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		
	}

}
