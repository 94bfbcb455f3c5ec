package com.belnelia.photoweaver.view.main;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.model.Network;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. It holds the state that the screens hand to each other: the material
 * chosen for the editor, the camera photo, the layers of an editor that was destroyed, the merged
 * result for the save screen and the activities to close together.
 * The lists are never null. Setters store a copy and getters return a copy, so a stored list is
 * never changed after it is stored and can be read from a worker thread.
 */
public class MyApplication extends Application {

	private static MyApplication instance = null;

	/** true: the editor adds several materials at once (from "my images" or from materialsPath). */
	public boolean multiMaterial = false;

	private boolean myImage = false;
	private List<String> myImagesPath = new ArrayList<String>();
	private List<Network.Material> materialsPath = new ArrayList<Network.Material>();

	private String materialPath = null;
	private int type = -1;
	private int mid = -1;

	private boolean exitFlag = false;
	private boolean cameraFlag = false;
	private String cameraFile = null;

	private List<MyLayer> layers = new ArrayList<MyLayer>();
	private List<Matrix> myMatrix = new ArrayList<Matrix>();
	private List<Bitmap> myBitmap = new ArrayList<Bitmap>();
	private Bitmap saveResult = null;
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Universal-Image-Loader must be initialised once before any displayImage call.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	/** true: the editor was destroyed without an explicit exit and its layers are kept here. */
	public boolean getExitFlag() {
		return exitFlag;
	}

	public boolean isCamera() {
		return cameraFlag;
	}

	public void setCameraFlag(boolean cameraFlag) {
		this.cameraFlag = cameraFlag;
	}

	public String getCameraFile() {
		return cameraFile;
	}

	public void setCameraFile(String cameraFile) {
		this.cameraFile = cameraFile;
	}

	public void cleanCameraFile() {
		cameraFile = null;
	}

	/** One material from a theme or the album: the multi-material path is switched off. */
	public void singleMaterial() {
		multiMaterial = false;
		myImage = false;
	}

	/** true: the multi-material path adds the saved "my images" rather than materialsPath. */
	public boolean isMyImage() {
		return myImage;
	}

	public void setMyImage(boolean myImage) {
		this.myImage = myImage;
	}

	public List<String> getMyImagesPath() {
		return new ArrayList<String>(myImagesPath);
	}

	public void setMyImagesPath(List<String> myImagesPath) {
		this.myImagesPath = new ArrayList<String>(myImagesPath);
	}

	public List<Network.Material> getMaterialsPath() {
		return new ArrayList<Network.Material>(materialsPath);
	}

	public void setMaterialsPath(List<Network.Material> materialsPath) {
		this.materialsPath = new ArrayList<Network.Material>(materialsPath);
	}

	public String getMaterialPath() {
		return materialPath;
	}

	public void setMaterialPath(String materialPath) {
		this.materialPath = materialPath;
	}

	/**
	 * Drops every pending material, single or multiple, so a later onResume of the editor does
	 * not add it again.
	 */
	public void clearMaterialPath() {
		materialPath = null;
		multiMaterial = false;
		myImage = false;
		myImagesPath = new ArrayList<String>();
		materialsPath = new ArrayList<Network.Material>();
	}

	/** 1 picture, 2 speech bubble, 3 scene, 5 album photo, -1 none. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	/** Drops a pending speech-bubble material once its text layer has been added. */
	public void cleanRemark() {
		if (type == 2) {
			materialPath = null;
		}
	}

	public void saveLayers(List<MyLayer> layers) {
		this.layers = new ArrayList<MyLayer>(layers);
	}

	public List<MyLayer> loadLayers() {
		return new ArrayList<MyLayer>(layers);
	}

	/** The views of the saved layers, in the same order: text layers give their MyTextView. */
	public List<View> loadViews() {
		List<View> views = new ArrayList<View>();
		for (MyLayer layer : layers) {
			if (layer.viewMode == MyLayer.MYLAYERVIEW) {
				views.add(layer.getMyLayerView());
			} else {
				views.add(layer.getMyTextView());
			}
		}
		return views;
	}

	/** Empties the matrices and bitmaps of the last merge. */
	public void cleanAllMyScene() {
		myMatrix = new ArrayList<Matrix>();
		myBitmap = new ArrayList<Bitmap>();
	}

	public List<Matrix> getMyMatrix() {
		return new ArrayList<Matrix>(myMatrix);
	}

	public void setMyMatrix(List<Matrix> myMatrix) {
		this.myMatrix = new ArrayList<Matrix>(myMatrix);
	}

	public List<Bitmap> getMyBitmap() {
		return new ArrayList<Bitmap>(myBitmap);
	}

	public void setMyBitmap(List<Bitmap> myBitmap) {
		this.myBitmap = new ArrayList<Bitmap>(myBitmap);
	}

	public void setSaveResult(Bitmap saveResult) {
		this.saveResult = saveResult;
	}

	public Bitmap getSaveResult() {
		return saveResult;
	}

	public boolean isSaveResultNone() {
		return saveResult == null || saveResult.isRecycled();
	}

	public void recycleSaveResult() {
		if (saveResult != null) {
			saveResult.recycle();
		}
		saveResult = null;
	}

	/** Remembers an activity to close later with finishAllActivity; duplicates are allowed. */
	public void pushOneActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every remembered activity that is not finishing yet, then forgets them. */
	public void finishAllActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/** Forgets the remembered activities without finishing them. */
	public void cleanAllActivity() {
		activityList.clear();
	}
}
