/*
 * Stand-in for org.opencv.android.OpenCVLoader, whose Android build cannot run here. initDebug()
 * loads the native OpenCV library that org.openpnp:opencv carries for this machine
 * (nu.pattern.OpenCV.loadLocally()), once, and tells whether that worked.
 */
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {

	private static final String TAG = "OpenCV/StaticHelper";

	private static boolean loaded = false;

	public static synchronized boolean initDebug() {
		if (!loaded) {
			try {
				nu.pattern.OpenCV.loadLocally();
				loaded = true;
			} catch (Throwable e) {
				Log.e(TAG, "OpenCV native library could not be loaded", e);
			}
		}
		return loaded;
	}
}
