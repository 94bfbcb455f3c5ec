package com.belnelia.photoweaver.model;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Smart cut of one bitmap with OpenCV's grabCut. maskImage is the result: CV_8UC1, the size of
 * the bitmap, 255 where the pixel is kept (foreground) and 0 where it is removed (background).
 * A new Mat is assigned to maskImage on every update, so a mask handed out earlier stays as it
 * was.
 */
public class GrabCut {

	/** grabCut iterations for a new rectangle and for a refinement after strokes. */
	private static final int RECT_ITERATIONS = 5;
	private static final int REFINE_ITERATIONS = 1;

	public Mat maskImage;

	/** The bitmap as CV_8UC3 RGB, which grabCut needs. */
	private Mat image = new Mat();
	/** Working labels: Imgproc.GC_BGD, GC_FGD, GC_PR_BGD or GC_PR_FGD per pixel. */
	private Mat labels;
	private Mat bgdModel = new Mat();
	private Mat fgdModel = new Mat();
	private Rect rect;
	private int grabMode = 0;
	private int strokeSize = 1;

	public GrabCut(Bitmap src) {
		Mat rgba = new Mat();
		Utils.bitmapToMat(src, rgba);
		Imgproc.cvtColor(rgba, image, Imgproc.COLOR_RGBA2RGB);
		rgba.release();
		rect = new Rect(0, 0, image.cols(), image.rows());
		// Everything is kept until a cut or a stroke says otherwise.
		labels = new Mat(image.rows(), image.cols(), CvType.CV_8UC1, new Scalar(Imgproc.GC_PR_FGD));
		updateMask();
	}

	/**
	 * Cuts with a rectangle in bitmap pixels (right and bottom exclusive): outside it is
	 * background, inside it grabCut decides. The rectangle is clamped to the bitmap.
	 */
	public void grabCutImageWithRect(android.graphics.Rect rectInBitmapPx) {
		setRect(rectInBitmapPx);
		labels.setTo(new Scalar(Imgproc.GC_BGD));
		labels.submat(rect).setTo(new Scalar(Imgproc.GC_PR_FGD));
		// grabCut needs pixels both inside and outside the rectangle.
		if (rect.area() > 0 && rect.area() < image.total()) {
			Imgproc.grabCut(image, labels, rect, bgdModel, fgdModel, RECT_ITERATIONS,
					Imgproc.GC_INIT_WITH_RECT);
		}
		updateMask();
	}

	/** Sets the working rectangle in bitmap pixels (right and bottom exclusive), clamped. */
	public void setRect(android.graphics.Rect r) {
		int left = Math.min(Math.max(r.left, 0), image.cols());
		int top = Math.min(Math.max(r.top, 0), image.rows());
		int right = Math.min(Math.max(r.right, left), image.cols());
		int bottom = Math.min(Math.max(r.bottom, top), image.rows());
		rect = new Rect(left, top, right - left, bottom - top);
	}

	/** 0: strokes mark background (remove); 1: strokes mark foreground (keep). */
	public void setGrabMode(int grabMode) {
		this.grabMode = grabMode;
	}

	public int getGrabMode() {
		return grabMode;
	}

	/** Stroke width in bitmap pixels. */
	public void setStrokeSize(int strokeSize) {
		this.strokeSize = strokeSize;
	}

	/**
	 * Marks a line from (x0,y0) to (x1,y1) in bitmap pixels, of the stroke width, as definite
	 * background (mode 0) or foreground (mode 1) in the working labels. maskImage follows at the
	 * next refine().
	 */
	public void addStroke(float x0, float y0, float x1, float y1) {
		int label = grabMode == 0 ? Imgproc.GC_BGD : Imgproc.GC_FGD;
		Imgproc.line(labels, new Point(x0, y0), new Point(x1, y1), new Scalar(label),
				Math.max(strokeSize, 1));
	}

	/** Runs grabCut again from the working labels, keeping the strokes, and updates maskImage. */
	public void refine() {
		// grabCut needs both background and foreground pixels to model.
		Mat foreground = foreground();
		int foregroundCount = Core.countNonZero(foreground);
		foreground.release();
		if (foregroundCount > 0 && foregroundCount < image.total()) {
			Imgproc.grabCut(image, labels, rect, bgdModel, fgdModel, REFINE_ITERATIONS,
					Imgproc.GC_INIT_WITH_MASK);
		}
		updateMask();
	}

	/** Replaces maskImage by a copy of mask (255 keep, 0 remove); the labels become probable. */
	public void setMask(Mat mask) {
		Mat keep = new Mat();
		Core.compare(mask, new Scalar(0), keep, Core.CMP_NE);
		labels.setTo(new Scalar(Imgproc.GC_PR_BGD));
		labels.setTo(new Scalar(Imgproc.GC_PR_FGD), keep);
		keep.release();
		maskImage = mask.clone();
	}

	private void updateMask() {
		maskImage = foreground();
	}

	/** A new mask: 255 where the label is GC_FGD or GC_PR_FGD, else 0. */
	private Mat foreground() {
		Mat definite = new Mat();
		Mat probable = new Mat();
		Core.compare(labels, new Scalar(Imgproc.GC_FGD), definite, Core.CMP_EQ);
		Core.compare(labels, new Scalar(Imgproc.GC_PR_FGD), probable, Core.CMP_EQ);
		Core.bitwise_or(definite, probable, definite);
		probable.release();
		return definite;
	}
}
