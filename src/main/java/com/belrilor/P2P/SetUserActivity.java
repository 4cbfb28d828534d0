/*
 * Runs the user settings screen: it shows the signed-in user name and installed version, hosts a
 * left sliding menu, and offers logout, password change, feedback and app update. onCreate may
 * force the password dialog open, then starts a background version check whose result reaches the
 * UI as message 0 or 1 on settextHandler. showUpdataDialog hands the download to AppUpdate, and
 * messages arriving on currentdownHandler (0 start, 1 progress, 2 done, 5 no permission) drive the
 * progress dialog and the install step. Logout stops every camera, clears the shared camera lists
 * and returns to LoginActivity, and a successful password change ends in logout. Back must be
 * pressed twice within three seconds to exit.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.belrilor.P2P.global.MyConfig;
import com.belrilor.gcm.GCMUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.L;
import com.tutk.IOTC.NSCamera;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class SetUserActivity extends FragmentActivity {
	/**
	 * Base for both the version-check query and the download location; the server's relative app
	 * path is appended to it after a successful check.
	 */
	static final String HOST_URL = "http://download.vendor.example" ;
	   //定义自动更新需要使用的类
	private AppUpdate appUpdate = new AppUpdate();
	//检查新版本时服务器返回的版本信息JSON字串
    private String searchResultString = "";
	//最新的版本号 (自动更新的程序是版本更新比较时是对比版本号),会通过检查新版本的函数来获取
	private String newversionString = "" ;
	
	//程序更新包是否强制更新,从版本信息JSON中解析获取
	private String newflagString = "" ;
	
	//程序版本的更新描述,从版本信息JSON中解析获取
	private String newdescriptionString = "" ;
	
	//程序更新包的下载地址,从版本信息JSON中解析获取
	private String newappsrcString = "" ;
	
	//本地程序版本号。
	private String currentVersionString = "";
	
	/**
	 * Used only by haveDownload to post the install prompt.
	 */
	private Handler handler = new Handler() ;
	
	/**
	 * Built in onCreate before cheakNewVersion starts its thread, so the background thread always
	 * finds it set; message 0 means no newer version and 1 means one was found.
	 */
	private Handler settextHandler = null ;
	/**
	 * Read from the intent extra; when true the password dialog opens at start, cannot be
	 * cancelled, and reopens after any failed server reply.
	 */
	private boolean mustToModifyPwd = false;
	/**
	 * Counts back presses down from 2: each press subtracts one, reaching 0 quits, and a delayed
	 * task puts it back to 2 after 3000 ms.
	 */
	int press_exit_num = 2;
	SlidingMenu menu;
	
	private TextView newappVersion;
	/**
	 * Indeterminate progress for logout and password change; showDialog replaces it, and
	 * dismissDialog or the server listener closes it.
	 */
	private ProgressDialog dialog;
	/**
	 * Created by showdownProgressDialog before a download starts; the download handler cases
	 * assume it already exists.
	 */
	private ProgressDialog downProgressDialog;
	
	private LinearLayout appUpdateLayout;
	private RelativeLayout feedbackLayout;
	/**
	 * Order matters here: the activity registers for ExitAppUtils, the slider menu is attached
	 * before views are looked up, the forced password dialog may open at once, and settextHandler
	 * exists before the version-check thread can post to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so quit can close this activity together with the others ExitAppUtils holds.
		ExitAppUtils.getInstance().addActivity(this);
		 setContentView(R.layout.set_user_activity);
		 appUpdateLayout = (LinearLayout) findViewById(R.id.update_linearlayout);
		 feedbackLayout = (RelativeLayout) findViewById(R.id.layout_feedback);

		 overridePendingTransition(R.anim.menlistfadein, R.anim.menlistfadeout);
		 
		 initSliderMenu();
		 Bundle bundle = getIntent().getExtras();
		 // With no extras the flag keeps its default false and no dialog is forced.
		 if(bundle != null)
		 {
			 mustToModifyPwd = bundle.getBoolean("mustToModifyPwd");
		 }
		 if(mustToModifyPwd)
		 {
			 modifyUserPassword(null);
		 }
		 TextView userNameTextView = (TextView)findViewById(R.id.userNameTextView);
		 userNameTextView.setText(CameraClient.shareCameraClient().userNameString);
		 
		 TextView appVersionTextView = (TextView)findViewById(R.id.appVersionTextView);
		try {
			// If the package lookup fails, currentVersionString stays empty, and the check then
			// always reports no update because the empty-length branch sends message 0.
			currentVersionString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			 appVersionTextView.setText(currentVersionString);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	    
	    newappVersion = (TextView)findViewById(R.id.appnewVersionTextView) ;
	    
		// Created on the UI thread, so handleMessage runs there even though the version check
		// posts from a worker thread.
		settextHandler = new Handler(){
	       	public void handleMessage(Message msg) {   
               if (!Thread.currentThread().isInterrupted()) {
                   switch (msg.what) {                 
                   case 0:                	  
                	    newappVersion.setText(getString(R.string.app_update_have_nonewversion)) ;  
      					L.i("currentdownHandler", "无更新版本");
                       break;
                   case 1:
                	   L.i("currentdownHandler", "有更新版本");
                	   newappVersion.setText(getString(R.string.app_update_have_newversion) + newversionString );
                	   // A found update is shown in red and the text is made clickable.
                	   newappVersion.setTextColor(Color.parseColor("#FF0000"));
                	   newappVersion.setClickable(true);
                       break;
                   }
               }
      	   }
		};

		// 检查更新 （后台任务）
		if (MyConfig.isHasCheckForUpdate()) 
		{
			cheakNewVersion();
		}
		else
		{
			// With update checks switched off in MyConfig, the whole update row is hidden and no
			// thread is started.
			appUpdateLayout.setVisibility(View.GONE);
		}
		if(!MyConfig.getHasFeedback())
		{
			// Children are removed as well as hiding the layout, so nothing in the feedback row
			// stays reachable.
			feedbackLayout.removeAllViews();
			feedbackLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_user, menu);
		return true;
	}
	/**
	 * Builds a left menu that can be dragged from anywhere on screen, with a 20 px shadow; the
	 * behind offset is half the screen width, so on a 1080 px wide screen 540 px of content stays
	 * visible when the menu is open.
	 */
	private void initSliderMenu()
	 {
		 menu = new SlidingMenu(this);
	     menu.setMode(SlidingMenu.LEFT); 
	     menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	     //公认的效果，稍微偏离控件边界的部分用灰色代替
	     menu.setShadowWidth(20);
	     menu.setShadowDrawable(R.drawable.shadow);
	     //偏离的大小是视窗宽度-左边栏宽度
	     DisplayMetrics dm = getResources().getDisplayMetrics();
	     menu.setBehindOffset( dm.widthPixels/2);
	     //渐变
	     menu.setFadeDegree(0.35f);
	     menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	     menu.setMenu(R.layout.menu_frame);
	     // The menu list fragment is given this activity and placed into the menu_frame container
	     // of the menu layout.
	     getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SampleListFragment(SetUserActivity.this)).commit();
	     final Button menuButton = (Button)findViewById(R.id.btnMenu);
	     menuButton.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) 
			{
				// The button's selected state mirrors whether the menu is open; the open and close
				// listeners below keep it in step when the menu is swiped rather than tapped.
				if(v.isSelected())
				{
					menu.showContent(true);
					v.setSelected(false);
				}
				else
				{
					menu.showMenu(true);
					v.setSelected(true);
				}
			}
		});
	    menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				menuButton.setSelected(true);
				menu.setSlidingEnabled(true);
			}
		});
	    menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				menuButton.setSelected(false);
			
			}
		});
	 }
	 @Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Menu key toggles the slider from the menu button's selected state, back runs the
	 * double-press exit, and any other key goes to the default handling; handled keys return true.
	 */
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				 if(!findViewById(R.id.btnMenu).isSelected())
				 {
					 menu.showMenu(true);
					 menu.setSelected(true);
				 }else
				 {
					 menu.showContent(true);
					 menu.setSelected(false);
				 }
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				press_exit_num -- ;
				// The hint toast shows on every press, including the one that quits.
				Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_LONG).show();
			    if(press_exit_num == 0)
			    {
			    	quit() ;
			    }
				else
				{
					TimerTask task = new TimerTask()
					{
						@Override
						public void run() 
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									press_exit_num = 2;
								}
							});
						}
					};
					// The TimerTask is posted as a Runnable to a Handler on the UI thread, so
					// after 3000 ms the count returns to 2 and a lone back press no longer counts.
					new Handler().postDelayed(task, 3000);
				}
			}
			else
				return super.onKeyDown(keyCode, event);
			return true;
		}
	/**
	 * Cancels notification ids 0 and 1 of this app.
	 */
	private void stopOnGoingNotification() {
		NotificationManager manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
		manager.cancel(1);
	}
	/**
	 * view is null when called after a successful password change, in which case no progress
	 * dialog is opened here; the cleanup is delayed 100 ms on a daemon Timer and then moved to the
	 * UI thread so the dialog can show first.
	 */
	public void logout(View view)
	{
		stopOnGoingNotification();
		if(view != null)
		{
			showDialog(getText(R.string.logout));
		}
		TimerTask task = new TimerTask()
		{
			@Override
			public void run() 
			{
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						//清空数据
						for(NSCamera camera: VideoList.myCameraList)
						{
							// Each of the user's cameras has its notification cancelled by uid
							// before it is stopped; the public cameras are only stopped.
							GCMUtils.CancelNotification(camera.uid,
									getApplicationContext());
							camera.stop();
						}
						VideoList.myCameraList.clear();
						for(NSCamera camera: VideoList.publicCameraList)
						{
							camera.stop();
						}
						VideoList.publicCameraList.clear();
						// Camera.uninit runs only after every camera in both lists has been
						// stopped and the lists cleared.
						Camera.uninit();
						
                        CameraClient cameraClient = CameraClient.shareCameraClient();
                        // The server listener is removed before the activity finishes, so no later
                        // server result is delivered to it.
                        cameraClient.removeServerResultListener();
                        cameraClient.saveUserToDatabase(cameraClient.userNameString, "");
						//解绑定phoneid 和 userid
                        CameraClient.shareCameraClient().UnBindUserDevice(getApplicationContext());
						Intent mainIntent = new Intent(SetUserActivity.this, LoginActivity.class);
						SetUserActivity.this.startActivity(mainIntent);
						// The progress dialog is closed before finish so it does not outlive the
						// activity.
						dismissDialog();
						SetUserActivity.this.finish();
						
					}
				});
			}
		};
		Timer timer = new Timer(true);
		timer.schedule(task, 100);
	}
	
	
	/**
	 * view is null when called from onCreate or after a failed forced change.
	 */
	public void modifyUserPassword(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
        final AlertDialog dlg = builder.create(); 
        dlg.setTitle(R.string.dialog_ModifySecurityCode); 
        dlg.setIcon(android.R.drawable.ic_menu_more);
        dlg.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = dlg.getLayoutInflater(); 
        View layout = inflater.inflate(R.layout.modify_security_code, null); 
        dlg.setView(layout);
        
        final EditText edtOldPassword = (EditText)layout.findViewById(R.id.edtOldPassword);
        final EditText edtNewPassword = (EditText)layout.findViewById(R.id.edtNewPassword);
        final EditText edtConfirmPassword = (EditText)layout.findViewById(R.id.edtConfirmPassword);
        Button btnOK = (Button)layout.findViewById(R.id.btnOK);
        Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
        
        // The dialog cannot be dismissed when the change is forced, or when strict passwords are
        // on and the stored password fails the format check.
        if(mustToModifyPwd || (MyConfig.isStrictPwd() && (!CheckPwdFormat.isUserPwdLegal(CameraClient.shareCameraClient().passwordString))))
        {
        	dlg.setCancelable(false);
        	btnCancel.setVisibility(View.GONE);
        }
        
        btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldPassword = edtOldPassword.getText().toString();
				String newPassword = edtNewPassword.getText().toString();
				String confirmPassword = edtConfirmPassword.getText().toString();
				
				// Checks run in order: all fields filled, new equals confirm, new differs from
				// old, length 6 to 12, then format; for example a 5-character new password passes
				// the first three and stops at the length check.
				if(oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0)
				{
					Toast.makeText(SetUserActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_LONG).show();
					return;
				}
				
				if(!newPassword.equals(confirmPassword))
				{
					Toast.makeText(SetUserActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_LONG).show();
					return;
				}
				
				if(newPassword.equals(oldPassword))
				{
					Toast.makeText(SetUserActivity.this, getText(R.string.tips_old_new_password_same).toString(), Toast.LENGTH_LONG).show();
					return;
				}
				if(newPassword.length()>12||newPassword.length()<6)
				{
					Toast.makeText(SetUserActivity.this, getString(R.string.modify_pwd_pwdstring_format_error), Toast.LENGTH_LONG).show();//提示密码格式错误
					return;
				}
				if(!CheckPwdFormat.isUserPwdLegal(newPassword))
				{
					Toast.makeText(SetUserActivity.this, getString(R.string.modify_pwd_pwdstring_format_error), Toast.LENGTH_LONG).show();//提示密码格式错误
					return;
				}
				
				// A new listener is added on every OK tap: MODIFY_OK leads to logout(null); any
				// other reply closes the progress dialog, shows a toast for the two known
				// failures, and reopens this dialog when the change is forced.
				CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() 
		        {
					@Override
					public void serverResult(String APICmdString, JSONArray resultArray) 
					{
						// This is the progress dialog opened at the end of the OK handler, after
						// the request is sent.
						dialog.dismiss();
						if(APICmdString.equals("MODIFY_OK"))//修改成功
						{
							logout(null);
						}
						else
						{
							if(APICmdString.equals("MODIFY_FAIL_WRONGPASSWORD"))//原密码错误
							{
								showToast(getText(R.string.tips_old_password_is_wrong).toString());
							}else if(APICmdString.equals("MODIFY_FAIL_WRONGFORMAT")){
								showToast(getText(R.string.tips_new_passwords_contain_special).toString());//新密码含有特殊字符
							}
							if(mustToModifyPwd)
							{
								modifyUserPassword(null);
							}
						}
					}
				});
				
				// The request is sent, then the form closes and the progress dialog stays up until
				// the listener replies.
				CameraClient.shareCameraClient().modifyUserPassword(CameraClient.shareCameraClient().userNameString, oldPassword, newPassword);
				dlg.dismiss();
				
				showDialog(getText(R.string.modify));
			}
		});
        
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

    /**
     * Any previous progress dialog is closed first so only one is ever showing; the new one is
     * indeterminate and can be cancelled.
     */
    private void showDialog(CharSequence message)
    {
    	dismissDialog();
    	dialog = ProgressDialog.show(this, "", message, true, true);
    }
    
    private void dismissDialog()
    {
    	if(dialog != null && dialog.isShowing())
    	{
    		// Exceptions thrown while dismissing are caught and ignored.
    		try {
    			dialog.dismiss();
			} catch (Exception e) {
			}
    	}
    }
    
    private void showToast(String toaststr)
    {
    	// The application context is used and the toast is centred on screen.
    	Toast toast = Toast.makeText(getApplicationContext(), toaststr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    //打开意见反馈
    public void openFeedback(View view)
    {
    	Intent intent = new Intent();   
		intent.setClass(this, FeedbackActivity.class);
		startActivity(intent);
    }

 //检查新版本
public void cheakNewVersion() {

	// 检查网络
	if (AppUpdate.isNetworkAvailable(SetUserActivity.this)) {

		// Without a network nothing is started and the version text keeps its layout default.
		try {
			// 开启一个线程来检查版本更新
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
					    //获取版本信息并转换为字串
						searchResultString = AppUpdate
								.getUpdataVerJSON(HOST_URL + "/ajax.ashx?method=getfiles&Name="+MyConfig.getAppCheckForUpdateName());
						
						// Fields are read from appUpdate only after decUpdataVerJSON returns true;
						// an empty reply or failed decoding sends no message at all.
						if ((searchResultString.length() != 0) && (appUpdate.decUpdataVerJSON(searchResultString))) 
						{
					    	//获取新的APP版本号
							newversionString = appUpdate.getUdversionString();
							
					    	//下载的程序路径
							newappsrcString  = HOST_URL + appUpdate.getUdappsrcString() ;
							
					    	//更新的程序是否必须强制更新
							newflagString = appUpdate.getUdflagString();
							
					    	//更新的描述
							newdescriptionString = appUpdate.getUddescriptionString();
							
					    	//如果新版本号是有内容的并且当前程序版本号有内容
							if ((newversionString.length() != 0) && (currentVersionString.length() != 0)) 
							{
								
								Message settextMessage = new Message();
								
					    	    //如果获取的版本号与软件当前的版本号一样
								if (newversionString.equals(currentVersionString)) 
								{
									// Only exact string equality counts as up to date, so any
									// difference, even a lower server version such as current 2.1
									// against server 2.0, sends message 1.
									settextMessage.what = 0 ;
									settextHandler.sendMessage(settextMessage);

								} else 
								{
								  //有新版本
									settextMessage.what = 1 ;
									settextHandler.sendMessage(settextMessage);
								}
							} 
							else
							{
								// A missing server or local version is reported as no update.
								Message settextMessage = new Message();
								settextMessage.what = 0 ;
								settextHandler.sendMessage(settextMessage);
							}
						}
					} 
					catch (Exception ex) 
					{
						// Any failure in the thread is printed and no message is sent.
						ex.printStackTrace();
					}
				}
			});

			t.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}

/**
 * Shows current version, new version and description; confirming starts the download saved as the
 * app name plus "V", version and ".apk", for example version 2.3 gives a name ending in V2.3.apk.
 */
public void showUpdataDialog(View v) 
{
	StringBuffer sb = new StringBuffer();
	sb.append(getString(R.string.app_update_current_version)) ;
	sb.append(currentVersionString);
	sb.append("\n");
	sb.append(getString(R.string.app_update_found_newversion));
	sb.append(newversionString);
	sb.append("\n");
	sb.append(newdescriptionString);
	sb.append("\n");
	sb.append(getString(R.string.app_update_sure_updata));
	final SetUserActivity activity = this ;
	Dialog dialog = new AlertDialog.Builder(SetUserActivity.this)
			.setCancelable(false)
			.setTitle(getString(R.string.app_update_updata_app_title))
			.setMessage(sb.toString())
			.setPositiveButton(
					getString(R.string.app_update_to_updata),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							 //开始下载新版本
							 showdownProgressDialog();
							 // The cancel flag is cleared before each download because the
							 // progress dialog's cancel button sets it.
							 appUpdate.setFlagCancel(false);
							 appUpdate.downAppFile(activity,
									 newappsrcString, currentdownHandler ,MyConfig.getAppName()+ "V" + newversionString +".apk");
						}
					})
			.setNegativeButton(
					getString(R.string.app_update_to_after),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).create();
			
	dialog.show();
 }

    //更新程序
public Handler currentdownHandler = new Handler() {
	// Case 0 opens the progress dialog, 1 updates it, 2 finishes, 5 only shows a toast; other
	// codes are ignored.
	public void handleMessage(Message msg) {   
        if (!Thread.currentThread().isInterrupted()) {
            switch (msg.what) {
            case 0 :
         	   downProgressDialog.show();
         	   // Progress is kept in KB: a 5,242,880-byte file gives a maximum of 5120.
         	   downProgressDialog.setMax((int) (appUpdate.getFilelength() / 1024) );
         	   break;
            case 1 :
            	downProgressDialog.setProgress(appUpdate.getDownedlength() / 1024);
            	break;
            case 2 :
            	downProgressDialog.dismiss() ;
            	// Only the exact value "False" lets the user choose when to install; any other
            	// value, including empty, installs at once and closes this screen.
            	if(newflagString.equals("False"))
            	{
            		haveDownload(msg.getData().getString("path"));
            	}
            	else
            	{
            		installNewApk(msg.getData().getString("path"));
            		finish() ;
            	}
				
				Toast.makeText(getApplicationContext(), getString(R.string.app_update_download_ok), Toast.LENGTH_LONG)
		         .show();
            	break;
            case 5:
    			Toast.makeText(getApplicationContext(), "no permission", Toast.LENGTH_LONG).show() ;
                if(newflagString.equals("False"))
                {
                }
                break;
            }
        }
	}   	  
};

/**
 * Posted through handler; choosing cancel leaves the screen open with the file already downloaded.
 */
protected void haveDownload(final String path) {
	handler.post(new Runnable() {
		@Override
		public void run() {
			Dialog installDialog = new AlertDialog.Builder(SetUserActivity.this)
					.setTitle(getString(R.string.app_update_download_ok))
					.setMessage(getString(R.string.app_update_sure_install))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							installNewApk(path);
							finish() ;
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) 
						{
						}
					}).create();
					installDialog.show();
				}
			});
		}

protected void installNewApk(final String path) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	// Opens the downloaded file with the package-archive MIME type so the system installer handles
	// it.
	intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
	startActivity(intent);
}

public void showdownProgressDialog()
{
	 // A new dialog is built for each download; values are KB, matching the handler, and it can be
	 // closed only by its button, which sets the cancel flag.
	 downProgressDialog = new ProgressDialog(this);
	 downProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	 downProgressDialog.setTitle(getString(R.string.app_update_have_downloading)) ;
	 downProgressDialog.setIcon(android.R.drawable.ic_menu_more);
	 downProgressDialog.setProgressNumberFormat("%1d kb/%2d kb");
	 downProgressDialog.setCancelable(false);
	 downProgressDialog.setCanceledOnTouchOutside(false);
     downProgressDialog.setButton(getString(R.string.app_update_have_canceldownload),new DialogInterface.OnClickListener() {
                        	  
                        	  @Override
                        	  public void onClick(DialogInterface dialog, int which) 
                        	  {
                        		  appUpdate.setFlagCancel(true);
                        		  downProgressDialog.dismiss() ;
                        	  }
                          });
}

/**
 * Finishes this activity, then lets ExitAppUtils close the registered activities.
 */
private void quit()
 {
 	System.out.println("kill process");
 	SetUserActivity.this.finish();
 	ExitAppUtils.getInstance().exit();
 }

}
