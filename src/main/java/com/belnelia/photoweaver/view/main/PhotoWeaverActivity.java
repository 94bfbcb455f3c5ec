/*
 * Shows the app's main menu and prepares shared resources before any other screen is used.
 * onCreate calls initData, then initView, then starts the RegisterDevice thread. That order
 * matters because initData builds the network object and the device-register thread, and initView
 * wires the four menu items to onClick. initData also writes the launcher icon out as a logo file
 * and stores its path in the "photoweaver" preferences. It also starts ShareSDK, which onDestroy
 * stops again.
 */
package com.belnelia.photoweaver.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.MenuViewItem;
import com.belnelia.photoweaver.view.config.SettingActivity;
import com.belnelia.photoweaver.view.guide.GuideActivity;
import com.belnelia.photoweaver.view.photo.DLCActivity;
import com.belnelia.photoweaver.view.photo.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PhotoWeaverActivity extends Activity implements View.OnClickListener{

	private MenuViewItem startButton = null;
	private MenuViewItem materialButton = null;
	private MenuViewItem lessonButton = null;
	private MenuViewItem settingButton = null;
	private Network network = null;
	private RegisterDevice registerDevice = null;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initData();
		initView();

		registerDevice.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ShareSDK.initSDK in initData, so the SDK lives exactly as long as this
		// activity.
		ShareSDK.stopSDK(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// getActionBar can return null when the theme has no action bar, so any failure is
		// swallowed. No menu is inflated, so the bar shows no items.
		try {
			getActionBar().setDisplayShowHomeEnabled(false);
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The context argument is not used; the service is looked up on this activity.
	 */
	private String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	private void initData() {
		context = this;
		network = new Network(context);
		// The device ID is read here on the UI thread, but the register call itself runs later on
		// the RegisterDevice thread.
		registerDevice = new RegisterDevice(getDeviceID(context)) ;

		String filePath = FileManager.getImgPath("", "logo", context);
		String fileName = "photoweaver_logo.png";
		File file = new File(filePath, fileName);
		// The logo is written only when the file is absent, so later launches reuse the existing
		// file. If writing fails, the trace is printed and the preference keys below are still
		// stored.
		if (!file.exists()) {
			OutputStream outStream;
			try {
				outStream = new FileOutputStream(file);
				BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
				// PNG is lossless, so the quality value 90 has no effect on the output.
				bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SharedPreferences preferences = context.getSharedPreferences("photoweaver", Activity.MODE_PRIVATE);
		SharedPreferences.Editor pEdit = preferences.edit();
		pEdit.putString("logo_path", filePath).apply();
		// The full path is a plain string join of the directory and the file name, with no
		// separator added here.
		pEdit.putString("logo_file", filePath + fileName).apply();

		ShareSDK.initSDK(this);

		FileManager.setNoMedia(context,"img_temp");
		FileManager.setNoMedia(context,"camera");
		FileManager.setNoMedia(context,"theme");
		FileManager.setNoMedia(context,"logo");
	}

	private void initView() {
		startButton = (MenuViewItem) findViewById(R.id.main_start);
		materialButton = (MenuViewItem) findViewById(R.id.main_material);
		lessonButton = (MenuViewItem) findViewById(R.id.main_lesson);
		settingButton = (MenuViewItem) findViewById(R.id.main_setting);

		startButton.setOnClickListener(this);
		materialButton.setOnClickListener(this);
		lessonButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Start and material both clear the application's exit flag first and pass different
		// "intent_flag" values (1 and 0). Lesson and setting open their screens with no extras.
		switch (v.getId()) {
		case R.id.main_start:
			MyApplication.getInstance().setExitFlag(false);
			intent.putExtra("intent_flag", 1);
			intent.setClass(this, PhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.main_material:
			MyApplication.getInstance().setExitFlag(false);
			intent.putExtra("intent_flag", 0);
			intent.setClass(this, DLCActivity.class);
			startActivity(intent);
			break;
		case R.id.main_lesson:
			intent.setClass(this, GuideActivity.class);
			startActivity(intent);
			break;
		case R.id.main_setting:
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Runs network.registerDevice on its own thread, so the UI thread is not blocked while the
	 * call completes.
	 */
	private class RegisterDevice extends Thread {

		private String id;

		public RegisterDevice(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			network.registerDevice(id);
		}
	}
}
