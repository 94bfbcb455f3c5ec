/*
 * Checks that GridViewAdapter loads each cell's image through an AsyncTask and shows the bitmap in
 * the ImageView tagged with that cell's url. The same bitmap must also be in the adapter's LRU
 * cache. The test replaces the AsyncTask executor with a list, so it decides when the loads run
 * and when their results reach the main thread.
 */
package com.belnelia.photoweaver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnelia.photoweaver.Gallery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GridViewAdapterTest {

	@Test
	public void loadedBitmapGoesToTheCellTaggedWithItsUrl() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		File thumbnail = Gallery.writePng(new File(dir, "t.png"), 8, 8);
		Map<String, String> withThumbnail = new HashMap<String, String>();
		withThumbnail.put("path", Gallery.writePng(new File(dir, "a.png"), 64, 32).getPath());
		withThumbnail.put("thumbnail", thumbnail.getPath());
		Map<String, String> withoutThumbnail = new HashMap<String, String>();
		withoutThumbnail.put("path", Gallery.writePng(new File(dir, "b.png"), 32, 64).getPath());
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(withThumbnail);
		list.add(withoutThumbnail);
		// One url per list entry in the same order: the thumbnail path for the entry that has one,
		// and the photo path for the other.
		String[] urls = { thumbnail.getPath(), withoutThumbnail.get("path") };
		// The loads wait here until the test runs them.
		List<Runnable> loads = new ArrayList<Runnable>();
		// Stores each submitted task instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(activity);
		grid.setNumColumns(2);
		activity.setContentView(grid);

		GridViewAdapter adapter = new GridViewAdapter(activity, 0, urls, grid, list);
		grid.setAdapter(adapter);
		// Idling the main looper lets the grid lay out, and getView then submits one load per
		// cell, two in all.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, loads.size());
		for (Runnable load : loads) {
			// Runs the decodes on the test thread. The following idle delivers their results to
			// the cells on the main looper.
			load.run();
		}
		shadowOf(Looper.getMainLooper()).idle();

		for (String url : urls) {
			// Each cell is found by its url tag, so a bitmap placed in the wrong cell would fail
			// the identity check.
			ImageView cell = (ImageView) grid.findViewWithTag(url);
			assertSame(adapter.getBitmapFromLruCache(url), ((BitmapDrawable) cell.getDrawable()).getBitmap());
		}
		// The first cell shows its thumbnail, decoded at a quarter size.
		assertEquals(2, adapter.getBitmapFromLruCache(urls[0]).getWidth());
	}
}
