/*
 * Builds and shows a dialog that lists selectable camera models and reports the user's pick
 * through a registered listener. showCameraModel fills the shared list according to the configured
 * list style and binds it to a ListView through the inner adapter. On a click it maps the item's
 * position to a camera model type, then dismisses the dialog. The adapter and the click handler
 * read the same list field, so their positions line up. A listener must be added with
 * addCameraModelListener before any item is clicked.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.P2P.global.MyConfig;
import com.tutk.IOTC.NSCamera;

import java.util.ArrayList;
import java.util.List;

public class CameraModelBuilder extends AlertDialog.Builder{

	public CameraModelBuilder(Context context) {
		super(context);
	}

	private CameraModelListener cameraModelListener;
	/**
	 * Shared by the click handler and the adapter. Its order decides which camera model type is
	 * reported on a click.
	 */
	private List<CameraModel> list = new ArrayList<CameraModel>();
	
	public interface CameraModelListener{
		void CameraModel(NSCamera.CAMERA_MODEL cm, String cameraModel, String cameraNikeName);
	}
	/**
	 * Only one listener is kept, so a later call replaces the earlier one.
	 */
	public void addCameraModelListener(CameraModelListener action){
		this.cameraModelListener = action;
	}
	
	/**
	 * Shows a dialog listing the camera models for the configured model list style.
	 * @param context
	 */
	public void showCameraModel(Context context) {
		// The dialog is created from this builder so the custom view and click handlers can be
		// attached before it is shown.
		final AlertDialog dlg = create();
	    dlg.setTitle(context.getText(R.string.choose_models));
	    dlg.setIcon(android.R.drawable.ic_menu_more);
		
		LayoutInflater inflater = dlg.getLayoutInflater();
		View view = inflater.inflate(R.layout.camera_model_list, null);
		dlg.setView(view);
		ListView cameraModelListView = (ListView) view.findViewById(R.id.cameraModelListView);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		// Each entry holds a display name, the nickname passed to the listener, and a drawable id.
		// If the style matches neither branch, the list stays empty and the dialog shows no items.
		if(MyConfig.getDeviceModeListStyle() == MyConfig.DEVICE_MODEL_LIST_STYLE.MODEL_BELRILOR){
			list.add(new CameraModel("TH671", "TH671",R.drawable.ap_camera_00));
			list.add(new CameraModel("TH672", "TH672",R.drawable.ap_camera_00));
			list.add(new CameraModel("IPROBOT3", "P2P",R.drawable.iprobot3));
			list.add(new CameraModel("IPROBOT3+", "P2P",R.drawable.iprobot3));
			list.add(new CameraModel("IP391W-HD", "P2P",R.drawable.ip391w_hd));
			list.add(new CameraModel("TH692", "P2P",R.drawable.th692));
			list.add(new CameraModel("TH661", "P2P",R.drawable.th661));
			list.add(new CameraModel("JPT3815W-HD", "P2P",R.drawable.jpt3815whd));
			list.add(new CameraModel("JPT3815W", "MJ",R.drawable.jpt3815w));
			list.add(new CameraModel("IP391W", "MJ",R.drawable.ip391w));
		}else if(MyConfig.getDeviceModeListStyle() == MyConfig.DEVICE_MODEL_LIST_STYLE.MODEL_WEIJIA){
			list.add(new CameraModel("微家爱家宝", "P2P",R.drawable.ic_weijia_aijia));
			list.add(new CameraModel("微家大眼睛企业版", "TH671",R.drawable.ic_weijia_dayanjing));
			list.add(new CameraModel("微家大眼睛个人版", "TH672",R.drawable.ic_weijia_dayanjing));
			list.add(new CameraModel("微家儿童手机", "SJ",R.drawable.ic_weijia_sj));
		}
		
    	CameraModelListAdapter adapter = new CameraModelListAdapter(dlg.getLayoutInflater());
		cameraModelListView.setAdapter(adapter);
		cameraModelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				CameraModel cameraModel = list.get(position);
				
				// The model type is derived from the item's position in the list built above
				if(MyConfig.getDeviceModeListStyle() == MyConfig.DEVICE_MODEL_LIST_STYLE.MODEL_WEIJIA){
					// In this style positions 0 to 2 report H264. Position 3, the entry with
					// nickname SJ, reports CAMERA_MODEL_SJ.
					if(position < 3){
						cameraModelListener.CameraModel(NSCamera.CAMERA_MODEL.CAMERA_MODEL_H264, cameraModel.cameraModelName, cameraModel.cameraNikeName);
					}else{
						cameraModelListener.CameraModel(NSCamera.CAMERA_MODEL.CAMERA_MODEL_SJ, cameraModel.cameraModelName, cameraModel.cameraNikeName);
					}
				}else if(MyConfig.getDeviceModeListStyle() == MyConfig.DEVICE_MODEL_LIST_STYLE.MODEL_BELRILOR){
					// Positions 0 to 7 report H264. Positions 8 and 9, the two entries with
					// nickname MJ, report MJPEG. Reordering the list above or inserting entries
					// into it shifts these cutoffs.
					if(position < 8){
						cameraModelListener.CameraModel(NSCamera.CAMERA_MODEL.CAMERA_MODEL_H264, cameraModel.cameraModelName, cameraModel.cameraNikeName);
					}else{
						cameraModelListener.CameraModel(NSCamera.CAMERA_MODEL.CAMERA_MODEL_MJPEG, cameraModel.cameraModelName, cameraModel.cameraNikeName);
					}
				}
				// Runs after the listener returns, on every click, whichever branch was taken.
				dlg.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * Plain holder for one row. The constructor takes the model name first and the nickname
	 * second.
	 */
	private class CameraModel{
		public CameraModel(String cameraModelName_, String cameraNikeName_, int imageId_){
			cameraNikeName = cameraNikeName_;
			cameraModelName = cameraModelName_;
			imageId = imageId_;
		}
		public String cameraModelName;
		public String cameraNikeName;
		public int imageId;
	}
	/**
	 * Serves rows straight from the outer list, using each row's position as its item id.
	 */
	private class CameraModelListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public CameraModelListAdapter(LayoutInflater inflater){
			mInflater = inflater;
		}
		
		public final class ViewHolder{
			public TextView cameraModelName;
			public ImageView cameraModelImageView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			CameraModel result = (CameraModel) getItem(position);
			// A new row is inflated only when no recycled view is offered. Its two child views are
			// cached in a ViewHolder tag so that recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_model_result, null);
				holder = new ViewHolder();
				holder.cameraModelName = (TextView) convertView.findViewById(R.id.cameraModelName);
				holder.cameraModelImageView = (ImageView) convertView.findViewById(R.id.cameraModelImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the model name and image are shown; the nickname is not displayed.
			holder.cameraModelName.setText(result.cameraModelName);
			holder.cameraModelImageView.setImageResource(result.imageId);
			return convertView;
		}
	}
}
