package com.belnelia.photoweaver.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Shows a bitmap with a crop rectangle over it. Dragging inside the rectangle moves it, dragging
 * near an edge or corner resizes it; it always stays on the image and starts as the whole image.
 */
public class CropImageView extends FrameLayout {

	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int RIGHT = 4;
	private static final int BOTTOM = 8;

	private Bitmap bitmap = null;//要裁切的图
	private Matrix givenMatrix = null;//imageChange给的matrix，为空时居中适配
	private Matrix imageMatrix = new Matrix();//bitmap到view的matrix
	private RectF imageRect = new RectF();//图片在view中的位置
	private RectF cropRect = new RectF();//裁切框，view坐标
	private float handleSize;//边缘触摸范围
	private int touchEdges = 0;
	private boolean moving = false;
	private float lastX = 0;
	private float lastY = 0;
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint shadePaint = new Paint();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		handleSize = 24 * getResources().getDisplayMetrics().density;
		shadePaint.setColor(Color.argb(150, 0, 0, 0));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.WHITE);
	}

	/**
	 * Shows the bitmap fitted inside the view and centred, until imageChange gives a matrix.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		givenMatrix = null;
		resetImage();
	}

	/**
	 * Shows the bitmap through the given bitmap-to-view matrix.
	 */
	public void imageChange(Matrix matrix) {
		givenMatrix = new Matrix(matrix);
		resetImage();
	}

	/**
	 * The crop rectangle in displayed pixels, relative to the displayed image's top-left.
	 */
	public RectF getActualCropRect() {
		return new RectF(cropRect.left - imageRect.left, cropRect.top - imageRect.top,
				cropRect.right - imageRect.left, cropRect.bottom - imageRect.top);
	}

	/**
	 * The part of the bitmap under the crop rectangle, in bitmap pixels.
	 */
	public Bitmap getCroppedImage() {
		Rect area = getCropArea();
		return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
	}

	/**
	 * The crop's top-left in bitmap pixels, as {x, y}.
	 */
	public int[] getCutXY() {
		Rect area = getCropArea();
		return new int[] {area.left, area.top};
	}

	private Rect getCropArea() {
		Rect area = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Before the view has a size the fitted image has no place yet, so the crop is the whole image.
		if (!imageRect.isEmpty()) {
			Matrix inverse = new Matrix();
			imageMatrix.invert(inverse);
			RectF rect = new RectF(cropRect);
			inverse.mapRect(rect);
			area.set(Math.max(0, Math.round(rect.left)), Math.max(0, Math.round(rect.top)),
					Math.min(bitmap.getWidth(), Math.round(rect.right)), Math.min(bitmap.getHeight(), Math.round(rect.bottom)));
			area.right = Math.max(area.right, area.left + 1);
			area.bottom = Math.max(area.bottom, area.top + 1);
		}
		return area;
	}

	/**
	 * Places the image and sets the crop rectangle to all of it.
	 */
	private void resetImage() {
		if (bitmap == null) {
			return;
		}
		if (givenMatrix != null) {
			imageMatrix.set(givenMatrix);
		} else if (getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
			imageMatrix.setScale(scale, scale);
			imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		} else {
			// Placed again in onSizeChanged.
			imageRect.setEmpty();
			cropRect.setEmpty();
			return;
		}
		imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		imageMatrix.mapRect(imageRect);
		cropRect.set(imageRect);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (givenMatrix == null) {
			resetImage();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || imageRect.isEmpty()) {
			return;
		}
		canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
		// 裁切框外的图片变暗
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchEdges = 0;
			boolean besideX = x > cropRect.left - handleSize && x < cropRect.right + handleSize;
			boolean besideY = y > cropRect.top - handleSize && y < cropRect.bottom + handleSize;
			if (besideY && Math.abs(x - cropRect.left) < handleSize) {
				touchEdges |= LEFT;
			} else if (besideY && Math.abs(x - cropRect.right) < handleSize) {
				touchEdges |= RIGHT;
			}
			if (besideX && Math.abs(y - cropRect.top) < handleSize) {
				touchEdges |= TOP;
			} else if (besideX && Math.abs(y - cropRect.bottom) < handleSize) {
				touchEdges |= BOTTOM;
			}
			moving = touchEdges == 0 && cropRect.contains(x, y);
			lastX = x;
			lastY = y;
			return touchEdges != 0 || moving;
		case MotionEvent.ACTION_MOVE:
			if (moving) {
				float dx = Math.max(imageRect.left - cropRect.left, Math.min(x - lastX, imageRect.right - cropRect.right));
				float dy = Math.max(imageRect.top - cropRect.top, Math.min(y - lastY, imageRect.bottom - cropRect.bottom));
				cropRect.offset(dx, dy);
			} else {
				// An edge follows the finger, stays on the image and keeps the rectangle at least
				// two handles wide and high.
				float min = handleSize * 2;
				if ((touchEdges & LEFT) != 0) {
					cropRect.left = Math.max(imageRect.left, Math.min(x, cropRect.right - min));
				}
				if ((touchEdges & RIGHT) != 0) {
					cropRect.right = Math.min(imageRect.right, Math.max(x, cropRect.left + min));
				}
				if ((touchEdges & TOP) != 0) {
					cropRect.top = Math.max(imageRect.top, Math.min(y, cropRect.bottom - min));
				}
				if ((touchEdges & BOTTOM) != 0) {
					cropRect.bottom = Math.min(imageRect.bottom, Math.max(y, cropRect.top + min));
				}
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchEdges = 0;
			moving = false;
			return true;
		default:
			return true;
		}
	}
}
