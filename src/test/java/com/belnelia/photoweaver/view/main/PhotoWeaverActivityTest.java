/*
 * Tests the main menu under Robolectric with the content server running. Opening the menu writes
 * the logo PNG into the logo image folder and saves its folder and file in the "photoweaver"
 * preferences, writes a .nomedia file into each of four image folders, and registers the phone's
 * device id with the server in the background. Each tile starts a different screen, read back
 * through the shadow's queue of started intents.
 */
package com.belnelia.photoweaver.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import com.belnelia.photoweaver.ContentServer;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.config.SettingActivity;
import com.belnelia.photoweaver.view.guide.GuideActivity;
import com.belnelia.photoweaver.view.photo.DLCActivity;
import com.belnelia.photoweaver.view.photo.PhotoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoWeaverActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		// Clears the static MyDB instance so no database object from an earlier test stays in that
		// field.
		MyDB.mInstance = null;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theMenuWritesTheLogoOnceRegistersTheDeviceAndHidesMediaFolders() throws Exception {
		// This id is what the menu must report to the server's device list.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("menu-device-1");
		Robolectric.buildActivity(PhotoWeaverActivity.class).setup();

		// With an empty name, getImgPath gives the folder itself, which the preferences must hold
		// as logo_path.
		String logoFolder = FileManager.getImgPath("", "logo", app);
		SharedPreferences preferences = app.getSharedPreferences("photoweaver", Context.MODE_PRIVATE);
		assertEquals(logoFolder, preferences.getString("logo_path", null));
		File logo = new File(preferences.getString("logo_file", null));
		assertEquals(new File(logoFolder, "photoweaver_logo.png"), logo);
		byte[] png = Files.readAllBytes(logo.toPath());
		// Decoding the saved bytes to a bitmap with width above 0 shows the file is a real image,
		// not an empty file.
		assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);

		// The file is marked with modification time 1000 before a second menu opens; if it still
		// reads 1000 afterwards the logo was not written again.
		logo.setLastModified(1000);
		Robolectric.buildActivity(PhotoWeaverActivity.class).setup();
		assertEquals(1000, logo.lastModified());

		// .nomedia is placed in each image folder; the folder name is the assertion message on
		// failure.
		for (String folder : new String[] { "img_temp", "camera", "theme", "logo" }) {
			assertTrue(folder, new File(FileManager.getImgPath(".nomedia", folder, app)).exists());
		}
		// Registration is asynchronous, so the server's device list is polled every 50 ms for up
		// to 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!ContentServer.get("devices").contains("menu-device-1")) {
			if (System.currentTimeMillis() > end) fail("the device was not registered");
			Thread.sleep(50);
		}
	}

	@Test
	public void eachTileOpensItsScreen() {
		PhotoWeaverActivity menu = Robolectric.buildActivity(PhotoWeaverActivity.class).setup().get();

		// Set to true first so that the start tile's reset to false can be seen.
		MyApplication.getInstance().setExitFlag(true);
		menu.findViewById(R.id.main_start).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each tile's check
		// sees only the intent its own click started.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		// The start tile opens the editor with intent_flag 1, the material tile opens DLCActivity
		// with 0; -1 is the default when the extra is missing.
		assertEquals(1, intent.getIntExtra("intent_flag", -1));
		assertFalse(MyApplication.getInstance().getExitFlag());

		menu.findViewById(R.id.main_material).performClick();
		intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(DLCActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("intent_flag", -1));

		menu.findViewById(R.id.main_lesson).performClick();
		assertEquals(GuideActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.main_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
