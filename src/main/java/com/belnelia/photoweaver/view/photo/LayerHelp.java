/*
 * Builds the content view of a paged help popup. Each call to setLayerHelpPopUpWindowView inflates
 * the container layout and one page per layout id in pageIds, then adds one dot per page. It wires
 * a PagerAdapter over those pages, a page listener that repaints the dots, and a cancel click that
 * dismisses the popup. The public constructor uses the layer help layouts, and the protected one
 * takes another set of ids. setPopupWindow may come before or after the view is built, because the
 * cancel listener reads the field only when it is clicked.
 */
package com.belnelia.photoweaver.view.photo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belnelia.photoweaver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of the layer help popup: help pages in a ViewPager, a row of dots that marks the
 * current page, and a cancel view that dismisses the popup given with setPopupWindow.
 */
class LayerHelp {

	private Context context;
	/**
	 * Stays null until setPopupWindow is called, and while it is null a cancel tap does nothing.
	 */
	private PopupWindow popupWindow = null;
	private int layoutId;
	private int viewPagerId;
	private int dotId;
	private int cancelId;
	/**
	 * Layout ids in page order; the length of this array sets both the page count and the dot
	 * count.
	 */
	private int[] pageIds;

	public LayerHelp(Context context) {
		this(context, R.layout.photo_layer_help_popupwindow, R.id.layer_help_viewPager,
				R.id.layer_help_dot, R.id.layer_help_cancel,
				new int[] { R.layout.view_layer_help_1, R.layout.view_layer_help_2,
						R.layout.view_layer_help_3, R.layout.view_layer_help_4,
						R.layout.view_layer_help_5 });
	}

	/** For GrabCutHelp, which shows its own layout and pages the same way. */
	protected LayerHelp(Context context, int layoutId, int viewPagerId, int dotId, int cancelId,
			int[] pageIds) {
		this.context = context;
		this.layoutId = layoutId;
		this.viewPagerId = viewPagerId;
		this.dotId = dotId;
		this.cancelId = cancelId;
		this.pageIds = pageIds;
	}

	/** The popup that the cancel view dismisses. */
	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/** Inflates a new popup content view with its pages on the first page. */
	public View setLayerHelpPopUpWindowView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(layoutId, null);
		ViewPager viewPager = (ViewPager) view.findViewById(viewPagerId);
		ViewGroup dotBox = (ViewGroup) view.findViewById(dotId);

		final List<View> pages = new ArrayList<View>();
		final ImageView[] dots = new ImageView[pageIds.length];
		// The dot size is 8 dp in pixels. For example, density 2.0 gives 16 px dots with 8 px
		// margins on each side, so adjacent dots are 16 px apart.
		int dotSize = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < pageIds.length; i++) {
			// ViewPager is passed as the parent so the page gets matching layout params, but it is
			// not attached, because the adapter adds and removes pages itself.
			pages.add(inflater.inflate(pageIds[i], viewPager, false));
			dots[i] = new ImageView(context);
			// Only the first dot starts black, matching the pager's initial page 0.
			dots[i].setImageResource(i == 0 ? R.drawable.help_dot_black : R.drawable.help_dot_white);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = dotSize / 2;
			lp.rightMargin = dotSize / 2;
			dotBox.addView(dots[i], lp);
		}

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View page, Object object) {
				// The page View itself is the key that instantiateItem returns, so identity
				// comparison is enough.
				return page == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same View instances are reused each time a page is shown. destroyItem must
				// remove them first, because a view that still has a parent cannot be added again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object o) {
				container.removeView((View) o);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Repaints every dot so that exactly the selected position is black.
				for (int i = 0; i < dots.length; i++) {
					dots[i].setImageResource(i == position ? R.drawable.help_dot_black
							: R.drawable.help_dot_white);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		view.findViewById(cancelId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		return view;
	}
}
