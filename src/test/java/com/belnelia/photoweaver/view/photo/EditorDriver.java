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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor as the main menu's start opens it (intent_flag 1), with the steps a user takes in it:
 * pictures handed over the way the theme and album screens do, taps, strokes, seek bars, popups
 * and the drawer rows.
 */
final class EditorDriver {

	final ActivityController<PhotoActivity> controller;
	final PhotoActivity activity;
	/** The view of the picture layer added last. */
	MyLayerView layer;
	private int pictures = 0;

	private EditorDriver(ActivityController<PhotoActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** A new editor; firstRun false means the tutorial was finished before. */
	static EditorDriver start(boolean firstRun) {
		MyDB.mInstance = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("photoweaver", Context.MODE_PRIVATE).edit()
				.putBoolean("APP_IS_FIRST_MAKE", firstRun).commit();
		return open();
	}

	/** A new editor, tutorial done, with the picture as its one, active layer. */
	static EditorDriver withPicture(Bitmap picture) throws Exception {
		EditorDriver editor = start(false);
		editor.addPicture(picture);
		return editor;
	}

	/** The main menu's start, with whatever the app holds from earlier editors. */
	static EditorDriver open() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, PhotoActivity.class).putExtra("intent_flag", 1);
		EditorDriver editor = new EditorDriver(Robolectric.buildActivity(PhotoActivity.class, intent).setup());
		editor.layOut();
		return editor;
	}

	/** A 40x20 picture of one colour, added as addPicture(Bitmap) adds it. */
	void addPicture(int color) throws Exception {
		addPicture(picture(40, 20, color));
	}

	/** The picture, chosen in another screen as a picture material; the editor takes it in onResume. */
	void addPicture(Bitmap picture) throws Exception {
		MyApplication.getInstance().setMaterialPath(file(picture).getPath());
		MyApplication.getInstance().singleMaterial();
		MyApplication.getInstance().setType(1);
		comeBack();
		layer = layers().get(0).getMyLayerView();
	}

	/** The editor is shown again (onResume) and its window laid out, which runs its layout listeners. */
	void comeBack() {
		controller.pause().resume();
		layOut();
	}

	void layOut() {
		activity.getWindow().getDecorView().requestLayout();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture w x h filled with the colour. */
	static Bitmap picture(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The picture as a PNG file, as another screen leaves it for the editor. */
	File file(Bitmap picture) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + (pictures++));
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The drawer's add menu, opened unless it is open, then this entry of it. */
	void add(int entry) {
		if (find(R.id.menudrawer_add_menu).getVisibility() != View.VISIBLE) {
			click(R.id.menudrawer_add);
		}
		click(entry);
	}

	View find(int id) {
		return activity.findViewById(id);
	}

	void click(int id) {
		find(id).performClick();
		idle();
	}

	/** The popup open now. */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The view with this id in the open popup. */
	static View inPopup(int id) {
		return popup().getContentView().findViewById(id);
	}

	static void clickInPopup(int id) {
		inPopup(id).performClick();
		idle();
	}

	/** Drags the seek bar with this id to the progress and lets go. */
	void slide(int id, int progress) {
		slide((SeekBar) find(id), progress);
	}

	static void slide(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		idle();
	}

	List<MyLayer> layers() {
		return activity.layerList;
	}

	/** The view list the editor keeps parallel to layerList. */
	List<View> views() {
		return ReflectionHelpers.getField(activity, "myLayerViewList");
	}

	/** A row of the drawer's layer list, laid out with the drawer open. */
	View row(int position) {
		ListView list = (ListView) find(R.id.layer_listview);
		if (!activity.getMenuDrawer().isMenuVisible()) {
			activity.getMenuDrawer().openMenu(false);
		}
		list.requestLayout();
		layOut();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	void clickInRow(int position, int id) {
		row(position).findViewById(id).performClick();
		idle();
	}

	void tapRow(int position) {
		ListView list = (ListView) find(R.id.layer_listview);
		list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Fingers on the canvas: each point is x0, y0[, x1, y1] for one or two fingers. */
	void touch(int action, float... points) {
		touch(activity.photoMain, action, points);
	}

	private static void touch(View view, int action, float... points) {
		int count = points.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[2 * i];
			coords[i].y = points[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** One finger on the view, put down at the first of these points, moved through the others and lifted at the last. */
	static void drag(View view, float... points) {
		int last = points.length - 2;
		touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
		for (int i = 2; i <= last; i += 2) {
			touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, points[last], points[last + 1]);
	}

	/** drag(View, float...) through these points of a picture, which the matrix places on the view. */
	static void drag(View view, Matrix matrix, float... picturePoints) {
		float[] points = picturePoints.clone();
		matrix.mapPoints(points);
		drag(view, points);
	}

	/** One finger on the canvas through these points of the layer's picture. */
	void stroke(float... picturePoints) {
		drag(activity.photoMain, layer.getMatrix(), picturePoints);
	}

	/** A tap on the canvas at this point of the layer's picture. */
	void tapAt(float x, float y) {
		stroke(x, y);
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
}
