/*
 * Stand-in for org.opencv.android.Utils, whose Android build converts in native code that
 * org.openpnp:opencv does not have. Only bitmapToMat and matToBitmap, done in Java through
 * Bitmap.getPixels/setPixels. Colours are not premultiplied (the same as the original for opaque
 * pixels).
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

	/** Copies the bitmap into mat as CV_8UC4 with the bytes R, G, B, A. */
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		if (bmp == null) {
			throw new IllegalArgumentException("bmp == null");
		}
		if (mat == null) {
			throw new IllegalArgumentException("mat == null");
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] bytes = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			int color = pixels[i];
			bytes[4 * i] = (byte) (color >> 16);
			bytes[4 * i + 1] = (byte) (color >> 8);
			bytes[4 * i + 2] = (byte) color;
			bytes[4 * i + 3] = (byte) (color >>> 24);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, bytes);
	}

	/**
	 * Copies mat (CV_8UC1 grey, CV_8UC3 RGB or CV_8UC4 RGBA) into the bitmap, which must be
	 * mutable and of the same size.
	 */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		if (mat == null) {
			throw new IllegalArgumentException("mat == null");
		}
		if (bmp == null) {
			throw new IllegalArgumentException("bmp == null");
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		if (mat.dims() != 2 || mat.rows() != height || mat.cols() != width) {
			throw new IllegalArgumentException("mat and bitmap sizes differ");
		}
		Mat rgba = new Mat();
		if (mat.type() == CvType.CV_8UC1) {
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
		} else if (mat.type() == CvType.CV_8UC3) {
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
		} else if (mat.type() == CvType.CV_8UC4) {
			mat.copyTo(rgba);
		} else {
			throw new IllegalArgumentException("mat type must be CV_8UC1, CV_8UC3 or CV_8UC4");
		}
		byte[] bytes = new byte[width * height * 4];
		rgba.get(0, 0, bytes);
		rgba.release();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (bytes[4 * i + 3] & 0xff) << 24 | (bytes[4 * i] & 0xff) << 16
					| (bytes[4 * i + 1] & 0xff) << 8 | (bytes[4 * i + 2] & 0xff);
		}
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
