/*
 * Exercises the material store under Robolectric against a local ContentServer. It covers the
 * store's home, theme and mine tabs, a theme's page, the download and unzipping of materials, and
 * how chosen pictures, scenes and saved works reach PhotoActivity. setUp gives each test a running
 * server, freshly created tables and an empty image memory cache. Work on other threads or done by
 * the server is awaited with waitFor, which keeps the main looper running. The activity a screen
 * starts is read back from the application's shadow, and openEditor builds the editor from it.
 */
package com.belnelia.photoweaver.view.photo;

import static com.belnelia.photoweaver.ContentServer.BASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.photoweaver.ContentServer;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.DownLoadTask;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.model.ZipExtractorTask;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.main.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The material store (DLCActivity and its tabs, ThemeActivity) and its downloads into the editor. */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {
	private MyApplication app;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Clearing the singleton makes getInstance open a database for this test's application
		// instead of reusing the instance of an earlier test.
		MyDB.mInstance = null;
		// The database file outlives the test, so it starts empty here.
		MyDB.getInstance(app).createTables();
		// loaded looks in this cache, so it must start empty for a test to see only its own loads.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Test
	public void homeTabShowsBannersWithFollowingDotsAndPopularThemesAlsoOffline() {
		// The second run clears the active network, so banners, dots and popular themes must also
		// appear without a connection.
		for (int run = 0; run < 2; run++) {
			if (run == 1) {
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			}
			DLCActivity dlc = startStore();
			ViewPager banners = dlc.findViewById(R.id.homepage_header);
			LinearLayout dots = dlc.findViewById(R.id.homepage_dot_box);
			GridView popular = dlc.findViewById(R.id.homepage_gridview);
			waitFor(() -> banners.getAdapter() != null && popular.getAdapter() != null);
			// Each of the two banners has one dot. After paging to banner 1, its dot is purple and
			// the other grey.
			assertEquals(2, banners.getAdapter().getCount());
			assertEquals(2, dots.getChildCount());
			assertEquals("城市", ((Network.Theme) popular.getAdapter().getItem(1)).title);
			banners.setCurrentItem(1);
			assertEquals(R.drawable.gray_dot, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.purple_dot, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void themeTabShowsNewBadgesAndATapClearsOneAndOpensTheTheme() {
		DLCActivity dlc = startStore();
		ListView themes = dlc.findViewById(R.id.theme_listview);
		// The theme tab lists three themes once the server has answered.
		waitFor(() -> themes.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, cell(themes, 0, R.id.theme_flag).getVisibility());
		// Tapping the first row hides its new flag, stores 1 under theme_isnew21 in the
		// photoweaver preferences, and starts ThemeActivity with theme_id 21.
		themes.performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, cell(themes, 0, R.id.theme_flag).getVisibility());
		assertEquals(1, app.getSharedPreferences("photoweaver", Context.MODE_PRIVATE).getInt("theme_isnew21", 0));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(21, next.getIntExtra("theme_id", -1));
	}

	@Test
	public void themePageShowsWhatIsDownloadedAndDownloadAllFetchesOnlyTheRest() throws Exception {
		// 贝壳 (101) was downloaded before: its row is in table material and its file is here.
		File shell = new File(FileManager.getImgPath(BASE + "static/m101.png", "theme", app));
		Files.writeString(shell.toPath(), "kept");
		MyDB.getInstance(app).db.execSQL("insert into material(mid,tid,type) values (?,?,?)", new Object[] {101, 21, 1});
		ThemeActivity theme = startTheme();
		assertEquals("海边", ((TextView) theme.findViewById(R.id.theme_title)).getText().toString());
		assertEquals("海边的贝壳与沙滩", ((TextView) theme.findViewById(R.id.theme_info)).getText().toString());
		GridView grid = theme.findViewById(R.id.theme_gridview);
		// Cell 0 shows item_download, cell 1 does not, and cell 2 shows item_scene.
		assertEquals(View.VISIBLE, cell(grid, 0, R.id.item_download).getVisibility());
		assertEquals(View.INVISIBLE, cell(grid, 1, R.id.item_download).getVisibility());
		assertEquals(View.VISIBLE, cell(grid, 2, R.id.item_scene).getVisibility());

		theme.findViewById(R.id.theme_download).performClick();
		// Download all is done when materials 1 and 2 carry downloadFlag 1.
		waitFor(() -> material(grid, 1).downloadFlag == 1 && material(grid, 2).downloadFlag == 1);
		assertTrue(new File(FileManager.getImgPath(BASE + "static/m102.png", "theme", app)).exists());
		assertTrue(new File(FileManager.getImgPath("s103_bg.png", "theme", app)).exists());
		// The shell's file still reads kept, so the material already downloaded was not fetched
		// again; and no screen was started.
		assertEquals("kept", Files.readString(shell.toPath()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aTappedPictureIsDownloadedAndTheStoreClosesIntoTheEditorWithItsLayer() {
		DLCActivity dlc = startStore();
		ListView themes = dlc.findViewById(R.id.theme_listview);
		waitFor(() -> themes.getAdapter().getCount() == 3);
		themes.performItemClick(null, 0, 0);
		// Builds the theme page from the intent the theme tab started, as the running app would.
		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		GridView grid = theme.findViewById(R.id.theme_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 0, 0);
		// After the tap the picture is downloaded and the theme page finishes. The store also
		// finishes, the material file exists, the type is 1, and the editor gets one layer.
		waitFor(theme::isFinishing);
		assertTrue(dlc.isFinishing());
		assertTrue(new File(app.getMaterialPath()).exists());
		assertEquals(1, app.getType());
		assertEquals(1, openEditor().layerList.size());
	}

	@Test
	public void aTappedSceneIsExtractedAndItsLayersReachTheEditor() {
		ThemeActivity theme = startTheme();
		GridView grid = theme.findViewById(R.id.theme_gridview);
		// Position 2 is the scene; after its zip is fetched the application's mid is 103 and the
		// editor gets two layers.
		grid.performItemClick(null, 2, 0);
		waitFor(theme::isFinishing);
		assertEquals(103, app.getMid());
		assertEquals(2, openEditor().layerList.size());
	}

	@Test
	public void aSceneLayerWhosePictureIsGoneIsLeftOutAndWithoutItsBaseNothingIsAdded() {
		ThemeActivity theme = startTheme();
		((GridView) theme.findViewById(R.id.theme_gridview)).performItemClick(null, 2, 0);
		waitFor(theme::isFinishing);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The foreground picture is deleted after the download, so the editor built from the same
		// intent shows only the other layer, in both its layer list and photoMain.
		assertTrue(new File(FileManager.getImgPath("s103_fg.png", "theme", app)).delete());
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		idle();
		assertEquals(1, photo.layerList.size());
		assertEquals(1, photo.photoMain.getChildCount());

		// With the base picture also deleted and type and mid set to the scene again, the editor
		// adds no layer at all.
		assertTrue(new File(FileManager.getImgPath("s103_bg.png", "theme", app)).delete());
		app.setType(3);
		app.setMid(103);
		photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		idle();
		assertEquals(0, photo.layerList.size());
		assertEquals(0, photo.photoMain.getChildCount());
	}

	@Test
	public void aSceneWhoseZipCannotBeFetchedIsNeitherMarkedDownloadedNorOpened() throws Exception {
		ThemeActivity theme = startTheme();
		GridView grid = theme.findViewById(R.id.theme_gridview);
		// With the server stopped the zip cannot be fetched; the finally block starts it again
		// even if the click throws.
		ContentServer.stop();
		try {
			grid.performItemClick(null, 2, 0);
			// The grid's item click listener being set again is what the test waits for as the end
			// of the attempt.
			waitFor(() -> grid.getOnItemClickListener() != null);
		} finally {
			ContentServer.start();
		}
		assertFalse(material(grid, 2).downloadFlag == 1);
		assertFalse(theme.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theSceneZipIsSavedUnderItsNameAndExtractedWhereTheEditorReadsLayers() throws Exception {
		String zip = BASE + "static/scene103.zip";
		String folder = FileManager.getFilePath(zip, "theme", app);
		// The foreground file is written first with kept, and the base picture is deleted.
		File top = new File(FileManager.getImgPath("", "theme", app) + "s103_fg.png");
		File base = new File(FileManager.getImgPath("s103_bg.png", "theme", app));
		base.delete();
		Files.writeString(top.toPath(), "kept");

		// A successful download returns more than 0 and saves the zip as scene103.zip in the
		// folder.
		assertTrue(new DownLoadTask(zip, folder, app).execute().get(10, TimeUnit.SECONDS) > 0);
		File local = new File(folder, "scene103.zip");
		assertTrue(new ZipExtractorTask(local.getPath(), local.getParent(), app, false).execute().get(10, TimeUnit.SECONDS) > 0);
		// Extraction with false writes the missing base again but leaves the foreground file as it
		// was. A missing file on the server makes the download return -1.
		assertTrue(base.length() > 0);
		assertEquals("kept", Files.readString(top.toPath()));
		assertEquals(-1L, (long) new DownLoadTask(BASE + "static/none.zip", folder, app).execute().get(10, TimeUnit.SECONDS));
	}

	@Test
	public void aSavedWorkReopensInTheEditorWithItsLayersAndMatrices() {
		String work = FileManager.getImgPath("", "mine", app) + "photoweaver_1.png";
		String layer = FileManager.getImgPath("", "mine", app) + "photoweaver_1_0.png";
		FileManager.saveHttpImg(work, BASE + "static/m101.png", true);
		FileManager.saveHttpImg(layer, BASE + "static/m104.png", true);
		MyDB db = MyDB.getInstance(app);
		db.db.execSQL("insert into myimage(src,key) values (?,'')", new Object[] {MyDB.sqliteEscape(work)});
		// The test expects the row's matrix3 as the layer matrix's values[2] and matrix6 as
		// values[5]: 2, 0, 10, 0, 2, 20, 0, 0, 1 gives a scale of 2 with a translation of (10,
		// 20).
		db.db.execSQL("insert into myscene(src,layerSrc,matrix1,matrix2,matrix3,matrix4,matrix5,matrix6,matrix7,matrix8,matrix9)"
				+ " values (?,?,2,0,10,0,2,20,0,0,1)", new Object[] {MyDB.sqliteEscape(work), MyDB.sqliteEscape(layer)});
		DLCActivity dlc = startStore();
		GridView mine = minePage(dlc);
		mine.performItemClick(null, 0, 0);
		// Tapping the saved work marks a multi-material run of saved images. The path list holds
		// only that work, and the store closes.
		assertTrue(app.multiMaterial && app.isMyImage());
		assertEquals(Arrays.asList(work), app.getMyImagesPath());
		assertTrue(dlc.isFinishing());

		PhotoActivity photo = openEditor();
		assertEquals(1, photo.layerList.size());
		float[] values = new float[9];
		photo.layerList.get(0).matrix.getValues(values);
		assertEquals(10f, values[2], 0.01f);
		assertEquals(20f, values[5], 0.01f);
	}

	@Test
	public void aDownloadedMaterialOnTheMinePageOpensAsALayer() {
		String source = BASE + "static/m101.png";
		FileManager.saveHttpImg(FileManager.getImgPath(source, "theme", app), source, true);
		MyDB.getInstance(app).db.execSQL("insert into material(materialSrc,materialThumb,materialTitle,mid,tid,type) values (?,?,?,?,?,?)",
				new Object[] {MyDB.sqliteEscape(source), MyDB.sqliteEscape(source), "贝壳", 101, 21, 1});
		GridView mine = minePage(startStore());
		assertEquals("贝壳", ((TextView) cell(mine, 0, R.id.my_name)).getText().toString());
		mine.performItemClick(null, 0, 0);
		assertTrue(app.multiMaterial);
		assertFalse(app.isMyImage());
		// Unlike a saved work, the material arrives in getMaterialsPath with its mid 101.
		assertEquals(101, app.getMaterialsPath().get(0).mid);
		assertEquals(1, openEditor().layerList.size());
	}

	@Test
	public void bannersAndCoversAreLoadedFromTheServerByTheImageLoader() {
		startStore();
		// The test passes once the first banner and theme 21's cover are both in the image
		// loader's memory cache.
		waitFor(() -> loaded(BASE + "static/b1.png") && loaded(BASE + "static/t21.png"));
	}

	private DLCActivity startStore() {
		Intent intent = new Intent(app, DLCActivity.class).putExtra("intent_flag", 0);
		DLCActivity dlc = Robolectric.buildActivity(DLCActivity.class, intent).setup().get();
		// Idling lets work posted to the main looper during setup run.
		idle();
		return dlc;
	}

	/** The page of theme 21 (海边) as the theme tab opens it, with its materials loaded. */
	private ThemeActivity startTheme() {
		Intent intent = new Intent(app, ThemeActivity.class).putExtra("theme_id", 21).putExtra("type", 3);
		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
		GridView grid = theme.findViewById(R.id.theme_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		return theme;
	}

	private GridView minePage(DLCActivity dlc) {
		((ViewPager) dlc.findViewById(R.id.dlc_viewPager)).setCurrentItem(2);
		idle();
		GridView mine = dlc.findViewById(R.id.my_gridView);
		// The mine page's grid must list exactly one item, the row the test inserted.
		waitFor(() -> mine.getAdapter().getCount() == 1);
		return mine;
	}

	/** Starts the editor the store asked for, and lets it lay out and add its layers. */
	private PhotoActivity openEditor() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails unless the last activity the store or theme page started is the editor.
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		idle();
		return photo;
	}

	private static View cell(AdapterView<?> list, int position, int id) {
		// getView with no view to reuse builds a new row, so it reflects the adapter's current
		// data rather than the row on screen.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private static Network.Material material(GridView grid, int position) {
		return (Network.Material) grid.getAdapter().getItem(position);
	}

	private static boolean loaded(String url) {
		// The image counts as loaded when the memory cache holds at least one key for its URL.
		return !MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	private static void idle() {
		// Advances the main looper's clock by 100 ms and runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Idles the main looper until done holds, for at most 15 s, while worker threads and the server answer. */
	private static void waitFor(BooleanSupplier done) {
		// Up to 300 rounds: each idles the main looper and sleeps 50 ms of real time, which gives
		// the 15 s bound.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checks once more after the loop, so running out of rounds fails the test instead of
		// passing silently.
		assertTrue(done.getAsBoolean());
	}
}
