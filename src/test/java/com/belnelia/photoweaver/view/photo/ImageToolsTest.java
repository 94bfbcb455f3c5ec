/*
 * Drives each image tool of the picture editor through EditorDriver on small generated bitmaps,
 * then checks the layer's pixels, the editor's mode and the step buttons. Each test builds its
 * picture with picture, columns or checkerboard and opens a tool by clicking its button. It then
 * acts with strokes, taps or slides given in bitmap pixels, and confirms, cancels or steps with
 * the buttons. Inside a tool, back_2 and forward_2 step through that tool's strokes or taps, while
 * photo_back and photo_forward step through confirmed tools. The cancel and assertButton helpers
 * hold checks shared by several tests.
 */
package com.belnelia.photoweaver.view.photo;

import static com.belnelia.photoweaver.view.photo.EditorDriver.clickInPopup;
import static com.belnelia.photoweaver.view.photo.EditorDriver.picture;
import static com.belnelia.photoweaver.view.photo.EditorDriver.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.SeekBar;

import com.belnelia.photoweaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image tools on a picture layer, used from the editor's tool bar. */
@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {
	/**
	 * Fully opaque ARGB values, so a pixel read can be compared with assertEquals directly, while
	 * a cleared pixel is checked by its alpha of 0 instead.
	 */
	private static final int GREY = 0xFF808080;
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;
	/** A 4 x 4 mosaic block of the checkerboard: half black, half white. */
	private static final int MOSAIC_GREY = 0xFF7F7F7F;

	@Test
	public void eraserStrokesClearTheBrushWidthStepBackAndForwardAndConfirmKeeps() throws Exception {
		EditorDriver editor = EditorDriver.withPicture(picture(100, 60, GREY));
		editor.click(R.id.photo_eraser);
		// Opening the eraser switches photoMain to mode 3; confirm later returns it to mode 1, the
		// mode the other tests also expect after confirm or cancel.
		assertEquals(3, editor.activity.photoMain.getMode());
		// A brush 12 bitmap px wide.
		editor.slide(R.id.seekBar, Math.round(12 * editor.scale()));
		// The stroke runs along row 30 through three points from column 20 to 80. With the 12
		// pixel brush, rows 26 and 34, 4 pixels off the line, are cleared. Rows 21 and 39, 9
		// pixels off, stay grey, as does column 5, left of where the stroke starts.
		editor.stroke(20, 30, 50, 30, 80, 30);
		assertEquals(View.VISIBLE, editor.find(R.id.magnifier_position1).getVisibility());
		assertEquals(0, Color.alpha(editor.pixel(50, 26)));
		assertEquals(0, Color.alpha(editor.pixel(50, 34)));
		assertEquals(GREY, editor.pixel(50, 21));
		assertEquals(GREY, editor.pixel(50, 39));
		assertEquals(GREY, editor.pixel(5, 30));
		// A second stroke on row 50 gives the tool two steps, so one back_2 can undo only this one
		// while row 30 stays cleared.
		editor.stroke(20, 50, 80, 50);

		editor.click(R.id.photo_back_2);
		assertEquals(GREY, editor.pixel(50, 50));
		assertEquals(0, Color.alpha(editor.pixel(50, 30)));
		// Forward_2 redoes the row 50 stroke, and with nothing left to redo the button is
		// disabled.
		editor.click(R.id.photo_forward_2);
		assertEquals(0, Color.alpha(editor.pixel(50, 50)));
		assertFalse(editor.find(R.id.photo_forward_2).isEnabled());

		// Confirm keeps both strokes and hides the magnifier that appeared while stroking.
		editor.click(R.id.photo_confirm);
		assertEquals(1, editor.activity.photoMain.getMode());
		assertEquals(View.INVISIBLE, editor.find(R.id.magnifier_position1).getVisibility());
		assertEquals(0, Color.alpha(editor.pixel(50, 50)));
		assertEquals(0, Color.alpha(editor.pixel(50, 30)));
	}

	@Test
	public void recoverPaintsTheOriginalPixelsBackStepsAndConfirmKeeps() throws Exception {
		// Columns 0 to 49 are red and 50 to 99 blue, so a recovered pixel on each side shows that
		// the original colour of that very place came back.
		EditorDriver editor = EditorDriver.withPicture(columns(picture(100, 60, RED), 50, BLUE));
		editor.click(R.id.photo_eraser);
		// The widest brush, over 30 bitmap px.
		editor.slide(R.id.seekBar, 100);
		// The widest brush also clears row 42, 12 pixels below the stroke, and confirm makes this
		// erased layer the one the recover tool starts from.
		editor.stroke(0, 30, 100, 30);
		editor.click(R.id.photo_confirm);

		editor.click(R.id.photo_recover);
		assertEquals(4, editor.activity.photoMain.getMode());
		// The bar shows the brush size the layer keeps.
		assertEquals(100, ((SeekBar) editor.find(R.id.seekBar)).getProgress());
		editor.slide(R.id.seekBar, Math.round(12 * editor.scale()));
		// The 12 pixel recover stroke brings back red at column 30 and blue at column 70, but row
		// 42 lies outside the narrower brush and stays transparent.
		editor.stroke(20, 30, 80, 30);
		assertEquals(RED, editor.pixel(30, 30));
		assertEquals(BLUE, editor.pixel(70, 30));
		assertEquals(0, Color.alpha(editor.pixel(50, 42)));
		// Back_2 undoes the recovery, so column 30 is transparent again until forward_2 redoes it.
		editor.click(R.id.photo_back_2);
		assertEquals(0, Color.alpha(editor.pixel(30, 30)));
		editor.click(R.id.photo_forward_2);
		assertEquals(RED, editor.pixel(30, 30));

		editor.click(R.id.photo_confirm);
		assertEquals(1, editor.activity.photoMain.getMode());
		assertEquals(RED, editor.pixel(30, 30));
		assertEquals(0, Color.alpha(editor.pixel(50, 42)));
	}

	@Test
	public void wandTapClearsTheSimilarRegionAroundItStepsAndConfirmKeeps() throws Exception {
		// Grey on both sides of a blue band.
		EditorDriver editor = EditorDriver.withPicture(columns(columns(picture(100, 60, GREY), 40, BLUE), 60, GREY));
		// The wand puts photoMain in mode 5 and shows its hint until the first tap.
		editor.click(R.id.photo_wand);
		assertEquals(5, editor.activity.photoMain.getMode());
		assertEquals(View.VISIBLE, editor.find(R.id.wand_hint).getVisibility());
		// The tap lands in the left grey band. Only columns 0 to 39 are cleared, because the blue
		// band at 40 to 59 separates them from the grey at 60 to 99, which keeps its colour.
		editor.tapAt(10, 30);
		assertEquals(View.INVISIBLE, editor.find(R.id.wand_hint).getVisibility());
		assertEquals(0, Color.alpha(editor.pixel(0, 0)));
		assertEquals(0, Color.alpha(editor.pixel(39, 59)));
		assertEquals(BLUE, editor.pixel(50, 30));
		assertEquals(GREY, editor.pixel(80, 30));
		// A tap in the right grey band clears it as a second step.
		editor.tapAt(80, 30);
		assertEquals(0, Color.alpha(editor.pixel(80, 30)));
		// A tap beside the picture changes nothing and is no step.
		Bitmap twoTaps = editor.snapshot();
		editor.tapAt(50, -20);
		assertTrue(editor.layer.getBitmap().sameAs(twoTaps));
		assertFalse(editor.find(R.id.photo_forward_2).isEnabled());

		editor.click(R.id.photo_back_2);
		assertEquals(GREY, editor.pixel(80, 30));
		editor.click(R.id.photo_forward_2);
		assertEquals(0, Color.alpha(editor.pixel(80, 30)));
		editor.click(R.id.photo_confirm);
		// Confirm keeps the layer as it was after the two taps.
		assertTrue(editor.layer.getBitmap().sameAs(twoTaps));
	}

	@Test
	public void colourBarsChangeTheLayerLiveAndConfirmKeepsTheResult() throws Exception {
		// Dark grey, light grey and red bands.
		EditorDriver editor = EditorDriver.withPicture(columns(columns(picture(90, 60, 0xFF404040), 30, 0xFFC0C0C0), 60, 0xFFC03030));
		editor.click(R.id.photo_setting);
		// The colour bars put photoMain in mode 9 and hide back_2 while open; confirm shows it
		// again.
		assertEquals(9, editor.activity.photoMain.getMode());
		assertEquals(View.INVISIBLE, editor.find(R.id.photo_back_2).getVisibility());
		editor.slide(R.id.seekBar_contrast, 100);
		// The picture is 90 wide: columns 0 to 29 are grey 0x40, 30 to 59 grey 0xC0, and 60 to 89
		// the red 0xC03030. Full contrast must push the dark band's red channel below 0x40 and the
		// light band's above 0xC0.
		assertTrue(Color.red(editor.pixel(10, 30)) < 0x40);
		assertTrue(Color.red(editor.pixel(40, 30)) > 0xC0);
		int dark = editor.pixel(10, 30);
		editor.slide(R.id.seekBar_brightness, 80);
		// Brightness is applied on top of the contrast, so the dark band's red rises above the
		// value read just before.
		assertTrue(Color.red(editor.pixel(10, 30)) > Color.red(dark));
		int red = editor.pixel(70, 30);
		editor.slide(R.id.seekBar_hue, 75);
		assertNotEquals(red, editor.pixel(70, 30));
		// The hue turns colours and leaves greys grey.
		int grey = editor.pixel(40, 30);
		assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) <= 2 && Math.abs(Color.red(grey) - Color.blue(grey)) <= 2);

		// The snapshot of what the bars show must equal the layer after confirm, so confirm keeps
		// that result without applying the bars again.
		Bitmap shown = editor.snapshot();
		editor.click(R.id.photo_confirm);
		assertEquals(1, editor.activity.photoMain.getMode());
		assertEquals(View.VISIBLE, editor.find(R.id.photo_back_2).getVisibility());
		assertTrue(editor.layer.getBitmap().sameAs(shown));
	}

	@Test
	public void mirrorFlipsThePictureLeftToRight() throws Exception {
		// Red fills columns 0 to 29 and blue 30 to 99. Flipped, the 70 blue columns fill 0 to 69
		// and the 30 red ones 70 to 99.
		EditorDriver editor = EditorDriver.withPicture(columns(picture(100, 60, RED), 30, BLUE));
		editor.click(R.id.photo_reverse);
		assertEquals(BLUE, editor.pixel(0, 0));
		assertEquals(BLUE, editor.pixel(69, 59));
		assertEquals(RED, editor.pixel(70, 0));
		assertEquals(RED, editor.pixel(99, 59));
		// The drawer's layer list shows the flipped picture.
		assertTrue(editor.activity.layerList.get(0).bitmap.sameAs(editor.layer.getBitmap()));
	}

	@Test
	public void mosaicAndBlurStrokesApplyTheEffectTheSwitchPaintsTheOriginalAndConfirmKeeps() throws Exception {
		// On the checkerboard each pixel differs from its four neighbours, so a mosaic or blur
		// shows up as a change at single pixels.
		EditorDriver editor = EditorDriver.withPicture(checkerboard(100, 60));
		Bitmap original = editor.snapshot();
		editor.click(R.id.photo_mosaic);
		// The mosaic puts photoMain in mode 10 and the blur in mode 11; both close with confirm_1
		// and cancel_1 instead of confirm and cancel.
		assertEquals(10, editor.activity.photoMain.getMode());
		editor.stroke(20, 30, 80, 30);
		// Row 5 is outside the brush along row 30, so it keeps its original pixel.
		assertEquals(MOSAIC_GREY, editor.pixel(50, 30));
		assertEquals(original.getPixel(50, 5), editor.pixel(50, 5));
		// Switched off, the brush paints the original back; switched on, the mosaic again.
		editor.click(R.id.photo_blur_and_mosaic_switch);
		editor.stroke(20, 30, 50, 30);
		// Columns 40 and 41 hold a black and a white checkerboard pixel, and both must match the
		// original rather than the mosaic grey.
		assertEquals(original.getPixel(40, 30), editor.pixel(40, 30));
		assertEquals(original.getPixel(41, 30), editor.pixel(41, 30));
		// Column 70 was not under the second stroke, which ended at 50, so it keeps the mosaic.
		assertEquals(MOSAIC_GREY, editor.pixel(70, 30));
		editor.click(R.id.photo_blur_and_mosaic_switch);
		editor.stroke(30, 30, 40, 30);
		assertEquals(MOSAIC_GREY, editor.pixel(35, 30));
		editor.click(R.id.photo_confirm_1);
		assertEquals(1, editor.activity.photoMain.getMode());
		assertEquals(MOSAIC_GREY, editor.pixel(70, 30));

		editor.click(R.id.photo_blur);
		assertEquals(11, editor.activity.photoMain.getMode());
		// The blur along row 8 mixes black and white pixels, so the red channel ends strictly
		// between 60 and 200 rather than at 0 or 255.
		editor.stroke(20, 8, 80, 8);
		int blurred = Color.red(editor.pixel(50, 8));
		assertTrue(blurred > 60 && blurred < 200);
		editor.click(R.id.photo_confirm_1);
		// Confirm keeps the blurred value exactly and leaves the mosaic on row 30 untouched.
		assertEquals(blurred, Color.red(editor.pixel(50, 8)));
		assertEquals(MOSAIC_GREY, editor.pixel(70, 30));
	}

	@Test
	public void cutKeepsTheCroppedPartFittedToTheScreen() throws Exception {
		EditorDriver editor = EditorDriver.withPicture(columns(picture(100, 60, RED), 50, BLUE));
		editor.click(R.id.photo_cut);
		// The cut puts photoMain in mode 6, shows the crop popup and hides the layer until the
		// popup closes.
		assertEquals(6, editor.activity.photoMain.getMode());
		assertTrue(popup().isShowing());
		assertEquals(View.INVISIBLE, editor.layer.getVisibility());
		// Cropping from column 50 keeps only the blue half, 50 pixels wide and 60 high.
		cropFromColumn(editor, 50);
		clickInPopup(R.id.popupwindow_confirm);

		assertFalse(popup().isShowing());
		assertEquals(View.VISIBLE, editor.layer.getVisibility());
		assertEquals(1, editor.activity.photoMain.getMode());
		Bitmap cut = editor.layer.getBitmap();
		// 50 x 60 taller than wide: 900 high, and as high as photoMain on screen.
		assertEquals(900, cut.getHeight());
		// The delta of 1 allows for rounding in the scaled height.
		assertEquals(editor.activity.photoMain.getHeight(), 900 * editor.scale(), 1);
		assertEquals(BLUE, cut.getPixel(0, 0));
		assertEquals(BLUE, cut.getPixel(cut.getWidth() - 1, 899));
	}

	@Test
	public void confirmedToolsAreUndoneAndRedoneAsStepsWithTheButtonsFollowing() throws Exception {
		EditorDriver editor = EditorDriver.withPicture(columns(picture(100, 60, RED), 50, BLUE));
		Bitmap original = editor.snapshot();
		// Before any tool is confirmed there is no step, so photo_back is disabled and dimmed.
		assertButton(editor, R.id.photo_back, false);
		editor.click(R.id.photo_eraser);
		editor.stroke(20, 30, 80, 30);
		editor.click(R.id.photo_confirm);
		Bitmap erased = editor.snapshot();
		// The matrix is read before the cut, because the cut refits the layer; each step must
		// bring back its matrix along with its bitmap.
		Matrix fitted = editor.matrix();
		editor.click(R.id.photo_cut);
		cropFromColumn(editor, 50);
		clickInPopup(R.id.popupwindow_confirm);
		Bitmap cut = editor.snapshot();
		Matrix cutMatrix = editor.matrix();
		assertButton(editor, R.id.photo_back, true);
		assertButton(editor, R.id.photo_forward, false);

		// Each photo_back undoes one confirmed tool, first the cut and then the eraser.
		editor.click(R.id.photo_back);
		assertTrue(editor.layer.getBitmap().sameAs(erased));
		assertEquals(fitted, editor.layer.getMatrix());
		assertButton(editor, R.id.photo_forward, true);
		editor.click(R.id.photo_back);
		assertTrue(editor.layer.getBitmap().sameAs(original));
		assertButton(editor, R.id.photo_back, false);
		// Two forwards redo the eraser and then the cut, restoring the cut bitmap and its matrix.
		editor.click(R.id.photo_forward);
		editor.click(R.id.photo_forward);
		assertTrue(editor.layer.getBitmap().sameAs(cut));
		assertEquals(cutMatrix, editor.layer.getMatrix());
		assertButton(editor, R.id.photo_forward, false);
		assertButton(editor, R.id.photo_back, true);
		// The drawer's layer list follows the steps.
		assertTrue(editor.activity.layerList.get(0).bitmap.sameAs(cut));

		// A new tool drops what could be redone.
		editor.click(R.id.photo_back);
		// Opening the wand after a back, even without confirming it, disables forward.
		editor.click(R.id.photo_wand);
		assertButton(editor, R.id.photo_forward, false);
	}

	@Test
	public void cancelRestoresTheLayerExactlyAndAddsNoStep() throws Exception {
		EditorDriver editor = EditorDriver.withPicture(columns(picture(100, 60, RED), 50, BLUE));
		Bitmap original = editor.snapshot();
		editor.click(R.id.photo_eraser);
		editor.stroke(20, 30, 80, 30);
		editor.click(R.id.photo_confirm);
		Bitmap erased = editor.snapshot();
		Matrix fitted = editor.matrix();

		// Each call starts from the erased layer. Mosaic and blur close with cancel_1, the other
		// tools with cancel.
		cancel(editor, erased, R.id.photo_eraser, R.id.photo_cancel, () -> editor.stroke(10, 10, 90, 10));
		cancel(editor, erased, R.id.photo_recover, R.id.photo_cancel, () -> editor.stroke(20, 30, 80, 30));
		cancel(editor, erased, R.id.photo_wand, R.id.photo_cancel, () -> editor.tapAt(10, 5));
		cancel(editor, erased, R.id.photo_setting, R.id.photo_cancel, () -> editor.slide(R.id.seekBar_brightness, 90));
		cancel(editor, erased, R.id.photo_mosaic, R.id.photo_cancel_1, () -> editor.stroke(10, 10, 90, 10));
		cancel(editor, erased, R.id.photo_blur, R.id.photo_cancel_1, () -> editor.stroke(10, 52, 90, 52));
		// The cut is checked on its own because its cancel button is in the crop popup.
		editor.click(R.id.photo_cut);
		cropFromColumn(editor, 50);
		clickInPopup(R.id.popupwindow_cancel);
		assertEquals(View.VISIBLE, editor.layer.getVisibility());
		assertTrue(editor.layer.getBitmap().sameAs(erased));
		assertEquals(fitted, editor.layer.getMatrix());

		// Only the eraser's confirm is a step.
		editor.click(R.id.photo_back);
		assertTrue(editor.layer.getBitmap().sameAs(original));
		assertButton(editor, R.id.photo_back, false);
	}

	@Test
	public void wandClearsColoursWithinTheBarsToleranceAndRedoesTheTapWhenItChanges() throws Exception {
		// Grey 100, then red 10 and 11 higher.
		EditorDriver editor = EditorDriver.withPicture(columns(columns(picture(90, 60, 0xFF646464), 30, 0xFF6E6464), 60, 0xFF6F6464));
		Bitmap original = editor.snapshot();
		editor.click(R.id.photo_wand);
		// Letting go of the bar sets a third of its progress as the tolerance.
		editor.slide(R.id.seekBar, 30);
		editor.tapAt(10, 30);
		assertEquals(0, Color.alpha(editor.pixel(45, 30)));
		assertEquals(0xFF6F6464, editor.pixel(75, 30));
		editor.slide(R.id.seekBar, 33);
		assertEquals(0, Color.alpha(editor.pixel(75, 30)));
		// 2 / 3 is 0: only the tapped colour.
		editor.slide(R.id.seekBar, 2);
		assertEquals(0, Color.alpha(editor.pixel(10, 30)));
		assertEquals(0xFF6E6464, editor.pixel(45, 30));
		// The tap redone is still one step.
		editor.click(R.id.photo_back_2);
		assertTrue(editor.layer.getBitmap().sameAs(original));
	}

	/** Opens the tool, changes the layer, cancels: the layer is as before and the tool closed. */
	private static void cancel(EditorDriver editor, Bitmap before, int tool, int cancel, Runnable change) {
		// The matrix is read before the tool opens, so cancel must also restore any change to it.
		Matrix matrix = editor.matrix();
		editor.click(tool);
		change.run();
		// The change must really alter the layer, or the restore check after cancel would prove
		// nothing.
		assertFalse(editor.layer.getBitmap().sameAs(before));
		editor.click(cancel);
		assertEquals(1, editor.activity.photoMain.getMode());
		assertTrue(editor.layer.getBitmap().sameAs(before));
		assertEquals(matrix, editor.layer.getMatrix());
	}

	/** Enabled at full alpha, or disabled and dimmed. */
	private static void assertButton(EditorDriver editor, int id, boolean enabled) {
		View button = editor.find(id);
		assertEquals(enabled, button.isEnabled());
		// A disabled button is dimmed to alpha 0.6, an enabled one shown at 1, within 0.001.
		assertEquals(enabled ? 1f : 0.6f, button.getAlpha(), 0.001f);
	}

	/**
	 * In the open cut popup, drags the crop rectangle's left edge from the picture's left side to
	 * the bitmap column x (at the picture's middle height).
	 */
	private static void cropFromColumn(EditorDriver editor, float x) {
		// The drag runs along the bitmap's middle row; the origin matrix turns its bitmap
		// coordinates into positions on the popup view.
		float y = editor.layer.getBitmap().getHeight() / 2f;
		EditorDriver.drag(EditorDriver.inPopup(R.id.CropImageView), editor.layer.getOriginMatrix(), 0, y, x, y);
	}

	/** The picture with its columns from x on in the colour. */
	private static Bitmap columns(Bitmap picture, int x, int color) {
		// Changes the given bitmap in place and returns it, so calls can be nested to paint
		// several bands.
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int i = x; i < picture.getWidth(); i++) {
				picture.setPixel(i, y, color);
			}
		}
		return picture;
	}

	/** A w x h picture of black and white pixels in turn. */
	private static Bitmap checkerboard(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Black where x + y is even: (40, 30) is black and (41, 30) is white.
				bitmap.setPixel(x, y, (x + y) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		return bitmap;
	}
}
