/*
 * Builds the cells of the camera video list, sizing each new cell from the screen width and
 * tagging its delete, settings and full-video buttons with the row position so click handlers can
 * tell which row was hit. Cells are inflated from video_item directly and super.getView is never
 * called, so the from/to mapping given to the constructor is not applied in this method.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class VideoViewAdapter extends SimpleAdapter {

	
	public VideoViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			convertView = layoutInflater.inflate(R.layout.video_item, null);
			DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();
			
			// Two cells per row minus a margin, at a 4:3 aspect, e.g. a 720-pixel-wide screen
			// gives 330 by 247.
			int itemWidth = dm.widthPixels/2-30;
			int itemHeight = itemWidth*3/4;

			// AbsListView.LayoutParams is used because the parent is a list-type view that needs
			// its own params class.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth,itemHeight));
			
			System.out.println("position " + position + " getView " + (dm.widthPixels/2-30) + " " + ((dm.heightPixels-88)/3-115));
			
			ImageView backgroudImageView = (ImageView) convertView.findViewById(R.id.backgroudImageView);
			ImageView videoImageView = (ImageView) convertView.findViewById(R.id.videoImageView);
			
			Button deleteButton = (Button) convertView.findViewById(R.id.deleteButton);
			deleteButton.setTag(position);
			Button setButton = (Button) convertView.findViewById(R.id.setButton);
			setButton.setTag(position);
			
			Button fullVideoButton = (Button) convertView.findViewById(R.id.fullVideoButton);		
			// Half the screen width and a third of the height less 88 pixels, e.g. 1280 pixels
			// high gives 397.
			fullVideoButton.getLayoutParams().width = dm.widthPixels/2;
			fullVideoButton.getLayoutParams().height = (dm.heightPixels-88)/3 ;
			fullVideoButton.setTag(position);
		}
		// A recycled view takes the position it now shows.
		convertView.findViewById(R.id.deleteButton).setTag(position);
		convertView.findViewById(R.id.setButton).setTag(position);
		convertView.findViewById(R.id.fullVideoButton).setTag(position);

		return convertView;
	}
}
