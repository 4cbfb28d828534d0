// Stand-in for the notification-center port (observers by object): nothing in the app registers an observer.
package com.misc.objc;

public class NSNotificationCenter {
	private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

	public static NSNotificationCenter defaultCenter() {
		return defaultCenter;
	}

	/** No observer can be registered, so there is nothing to remove. */
	public void removeObserver(Object observer) {
	}
}
