/*
 * Stand-in for org.opencv.android.LoaderCallbackInterface (OpenCV 3's Android loader callback),
 * which OpenCV 4.9 no longer ships. Only the members this app uses: SUCCESS and
 * onManagerConnected.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {

	/** The OpenCV library is loaded and ready. */
	int SUCCESS = 0;

	void onManagerConnected(int status);
}
