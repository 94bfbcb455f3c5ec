package com.belnelia.photoweaver.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer holding a bitmap, a matrix and a view mode, with its own undo and redo lists of bitmap and
 * matrix pairs.
 */
public class MyLayer {
	
	/* 图层是否有效  */
	public boolean active;
	
	/* 图层是否可见   */
	public boolean visible;
	
	/* 图层显示的图片  */
	public Bitmap bitmap;
	
	/* 图层显示模式，定义改为使用 MYLAYERVIEW   MYTEXTVIEW */
	public int viewMode;
	
	/* 存储当前图层matrix*/
	public Matrix matrix;
	
	/* 存储当前图层scale   */
	public float scale;
	
	/* 存储当前图层TextLocation   */
	public int[] textLocation;
	
	/* 简单内部类，存储图层的每一步操作    */
	public class LayerHistory {
		/* 存储矩阵   */
		public Matrix matrix;
		/* 存储位图   */
		public Bitmap bitmap;
	}
	
	/* MyLayer对应的myTextView   */
	private MyTextView myTextView=null;
	
	/* MyLayer对应的myLayerView   */
	private MyLayerView myLayerView=null;
	
	/* 存储历史记录   */
	private List<LayerHistory> historyList;
	/* 存储恢复的历史记录   */
	private List<LayerHistory> dustbinList;
	
	/* 定义图层显示模式为一般图层显示   */
	public static final int MYLAYERVIEW = 0;
	
	/* 定义图层显示模式为文字显示   */
	public static final int MYTEXTVIEW = 1;
	
	public MyLayer(boolean active, Bitmap bitmap, int mode) {
		this.active = active;
		this.bitmap = bitmap;
		viewMode = mode;
		// textLocation stays null and scale stays 0 until they are set.
		matrix = new Matrix();
		historyList = new ArrayList<MyLayer.LayerHistory>();
		dustbinList = new ArrayList<MyLayer.LayerHistory>();
		visible = true;
	}
	
	public void setMyTextView(MyTextView myTextView) {
		this.myTextView = myTextView;
	}
	
	public MyTextView getMyTextView() {
		return myTextView;
	}
	
	public void setMyLayerView(MyLayerView myLayerView) {
		this.myLayerView = myLayerView;
	}
	
	public MyLayerView getMyLayerView() {
		return myLayerView;
	}
	
	public void setMatrix(Matrix matrix) {
		// Copies the values into the layer's own matrix. getMatrix returns that live instance, not
		// a copy.
		this.matrix.set(matrix);
	}
	
	public Matrix getMatrix() {
		return matrix;
	}
	
	public void setTextLocation(int[] textLocation){
		this.textLocation = textLocation;
	}
	
	public int[] getTextLocation(){
		return textLocation;
	}
	
	/**
	 * @brief: 存入图层的历史记录
	 * @param: bitmap,matrix 图层的bitmap, matrix
	 */
	public void setLayerHistory(Bitmap bitmap, Matrix matrix){
		// Stores both by reference, unlike setMatrix. A matrix changed after this call also
		// changes the recorded step. A new step drops the steps that were undone before it.
		LayerHistory layerHistory = new LayerHistory();
		layerHistory.bitmap = bitmap;
		layerHistory.matrix = matrix;
		historyList.add(layerHistory);
		dustbinList.clear();
	}
	
	/**
	 * @breif: 获得图层的最后一条历史记录
	 * @return: 图层的bitmap, matrix
	 */
	public LayerHistory getLastLayerHistory(){
		// History must not be empty.
		LayerHistory layerHistory = historyList.get(historyList.size() - 1);
		return layerHistory;
	}
	
	/**
	 * @brief: 回退图层的最后一条记录，
	 * @return: 返回回退之后的图层最后一条记录
	 */
	public LayerHistory backLayerHistory(){
		// Needs at least two entries. With [A,B,C], C moves to the dustbin and B is returned. With
		// a single entry the move happens and then get(-1) throws.
		dustbinList.add(historyList.get(historyList.size() - 1));
		historyList.remove(historyList.size() - 1);
		LayerHistory layerHistory = historyList.get(historyList.size() - 1);
		return layerHistory;
	}
	
	/**
	 * @breif: 恢复图层的历史记录，
	 * @return: 返回恢复之后的图层最后一条记录  
	 */
	public LayerHistory forwardLayerHistory(){
		// Returns the restored entry itself, while backLayerHistory returns the entry beneath the
		// removed one. Dustbin must not be empty.
		LayerHistory layerHistory = dustbinList.get(dustbinList.size() - 1);
		historyList.add(dustbinList.get(dustbinList.size() - 1));
		dustbinList.remove(dustbinList.size() - 1);
		return layerHistory;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	public void changeActive() {
		if(active)
			active = false;
		else
			active = true;
	}
	
	
}
