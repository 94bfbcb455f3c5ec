/*
 * Drives the photo-taking screen on top of the CameraInterface singleton. onCreate opens the rear
 * camera on a separate thread. When the camera reports cameraHasOpened, the preview starts on
 * cameraView's surface texture and a message to CameraHandler resizes the view on the UI thread.
 * The shutter captures, reset resumes the preview, and "use" saves the photo, hands its file name
 * to MyApplication and returns to PhotoActivity. onPause stops the camera and marks recoverCamera,
 * so onResume reopens it. A first-run tutorial walks the user through switch, shutter and confirm
 * by showing and hiding hint views.
 */
package com.belnelia.photoweaver.view.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.CameraInterface;
import com.belnelia.photoweaver.tool.Common;
import com.belnelia.photoweaver.view.CameraTextureView;
import com.belnelia.photoweaver.view.main.MyApplication;

/**
 * 相机拍摄的Activity
 * 
 */

public class CameraActivity extends Activity implements CameraInterface.CamOpenOverCallback, TextureView.SurfaceTextureListener {

	/**
	 * These IDs are passed to doOpenCamera and compared with getCameraID to decide which camera to
	 * open on a switch.
	 */
	public static final int CAMERA_REAR = 0;
	public static final int CAMERA_FRONT = 1;

	private CameraHandler handler;
	private Thread openThread;

	private ImageView cameraCancel = null;
	private ImageView cameraSwitch = null;
	private ImageView cameraShutter = null;
	private ImageView cameraPreview = null;
	private ImageView cameraSelfPhoto = null;
	// 教程
	private TextView lessonTextCamera = null;
	private ImageView lessonSwitchCamera = null;
	private ImageView lessonShutter = null;
	private ImageView lessonPhotoConfirm = null;

	private RelativeLayout footer = null;
	private CameraTextureView cameraView = null;
	private TextView cameraReset = null;
	private TextView cameraUse = null;
	private Context context = null;

	/**
	 * Stays -1 until cameraHasOpened stores the value returned by doStartPreview. adjustCameraView
	 * runs only after that, through handler message 1.
	 */
	private float previewRate = -1f;
	private Bitmap bitmap = null;

	/**
	 * Set to -1 at creation and to 3 by onPause. onResume reopens the camera only when it reads 3,
	 * so the first resume after onCreate does not open the camera a second time.
	 */
	private int recoverCamera = -1;
	private boolean isFirst = false;

	private Dialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		initData();
		initView();

		// The "type" extra defaults to 0. Only 1 together with the first-run preference starts the
		// tutorial. This class reads APP_IS_FIRST_MAKE but does not write it.
		int type = this.getIntent().getExtras().getInt("type", 0);
		SharedPreferences sharedPreferences = context.getSharedPreferences("photoweaver", Context.MODE_PRIVATE);
		isFirst = sharedPreferences.getBoolean("APP_IS_FIRST_MAKE", true);
		if (isFirst && 1 == type) {
			lesson_1();
		}

		// The camera is opened off the UI thread. The rest of the set-up continues in
		// cameraHasOpened once CameraInterface calls back.
		openThread = new Thread() {
			@Override
			public void run() {
				CameraInterface.getInstance().doOpenCamera(CameraActivity.this, CAMERA_REAR);
			}
		};
		openThread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.camera, menu);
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

	@Override
	protected void onResume() {
		super.onResume();
		// loadingDialog is created in initData and is only dismissed here, if it happens to be
		// showing.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		if (recoverCamera == 3) {
			// After a pause the camera was stopped, so it is reopened and the controls are put
			// back into the shooting state, the same state reset produces.
			Thread openThread = new Thread() {
				@Override
				public void run() {
					CameraInterface.getInstance().doOpenCamera(CameraActivity.this, CAMERA_REAR);
				}
			};
			openThread.start();
			cameraShutter.setVisibility(View.VISIBLE);
			cameraReset.setVisibility(View.INVISIBLE);
			cameraUse.setVisibility(View.INVISIBLE);
			cameraUse.setClickable(true);
			cameraSwitch.setClickable(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the camera whenever the screen leaves the foreground. onResume relies on the
		// flag set next to reopen it.
		CameraInterface.getInstance().doStopCamera();
		recoverCamera = 3;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		context = this;
		// The handler is created on the UI thread here, so the messages posted from
		// cameraHasOpened are handled on that thread.
		handler = new CameraHandler();
		loadingDialog = Common.createLoadingDialogWithoutMsg(context);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		cameraCancel = (ImageView) findViewById(R.id.camera_cancel);
		cameraSwitch = (ImageView) findViewById(R.id.camera_switch);
		cameraShutter = (ImageView) findViewById(R.id.camera_shutter);
		cameraReset = (TextView) findViewById(R.id.camera_reset);
		cameraUse = (TextView) findViewById(R.id.camera_use);
		cameraView = (CameraTextureView) findViewById(R.id.camera_view);
		cameraSelfPhoto = (ImageView) findViewById(R.id.camera_self_photo);
		footer = (RelativeLayout) findViewById(R.id.camera_footer);

		cameraSwitch.setClickable(true);
		cameraUse.setClickable(true);

		// 教程
		lessonTextCamera = (TextView) findViewById(R.id.lesson_text_camera);
		lessonSwitchCamera = (ImageView) findViewById(R.id.lesson_switch_camera);
		lessonShutter = (ImageView) findViewById(R.id.lesson_shutter);
		lessonPhotoConfirm = (ImageView) findViewById(R.id.lesson_photo_confirm);

		cameraShutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shutter is re-enabled right after the call, but the switch stays unclickable
				// until reset, resume or a camera switch restores it.
				v.setClickable(false);
				CameraInterface.getInstance().doTakePicture();
				cameraSwitch.setClickable(false);
				v.setClickable(true);

				// Tutorial step: once the shutter hint has been followed, it is swapped for the
				// confirm hint.
				if (lessonShutter.isShown()) {
					lessonShutter.setVisibility(View.INVISIBLE);
					lessonPhotoConfirm.setVisibility(View.VISIBLE);
					lessonTextCamera.setText(R.string.lesson_text_5);
				}
			}
		});

		cameraReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lessonPhotoConfirm.isShown()) {
					lessonPhotoConfirm.setVisibility(View.GONE);
				}

				cameraShutter.setVisibility(View.VISIBLE);
				cameraReset.setVisibility(View.INVISIBLE);
				cameraUse.setVisibility(View.INVISIBLE);
				cameraUse.setClickable(true);
				cameraSwitch.setClickable(true);
				// Restarts the live preview on the camera that is already open, without reopening
				// it.
				CameraInterface.getInstance().cameraResume();
			}
		});

		cameraSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current camera is stopped before the other one is opened. Unlike in
				// onCreate, this open runs on the UI thread.
				CameraInterface.getInstance().doStopCamera();
				if (CameraInterface.getInstance().getCameraID() == CAMERA_REAR) {
					CameraInterface.getInstance().doOpenCamera(CameraActivity.this, CAMERA_FRONT);
					// An alpha of 128 out of 255 makes the footer about half-transparent white
					// while the front camera is in use.
					footer.setBackgroundColor(Color.argb(128, 255, 255, 255));
					cameraShutter.setVisibility(View.VISIBLE);
					cameraReset.setVisibility(View.INVISIBLE);
					cameraUse.setVisibility(View.INVISIBLE);
					cameraUse.setClickable(true);
				} else {
					CameraInterface.getInstance().doOpenCamera(CameraActivity.this, CAMERA_REAR);
					footer.setBackgroundResource(R.color.actionbar_color_2);
					cameraShutter.setVisibility(View.VISIBLE);
					cameraReset.setVisibility(View.INVISIBLE);
					cameraUse.setVisibility(View.INVISIBLE);
					cameraUse.setClickable(true);
				}

				// Tutorial step after the switch: show the sample photo and shutter hint, enable
				// the shutter that lesson_1 disabled, and disable the switch itself.
				if (lessonSwitchCamera.isShown()) {
					lessonSwitchCamera.setVisibility(View.INVISIBLE);
					cameraSelfPhoto.setVisibility(View.VISIBLE);
					lessonShutter.setVisibility(View.VISIBLE);
					lessonTextCamera.setText(R.string.lesson_text_4);
					cameraShutter.setEnabled(true);
					v.setEnabled(false);
				}
			}
		});

		cameraUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// photoSave returns the saved file name. PhotoActivity finds it through
				// MyApplication, together with the camera flag set to true, not through intent
				// extras.
				String fileName = CameraInterface.getInstance().photoSave();
				Intent intent = new Intent();
				MyApplication.getInstance().setCameraFlag(true);
				MyApplication.getInstance().setCameraFile(fileName);
				intent.setClass(CameraActivity.this, PhotoActivity.class);
				startActivity(intent);
				cameraSelfPhoto.setVisibility(View.INVISIBLE);
				finish();
			}
		});

		cameraCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns to PhotoActivity without saving and without setting the camera
				// flag.
				CameraInterface.getInstance().doStopCamera();
				Intent intent = new Intent(CameraActivity.this, PhotoActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 显示拍摄后的图片
	 */
	public void setPhotoPreview(Bitmap b) {
		// Swaps the shutter for the reset and use buttons. The bitmap argument is not read here.
		cameraShutter.setVisibility(View.INVISIBLE);
		cameraReset.setVisibility(View.VISIBLE);
		cameraUse.setVisibility(View.VISIBLE);
	}

	/**
	 * 调整预览界面宽高
	 */
	public void adjustCameraView() {
		ViewGroup.LayoutParams params = cameraView.getLayoutParams();
		int realWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The height is the screen width times previewRate. For example, a width of 720 and a rate
		// of 1.5 give a height of 1080; a fractional result is truncated by the int cast.
		int realHeight = (int) ((float) realWidth * previewRate);
		params.width = realWidth;
		params.height = realHeight;
		cameraView.setLayoutParams(params);
	}

	@Override
	public void cameraHasOpened() {
		// Can run on the thread that opened the camera, so the resize is not done here but handed
		// to handler as message 1.
		SurfaceTexture surface = cameraView._getSurfaceTexture();
		previewRate = CameraInterface.getInstance().doStartPreview(surface, context);
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		ViewGroup.LayoutParams params = cameraView.getLayoutParams();
		// Only the width of the existing params object is changed; no new layout is requested
		// here.
		params.width = width;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	private class CameraHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 is the only one handled; any other value is ignored.
			case 1:
				adjustCameraView();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A repeat count of 0 ignores auto-repeated back presses, so the camera is stopped and
		// PhotoActivity started only once. This follows the same path as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CameraInterface.getInstance().doStopCamera();
			Intent intent = new Intent(this, PhotoActivity.class);
			startActivity(intent);
			cameraSelfPhoto.setVisibility(View.INVISIBLE);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 辅助提示
	 */
	private void lesson_1() {
		// 设置功能不可用
		cameraCancel.setEnabled(false);
		// Cancel and shutter are disabled so that only the switch is usable in the first tutorial
		// step. The switch listener later re-enables the shutter.
		cameraShutter.setEnabled(false);

		// 显示图片和提示
		lessonTextCamera.setVisibility(View.VISIBLE);
		lessonSwitchCamera.setVisibility(View.VISIBLE);
	}
}
