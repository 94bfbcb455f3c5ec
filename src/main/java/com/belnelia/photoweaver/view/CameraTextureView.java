package com.belnelia.photoweaver.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 相机预览的TextureView: listens to its own surface and keeps the SurfaceTexture the camera preview
 * is drawn on.
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	/** Read from the camera-open thread. null until the surface is available. */
	private volatile SurfaceTexture mSurface = null;

	public CameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public SurfaceTexture _getSurfaceTexture() {
		return mSurface;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurface = surface;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
