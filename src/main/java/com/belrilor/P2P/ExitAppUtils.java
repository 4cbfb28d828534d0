/*
 * Keeps every activity that registers itself, so getActivity can find a live one by class and exit
 * can finish them all. Activities are added in onCreate and leave the list only when exit clears
 * it.
 */
package com.belrilor.P2P;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the app's activities so that the app can be left at once.
 */
public class ExitAppUtils
{
	private static ExitAppUtils instance = new ExitAppUtils();
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitAppUtils()
	{
	}

	public static ExitAppUtils getInstance()
	{
		return instance;
	}

	public synchronized void addActivity(Activity activity)
	{
		activityList.add(activity);
	}

	/**
	 * The newest remembered activity of that class that is not finishing, else null.
	 */
	public synchronized Activity getActivity(Class<?> cls)
	{
		// Walks from the end so the most recently added match wins.
		for (int i = activityList.size() - 1; i >= 0; i--)
		{
			Activity activity = activityList.get(i);
			if (activity.getClass().equals(cls) && !activity.isFinishing())
			{
				return activity;
			}
		}
		return null;
	}

	public synchronized void exit()
	{
		for (Activity activity : activityList)
		{
			activity.finish();
		}
		activityList.clear();
	}
}
