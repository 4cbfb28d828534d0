/*
 * Adapts a list of GridViews to a ViewPager, adding a page's view when the pager asks for it and
 * removing it when the pager drops it. The page view itself is the key object, and
 * isViewFromObject compares by identity.
 */
package com.belrilor.P2P;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * VideoList's pages, one GridView each.
 */
public class GridViewPagerAdapter extends PagerAdapter
{
	private List<GridView> gridViews;

	public GridViewPagerAdapter(List<GridView> gridViews)
	{
		this.gridViews = gridViews;
	}

	@Override
	public int getCount()
	{
		return gridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		GridView gridView = gridViews.get(position);
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	/**
	 * The pages are rebuilt on every update, so no old page is kept.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		// notifyDataSetChanged thus makes the pager remove every page and instantiate each again
		// from gridViews.
		return POSITION_NONE;
	}
}
