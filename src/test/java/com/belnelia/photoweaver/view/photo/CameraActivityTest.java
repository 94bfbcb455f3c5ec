/*
 * Tests the camera screen reached from the editor's drawer, on Robolectric's camera shadow given a
 * rear and a front camera. PhoneCamera replaces takePicture so the JPEG callback gets a 64x48 JPEG
 * made in setUp. openCamera starts the editor once per test, sends it to the background and builds
 * CameraActivity, waiting for the preview to be sized; backToEditor passes the camera's started
 * intent to that same editor and lays it out, so the tests can count its layers. Clicks on switch,
 * shutter, reset, use and cancel, and the first-run lesson hints, are checked through view
 * visibility and the cameras opened.
 */
package com.belnelia.photoweaver.view.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The editor's photo entry and the camera screen. The phone's camera is Robolectric's: the test
 * gives it a rear and a front camera, and PhoneCamera hands over the JPEG the phone would take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.PhoneCamera.class)
public class CameraActivityTest {

	/** ShadowCamera's own takePicture gives empty picture data; this one gives the JPEG in jpeg. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		/**
		 * Static, because Robolectric creates the shadow itself; setUp fills it before any picture
		 * is taken.
		 */
		static byte[] jpeg;
		/**
		 * Robolectric injects the Camera this shadow stands for, which is handed back to the
		 * callback as the real camera would be.
		 */
		@RealObject private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			// The preview is stopped as the platform's takePicture stops it; only the JPEG
			// callback runs, never the shutter or raw callbacks.
			stopPreview();
			jpegCallback.onPictureTaken(jpeg, camera);
		}
	}

	private EditorDriver editor;
	private ActivityController<CameraActivity> cameraController;

	@Before
	public void setUp() throws Exception {
		// Clearing first leaves exactly these two cameras, rear at orientation 90 and front at
		// 270, for each test.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(CameraActivity.CAMERA_REAR, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		ShadowCamera.addCameraInfo(CameraActivity.CAMERA_FRONT, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 64x48 RGB image encoded by ImageIO; later checks use only its size and byte
		// length.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		PhoneCamera.jpeg = out.toByteArray();
	}

	private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}

	/** The editor as the home screen starts it, on a first run or not, then its drawer's add and photo entries. */
	private CameraActivity openCamera(boolean firstRun) throws Exception {
		// JUnit makes a new test object for each test, so editor is null at each test's start; a
		// second call in the same test reuses the editor, and firstRun then has no effect.
		if (editor == null) {
			editor = EditorDriver.start(firstRun);
		}
		editor.add(R.id.menudrawer_photo);
		Intent intent = shadowOf(editor.activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		// The editor is paused and stopped as it would be while the camera covers it.
		editor.controller.pause().stop();
		// The camera opens on a thread of its own; then the preview is sized on the main thread.
		cameraController = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		View preview = cameraController.get().findViewById(R.id.camera_view);
		// Waits up to 500 rounds of 10 ms, idling the main looper each time, until the preview's
		// width is set; the loop does not fail by itself, the test's assertions do.
		for (int i = 0; i < 500 && preview.getLayoutParams().width <= 0; i++) {
			Thread.sleep(10);
			EditorDriver.idle();
		}
		return cameraController.get();
	}

	/** The camera started the editor and finished; the running editor (singleTask) comes back and lays out. */
	private PhotoActivity backToEditor() {
		// The camera must have started the editor and be finishing before the editor is brought
		// back.
		Intent intent = shadowOf(cameraController.get()).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(cameraController.get().isFinishing());
		// The lifecycle runs in platform order: the camera pauses, the running editor gets the new
		// intent and resumes, and only then is the camera stopped and destroyed.
		cameraController.pause();
		editor.controller.newIntent(intent).restart().resume();
		cameraController.stop().destroy();
		// Laying out runs the editor's layout listeners, which the layer checks depend on.
		editor.layOut();
		return editor.activity;
	}

	@Test
	public void cameraOpensOnTheRearCameraWithThePreviewAsWideAsTheScreen() throws Exception {
		CameraActivity camera = openCamera(false);
		// The camera screen opens the rear camera first.
		assertEquals(CameraActivity.CAMERA_REAR, ShadowCamera.getLastOpenedCameraId());
		ViewGroup.LayoutParams params = camera.findViewById(R.id.camera_view).getLayoutParams();
		int screenWidth = camera.getWindowManager().getDefaultDisplay().getWidth();
		// The preview is as wide as the screen and taller by 640/480; for example a 480 px wide
		// screen gives a preview 640 px high, within 1 px.
		assertEquals(screenWidth, params.width);
		// The largest preview of Robolectric's camera is 640x480, upright on the portrait screen.
		assertEquals(screenWidth * 640.0 / 480.0, params.height, 1.0);
	}

	@Test
	public void switchChangesToTheFrontCameraAndBack() throws Exception {
		CameraActivity camera = openCamera(false);
		View footer = camera.findViewById(R.id.camera_footer);
		// Each click on switch reopens the other camera; idling runs the main-thread work it posts
		// before the checks.
		camera.findViewById(R.id.camera_switch).performClick();
		EditorDriver.idle();
		assertEquals(CameraActivity.CAMERA_FRONT, ShadowCamera.getLastOpenedCameraId());
		// On the front camera the footer is white at alpha 128; back on the rear camera it takes
		// actionbar_color_2.
		assertEquals(Color.argb(128, 255, 255, 255), ((ColorDrawable) footer.getBackground()).getColor());

		camera.findViewById(R.id.camera_switch).performClick();
		EditorDriver.idle();
		assertEquals(CameraActivity.CAMERA_REAR, ShadowCamera.getLastOpenedCameraId());
		assertEquals(camera.getResources().getColor(R.color.actionbar_color_2), ((ColorDrawable) footer.getBackground()).getColor());
	}

	@Test
	public void shutterTakesAPictureResetRetakesAndUseAddsItToTheEditorAsANewLayer() throws Exception {
		CameraActivity camera = openCamera(false);
		View shutter = camera.findViewById(R.id.camera_shutter);
		View reset = camera.findViewById(R.id.camera_reset);
		View use = camera.findViewById(R.id.camera_use);
		// The shutter hides itself (INVISIBLE, so it keeps its space) and shows reset and use;
		// reset brings back the shutter and hides both.
		shutter.performClick();
		assertEquals(View.INVISIBLE, shutter.getVisibility());
		assertTrue(reset.isShown() && use.isShown());
		reset.performClick();
		assertTrue(shutter.isShown());
		assertFalse(reset.isShown() || use.isShown());

		// Counted before use, so the check below is a change of exactly one layer.
		int layers = editor.layers().size();
		shutter.performClick();
		use.performClick();
		// The picture is saved under the camera image folder with the same length as the JPEG the
		// camera gave, so its bytes are written as received.
		String saved = MyApplication.getInstance().getCameraFile();
		assertTrue(saved.startsWith(FileManager.getImgPath("", "camera", camera)));
		assertEquals(PhoneCamera.jpeg.length, new File(saved).length());

		// The editor takes the saved picture in as a new layer at the head of its list.
		PhotoActivity photo = backToEditor();
		assertEquals(layers + 1, photo.layerList.size());
		MyLayer layer = photo.layerList.get(0);
		// The editor turns the camera's landscape 64x48 picture upright.
		assertEquals(48, layer.bitmap.getWidth());
		assertEquals(64, layer.bitmap.getHeight());
	}

	@Test
	public void cancelAndBackReturnToTheEditorWithoutANewLayer() throws Exception {
		CameraActivity camera = openCamera(false);
		int layers = editor.layers().size();
		// Cancel before any picture leaves the editor's layers unchanged.
		camera.findViewById(R.id.camera_cancel).performClick();
		assertEquals(layers, backToEditor().layerList.size());

		camera = openCamera(false);
		// Even after a picture is taken, the back key returns to the editor without adding it.
		camera.findViewById(R.id.camera_shutter).performClick();
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(layers, backToEditor().layerList.size());
	}

	@Test
	public void firstRunLessonStepsThroughSwitchShutterAndConfirm() throws Exception {
		// On a first run the lesson starts at the switch hint, with the shutter and cancel
		// disabled so the only next step is switching cameras.
		CameraActivity camera = openCamera(true);
		TextView text = (TextView) camera.findViewById(R.id.lesson_text_camera);
		View shutter = camera.findViewById(R.id.camera_shutter);
		assertTrue(text.isShown() && camera.findViewById(R.id.lesson_switch_camera).isShown());
		assertFalse(shutter.isEnabled() || camera.findViewById(R.id.camera_cancel).isEnabled());

		// Switching moves the lesson on: the switch hint goes, the shutter hint appears, the
		// shutter is enabled and the text becomes lesson_text_4.
		camera.findViewById(R.id.camera_switch).performClick();
		EditorDriver.idle();
		assertFalse(camera.findViewById(R.id.lesson_switch_camera).isShown());
		assertTrue(camera.findViewById(R.id.lesson_shutter).isShown() && shutter.isEnabled());
		assertEquals(camera.getString(R.string.lesson_text_4), text.getText().toString());

		// Taking a picture shows the confirm hint with lesson_text_5; reset takes that hint away
		// again.
		shutter.performClick();
		assertTrue(camera.findViewById(R.id.lesson_photo_confirm).isShown());
		assertEquals(camera.getString(R.string.lesson_text_5), text.getText().toString());
		camera.findViewById(R.id.camera_reset).performClick();
		assertFalse(camera.findViewById(R.id.lesson_photo_confirm).isShown());
	}
}
