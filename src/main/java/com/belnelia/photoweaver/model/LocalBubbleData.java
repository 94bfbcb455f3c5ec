/*
 * Builds a fixed list of twelve speech-bubble entries once per process, from parallel arrays of
 * asset paths and four fractional paddings. getInstance hands that same list to every caller.
 */
package com.belnelia.photoweaver.model;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LocalBubbleData {

	private static LocalBubbleData instance;

	private Context context;

	/**
	 * The five arrays are read at the same index i, so entry i of each belongs to the same bubble;
	 * each needs the twelve entries the loop reads.
	 */
	private String[] bubbleImageArray = { "assets://bubble/1.png",
			"assets://bubble/2.png", "assets://bubble/3.png",
			"assets://bubble/4.png", "assets://bubble/5.png",
			"assets://bubble/6.png", "assets://bubble/7.png",
			"assets://bubble/8.png", "assets://bubble/9.png",
			"assets://bubble/10.png", "assets://bubble/11.png",
			"assets://bubble/12.png" };

	private float[] topPaddingArray = { 0.1f, 0.2f, 0.41f, 0.2f, 0.2f, 0.25f,
			0.1f, 0.25f, 0.2f, 0.2f, 0.2f, 0.2f };

	private float[] bottomPaddingArray = { 0.3f, 0.2f, 0.27f, 0.3f, 0.2f,
			0.25f, 0.2f, 0.2f, 0.29f, 0.32f, 0.42f, 0.3f };

	private float[] leftPaddingArray = { 0.2f, 0.15f, 0.18f, 0.09f, 0.2f,
			0.22f, 0.1f, 0.25f, 0.2f, 0.15f, 0.18f, 0.2f };

	private float[] rightPaddingArray = { 0.1f, 0.2f, 0.18f, 0.09f, 0.2f,
			0.22f, 0.1f, 0.2f, 0.2f, 0.15f, 0.18f, 0.2f };
	
	private List<Bubble> bubbleList;
	
	private LocalBubbleData(){
		// Ids are consecutive from 422, so the bubble at index i gets 422 + i and the last one
		// gets 433.
		int id = 422;
		bubbleList = new ArrayList<LocalBubbleData.Bubble>();
		for( int i=0; i<12; i++){
			Bubble b = new Bubble();
			b.id = id;
			b.Src = bubbleImageArray[i];
			b.remark.top = topPaddingArray[i];
			b.remark.bottom = bottomPaddingArray[i];
			b.remark.left = leftPaddingArray[i];
			b.remark.right = rightPaddingArray[i];
			b.font = 0;
			b.remark.alpha = 255f;
			// Only the fifth bubble (index 4) gets white text; all others get black.
			if(i == 4){
				b.remark.textColor = Color.rgb(255, 255, 255);
			}else{
				b.remark.textColor = Color.rgb(0, 0, 0);
			}		
			bubbleList.add(b);
			id++;
		}	
	}
	
	/**
	 * Created on the first call and reused afterwards. Every caller gets the same mutable list, so
	 * a change made by one caller is seen by all.
	 */
	public static LocalBubbleData getInstance(){
		if(instance == null){
			instance = new LocalBubbleData();
			return instance;
		}else{
			return instance;
		}
	}
	
	public List<Bubble> getBubbleList(){
		return bubbleList;
	}
	
	public class Bubble{
		public int id;
		public String Src;
		public int font;
		public Remark remark = new Remark();
	}
	
	public class Remark{
		public float top;
	    public float left;
	    public float right;
	    public float bottom;
	    public float alpha;
	    public int textColor;
	}
}
