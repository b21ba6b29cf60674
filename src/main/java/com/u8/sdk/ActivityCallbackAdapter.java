package com.u8.sdk;

/**
 * The activity events that a channel plug-in may take over; each does nothing until overridden.
 */
public class ActivityCallbackAdapter {
	public void onBackPressed() {
	}

	public void onDestroy() {
	}
}
