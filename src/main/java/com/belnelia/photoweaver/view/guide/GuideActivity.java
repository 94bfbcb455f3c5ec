/*
 * Builds every guide page and its dot up front from two arrays of the same index. The pager shows
 * the prebuilt pages, and each page change calls showPage, which recolours the dots and toggles
 * the start button. The button sets the same flag and intent extra as the main menu's start before
 * it opens PhotoActivity.
 */
package com.belnelia.photoweaver.view.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.view.main.MyApplication;
import com.belnelia.photoweaver.view.photo.PhotoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide (the main menu's lesson): pages that swipe, a dot per page that marks the current one,
 * and on the last page a button that opens the editor as the main menu's start does.
 */
public class GuideActivity extends Activity {

	/**
	 * The page count and the dot count both come from PICTURES.length, so TEXTS needs an entry at
	 * each of these indexes.
	 */
	private static final int[] PICTURES = { R.drawable.in_1, R.drawable.in_2, R.drawable.in_3 };
	private static final String[] TEXTS = { "添加图片、气泡和文字，每一样都是一个图层",
			"用橡皮擦、魔术棒和抠图留下想要的部分", "合并图层，保存并分享你的作品" };

	private ImageView[] dots = new ImageView[PICTURES.length];
	private View startButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		LinearLayout dotBox = (LinearLayout) findViewById(R.id.hint_dot_box);
		LayoutInflater inflater = LayoutInflater.from(this);
		final List<View> pages = new ArrayList<View>();
		// 10 dp is converted to pixels. At density 2.0 that gives 20 px dots with 10 px margins on
		// each side.
		int dotSize = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < PICTURES.length; i++) {
			View page = inflater.inflate(R.layout.activity_guide_page, viewPager, false);
			TextView text = (TextView) page.findViewById(R.id.hint_header);
			text.setCompoundDrawablesWithIntrinsicBounds(0, PICTURES[i], 0, 0);
			text.setText(TEXTS[i]);
			pages.add(page);

			dots[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = dotSize / 2;
			lp.rightMargin = dotSize / 2;
			dotBox.addView(dots[i], lp);
		}
		// startButton must be assigned before showPage runs, because showPage sets its visibility.
		startButton = findViewById(R.id.app_start_button);
		// The first page gets its dot marked, and the button is hidden unless there is only one
		// page.
		showPage(0);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same as the main menu's start.
				MyApplication.getInstance().setExitFlag(false);
				Intent intent = new Intent();
				intent.putExtra("intent_flag", 1);
				intent.setClass(GuideActivity.this, PhotoActivity.class);
				startActivity(intent);
			}
		});

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own view, as instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The pages stay in the list and are reused, so destroyItem only detaches a view
				// and never rebuilds it.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	/** Marks the dot of the page at position; the start button shows on the last page only. */
	private void showPage(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.blue_point : R.drawable.light_blue_point);
		}
		startButton.setVisibility(position == dots.length - 1 ? View.VISIBLE : View.GONE);
	}
}
