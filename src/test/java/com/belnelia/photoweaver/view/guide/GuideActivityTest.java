/*
 * Walks the guide screen opened from the main menu's lesson tile under Robolectric. The pager
 * holds three pages with one dot image per page in the hint box; a page change marks its dot with
 * blue_point and the others with light_blue_point, and only the last page shows the start button.
 * Tapping start opens the editor with intent_flag 1 and clears the application's exit flag.
 */
package com.belnelia.photoweaver.view.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnelia.photoweaver.ContentServer;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.view.main.MyApplication;
import com.belnelia.photoweaver.view.main.PhotoWeaverActivity;
import com.belnelia.photoweaver.view.photo.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void thePagesSwipeTheDotsFollowAndTheLastPageStartsTheEditor() throws Exception {
		// The server and a cleared MyDB instance give the menu the same start as in the other
		// screen tests.
		ContentServer.start();
		MyDB.mInstance = null;
		PhotoWeaverActivity menu = Robolectric.buildActivity(PhotoWeaverActivity.class).setup().get();
		menu.findViewById(R.id.main_lesson).performClick();
		// Robolectric only records the intent the lesson tile started, so the guide is built from
		// it.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.hint_dot_box);
		View start = guide.findViewById(R.id.app_start_button);
		// Three pages need three dots; the first dot is current and the start button is hidden
		// until the last page.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.blue_point, dotImage(dots, 0));
		assertEquals(View.GONE, start.getVisibility());

		// The dots change as soon as the pager's page is set, so the checks follow without idling.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.light_blue_point, dotImage(dots, 0));
		assertEquals(R.drawable.blue_point, dotImage(dots, 1));
		assertEquals(View.GONE, start.getVisibility());

		// Page index 2 is the last of three, the only one that shows the start button.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.blue_point, dotImage(dots, 2));
		assertEquals(View.VISIBLE, start.getVisibility());

		// Set to true first so that the start button's reset to false can be seen.
		MyApplication.getInstance().setExitFlag(true);
		start.performClick();
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("intent_flag", -1));
		assertFalse(MyApplication.getInstance().getExitFlag());
	}

	/**
	 * Returns the drawable resource id the shadow records for the dot at child index i, which is
	 * how blue and light blue dots are told apart.
	 */
	private static int dotImage(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}
}
