package com.belnelia.photoweaver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn turned by -90 degrees, so the minimum is at the bottom. A vertical drag sets the
 * progress and calls the listener's start, change and stop methods.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener = null;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bar is laid out as a horizontal one of width h and height w.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	/**
	 * Puts the thumb at the current progress again, e.g. after setProgress.
	 */
	public void onSizeChanged() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The horizontal track runs from paddingLeft to height - paddingRight, drawn upwards from the
	 * bottom. setProgress calls onProgressChanged when the value changes.
	 */
	private void trackTouch(MotionEvent event) {
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		float position = getHeight() - event.getY() - getPaddingLeft();
		int progress = length > 0 ? Math.round(getMax() * position / length) : 0;
		setProgress(Math.max(0, Math.min(getMax(), progress)));
		onSizeChanged();
	}
}
