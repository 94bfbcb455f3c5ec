package com.belnelia.photoweaver.view.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start of the program: starts the launcher as a phone would (with a device id) and writes
 * what it shows to target/screens/main.png. Run alone with: mvn -B test -Dtest=StartScreenTest
 * (the launcher registers the device id with the content server when one is running).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest {
	private static final int WIDTH = 720;
	private static final int HEIGHT = 1280;

	@Test
	public void theLauncherShowsTheMainMenu() throws Exception {
		MyDB.mInstance = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
		PhotoWeaverActivity menu = Robolectric.buildActivity(PhotoWeaverActivity.class).setup().get();

		View decor = menu.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, WIDTH, HEIGHT);
		Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		File file = new File("target/screens/main.png");
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("main menu written to " + file.getAbsolutePath());

		// The start tile is drawn where it is laid out, in its own colour.
		View start = menu.findViewById(R.id.main_start);
		int[] at = new int[2];
		start.getLocationInWindow(at);
		assertEquals(((ColorDrawable) start.getBackground()).getColor(), screen.getPixel(at[0] + 2, at[1] + 2));
	}
}
