/*
 * Lists the accounts a camera is shared with, lets the user share it with the account typed into
 * the text field, and drops a share when its row is tapped. onCreate reads the device UID and
 * model from the intent extras, finds the matching NSCamera in VideoList.cameraList, registers one
 * result listener on the shared CameraClient and then asks it for the current shares. Every server
 * reply, whether to that lookup or to a later share request, arrives in the listener, which moves
 * to the UI thread and updates list, the backing data the adapter reads. The listener is removed
 * again in onDestroy.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.tutk.IOTC.NSCamera;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCameraActivity extends SherlockActivity {
	private List<SharedCamera> list = new ArrayList<SharedCamera>();
	private SharedCameraListAdapter adapter = null;
	private ListView listView = null;
	private EditText shareUsereEditText = null;
	/**
	 * Stays null when the model is unrecognised or no camera matches, and is then passed as null
	 * to shareCamera.
	 */
	private NSCamera mCamera = null;
	private String devUID = null;
	/**
	 * Sent with every share request; remains "MJ" for a model string that is neither of the two
	 * checked below.
	 */
	private String devModel = "MJ";
	private ProgressDialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_camera_activity);
		shareUsereEditText = (EditText)findViewById(R.id.shareUserEditText);
		
		Bundle bundle = this.getIntent().getExtras();     
	    devUID =  bundle.getString("dev_uid");
	    String mmModel = bundle.getString("camera_model");
	    // Both the "dev_uid" and "camera_model" extras must be present, otherwise this line or the
	    // loop below throws a NullPointerException.
	    if(mmModel.equals("CAMERA_MODEL_MJPEG"))
	    {
	    	devModel = "MJ";
	    	// MJPEG cameras are matched on their ddns field and H264 cameras on uid, ignoring
	    	// case, and the first match wins.
	    	for(NSCamera camera:VideoList.cameraList)
	    	{
	    		if(devUID.equalsIgnoreCase(camera.ddns))
	    		{
	    			
	    			mCamera = camera;
	    			break;
	    		}
	    	}
	    }
	    else if(mmModel.equals("CAMERA_MODEL_H264"))
	    {
	    	devModel = "H264";
	    	for(NSCamera camera:VideoList.cameraList)
	    	{
	    		if(devUID.equalsIgnoreCase(camera.uid))
	    		{
	    			mCamera = camera;
	    			break;
	    		}
	    	}
	    }
	    listView = (ListView)findViewById(R.id.shareListView);
		adapter = new SharedCameraListAdapter(this.getLayoutInflater());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes list directly because getItemId returns the position; the row is
				// removed locally right after the delete request is sent, without waiting for a
				// server reply.
				SharedCamera sharedCamera = list.get(pos);
				CameraClient.shareCameraClient().deleteshareCamera(devUID, sharedCamera.idString);
				list.remove(pos);
				adapter.notifyDataSetChanged();
			}		
		});
		// The listener is added before the lookup is sent so that the FIND_OK reply has a
		// receiver.
		addCameraClientListener();
		CameraClient.shareCameraClient().getShareCamera(devUID);
	}
	
	private void addCameraClientListener(){
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener(){
			@Override
			public void serverResult(final String resultString,final JSONArray jsonArray) {
				
				// The reply is handled on the main thread because list and adapter are read by the
				// ListView there.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(resultString.equals("FIND_OK")){
							// Entries start at index 1, and index 0 is never read as a share; they
							// are appended to whatever list already holds, and an entry missing
							// either key is logged and skipped while the rest are still added.
							for(int i = 1; i < jsonArray.length();i++){
								try {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									String idString = jsonObject.getString("ownerCameraId").toString();
									String userNameString = jsonObject.getString("cameraUserName").toString();
									list.add(new SharedCamera(idString,userNameString));											
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							adapter.notifyDataSetChanged();
						}
						else if(resultString.equals("SHARE_FAIL_USER_NOT_EXIST")){
							showAlert(ShareCameraActivity.this, getText(R.string.tips_warning), 
									getText(R.string.share_fail_user_not_exist), getText(R.string.ok));	
						}
						else if(resultString.equals("SHARE_FAIL_CAMERA_EXIST")){
							showAlert(ShareCameraActivity.this, getText(R.string.tips_warning), 
									getText(R.string.share_fail_camera_exist), getText(R.string.ok));
						}
						else if(resultString.equals(getText(R.string.share_fail_share_yourself))){
							showAlert(ShareCameraActivity.this, getText(R.string.tips_warning), 
									getText(R.string.share_fail_share_yourself), getText(R.string.ok));
						}
						else if(resultString.equals("SHARE_OK")
							||resultString.equals("SHARE_FAIL_EXIST")){
							try {
								// Only the entry at index 1 is added, and only when the array has
								// more than one element; the success alert is shown for both
								// SHARE_OK and SHARE_FAIL_EXIST even when nothing was added.
								if(jsonArray.length() > 1){
									JSONObject jsonObject = jsonArray.getJSONObject(1);
									String idString = jsonObject.getString("ownerCameraId").toString();
									String userNameString = jsonObject.getString("cameraUserName").toString();
									list.add(new SharedCamera(idString,userNameString));
									adapter.notifyDataSetChanged();
								}								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							showAlert(ShareCameraActivity.this, getText(R.string.tips_warning), 
									getText(R.string.share_success), getText(R.string.ok));
						}
					}			
				});
			}	
		});
	}

	@Override
	protected void onDestroy() {
		// Detaches this activity's listener from the shared client before the activity is torn
		// down.
		CameraClient.shareCameraClient().removeServerResultListener();
		super.onDestroy();
	}

	/**
	 * idString is the id passed to deleteshareCamera when the row is tapped; userNameString is the
	 * text shown in the row.
	 */
	private class SharedCamera {
		public String idString;
		public String userNameString;
		
		public SharedCamera(String id,String userName){
			idString = id;
			userNameString = userName;
		}
	}
	
	
	private class SharedCameraListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public SharedCameraListAdapter(LayoutInflater inflater)	{
			mInflater = inflater;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			SharedCamera result = (SharedCamera)this.getItem(pos);
			holder = null;
			// New rows are inflated once and keep their TextView in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (view == null) {
				view = mInflater.inflate(R.layout.share_camera_result, null);
				holder = new ViewHolder();
				holder.useTextView = (TextView) view.findViewById(R.id.userNameTextView);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.useTextView.setText(result.userNameString);
			return view;
		}

		public final class ViewHolder {
			public TextView useTextView;
		}
	}
	
	/**
	 * Closes any earlier progress dialog first, then shows an indeterminate one that the user can
	 * cancel.
	 */
	private void showDialog(CharSequence msg) {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
		}
		dialog = ProgressDialog.show(this, "", msg, true, true);
	}
	
	private void showAlert(final Context context, final CharSequence title,
			final CharSequence message, final CharSequence buttonTitle) {
		// Closes the progress dialog opened in onOptionsItemSelected, so a share request's spinner
		// ends when its result alert appears.
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
		}
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(buttonTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// One action item titled with the share string, always shown in the action bar; tapping it
		// lands in onOptionsItemSelected.
		SubMenu subMenu = menu.addSubMenu("");

		MenuItem subMenuItem = subMenu.getItem();
		subMenuItem.setTitle(getText(R.string.share));
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item selection is treated as a share: an empty user field does nothing, otherwise a
		// request is sent with status "1".
		String    shareUsere = shareUsereEditText.getText().toString();
		if(shareUsere.length() != 0){
			showDialog(getText(R.string.share) + "...");
			CameraClient.shareCameraClient().shareCamera(mCamera,shareUsere, "1", devUID, devModel);
			Log.i("videolist","camera_uid="+devUID + "SHARE_STATUS=1");
		}
		return true;
	}

}
