/*
 * Robolectric tests that run the editor into the save screen and check what that screen does with
 * the merged picture. openEditor builds a text layer and a blue picture layer through
 * EditorDriver. merge opens the crop popup, and openSaveScreen confirms it and then builds
 * SaveAndShareActivity from the intent the editor recorded. The merged result passes between the
 * two screens through the MyApplication singleton, read with getSaveResult. setUp runs before each
 * test and resets the database singleton and starts the local ContentServer, which the share
 * upload talks to. openEditor must run before merge or openSaveScreen, since both use the editor
 * field it sets.
 */
package com.belnelia.photoweaver.view.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnelia.photoweaver.ContentServer;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.cropper.CropImageView;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Merge, crop, filters, colour setting, save and share, driven from the editor with a text layer
 * and a picture layer, against the content server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

	/**
	 * Every filter button on the filter strip; the filter test taps each in turn and expects each
	 * one to change the shown picture.
	 */
	private static final int[] FILTERS = { R.id.book_tower_button, R.id.cool_summer_button, R.id.time_bridge_button,
			R.id.memories_button, R.id.thoes_time_those_thing_button, R.id.time_traver_button, R.id.sea_advantrue_button,
			R.id.hope_bright_button, R.id.dream_dusk_button, R.id.fog_flower_button };

	/**
	 * The picture layer's colour; finding it at the merged picture's centre shows the picture sits
	 * in the middle of the canvas.
	 */
	private static final int BLUE = Color.rgb(40, 90, 200);

	/**
	 * Gives access to broadcasts, the content resolver and shared preferences recorded for the
	 * test.
	 */
	private Application app;
	/**
	 * Set by openEditor and reused by merge, openSaveScreen and the back-to-edit test to click and
	 * resume the same editor.
	 */
	private EditorDriver editor;

	@Before
	public void setUp() throws Exception {
		// Clears the static MyDB instance, so no database object from an earlier test is carried
		// into this one.
		MyDB.mInstance = null;
		// The upload test needs the server running; the failed-upload test stops it and starts it
		// again in its finally block, so later tests find it up.
		ContentServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The editor from the home screen: a text layer from its drawer, then a blue picture chosen on the material screen. */
	private PhotoActivity openEditor() throws Exception {
		// false starts the editor without the tutorial, so the layer list begins empty.
		editor = EditorDriver.start(false);
		editor.add(R.id.menudrawer_text);
		// A 200 by 300 picture; added after the text layer, so it lies on top.
		editor.addPicture(EditorDriver.picture(200, 300, BLUE));
		assertEquals(2, editor.layers().size());
		return editor.activity;
	}

	/** Taps merge and answers the crop popup it opens. */
	private PopupWindow merge(PhotoActivity photo) {
		// Fails early if the merge button is not on screen, rather than tapping a hidden view.
		assertTrue(photo.findViewById(R.id.photo_merge).isShown());
		editor.click(R.id.photo_merge);
		PopupWindow popup = EditorDriver.popup();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Merges and confirms the crop; the save screen starts and the editor goes to the back. */
	private SaveAndShareActivity openSaveScreen(PhotoActivity photo) {
		merge(photo).getContentView().findViewById(R.id.popupwindow_confirm).performClick();
		// Robolectric only records the started activity, so the test builds the save screen itself
		// from this intent.
		Intent intent = shadowOf(photo).getNextStartedActivity();
		assertEquals(SaveAndShareActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing and stopping the editor mirrors it going to the back; the back-to-edit test
		// later restarts this same controller.
		editor.controller.pause().stop();
		return Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
	}

	private static Bitmap shown(SaveAndShareActivity save) {
		// The bitmap the save screen currently shows, which filters and colour bars replace.
		return ((MyLayerView) save.findViewById(R.id.save_sample)).getBitmap();
	}

	/** Taps save-and-share and chooses the action sheet's item. */
	private static void saveAndShare(SaveAndShareActivity save, int item) {
		save.findViewById(R.id.save_save_share).performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 saves to the album and item 1 shares; each test passes one of these indexes.
		assertArrayEquals(new CharSequence[] { "保存到相册", "分享到网络" }, shadowOf(sheet).getItems());
		shadowOf(sheet).clickOnItem(item);
	}

	/** Lets the main looper run until done holds (the upload answers on its own thread). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds; idling each round lets callbacks posted
		// by the upload thread run on the main looper.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			EditorDriver.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void mergeShowsTheMergedPictureForCroppingAndConfirmOpensTheSaveScreen() throws Exception {
		PhotoActivity photo = openEditor();
		PopupWindow popup = merge(photo);
		// The crop starts as the whole merged picture: the canvas, with the picture on top in its middle.
		Bitmap merged = ((CropImageView) popup.getContentView().findViewById(R.id.CropImageView)).getCroppedImage();
		// The merge spans the display's width and the canvas's height, not the bounds of the
		// layers.
		assertEquals(photo.getWindowManager().getDefaultDisplay().getWidth(), merged.getWidth());
		assertEquals(photo.photoMain.getHeight(), merged.getHeight());
		assertEquals(BLUE, merged.getPixel(merged.getWidth() / 2, merged.getHeight() / 2));
		// One bitmap per layer is handed to the application object.
		assertEquals(2, MyApplication.getInstance().getMyBitmap().size());

		popup.getContentView().findViewById(R.id.popupwindow_cancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals(View.VISIBLE, photo.photoMain.getVisibility());
		assertNull(shadowOf(photo).getNextStartedActivity());

		SaveAndShareActivity save = openSaveScreen(photo);
		Bitmap result = MyApplication.getInstance().getSaveResult();
		// Confirm scales the picture so its longer side is 840 pixels.
		assertEquals(840, Math.max(result.getWidth(), result.getHeight()));
		assertTrue(result.sameAs(shown(save)));
	}

	@Test
	public void aCroppedPictureKeepsItsShapeThroughConfirm() throws Exception {
		PhotoActivity photo = openEditor();
		PopupWindow popup = merge(photo);
		CropImageView crop = (CropImageView) popup.getContentView().findViewById(R.id.CropImageView);
		// The crop rectangle starts on the whole picture, fitted in the middle of the view: its left
		// edge is dragged a third of the way in.
		RectF shown = crop.getActualCropRect();
		// The crop rectangle is centred in the view, so its left edge sits half the spare width
		// in; for example a 480 wide view showing a 300 wide rectangle puts it at 90.
		float left = (crop.getWidth() - shown.width()) / 2, y = crop.getHeight() / 2f;
		EditorDriver.drag(crop, left, y, left + shown.width() / 3, y);
		Bitmap cropped = crop.getCroppedImage();
		// A third of the canvas width is cut off; one pixel of tolerance allows for rounding.
		assertEquals(photo.photoMain.getWidth() * 2 / 3f, cropped.getWidth(), 1f);

		popup.getContentView().findViewById(R.id.popupwindow_confirm).performClick();
		Bitmap result = MyApplication.getInstance().getSaveResult();
		// The long side becomes 840 and the other side keeps the crop's width/height ratio.
		float scale = 840f / Math.max(cropped.getWidth(), cropped.getHeight());
		assertEquals(cropped.getWidth() * scale, result.getWidth(), 1f);
		assertEquals(cropped.getHeight() * scale, result.getHeight(), 1f);
	}

	@Test
	public void eachFilterChangesThePictureAndTheOriginalRestoresIt() throws Exception {
		SaveAndShareActivity save = openSaveScreen(openEditor());
		Bitmap original = shown(save);
		save.findViewById(R.id.save_share_filter).performClick();
		assertEquals(View.VISIBLE, save.findViewById(R.id.save_share_filter_scroll).getVisibility());
		for (int filter : FILTERS) {
			save.findViewById(filter).performClick();
			// Each filter is compared with the original, not with the previous filter, so one that
			// did nothing would still fail here.
			assertFalse(original.sameAs(shown(save)));
		}
		save.findViewById(R.id.origin_image).performClick();
		// The original button puts back the very same bitmap object, not a recomputed copy.
		assertSame(original, shown(save));
		assertEquals(Color.rgb(184, 95, 150), ((TextView) save.findViewById(R.id.origin_image_text)).getCurrentTextColor());
	}

	@Test
	public void colourBarsChangeThePictureConfirmKeepsItAndCancelRestoresIt() throws Exception {
		SaveAndShareActivity save = openSaveScreen(openEditor());
		save.findViewById(R.id.save_share_setting).performClick();
		for (int bar : new int[] { R.id.save_seekBar_contrast, R.id.save_seekBar_brightness, R.id.save_seekBar_hue }) {
			// The copy keeps the pixels from before the bar moves, so the comparison still holds
			// if the bar redraws into the same bitmap.
			Bitmap before = shown(save).copy(Bitmap.Config.ARGB_8888, false);
			((SeekBar) save.findViewById(bar)).setProgress(80);
			assertFalse(before.sameAs(shown(save)));
		}
		Bitmap adjusted = shown(save);
		save.findViewById(R.id.save_confirm).performClick();
		// Confirm keeps the adjusted bitmap object itself.
		assertSame(adjusted, shown(save));
		assertEquals(View.INVISIBLE, save.findViewById(R.id.save_setting_background).getVisibility());

		save.findViewById(R.id.save_share_setting).performClick();
		((SeekBar) save.findViewById(R.id.save_seekBar_contrast)).setProgress(20);
		assertFalse(adjusted.sameAs(shown(save)));
		save.findViewById(R.id.save_cancel).performClick();
		// Cancel drops the later change and goes back to the bitmap kept by the last confirm.
		assertSame(adjusted, shown(save));
	}

	@Test
	public void saveWritesTheAlbumAndAFileAndShareUploadsAndOffersTheAddresses() throws Exception {
		SaveAndShareActivity save = openSaveScreen(openEditor());
		saveAndShare(save, 0);
		assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
		// The last broadcast sent is the media scan for the file just written; its data path
		// locates the saved PNG.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File saved = new File(scan.getData().getPath());
		byte[] png = Files.readAllBytes(saved.toPath());
		assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(shown(save)));
		// The first insert recorded on the content resolver targets the external images
		// collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());

		// A device id is set on the shadow telephony service before sharing.
		shadowOf((TelephonyManager) save.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		saveAndShare(save, 1);
		// The share's result dialog is shown only after the upload answers, hence the wait on its
		// title.
		waitFor(() -> "制图工坊".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message gives three addresses: the local file, the uploaded image's URL and the
		// share page's URL.
		Matcher image = Pattern.compile("Image: (\\S+)\\nImage URL: (\\S+)\\nURL: (\\S+)").matcher(message);
		assertTrue(message, image.find());
		assertTrue(image.group(2).startsWith(ContentServer.BASE + "uploads/"));
		assertTrue(image.group(3).startsWith(ContentServer.BASE + "share/"));
		// Downloading the image URL from the server must return the same bytes as the local file.
		try (InputStream held = new URL(image.group(2)).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(image.group(1)).toPath()), held.readAllBytes());
		}
	}

	@Test
	public void failedUploadShowsItsToastAndTheScreenStays() throws Exception {
		SaveAndShareActivity save = openSaveScreen(openEditor());
		// With the server stopped the upload fails; finally restarts it even if the wait times
		// out.
		ContentServer.stop();
		try {
			saveAndShare(save, 1);
			waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ContentServer.start();
		}
		// The last dialog shown by the share is closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(save.isFinishing());
	}

	@Test
	public void backToEditReturnsToTheLiveEditorAndReturnMainClosesBothScreens() throws Exception {
		PhotoActivity photo = openEditor();
		SaveAndShareActivity save = openSaveScreen(photo);
		save.findViewById(R.id.save_back_edit).performClick();
		Intent intent = shadowOf(save).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(save.isFinishing());
		// The restart intent goes to the stopped editor, which then resumes and is laid out again.
		editor.controller.newIntent(intent).restart().resume();
		editor.layOut();
		// The editor still holds both layers after the round trip.
		assertEquals(2, photo.layerList.size());

		save = openSaveScreen(photo);
		save.findViewById(R.id.save_return_main).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃当前操作图片？", shadowOf(ask).getTitle());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EditorDriver.idle();
		assertTrue(save.isFinishing());
		assertTrue(photo.isFinishing());
	}

	@Test
	public void firstMakeShowsTheFinalLessonUntilItIsFinished() throws Exception {
		// The flag that makes the save screen show its final lesson.
		app.getSharedPreferences("photoweaver", Context.MODE_PRIVATE).edit().putBoolean("APP_IS_FIRST_MAKE", true).commit();
		// What the editor hands on at the end of its tutorial (intent_flag 1).
		MyApplication.getInstance().setSaveResult(Bitmap.createBitmap(600, 840, Bitmap.Config.ARGB_8888));
		// intent_flag 1 and photo_height stand in for what the editor sends at the end of its
		// tutorial.
		Intent intent = new Intent(app, SaveAndShareActivity.class).putExtra("photo_height", 400).putExtra("intent_flag", 1);
		SaveAndShareActivity save = Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, save.findViewById(R.id.lesson_final).getVisibility());
		// The filter button stays disabled while the lesson shows.
		assertFalse(save.findViewById(R.id.save_share_filter).isEnabled());

		save.findViewById(R.id.lesson_finish_button).performClick();
		assertEquals(View.INVISIBLE, save.findViewById(R.id.lesson_final).getVisibility());
		assertTrue(save.findViewById(R.id.save_share_filter).isEnabled());
		// The read defaults to true, so false shows the finish button wrote the flag.
		assertFalse(app.getSharedPreferences("photoweaver", Context.MODE_PRIVATE).getBoolean("APP_IS_FIRST_MAKE", true));
	}
}
