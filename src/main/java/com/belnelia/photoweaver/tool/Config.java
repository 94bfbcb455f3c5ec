package com.belnelia.photoweaver.tool;

import android.content.Context;

public class Config {

	/**
	 * The package's versionCode; 1 when it cannot be read.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 1;
		}
	}
}
