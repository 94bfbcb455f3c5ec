package com.belnelia.photoweaver.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Two stacks of layer positions. Undo moves the top of history to the dustbin and redo moves it
 * back.
 */
public class LayersHistoryManager {
	
	/* 存储回退历史记录   */
	private List<LayersHistory> historyBitmapList = new ArrayList<LayersHistory>();
	
	/* 存储恢复历史记录   */
	private List<LayersHistory> dustbinBitmapList = new ArrayList<LayersHistory>();
	
	public LayersHistoryManager(){
		/* 构造方法，现在无需做任何事情  */
	}
	
	/**
	 * @brief: 保存图层状态
	 * @param: int position 要保存的状态
	 */
	public void savePosition(int position) {
		LayersHistory layersHistory = new LayersHistory();
		layersHistory.position = position;
		// Saving does not clear the redo stack; cleanDustbin does that.
		historyBitmapList.add(layersHistory);
	}

	/**
	 * @brief: 回退图层状态
	 * @return: 返回回退的状态
	 */
	public int loadPosition() {
		// History must not be empty, or get throws IndexOutOfBoundsException. Check isHistoryZero
		// first.
		int currentPosition = historyBitmapList.get(historyBitmapList.size() - 1).position;
		// 放入dustbinBitmapList中
		dustbinBitmapList.add(historyBitmapList.get(historyBitmapList.size() - 1));
		historyBitmapList.remove(historyBitmapList.size() - 1);
		return currentPosition;
	}
	
	/**
	 * @brief: 恢复图层状态
	 * @return: 返回恢复的状态
	 */
	public int reLoadPosition() {
		// Needs dustbinCount() > 0.
		int currentPosition = dustbinBitmapList.get(dustbinBitmapList.size() - 1).position;
		// 放回historyBitmapList中
		historyBitmapList.add(dustbinBitmapList.get(dustbinBitmapList.size() - 1));
		dustbinBitmapList.remove(dustbinBitmapList.size() - 1);
		return currentPosition;
	}
	
	public int historyCount() {
		return historyBitmapList.size();
	}
	
	public int dustbinCount() {
		return dustbinBitmapList.size();
	}
	
	public void cleanDustbin() {
		dustbinBitmapList.clear();
	}
	
	
	public boolean isHistoryZero(){
		return historyBitmapList.size() == 0;
	}
	
	/* 定义内部类   */
	public class LayersHistory {
		public int position;
	}
}
