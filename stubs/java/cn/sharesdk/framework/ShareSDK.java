/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (the ShareSDK social-sharing library), which no
 * reachable registry serves. Only initSDK and stopSDK, which just log: this stand-in connects to
 * no share platform and sends nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	private static final String TAG = "ShareSDK";

	public static void initSDK(Context context) {
		Log.i(TAG, "started for " + context.getPackageName() + " (stand-in, nothing is sent)");
	}

	public static void stopSDK(Context context) {
		Log.i(TAG, "stopped for " + context.getPackageName());
	}
}
