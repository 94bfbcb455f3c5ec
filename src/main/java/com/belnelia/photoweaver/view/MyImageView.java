package com.belnelia.photoweaver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * ImageView that can give a bitmap a shape and load its image from local files.
 */
public class MyImageView extends ImageView {

	/* 圆角形状   */
	private static final int SHAPE_ROUND_CORNER = 2;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns a shaped copy: shape 2 gives rounded corners (radius 1/8 of the shorter side), any
	 * other shape a plain copy.
	 */
	public Bitmap shapeBitmap(Bitmap bitmap, int shape) {
		if (shape != SHAPE_ROUND_CORNER) {
			return bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float radius = Math.min(width, height) / 8f;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return result;
	}

	/**
	 * Shows the local file if it exists; otherwise the view is left as it is (no download).
	 */
	public void setMyImage(String filepath, String url) {
		setMyImage(filepath, null, url, null, null);
	}

	/**
	 * Shows the first of firstPath, secondPath and defaultImg that is a local file and decodes with
	 * the options; url is not fetched.
	 */
	public void setMyImage(String firstPath, String secondPath, String url, String defaultImg, BitmapFactory.Options options) {
		String[] paths = {firstPath, secondPath, defaultImg};
		for (String path : paths) {
			if (path != null && new File(path).isFile()) {
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap != null) {
					setImageBitmap(bitmap);
					return;
				}
			}
		}
	}
}
