/*
 * Keeps an undo/redo stack of integer layer positions. savePosition pushes onto the history list,
 * loadPosition moves the newest entry onto the dustbin list and returns it, and reLoadPosition
 * moves it back. Both lists are stacks with the last element on top, and the count methods let
 * callers check for entries before popping.
 */
package com.belnelia.photoweaver.model;

import java.util.ArrayList;
import java.util.List;

public class LayersHistoryManager {
	
	/* 存储回退历史记录   */
	private List<LayersHistory> historyList = new ArrayList<LayersHistory>();
	
	/* 存储恢复历史记录   */
	private List<LayersHistory> dustbinList = new ArrayList<LayersHistory>();
	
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
		historyList.add(layersHistory);
	}

	/**
	 * @brief: 回退图层状态
	 * @return: 返回回退的状态
	 */
	public int loadPosition() {
		// Needs historyCount() > 0. After savePosition(3) and then savePosition(7), this returns 7
		// and leaves 3 on top.
		int currentPosition = historyList.get(historyList.size() - 1).position;
		// 放入dustbinList中
		dustbinList.add(historyList.get(historyList.size() - 1));
		historyList.remove(historyList.size() - 1);
		return currentPosition;
	}
	
	/**
	 * @brief: 恢复图层状态
	 * @return: 返回恢复的状态
	 */
	public int reLoadPosition() {
		// Needs dustbinCount() > 0.
		int currentPosition = dustbinList.get(dustbinList.size() - 1).position;
		// 放回historyList中
		historyList.add(dustbinList.get(dustbinList.size() - 1));
		dustbinList.remove(dustbinList.size() - 1);
		return currentPosition;
	}
	
	public int historyCount() {
		return historyList.size();
	}
	
	public int dustbinCount() {
		return dustbinList.size();
	}
	
	public void cleanDustbin() {
		dustbinList.clear();
	}
	
	
	public boolean isHistoryZero(){
		return historyList.size() == 0;
	}
	
	/* 定义内部类   */
	public class LayersHistory {
		public int position;
	}
}
