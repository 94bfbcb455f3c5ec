package com.belnelia.photoweaver.view.photo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.MyLayer;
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
 * pictures handed over the way the theme and album screens do, taps, strokes and the drawer rows.
 */
final class EditorDriver {

	final ActivityController<PhotoActivity> controller;
	final PhotoActivity activity;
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

	/** The main menu's start, with whatever the app holds from earlier editors. */
	static EditorDriver open() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, PhotoActivity.class).putExtra("intent_flag", 1);
		EditorDriver editor = new EditorDriver(Robolectric.buildActivity(PhotoActivity.class, intent).setup());
		editor.layOut();
		return editor;
	}

	/** A one-colour PNG, chosen in another screen as a picture material; the editor takes it in onResume. */
	void addPicture(int color) throws Exception {
		MyApplication.getInstance().setMaterialPath(picture(color).getPath());
		MyApplication.getInstance().singleMatial();
		MyApplication.getInstance().setType(1);
		comeBack();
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

	/** A 40x20 PNG of one colour. */
	File picture(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + (pictures++));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The drawer's add menu, then its text entry. */
	void addText() {
		click(R.id.menudrawer_add);
		click(R.id.menudrawer_text);
	}

	View find(int id) {
		return activity.findViewById(id);
	}

	void click(int id) {
		find(id).performClick();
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
		activity.photoMain.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** One finger from (x0, y0) to (x1, y1). */
	void stroke(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}
}
