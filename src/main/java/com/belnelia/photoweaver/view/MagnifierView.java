package com.belnelia.photoweaver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Magnifier: shows the part of the source bitmap under the finger enlarged two times, with a
 * circle of the brush size at its centre.
 */
public class MagnifierView extends View {

	private Bitmap source = null;//放大的图
	private int touchWidth = 0;//触摸区域宽
	private int touchHeight = 0;//触摸区域高
	private int paintWidth = 50;//画笔宽度（view像素）
	private boolean showing = false;
	private Matrix drawMatrix = new Matrix();
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MagnifierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(3);
		circlePaint.setColor(Color.GRAY);
	}

	public void initMagnifier(Bitmap src, int touchWidth, int touchHeight) {
		this.source = src;
		this.touchWidth = touchWidth;
		this.touchHeight = touchHeight;
		showing = false;
		invalidate();
	}

	public void setPaintWidth(int width) {
		paintWidth = width;
		invalidate();
	}

	public void clean() {
		source = null;
		showing = false;
		invalidate();
	}

	/**
	 * Centres the magnifier on the view point (x, y) of the touch area, where the source is shown
	 * through bitmapToView.
	 */
	public void moveTo(float x, float y, Matrix bitmapToView) {
		x = Math.max(0, Math.min(x, touchWidth));
		y = Math.max(0, Math.min(y, touchHeight));
		drawMatrix.set(bitmapToView);
		drawMatrix.postTranslate(-x, -y);
		drawMatrix.postScale(2, 2);
		drawMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		showing = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!showing || source == null || source.isRecycled()) {
			return;
		}
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(source, drawMatrix, bitmapPaint);
		// The brush is paintWidth wide on the canvas, so twice that here: radius = paintWidth.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, paintWidth, circlePaint);
	}
}
