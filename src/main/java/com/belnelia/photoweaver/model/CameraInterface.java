package com.belnelia.photoweaver.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.photo.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机操作的单例: opens one camera of android.hardware.Camera at a time, shows its preview on a
 * SurfaceTexture, takes a JPEG and saves it under the app's "camera" folder.
 */
public class CameraInterface {

	private static CameraInterface mCameraInterface;

	private Camera mCamera = null;
	private int cameraID = -1;
	private CamOpenOverCallback callback = null;
	private Context context = null;
	private boolean isPreviewing = false;
	/** The JPEG of the last picture, until reset, stop or the next picture. */
	private byte[] pictureData = null;

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	private CameraInterface() {
	}

	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/**
	 * 打开相机. The callback is told only when the camera opened; it then starts the preview.
	 */
	public synchronized void doOpenCamera(CamOpenOverCallback callback, int cameraId) {
		try {
			mCamera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e("camera", "open " + cameraId + " failed: " + e);
			return;
		}
		cameraID = cameraId;
		this.callback = callback;
		callback.cameraHasOpened();
	}

	/**
	 * 开启预览. Returns the preview's height/width on the portrait screen, e.g. 1.333 for a 4:3
	 * sensor, whose long side is the screen's height.
	 */
	public float doStartPreview(SurfaceTexture surface, Context context) {
		this.context = context;
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size previewSize = largestSize(parameters.getSupportedPreviewSizes());
		Camera.Size pictureSize = largestSize(parameters.getSupportedPictureSizes());
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		parameters.setPictureFormat(ImageFormat.JPEG);
		mCamera.setParameters(parameters);

		// The screen is portrait, so the preview is turned by the sensor's mounting angle (mirrored
		// for the front camera).
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraID, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mCamera.setDisplayOrientation((360 - info.orientation) % 360);
		} else {
			mCamera.setDisplayOrientation(info.orientation);
		}

		try {
			mCamera.setPreviewTexture(surface);
		} catch (IOException e) {
			Log.e("camera", "preview texture: " + e);
		}
		mCamera.startPreview();
		isPreviewing = true;
		return (float) previewSize.width / (float) previewSize.height;
	}

	private Camera.Size largestSize(List<Camera.Size> sizes) {
		Camera.Size largest = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (size.width * size.height > largest.width * largest.height) {
				largest = size;
			}
		}
		return largest;
	}

	/**
	 * 拍照. When the JPEG arrives the camera activity shows it for reset or use.
	 */
	public void doTakePicture() {
		if (mCamera != null && isPreviewing) {
			isPreviewing = false;
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					pictureData = data;
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (callback instanceof CameraActivity) {
						((CameraActivity) callback).setPhotoPreview(bitmap);
					}
				}
			});
		}
	}

	/**
	 * 重拍: drops the picture and restarts the preview.
	 */
	public void cameraResume() {
		pictureData = null;
		if (mCamera != null) {
			mCamera.startPreview();
			isPreviewing = true;
		}
	}

	/**
	 * 关闭相机. Does nothing when no camera is open.
	 */
	public synchronized void doStopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		isPreviewing = false;
		pictureData = null;
		callback = null;
		context = null;
	}

	public int getCameraID() {
		return cameraID;
	}

	/**
	 * 保存照片: writes the last picture to a new file in the "camera" folder and returns its
	 * absolute path.
	 */
	public String photoSave() {
		File file = new File(FileManager.getImgPath("", "camera", context) + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(pictureData);
			out.close();
		} catch (IOException e) {
			Log.e("camera", "save " + file + " failed: " + e);
		}
		return file.getAbsolutePath();
	}
}
