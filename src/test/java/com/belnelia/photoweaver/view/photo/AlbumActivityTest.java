/*
 * Tests the album picker on a fake gallery that Gallery sets up per test: the folder list, the
 * photo grid of a tapped folder, and handing a tapped photo to the editor as a new layer. The
 * editor tests open PhotoActivity with EditorDriver, tap its drawer's album entry, pause and stop
 * the editor, build AlbumActivity from the started intent, then restart the editor and lay it out
 * again so its layer list and canvas can be checked. Taps on list and grid rows idle the main
 * looper so posted work runs before the checks.
 */
package com.belnelia.photoweaver.view.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.photoweaver.Gallery;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.AlbumData;
import com.belnelia.photoweaver.model.GridViewAdapter;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.MyLayer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	@Before
	public void setUp() {
		// Order matters: MyDB and the AlbumData singleton are cleared before Gallery.install, so
		// the album reads this test's gallery and not one cached by an earlier test.
		MyDB.mInstance = null;
		// AlbumData reads the gallery once per process; each test has its own gallery.
		ReflectionHelpers.setStaticField(AlbumData.class, "instance", null);
		Gallery.install();
	}

	@Test
	public void folderListShowsEachFolderOnceWithItsCountRecentFirst() throws Exception {
		// The last number is each photo's time: Camera holds the photos at 1000 and 3000,
		// Screenshots the one at 2000.
		Gallery.addPhoto("DCIM/Camera", "a.png", 40, 32, 1000);
		Gallery.addPhoto("Pictures/Screenshots", "b.png", 40, 32, 2000);
		Gallery.addPhoto("DCIM/Camera", "c.png", 40, 32, 3000);

		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();

		ListView folders = (ListView) album.findViewById(R.id.album_lisview);
		// Row 0 is the entry for all photos, counting 3; folders follow by their newest photo, so
		// Camera (newest 3000) comes before Screenshots (newest 2000).
		assertEquals(3, folders.getChildCount());
		assertEquals("最近照片(3)", rowName(folders, 0));
		assertEquals("Camera(2)", rowName(folders, 1));
		assertEquals("Screenshots(1)", rowName(folders, 2));
	}

	@Test
	public void tappedFolderShowsItsPhotosInTheGrid() throws Exception {
		// b is the newer Camera photo and has a thumbnail; c, in another folder, must not appear
		// in the Camera grid.
		File a = Gallery.addPhoto("DCIM/Camera", "a.png", 40, 32, 1000);
		File b = Gallery.addPhoto("DCIM/Camera", "b.png", 40, 32, 2000);
		File thumbnail = Gallery.addThumbnail(b, 8, 8);
		File c = Gallery.addPhoto("Pictures/Screenshots", "c.png", 40, 32, 500);
		// Photos decode on the main thread, so they are shown once the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		ListView folders = (ListView) album.findViewById(R.id.album_lisview);
		GridView grid = (GridView) album.findViewById(R.id.photo_gridview);

		// Row 1 is Camera, since row 0 is the entry for all photos.
		tapRow(folders, 1);

		assertEquals(View.GONE, folders.getVisibility());
		GridViewAdapter adapter = (GridViewAdapter) grid.getAdapter();
		assertEquals(2, adapter.getCount());
		// The grid lists newest first and gives b's thumbnail path in place of b itself, then a's
		// own path, as a has no thumbnail.
		assertEquals(thumbnail.getPath(), adapter.getItem(0));
		assertEquals(a.getPath(), adapter.getItem(1));
		assertCellsShowTheirPhotos(grid);

		// Back hides the grid and shows the folder list again.
		album.findViewById(R.id.album_back).performClick();
		assertEquals(View.VISIBLE, folders.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// A second folder in the same visit reuses the grid and shows its photos too.
		tapRow(folders, 2);
		// Row 2 is Screenshots, holding only c.
		assertEquals(c.getPath(), grid.getAdapter().getItem(0));
		assertCellsShowTheirPhotos(grid);
	}

	/**
	 * Finds each cell by its tag, the photo's path, and checks it shows the very bitmap the
	 * adapter cached under that path, so no cell shows another photo's image.
	 */
	private static void assertCellsShowTheirPhotos(GridView grid) {
		GridViewAdapter adapter = (GridViewAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView cell = (ImageView) grid.findViewWithTag(adapter.getItem(i));
			assertSame(adapter.getBitmapFromLruCache(adapter.getItem(i)),
					((BitmapDrawable) cell.getDrawable()).getBitmap());
		}
	}

	@Test
	public void tappedPhotoBecomesALayerFittedToTheScreen() throws Exception {
		// A 400x200 photo is twice as wide as high, so fitting it to the screen is decided by its
		// width.
		Gallery.addPhoto("DCIM/Camera", "a.png", 400, 200, 1000);
		EditorDriver editor = EditorDriver.start(false);
		// Counts are taken first because the test checks a change of exactly one layer and one
		// canvas child.
		int layers = editor.layers().size();
		int children = editor.activity.photoMain.getChildCount();
		AlbumActivity album = openAlbum(editor);
		// Row 1 of the folder list is Camera, holding the one photo.
		tapRow((ListView) album.findViewById(R.id.album_lisview), 1);

		tapRow((GridView) album.findViewById(R.id.photo_gridview), 0);
		// Tapping a photo ends the album, which then returns control to the editor.
		assertTrue(album.isFinishing());
		backToEditor(editor);

		PhotoActivity photoActivity = editor.activity;
		assertEquals(layers + 1, photoActivity.layerList.size());
		assertEquals(children + 1, photoActivity.photoMain.getChildCount());
		// The wide photo spans the screen's width and sits in the middle of the canvas.
		MyLayer layer = photoActivity.layerList.get(0);
		// The bitmap's bounds are mapped through the layer's matrix to where the canvas draws
		// them; for example on a display 480 px wide the 400x200 photo is scaled by 1.2 to
		// 480x240, centred on half the canvas height, each within 1 px.
		RectF shown = new RectF(0, 0, layer.bitmap.getWidth(), layer.bitmap.getHeight());
		layer.getMatrix().mapRect(shown);
		assertEquals(photoActivity.getWindowManager().getDefaultDisplay().getWidth(), shown.width(), 1f);
		assertEquals(photoActivity.photoMain.getHeight() / 2f, shown.centerY(), 1f);
	}

	@Test
	public void cancelReturnsToTheEditorWithNoNewLayer() throws Exception {
		Gallery.addPhoto("DCIM/Camera", "a.png", 400, 200, 1000);
		EditorDriver editor = EditorDriver.start(false);
		int layers = editor.layers().size();
		int children = editor.activity.photoMain.getChildCount();
		AlbumActivity album = openAlbum(editor);

		// Cancel ends the album without choosing a photo, so both counts must stay as they were.
		album.findViewById(R.id.album_cancel).performClick();
		assertTrue(album.isFinishing());
		backToEditor(editor);

		assertEquals(layers, editor.layers().size());
		assertEquals(children, editor.activity.photoMain.getChildCount());
	}

	/**
	 * getChildAt takes a child index, which equals the adapter position only while the list is
	 * scrolled to its top.
	 */
	private static String rowName(ListView folders, int position) {
		return ((TextView) folders.getChildAt(position).findViewById(R.id.album_name)).getText().toString();
	}

	/**
	 * Clicks the laid-out child with its position and id, as a real tap on the row would, then
	 * runs the main looper.
	 */
	private static void tapRow(AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		EditorDriver.idle();
	}

	/** Taps the drawer's album entry; the editor goes to the background under the album. */
	private static AlbumActivity openAlbum(EditorDriver editor) {
		// Opens the drawer's add menu if it is closed, then taps the album entry.
		editor.add(R.id.menudrawer_album);
		Intent started = shadowOf(editor.activity).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), started.getComponent().getClassName());
		// The editor is paused and stopped as it would be while another screen covers it.
		editor.controller.pause().stop();
		return Robolectric.buildActivity(AlbumActivity.class, started).setup().get();
	}

	/** The album has finished: the editor comes back and its window is laid out again. */
	private static void backToEditor(EditorDriver editor) {
		// Restarting and resuming runs the editor's onResume, where it takes in the chosen photo;
		// laying out afterwards runs its layout listeners.
		editor.controller.restart().resume();
		editor.layOut();
	}
}
