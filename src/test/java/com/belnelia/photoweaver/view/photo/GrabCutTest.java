package com.belnelia.photoweaver.view.photo;

import static com.belnelia.photoweaver.view.photo.EditorDriver.clickInPopup;
import static com.belnelia.photoweaver.view.photo.EditorDriver.inPopup;
import static com.belnelia.photoweaver.view.photo.EditorDriver.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.GrabCut;
import com.belnelia.photoweaver.view.MyLayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cutting a subject out of a picture layer from the editor's grab-cut button. */
@RunWith(RobolectricTestRunner.class)
public class GrabCutTest {

	private static final int SIZE = 200;

	@Test
	public void smartCutKeepsTheSubjectInTheCropRectangle() throws Exception {
		EditorDriver e = EditorDriver.withPicture(subject());
		e.click(R.id.photo_grabcut);
		clickInPopup(R.id.grab_popupwindow_smart);
		View crop = inPopup(R.id.grab_cropImageView);
		assertEquals(View.VISIBLE, crop.getVisibility());
		// The crop's top-left corner is dragged past the blue square.
		drag(e, crop, 0, 0, 45, 45);
		clickInPopup(R.id.grab_popupwindow_ok);

		assertEquals(View.GONE, crop.getVisibility());
		assertEquals(View.VISIBLE, preview().getVisibility());
		Bitmap shown = preview().getBitmap();
		assertEquals(Color.RED, shown.getPixel(100, 100));
		assertEquals(0, alpha(shown, 25, 25));
		assertEquals(0, alpha(shown, 195, 195));
		assertTrue(inPopup(R.id.grab_popupwindow_confirm).isEnabled());
	}

	@Test
	public void strokesRefineTheCutAndBackForwardStepThroughThem() throws Exception {
		EditorDriver e = EditorDriver.withPicture(subject());
		e.click(R.id.photo_grabcut);
		smartCut();
		clickInPopup(R.id.grab_popupwindow_eraser);
		stroke(e, 40, 100, 160, 100);
		assertEquals(0, alpha(preview().getBitmap(), 100, 100));
		clickInPopup(R.id.grab_popupwindow_recover);
		stroke(e, 40, 100, 160, 100);
		assertEquals(255, alpha(preview().getBitmap(), 100, 100));
		clickInPopup(R.id.grab_popupwindow_touch);
		stroke(e, 120, 90, 120, 110);
		assertEquals(0, alpha(preview().getBitmap(), 120, 100));

		clickInPopup(R.id.grab_popupwindow_back);
		assertEquals(255, alpha(preview().getBitmap(), 120, 100));
		clickInPopup(R.id.grab_popupwindow_back);
		assertEquals(0, alpha(preview().getBitmap(), 100, 100));
		clickInPopup(R.id.grab_popupwindow_forward);
		assertEquals(255, alpha(preview().getBitmap(), 100, 100));
	}

	@Test
	public void confirmCutsTheLayerAndExitLeavesItUnchanged() throws Exception {
		EditorDriver e = EditorDriver.withPicture(subject());
		e.click(R.id.photo_grabcut);
		smartCut();
		clickInPopup(R.id.grab_popupwindow_exit);
		assertFalse(popup().isShowing());
		assertEquals(View.VISIBLE, e.layer.getVisibility());
		assertTrue(e.layer.getBitmap().sameAs(subject()));

		e.click(R.id.photo_grabcut);
		smartCut();
		clickInPopup(R.id.grab_popupwindow_confirm);
		assertFalse(popup().isShowing());
		assertEquals(View.VISIBLE, e.activity.photoMain.getVisibility());
		assertEquals(View.VISIBLE, e.layer.getVisibility());
		Bitmap cut = e.layer.getBitmap();
		assertEquals(0, alpha(cut, 2, 2));
		assertEquals(0, alpha(cut, 197, 197));
		assertEquals(Color.RED, cut.getPixel(100, 100));
		assertTrue(e.activity.findViewById(R.id.photo_back).isEnabled());
	}

	@Test
	public void helpButtonOpensTheGrabCutHelp() throws Exception {
		EditorDriver e = EditorDriver.withPicture(subject());
		e.click(R.id.photo_grabcut);
		PopupWindow grabCut = popup();
		clickInPopup(R.id.grabcut_hint);
		PopupWindow help = popup();
		assertTrue(help.isShowing());
		ViewPager pages = (ViewPager) help.getContentView().findViewById(R.id.grabcut_help_viewPager);
		assertEquals(4, pages.getAdapter().getCount());
		help.getContentView().findViewById(R.id.grabcut_help_cancel).performClick();
		assertFalse(help.isShowing());
		assertTrue(grabCut.isShowing());
	}

	@Test
	public void rectangleIsClampedToThePicture() throws Exception {
		// Starting the editor loads OpenCV.
		EditorDriver e = EditorDriver.withPicture(subject());
		GrabCut grabCut = new GrabCut(subject());
		// Cut with (0, 0, 150, 200): the disc is inside, x 175 outside.
		grabCut.grabCutImageWithRect(new Rect(-20, -20, 150, 260));
		assertEquals(SIZE, grabCut.maskImage.rows());
		assertEquals(SIZE, grabCut.maskImage.cols());
		assertEquals(255, (int) grabCut.maskImage.get(100, 100)[0]);
		assertEquals(0, (int) grabCut.maskImage.get(100, 175)[0]);

		// A crop over the whole picture leaves a 10 pixel margin outside the rectangle.
		e.click(R.id.photo_grabcut);
		smartCut();
		assertEquals(0, alpha(preview().getBitmap(), 5, 100));
		assertEquals(0, alpha(preview().getBitmap(), 100, 195));
		assertEquals(Color.RED, preview().getBitmap().getPixel(100, 100));
	}

	@Test
	public void backAndForwardStepThroughMasks() throws Exception {
		EditorDriver e = EditorDriver.withPicture(subject());
		e.click(R.id.photo_grabcut);
		View back = inPopup(R.id.grab_popupwindow_back);
		View forward = inPopup(R.id.grab_popupwindow_forward);
		View confirm = inPopup(R.id.grab_popupwindow_confirm);
		assertFalse(back.isEnabled() || forward.isEnabled() || confirm.isEnabled());
		smartCut();
		assertTrue(back.isEnabled() && confirm.isEnabled());
		assertFalse(forward.isEnabled());

		// Back past the first mask shows the whole picture again, with nothing to confirm.
		clickInPopup(R.id.grab_popupwindow_back);
		assertEquals(255, alpha(preview().getBitmap(), 2, 2));
		assertFalse(back.isEnabled() || confirm.isEnabled());
		assertTrue(forward.isEnabled());
		clickInPopup(R.id.grab_popupwindow_forward);
		assertEquals(0, alpha(preview().getBitmap(), 2, 2));
		assertFalse(forward.isEnabled());

		// A new stroke drops the masks that forward would bring back.
		clickInPopup(R.id.grab_popupwindow_back);
		clickInPopup(R.id.grab_popupwindow_touch);
		stroke(e, 0, 2, 199, 2);
		assertFalse(forward.isEnabled());
		assertTrue(back.isEnabled());
	}

	@Test
	public void brushFollowsTheSeekBar() throws Exception {
		EditorDriver e = EditorDriver.withPicture(subject());
		e.click(R.id.photo_grabcut);
		smartCut();
		clickInPopup(R.id.grab_popupwindow_recover);
		EditorDriver.slide(brushBar(), 10);
		stroke(e, 20, 180, 180, 180);
		assertEquals(255, alpha(preview().getBitmap(), 100, 180));
		assertEquals(0, alpha(preview().getBitmap(), 100, 171));

		// Choosing the brush again puts the bar and the brush back to 50.
		clickInPopup(R.id.grab_popupwindow_recover);
		assertEquals(50, brushBar().getProgress());
		stroke(e, 20, 20, 20, 120);
		assertEquals(255, alpha(preview().getBitmap(), 29, 80));
	}

	/**
	 * The picture of the one layer: plain white with a red disc in the middle (the subject) and a
	 * small blue square near its top-left corner.
	 */
	private static Bitmap subject() {
		Bitmap bitmap = EditorDriver.picture(SIZE, SIZE, Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 4f, paint);
		paint.setColor(Color.BLUE);
		canvas.drawRect(12, 12, 40, 40, paint);
		return bitmap;
	}

	/** Smart, then OK with the crop rectangle as it opens (the whole picture). */
	private static void smartCut() {
		clickInPopup(R.id.grab_popupwindow_smart);
		clickInPopup(R.id.grab_popupwindow_ok);
	}

	/** The popup's own layer view, which shows the cut and takes the strokes. */
	private static MyLayerView preview() {
		return (MyLayerView) ((ViewGroup) inPopup(R.id.grab_layerview)).getChildAt(0);
	}

	private static SeekBar brushBar() {
		return (SeekBar) inPopup(R.id.grab_popupwindow_seekbar);
	}

	/** A drag from (x0, y0) to (x1, y1), given in picture pixels, on a popup view showing the picture. */
	private static void drag(EditorDriver e, View view, float x0, float y0, float x1, float y1) {
		EditorDriver.drag(view, e.layer.getOriginMatrix(), x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1);
	}

	/** A stroke on the popup's layer view, in picture pixels. */
	private static void stroke(EditorDriver e, float x0, float y0, float x1, float y1) {
		drag(e, preview(), x0, y0, x1, y1);
	}

	/** The alpha of pixel (x, y) of a bitmap. */
	private static int alpha(Bitmap bitmap, int x, int y) {
		return Color.alpha(bitmap.getPixel(x, y));
	}
}
