/*
 * Opens one of two entries from the settings screen. Feedback starts ReviewActivity; about shows a
 * dialog with the app name and the installed versionName.
 */
package com.belnelia.photoweaver.view.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.belnelia.photoweaver.R;

/**
 * The settings: feedback (ReviewActivity) and about (the app's name and version).
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.setting_review).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_review:
			startActivity(new Intent(this, ReviewActivity.class));
			break;
		case R.id.setting_about:
			// If the package lookup fails, the dialog still opens, showing only the prefix with an
			// empty version.
			String version = "";
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("版本 " + version)
					.setPositiveButton("确定", null).show();
			break;
		}
	}
}
