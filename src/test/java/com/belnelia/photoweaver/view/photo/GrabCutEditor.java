package com.belnelia.photoweaver.view.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.main.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The editor with one picture layer, opened as the program opens it, and the grab-cut popup on
 * it. The picture is plain white with a red disc in the middle (the subject) and a small blue
 * square near its top-left corner.
 */
class GrabCutEditor {

	static final int SIZE = 200;

	final PhotoActivity activity;
	final MyLayerView layer;
	View popup;

	GrabCutEditor() throws Exception {
		MyDB.mInstance = null;
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("photoweaver", Context.MODE_PRIVATE).edit()
				.putBoolean("APP_IS_FIRST_MAKE", false).commit();
		File png = new File(app.getFilesDir(), "subject.png");
		FileOutputStream out = new FileOutputStream(png);
		picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(app, PhotoActivity.class).putExtra("intent_flag", 1);
		ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
		activity = controller.get();
		MyApplication.getInstance().setMaterialPath(png.getAbsolutePath());
		MyApplication.getInstance().setType(1);
		MyApplication.getInstance().singleMatial();
		controller.pause().resume();
		activity.photoMain.requestLayout();
		idle();
		layer = (MyLayerView) activity.photoMain.getChildAt(activity.photoMain.getChildCount() - 1);
	}

	static Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 4f, paint);
		paint.setColor(Color.BLUE);
		canvas.drawRect(12, 12, 40, 40, paint);
		return bitmap;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the grab-cut popup from the editor's tool bar. */
	void openGrabCut() {
		activity.findViewById(R.id.photo_grabcut).performClick();
		idle();
		popup = latestPopup().getContentView();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	void click(int id) {
		popup.findViewById(id).performClick();
		idle();
	}

	/** Smart, then OK with the crop rectangle as it opens (the whole picture). */
	void smartCut() {
		click(R.id.grab_popupwindow_smart);
		click(R.id.grab_popupwindow_ok);
	}

	/** The popup's own layer view, which shows the cut and takes the strokes. */
	MyLayerView preview() {
		return (MyLayerView) ((ViewGroup) popup.findViewById(R.id.grab_layerview)).getChildAt(0);
	}

	/** A drag from (x0, y0) to (x1, y1), given in picture pixels, on a view showing the picture. */
	void drag(View view, float x0, float y0, float x1, float y1) {
		float[] points = {x0, y0, x1, y1};
		layer.getOriginMatrix().mapPoints(points);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
				(points[0] + points[2]) / 2, (points[1] + points[3]) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, points[2], points[3], 0));
		idle();
	}

	/** Moves the brush-size bar to progress as a drag of its thumb does. */
	void brushSize(int progress) {
		SeekBar bar = brushBar();
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}

	SeekBar brushBar() {
		return (SeekBar) popup.findViewById(R.id.grab_popupwindow_seekbar);
	}

	/** A stroke on the popup's layer view, in picture pixels. */
	void stroke(float x0, float y0, float x1, float y1) {
		drag(preview(), x0, y0, x1, y1);
	}

	/** The alpha of pixel (x, y) of a bitmap. */
	static int alpha(Bitmap bitmap, int x, int y) {
		return Color.alpha(bitmap.getPixel(x, y));
	}
}
