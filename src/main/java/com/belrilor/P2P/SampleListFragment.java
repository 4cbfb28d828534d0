/*
 * Builds a side menu whose rows open the camera list, an optional shopping page and the settings.
 * Three lists (adapter rows, selected icons and target classes) are filled under the same flag so
 * that one index means the same entry in all three. The hosting activity's class selects which row
 * is highlighted. Tapping a row starts that row's activity and finishes the host.
 */
package com.belrilor.P2P;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.P2P.global.MyConfig;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SampleListFragment extends ListFragment {
	/**
	 * Activity classes in row order; select_item and onListItemClick look them up by position.
	 */
	ArrayList<Class<?>> classesArrayList;
	ArrayList<Drawable> iconResourcesArrayList;

	/**
	 * The host activity; only the one-argument constructor sets it, and select_item and
	 * onListItemClick both rely on it.
	 */
	Context packageContext_;

	public SampleListFragment() {
	}

	public SampleListFragment(Context packageContext) {
		packageContext_ = packageContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SampleAdapter adapter = new SampleAdapter(getActivity());

		adapter.add(new SampleItem(getString(R.string.my_camera), R.drawable.my_camera_iphone));
		// The shopping row, its icon and its class are each added under the same flag, which keeps
		// the three lists aligned: with the flag on, settings is index 2, and without it, index 1.
		if(MyConfig.isShowShoppingPager()){
			adapter.add(new SampleItem(getString(R.string.shopping), R.drawable.shop_iphone));
		}
		adapter.add(new SampleItem(getString(R.string.setting), R.drawable.setting));
		setListAdapter(adapter);

		// Selected icons, in the same order as the menu rows
		iconResourcesArrayList = new ArrayList<Drawable>();
		iconResourcesArrayList.add(getResources().getDrawable(R.drawable.my_camera_selector_iphone));
		if(MyConfig.isShowShoppingPager()){
			iconResourcesArrayList.add(getResources().getDrawable(R.drawable.shop_selector_iphone));
		}
		iconResourcesArrayList.add(getResources().getDrawable(R.drawable.setting_selector));
		
		classesArrayList = new ArrayList<Class<?>>();
		classesArrayList.add(VideoList.class);
		if(MyConfig.isShowShoppingPager()){
			classesArrayList.add(ShoppingActivity.class);
		}
		classesArrayList.add(SetUserActivity.class);
		
		// getView() is non-null here because onCreateView has already returned the layout.
		TextView userTextView = (TextView) this.getView().findViewById(R.id.userTextView);
		userTextView.setText(CameraClient.shareCameraClient().userNameString);
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			// Resource id 0 is never used, since getView inflates menu_row itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only new rows are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);

			select_item(position, icon, title);
			return convertView;
		}

	}

	private class SampleItem {
		public String tag;
		public int iconRes;

		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	/**
	 * Highlights the row that belongs to the activity hosting this menu.
	 */
	private void select_item(int position, ImageView icon, TextView titleTextView) {
		// If the host's class is not in the list, position_ stays 0 and the first row is
		// highlighted.
		int position_ = 0;
		for (int i = 0; i < classesArrayList.size(); i++) {
			Class<?> class_ = classesArrayList.get(i);
			if (packageContext_.getClass().equals(class_)) {
				position_ = i;
				break;
			}
		}
		if (position == position_) {
			titleTextView.setTextColor(this.getResources().getColor(R.color.text_selecot_color));
			// Swaps in the selected icon stored at the same index as the row.
			icon.setImageDrawable(iconResourcesArrayList.get(position));
		}
	}

	@Override
	public void onListItemClick(ListView lv, View view, int position, long id) {
		Class<?> class_ = classesArrayList.get(position);
		Intent intent = new Intent(packageContext_, class_);
		startActivity(intent);
		// Requires the host context to be an Activity; finishing it makes the new screen replace
		// the host rather than stack on top of it.
		Activity activity = (Activity) (packageContext_);
		activity.finish();
	}
}
