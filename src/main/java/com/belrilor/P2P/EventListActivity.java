package com.belrilor.P2P;

import android.app.Activity;

/**
 * The event list, named only by VideoList's unused showNotification.
 */
public class EventListActivity extends Activity
{
}
