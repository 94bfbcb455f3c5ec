/*
 * Drives the settings and feedback screens the way a user reaches them, starting at
 * PhotoWeaverActivity and clicking through, under Robolectric with the content server running.
 * Each helper builds the next activity from the intent the previous one started, because
 * Robolectric records a started activity but does not launch it. Sending feedback goes through
 * worker threads to the server, so the tests poll with waitUntil and run the main looper's posted
 * work between checks. The device id set on the shadow telephony manager decides whether a message
 * is sent and which list the screen loads.
 */
package com.belnelia.photoweaver.view.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.photoweaver.ContentServer;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.view.main.PhotoWeaverActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Started before each test because the menu and the feedback screen both talk to the
		// server.
		ContentServer.start();
		// Clears the static MyDB instance so no database object from an earlier test stays in that
		// field.
		MyDB.mInstance = null;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void feedbackSentAppearsInTheListAndOnTheServer() {
		// The same id is used for the message put on the server below, so the screen's list for
		// this device starts with exactly that one message.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("review-device-1");
		Network network = new Network(app);
		network.sendReview("review-device-1", "第一条意见");

		ReviewActivity review = openReview();
		final ListView list = (ListView) review.findViewById(R.id.review_listview);
		// The list fills asynchronously; until it does the adapter count is 0.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("第一条意见", ((Network.ChatMsg) list.getAdapter().getItem(0)).text);

		EditText edit = (EditText) review.findViewById(R.id.review_edit);
		edit.setText("希望多一些素材");
		// A send is expected to add a second row with the typed text and then empty the edit box.
		review.findViewById(R.id.review_send).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// The row is built straight from the adapter with no view to recycle; send_chatcontent is
		// the text of an outgoing message.
		TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.send_chatcontent);
		assertEquals("希望多一些素材", row.getText().toString());
		assertEquals("", edit.getText().toString());

		// The server's own list must hold both messages, with the one typed in the screen second.
		List<Network.ChatMsg> onServer = network.getReviews("review-device-1", 0, -1);
		assertEquals(2, onServer.size());
		assertEquals("希望多一些素材", onServer.get(1).text);
	}

	@Test
	public void feedbackWithoutADeviceIdIsNotSent() {
		// With no device id the send must fail: an error toast appears and the list stays empty.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		ReviewActivity review = openReview();
		ListView list = (ListView) review.findViewById(R.id.review_listview);
		((EditText) review.findViewById(R.id.review_edit)).setText("没有设备号");
		review.findViewById(R.id.review_send).performClick();
		// The toast is shown from the send's callback, so the test waits for it rather than
		// checking at once.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发送失败：参数错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.setting_about).performClick();
		// The about tile shows a dialog, read back through its shadow for title and message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("PhotoWeaver", shadowOf(dialog).getTitle().toString());
		assertEquals("版本 1.0", shadowOf(dialog).getMessage().toString());
	}

	/**
	 * Builds the menu, taps its setting tile and builds SettingActivity from the intent that tap
	 * started.
	 */
	private SettingActivity openSetting() {
		PhotoWeaverActivity menu = Robolectric.buildActivity(PhotoWeaverActivity.class).setup().get();
		menu.findViewById(R.id.main_setting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reaches the feedback screen through the settings screen, so that path is exercised too.
	 */
	private ReviewActivity openReview() {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.setting_review).performClick();
		return Robolectric.buildActivity(ReviewActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
	}

	/** Runs the UI thread's posted work until the condition holds (the worker threads talk to the server). */
	private static void waitUntil(BooleanSupplier condition) {
		// Gives up after 10 s; with 20 ms sleeps that is about 500 rounds, each ending with an
		// idle of the main looper so callbacks posted by the worker threads can run and change the
		// condition.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
