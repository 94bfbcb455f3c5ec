/*
 * Runs Network against the stub content server and checks each parsed result and, for list calls,
 * the rows cached through PhotoWeaverDbHelper. The counts and titles asserted here come from the
 * stub data served on ContentServer's port. ContentServer.start() returns at once if the server is
 * already running, so the server is shared by every test in the JVM. setUp resets the MyDB
 * instance and builds a new Network and helper for each test.
 */
package com.belnelia.photoweaver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.belnelia.photoweaver.ContentServer;
import com.belnelia.photoweaver.db.PhotoWeaverDbHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private Application app;
	private Network network;
	private PhotoWeaverDbHelper dbHelper;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		app = RuntimeEnvironment.getApplication();
		MyDB.mInstance = null;
		network = new Network(app);
		dbHelper = new PhotoWeaverDbHelper(app);
	}

	@Test
	public void registerDeviceReachesTheServer() throws Exception {
		// The device id must then appear in the server's devices listing, which proves the request
		// reached it.
		assertTrue(network.registerDevice("device-a1").success);
		assertTrue(ContentServer.get("devices").contains("device-a1"));
	}

	@Test
	public void sentReviewsAreListedBack() {
		// Non-ASCII text and '&' must come back unchanged, which checks the request encoding.
		assertTrue(network.sendReview("device-r1", "好用 & 快").success);
		List<Network.ChatMsg> reviews = network.getReviews("device-r1", 0, -1);
		assertEquals(1, reviews.size());
		assertEquals("好用 & 快", reviews.get(0).text);
		assertEquals(0, reviews.get(0).type);
	}

	@Test
	public void bubblesComeWithTheirChineseTag() {
		// The argument -1 yields two bubbles and 1 yields one; the first carries its tag and type
		// 2.
		List<Network.Material> bubbles = network.getBubbles(-1);
		assertEquals(2, bubbles.size());
		assertEquals("对话框", bubbles.get(0).materialTitle);
		assertEquals("海边", bubbles.get(0).tag);
		assertEquals(2, bubbles.get(0).type);
		assertEquals(1, network.getBubbles(1).size());
	}

	@Test
	public void popularThemesAndBannersFillTheirCaches() {
		List<Network.Theme> popular = network.getPopular();
		assertEquals(2, popular.size());
		assertEquals("海边", popular.get(0).title);
		assertEquals(23, popular.get(1).id);
		// getPopular also fills the recommend cache with the same two themes.
		assertEquals(2, dbHelper.selectRecommend().size());

		List<Network.Banner> banners = network.getBanner();
		assertEquals(2, banners.size());
		assertTrue(banners.get(0).img.endsWith("b1.png"));
		// The banner cache keeps the fetched order, so the second links match.
		assertEquals(banners.get(1).link, dbHelper.selectAd().get(1).link);
	}

	@Test
	public void themesAndItemsFillTheirCaches() {
		// The preference is written before the fetch, and the second theme's flag is then expected
		// to be 1.
		app.getSharedPreferences("photoweaver", Context.MODE_PRIVATE).edit().putInt("theme_isnew22", 1).commit();
		List<Network.Theme> themes = network.getThemeList();
		assertEquals(3, themes.size());
		assertEquals("森林", themes.get(1).title);
		assertEquals(1, themes.get(1).flag);
		assertEquals(3, dbHelper.selectTheme().size());
		// The theme cache can be read back by type and id; id 23 is "城市".
		assertEquals("城市", dbHelper.selectThemeBySid("theme", 23).title);

		List<Network.Item> items = network.getItemList();
		assertEquals(2, items.size());
		assertTrue(items.get(0).flag);
		assertEquals("动物", dbHelper.selectClazz().get(1).title);
	}

	@Test
	public void themeMaterialsAreParsedAndCached() {
		Network.ThemeMaterial theme = network.getThemeMaterials(21);
		assertEquals("海边", theme.title);
		assertEquals(3, theme.materialList.size());
		Network.Material bubble = theme.materialList.get(1);
		// The bubble's remark color is parsed into a packed color int.
		assertEquals(Color.rgb(0, 0, 0), bubble.remark.color);
		Network.Material scene = theme.materialList.get(2);
		assertEquals(3, scene.type);
		// zipSrc comes back as an absolute url on the server base.
		assertTrue(scene.zipSrc.startsWith(ContentServer.BASE));
		assertEquals(2, scene.layerList.size());
		assertEquals("s103_bg.png", scene.layerList.get(1).src);
		// The scene keeps its layer list, the second layer's src, and a tag with a '$' prefix.
		assertEquals("$海边", scene.tag);

		List<Network.Material> cached = dbHelper.selectSubTheme(21);
		assertEquals(3, cached.size());
		assertEquals(2, cached.get(2).layerList.size());
		assertEquals(101, network.getItemMaterials(31).materialList.get(0).mid);

		// deleteSubTheme empties the cache that getThemeMaterials filled.
		dbHelper.deleteSubTheme();
		assertEquals(0, dbHelper.selectSubTheme(21).size());
	}

	@Test
	public void searchFindsThemesByName() {
		assertEquals(21, network.searchThemeList("海边").get(0).id);
		// An empty query returns five themes.
		assertEquals(5, network.searchThemeList("").size());
	}

	@Test
	public void withoutNetworkNothingIsAsked() {
		// With no active network, registerDevice fails with a fixed message, and the list calls
		// return empty lists rather than null.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyReturn ret = network.registerDevice("device-off");
		assertFalse(ret.success);
		assertEquals("网络不给力", ret.error_msg);
		assertTrue(network.getThemeList().isEmpty());
		assertTrue(network.getReviews("device-off", 0, -1).isEmpty());
	}
}
