/*
 * Stand-in for org.opencv.android.BaseLoaderCallback (OpenCV 3's Android loader callback base),
 * which OpenCV 4.9 no longer ships. Only what this app uses: the constructor and
 * onManagerConnected, which accepts SUCCESS and logs any other status as a failure.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

	private static final String TAG = "OpenCV/BaseLoaderCallback";

	protected Context mAppContext;

	public BaseLoaderCallback(Context context) {
		mAppContext = context;
	}

	@Override
	public void onManagerConnected(int status) {
		if (status != SUCCESS) {
			Log.e(TAG, "OpenCV library could not be loaded, status " + status);
		}
	}
}
