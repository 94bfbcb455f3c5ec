package com.belnelia.photoweaver.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer-level history of confirmed tools. Each entry is the layer's state before a tool (bitmap,
 * matrix, origin bitmap and origin matrix). Undo swaps the current state for the top of history
 * and keeps the current one in the dustbin; redo does the reverse.
 */
public class FunctionHistoryManager {

	/* 存储回退历史记录   */
	private List<FunctionHistory> historyList = new ArrayList<FunctionHistory>();

	/* 存储恢复历史记录   */
	private List<FunctionHistory> dustbinList = new ArrayList<FunctionHistory>();

	/* 图层是否已有确认过的功能结果   */
	private boolean flag = false;

	public void changeFlagToTrue() {
		flag = true;
	}

	public void changeFlagToFalse() {
		flag = false;
	}

	public int getHistoryCount() {
		return historyList.size();
	}

	public int getDustbinCount() {
		return dustbinList.size();
	}

	/**
	 * @brief: 保存一个功能执行前的状态
	 */
	public void saveHistory(FunctionHistory history) {
		historyList.add(history);
	}

	/**
	 * @brief: 回退，current 放入 dustbin，返回上一个状态。需要 getHistoryCount() > 0
	 */
	public FunctionHistory back(FunctionHistory current) {
		dustbinList.add(current);
		return historyList.remove(historyList.size() - 1);
	}

	/**
	 * @brief: 前进，current 放回 history，返回下一个状态。需要 getDustbinCount() > 0
	 */
	public FunctionHistory forward(FunctionHistory current) {
		historyList.add(current);
		return dustbinList.remove(dustbinList.size() - 1);
	}

	public void clearBack() {
		historyList.clear();
	}

	public void clearForward() {
		dustbinList.clear();
	}

	/* 图层的一个状态，矩阵存副本   */
	public static class FunctionHistory {
		public Bitmap bitmap;
		public Matrix matrix;
		public Bitmap originBitmap;
		public Matrix originMatrix;

		public FunctionHistory(Bitmap bitmap, Matrix matrix, Bitmap originBitmap, Matrix originMatrix) {
			this.bitmap = bitmap;
			this.matrix = new Matrix(matrix);
			this.originBitmap = originBitmap;
			this.originMatrix = new Matrix(originMatrix);
		}
	}
}
