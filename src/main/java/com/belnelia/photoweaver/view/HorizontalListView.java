/*
 * Turns every item of a ListAdapter into a child view placed in one row, left to right, each at
 * its own width. The row is as wide as all items together and as tall as the tallest. Any adapter
 * change rebuilds all children through the data observer, and no views are recycled. The list
 * intercepts every touch and feeds it to a GestureDetector; a single tap is tested against the
 * children's bounds and reported as an item click at that position.
 */
package com.belnelia.photoweaver.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List that lays every adapter view out in one row, left to right. It sits in a
 * HorizontalScrollView, which does the scrolling; a tap reports the item's adapter position to
 * the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter = null;
	private GestureDetector gestureDetector;
	/**
	 * The observer is registered only on the current adapter; setAdapter moves it, so an old
	 * adapter no longer rebuilds this list.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillList();
		}

		@Override
		public void onInvalidated() {
			fillList();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector follow the gesture and report the
				// tap-up.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				clickItem(e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		fillList();
	}

	@Override
	public View getSelectedView() {
		// This list keeps no selection.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// This list keeps no selection.
	}

	/**
	 * Rebuilds the children, one per adapter item, in adapter order.
	 */
	private void fillList() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// convertView is always null, so the adapter builds a new view for each item on
				// every rebuild.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = generateDefaultLayoutParams();
				}
				// addViewInLayout with preventRequestLayout true adds each child without its own
				// layout request; the single requestLayout after the loop covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Width is measured unspecified, so each child takes its own width and the total may
			// exceed the parent. Height follows the parent's spec less the vertical padding.
			child.measure(getChildMeasureSpec(unspecified, 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// For example, three 100px children with 10px padding on each side want 320px; resolveSize
		// keeps that under an AT_MOST bound larger than it, and takes the parent's size under
		// EXACTLY.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed end to end and aligned to the top padding. For example, widths
			// 80 and 120 with a left padding of 10 give lefts of 10 and 90.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Taps are reported by the list, so the items never take them.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private void clickItem(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Bounds are right- and bottom-exclusive, so a tap on a shared edge goes to the
			// right-hand child.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// Child i was built for adapter position i.
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}
}
