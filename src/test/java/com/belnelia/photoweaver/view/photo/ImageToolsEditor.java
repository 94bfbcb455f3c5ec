package com.belnelia.photoweaver.view.photo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.cropper.CropImageView;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 4's editor: PhotoActivity as the main menu starts it (tutorial done), holding one picture
 * layer added as a material is added, and a user's taps, strokes and seek bar moves on it.
 */
class ImageToolsEditor {
	final PhotoActivity activity;
	final MyLayerView layer;

	/** The editor with the picture as its one, active layer. */
	ImageToolsEditor(Bitmap picture) throws Exception {
		MyDB.mInstance = null;
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("photoweaver", Context.MODE_PRIVATE).edit().putBoolean("APP_IS_FIRST_MAKE", false).commit();
		ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(app, PhotoActivity.class).putExtra("intent_flag", 1)).setup();
		activity = controller.get();
		File file = new File(app.getFilesDir(), "layer.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MyApplication.getInstance().setMaterialPath(file.getAbsolutePath());
		MyApplication.getInstance().setType(1);
		MyApplication.getInstance().singleMatial();
		controller.pause().resume();
		// The layout pass after resume adds the layer.
		activity.getWindow().getDecorView().requestLayout();
		idle();
		layer = activity.layerList.get(0).getMyLayerView();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view with this id in the editor. */
	void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** A finger put down, moved through and lifted at these bitmap points of the layer. */
	void stroke(float... bitmapPoints) {
		float[] points = bitmapPoints.clone();
		layer.getMatrix().mapPoints(points);
		drag(activity.photoMain, points);
	}

	/** A finger put down at the first of these points of the view, moved through the others and lifted. */
	static void drag(View view, float... points) {
		long down = SystemClock.uptimeMillis();
		int last = points.length / 2 - 1;
		for (int i = 0; i <= last + 1; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= last ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			int point = Math.min(i, last);
			MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, points[point * 2], points[point * 2 + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	/** The cut tool's popup, open now. */
	PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * In the open cut popup, drags the crop rectangle's left edge from the picture's left side to
	 * the bitmap column x (at the picture's middle height).
	 */
	void cropFromColumn(float x) {
		CropImageView crop = (CropImageView) popup().getContentView().findViewById(R.id.CropImageView);
		float y = layer.getBitmap().getHeight() / 2f;
		float[] points = {0, y, x, y};
		layer.getOriginMatrix().mapPoints(points);
		drag(crop, points);
	}

	/** Taps the view with this id in the open popup. */
	void tapInPopup(int id) {
		popup().getContentView().findViewById(id).performClick();
		idle();
	}

	/** A tap on photoMain at this bitmap point of the layer. */
	void tapAt(float x, float y) {
		stroke(x, y);
	}

	/** Drags the seek bar with this id to the progress and lets go. */
	void slide(int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		idle();
	}

	/** View px per bitmap px of the layer. */
	float scale() {
		return layer.getMatrix().mapRadius(1f);
	}

	int pixel(int x, int y) {
		return layer.getBitmap().getPixel(x, y);
	}

	/** A copy of the layer's bitmap as it is now. */
	Bitmap snapshot() {
		return layer.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	Matrix matrix() {
		return new Matrix(layer.getMatrix());
	}

	/** A picture w x h filled with the colour. */
	static Bitmap picture(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The picture with its columns from x on in the colour. */
	static Bitmap columns(Bitmap picture, int x, int color) {
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int i = x; i < picture.getWidth(); i++) {
				picture.setPixel(i, y, color);
			}
		}
		return picture;
	}

	/** A w x h picture of black and white pixels in turn. */
	static Bitmap checkerboard(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				bitmap.setPixel(x, y, (x + y) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		return bitmap;
	}
}
