/*
 * Builds a fixed list of twelve label entries once per process. Their images are drawable
 * resources and their paddings are whole numbers, stored in the Remark type of the bubble data.
 */
package com.belnelia.photoweaver.model;

import android.content.Context;
import android.graphics.Color;

import com.belnelia.photoweaver.R;

import java.util.ArrayList;
import java.util.List;

public class LocalLabelData {

	private static LocalLabelData instance;

	private Context context;

	/**
	 * Each entry is the scheme prefix followed by the resource's integer id as decimal text.
	 */
	private String[] labelImageArray = { 
			"drawable://" + R.drawable._1,
			"drawable://" + R.drawable._2,
			"drawable://" + R.drawable._3,
			"drawable://" + R.drawable._4,
			"drawable://" + R.drawable._5,
			"drawable://" + R.drawable._6,
			"drawable://" + R.drawable._7,
			"drawable://" + R.drawable._8,
			"drawable://" + R.drawable._9,
			"drawable://" + R.drawable._10,
			"drawable://" + R.drawable._11,
			"drawable://" + R.drawable._12 };

	private int[] topPaddingArray = { 95, 95, 95, 95, 95,
			95, 95, 95, 95, 95,
			95, 95 };

	private int[] bottomPaddingArray = { 95, 95, 95, 95,
			95, 95, 95, 95, 95,
			95, 95, 95 };

	private int[] leftPaddingArray = { 250, 250, 30, 30, 180,
			30, 100, 100, 30, 30,
			30, 30 };

	private int[] rightPaddingArray = { 20, 20, 30, 30, 30,
			30, 100, 100, 30, 30,
			30, 30 };
	
	private List<Label> labelList;
	
	private LocalLabelData(){
		// Ids run from 469 to 480, one per label in array order.
		int id = 469;
		labelList = new ArrayList<LocalLabelData.Label>();
		for( int i=0; i<12; i++){
			Label b = new Label();
			b.id = id;
			b.Src = labelImageArray[i];
			// The int paddings widen to Remark's float fields, so 250 becomes 250.0f.
			b.remark.top = topPaddingArray[i];
			b.remark.bottom = bottomPaddingArray[i];
			b.remark.left = leftPaddingArray[i];
			b.remark.right = rightPaddingArray[i];
			b.font = 0;
			b.remark.alpha = 255f;
			// The first five labels (indexes 0 to 4) get white text; the rest get black.
			if(i < 5){
				b.remark.textColor = Color.rgb(255, 255, 255);
			}else{
				b.remark.textColor = Color.rgb(0, 0, 0);
			}		
			labelList.add(b);
			id++;
		}	
	}
	
	public static LocalLabelData getInstance(){
		if(instance == null){
			instance = new LocalLabelData();
			return instance;
		}else{
			return instance;
		}
	}
	
	public List<Label> getLabelList(){
		return labelList;
	}
	
	public class Label{
		public int id;
		public String Src;
		public int res;
		public int font;
		/**
		 * Remark is an inner class of LocalBubbleData and needs an enclosing instance. Creating
		 * any Label therefore also creates the LocalBubbleData singleton and its bubble list if
		 * they do not exist yet.
		 */
		public LocalBubbleData.Remark remark = LocalBubbleData.getInstance().new Remark();
	}
	
}
