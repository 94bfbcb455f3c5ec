package com.belnelia.photoweaver.view.photo;

import static com.belnelia.photoweaver.view.photo.GrabCutEditor.alpha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.GrabCut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: cutting a subject out of a picture layer from the editor's grab-cut button. */
@RunWith(RobolectricTestRunner.class)
public class GrabCutTest {

	@Test
	public void smartCutKeepsTheSubjectInTheCropRectangle() throws Exception {
		GrabCutEditor e = new GrabCutEditor();
		e.openGrabCut();
		e.click(R.id.grab_popupwindow_smart);
		View crop = e.popup.findViewById(R.id.grab_cropImageView);
		assertEquals(View.VISIBLE, crop.getVisibility());
		// The crop's top-left corner is dragged past the blue square.
		e.drag(crop, 0, 0, 45, 45);
		e.click(R.id.grab_popupwindow_ok);

		assertEquals(View.GONE, crop.getVisibility());
		assertEquals(View.VISIBLE, e.preview().getVisibility());
		Bitmap shown = e.preview().getBitmap();
		assertEquals(Color.RED, shown.getPixel(100, 100));
		assertEquals(0, alpha(shown, 25, 25));
		assertEquals(0, alpha(shown, 195, 195));
		assertTrue(e.popup.findViewById(R.id.grab_popupwindow_confirm).isEnabled());
	}

	@Test
	public void strokesRefineTheCutAndBackForwardStepThroughThem() throws Exception {
		GrabCutEditor e = new GrabCutEditor();
		e.openGrabCut();
		e.smartCut();
		e.click(R.id.grab_popupwindow_eraser);
		e.stroke(40, 100, 160, 100);
		assertEquals(0, alpha(e.preview().getBitmap(), 100, 100));
		e.click(R.id.grab_popupwindow_recover);
		e.stroke(40, 100, 160, 100);
		assertEquals(255, alpha(e.preview().getBitmap(), 100, 100));
		e.click(R.id.grab_popupwindow_touch);
		e.stroke(120, 90, 120, 110);
		assertEquals(0, alpha(e.preview().getBitmap(), 120, 100));

		e.click(R.id.grab_popupwindow_back);
		assertEquals(255, alpha(e.preview().getBitmap(), 120, 100));
		e.click(R.id.grab_popupwindow_back);
		assertEquals(0, alpha(e.preview().getBitmap(), 100, 100));
		e.click(R.id.grab_popupwindow_forward);
		assertEquals(255, alpha(e.preview().getBitmap(), 100, 100));
	}

	@Test
	public void confirmCutsTheLayerAndExitLeavesItUnchanged() throws Exception {
		GrabCutEditor e = new GrabCutEditor();
		e.openGrabCut();
		e.smartCut();
		e.click(R.id.grab_popupwindow_exit);
		assertFalse(GrabCutEditor.latestPopup().isShowing());
		assertEquals(View.VISIBLE, e.layer.getVisibility());
		assertTrue(e.layer.getBitmap().sameAs(GrabCutEditor.picture()));

		e.openGrabCut();
		e.smartCut();
		e.click(R.id.grab_popupwindow_confirm);
		assertFalse(GrabCutEditor.latestPopup().isShowing());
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
		GrabCutEditor e = new GrabCutEditor();
		e.openGrabCut();
		PopupWindow grabCut = GrabCutEditor.latestPopup();
		e.click(R.id.grabcut_hint);
		PopupWindow help = GrabCutEditor.latestPopup();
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
		GrabCutEditor e = new GrabCutEditor();
		GrabCut grabCut = new GrabCut(GrabCutEditor.picture());
		// Cut with (0, 0, 150, 200): the disc is inside, x 175 outside.
		grabCut.grabCutImageWithRect(new Rect(-20, -20, 150, 260));
		assertEquals(GrabCutEditor.SIZE, grabCut.maskImage.rows());
		assertEquals(GrabCutEditor.SIZE, grabCut.maskImage.cols());
		assertEquals(255, (int) grabCut.maskImage.get(100, 100)[0]);
		assertEquals(0, (int) grabCut.maskImage.get(100, 175)[0]);

		// A crop over the whole picture leaves a 10 pixel margin outside the rectangle.
		e.openGrabCut();
		e.smartCut();
		assertEquals(0, alpha(e.preview().getBitmap(), 5, 100));
		assertEquals(0, alpha(e.preview().getBitmap(), 100, 195));
		assertEquals(Color.RED, e.preview().getBitmap().getPixel(100, 100));
	}

	@Test
	public void backAndForwardStepThroughMasks() throws Exception {
		GrabCutEditor e = new GrabCutEditor();
		e.openGrabCut();
		View back = e.popup.findViewById(R.id.grab_popupwindow_back);
		View forward = e.popup.findViewById(R.id.grab_popupwindow_forward);
		View confirm = e.popup.findViewById(R.id.grab_popupwindow_confirm);
		assertFalse(back.isEnabled() || forward.isEnabled() || confirm.isEnabled());
		e.smartCut();
		assertTrue(back.isEnabled() && confirm.isEnabled());
		assertFalse(forward.isEnabled());

		// Back past the first mask shows the whole picture again, with nothing to confirm.
		e.click(R.id.grab_popupwindow_back);
		assertEquals(255, alpha(e.preview().getBitmap(), 2, 2));
		assertFalse(back.isEnabled() || confirm.isEnabled());
		assertTrue(forward.isEnabled());
		e.click(R.id.grab_popupwindow_forward);
		assertEquals(0, alpha(e.preview().getBitmap(), 2, 2));
		assertFalse(forward.isEnabled());

		// A new stroke drops the masks that forward would bring back.
		e.click(R.id.grab_popupwindow_back);
		e.click(R.id.grab_popupwindow_touch);
		e.stroke(0, 2, 199, 2);
		assertFalse(forward.isEnabled());
		assertTrue(back.isEnabled());
	}

	@Test
	public void brushFollowsTheSeekBar() throws Exception {
		GrabCutEditor e = new GrabCutEditor();
		e.openGrabCut();
		e.smartCut();
		e.click(R.id.grab_popupwindow_recover);
		e.brushSize(10);
		e.stroke(20, 180, 180, 180);
		assertEquals(255, alpha(e.preview().getBitmap(), 100, 180));
		assertEquals(0, alpha(e.preview().getBitmap(), 100, 171));

		// Choosing the brush again puts the bar and the brush back to 50.
		e.click(R.id.grab_popupwindow_recover);
		assertEquals(50, e.brushBar().getProgress());
		e.stroke(20, 20, 20, 120);
		assertEquals(255, alpha(e.preview().getBitmap(), 29, 80));
	}
}
