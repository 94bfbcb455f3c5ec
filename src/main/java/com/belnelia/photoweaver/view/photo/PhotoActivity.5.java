package com.belnelia.photoweaver.view.photo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.LayersHistoryManager;
import com.belnelia.photoweaver.model.LocalBubbleData;
import com.belnelia.photoweaver.model.LocalLabelData;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.HorizontalListView;
import com.belnelia.photoweaver.view.MagnifierView;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.TouchImageView;
import com.belnelia.photoweaver.view.main.MyApplication;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoActivity extends FragmentActivity{
    public boolean isExit;
    
    private MyDB myDB;
    
    /**
     * 气泡显示的listview
     */
    private HorizontalListView bubbleListView=null;
    private HorizontalScrollView bubbleBox=null;
    private List<LocalBubbleData.Bubble> bubbleList=null;
    private List<LocalLabelData.Label> labelList=null;
    // 气泡内容的适配器
    public BubbleListViewAdapter bubbleListViewAdapter=null;
    public LabelListViewAdapter labelListViewAdapter = null;
    public FontListViewAdapter fontListViewAdapter = null;
    
    // 主图
    public TouchImageView photoMain=null;
    // 中间图片
    private HorizontalScrollView photoScrollView= null;
    // 颜色选择条
    private SeekBar seekBarColor=null;
    private RelativeLayout seekBarColorBackground=null;

    private ImageView backButton_0=null;
    private ImageView forwardButton_0=null;
    private ImageView backButton_1=null;
    private ImageView forwardButton_1=null;

    private ImageView grabCutButton=null;
    // 橡皮
    private ImageView eraserButton=null;
    // 恢复
    private ImageView recoverButton=null;
    private ImageView cutButton=null;
    // 魔棒
    private ImageView wandButton=null;
    private ImageView settingButton=null;
    private ImageView reverseButton=null;
    // mosaic
    private ImageView mosaicButtoon=null;

    private ImageView blurButton=null;
    // 字体设置
    private ImageView textBubble=null;
    private ImageView textLabel=null;
    private ImageView textFont=null;
    private ImageView textColor=null;
    private ImageView textReverse=null;
    private ImageView textSave=null;
    private ImageView textMerge=null;
    private ImageView textAlign=null;
    private ImageView clearBubble=null;

    private ImageView layerSave=null;
    // 图层内容
    private MyLayerView layerView=null;
    // 公共functionBar
    private LinearLayout commonFunctionBar=null;
    // 文字functionBar
    private HorizontalScrollView textFunctionBar=null;
    private RelativeLayout functionBar=null;
    // main::actionBar
    private RelativeLayout mainActionbar=null;
    // common::actionbar
    private RelativeLayout commonActionbar=null;
    // 放大镜
    private MagnifierView positionView1=null;
    private MagnifierView positionView2=null;
    public MagnifierView grabPositionView1=null;
    public MagnifierView grabPositionView2=null;
    // 每个图层的操作View
    private List<View> myLayerViewList=null;
    // 每个图层内容
    public List<MyLayer> layerList = null;
    // 图层列表的适配器
    private LayerListViewAdapter layerListViewAdapter=null;
    // 上下文
    private Context context = null;
    // 当前在编辑的层的标号
    private int position=0;
    // 添加层或者删除层后的结果
    private LayersHistoryManager layersHistoryManager = null;
    
    private List<Matrix> myMatrixList = new ArrayList<Matrix>();
    
    private PhotoHandler handler = null;
    
    /**
     * Walks layerList from last to first and skips hidden layers. For three visible layers, index
     * 0 of the lists holds layer 2.
     */
    private void layerSave(){
    	List<Matrix> myMatrixList = new ArrayList<Matrix>();
		List<Bitmap> myBitmapList = new ArrayList<Bitmap>();
		Paint paint = new Paint();
		paint.setAntiAlias(true);	
		MyApplication.getInstance().cleanAllMyScene();
		for(int i=0; i<layerList.size();i++){
			if(layerList.get(layerList.size()-1-i).visible){
				Matrix matrix = new Matrix();
				
				// Each bitmap is turned into a mutable ARGB_8888 copy, and each matrix is copied
				// with set(). Later edits to the layer do not change what is collected.
				Bitmap bitmap = Bitmap.createBitmap(layerList.get(layerList.size()-1-i).bitmap).copy(Bitmap.Config.ARGB_8888, true);
				
				matrix.set(layerList.get(layerList.size()-1-i).matrix);
				myMatrixList.add(matrix);
				myBitmapList.add(bitmap);
			}
		}
		saveToMine(myMatrixList, myBitmapList);
    }
    
    /**
     * Writes the merged image before taking the database lock, so the PNG stays on disk even when
     * the lock is refused and no rows are inserted. Both lists are read from MyApplication, which
     * layerSave clears first, so list1 and list2 do not reach the database.
     */
    private void saveToMine(List<Matrix> list1,List<Bitmap> list2){
    	String file = saveBitmap();
    	
    	List<Matrix> myMatrixList = MyApplication.getInstance().getMyMatrix();
		List<Bitmap> myBitmapList = MyApplication.getInstance().getMyBitmap();
		if(myDB.getLock()){
			try {
				String sql = "insert into myimage(src,key) values (?,?)";
	            Object[] values = {
		        MyDB.sqliteEscape(file),
		        ""
	            };
	            myDB.db.execSQL(sql, values);
				// One myscene row and one layer PNG per index, so the two shared lists must be
				// index-aligned. A size mismatch inserts only the myimage row and sends message 1.
				if(myMatrixList.size() == myBitmapList.size()){
					for(int i=0; i<myMatrixList.size(); i++){
						sql = "insert into myscene(src,layerSrc,matrix1,matrix2,matrix3,matrix4,matrix5,matrix6,matrix7,matrix8,matrix9) values (?,?,?,?,?,?,?,?,?,?,?)";
						
						float[] array = new float[9];
						// getValues fills all nine cells of the 3x3 matrix, so matrix1..matrix9
						// hold them in that order.
						myMatrixList.get(i).getValues(array);
						// The cut is at the first '.' anywhere in the path, not only the
						// extension. For example "/x/p_1.png" with i = 0 gives "/x/p_1_0.png".
						String layerFile = file.substring(0, file.indexOf(".")) + "_" + i + ".png";
						Object[] sceneValues = {
							MyDB.sqliteEscape(file),
							MyDB.sqliteEscape(layerFile),
							array[0],
							array[1],
							array[2],
							array[3],
							array[4],
							array[5],
							array[6],
							array[7],
							array[8]
						};
						myDB.db.execSQL(sql, sceneValues);
						saveLayers(layerFile, myBitmapList.get(i));
					}
				}
				else{
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after an exception too, because the catch only prints it. So the lock is
			// always released and message 0 is always sent once the lock was obtained.
			myDB.releaseLock();
			handler.sendEmptyMessage(0);
		}
		
    }
    
    private void saveLayers(String file, Bitmap sBitmap){
    	File f = new File(file);
    	try {
			f.createNewFile();
			OutputStream fOut = new FileOutputStream(f);
			sBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    /**
     * 保存图片
     */
    private String saveBitmap() {
		//获取文件名及路径
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String filePath = FileManager.getImgPath("", "mine", context);
		String fileName = "photoweaver_" + sdf.format(new Date()) + ".png";
		File f = new File(filePath, fileName);
		//写入文件
		try {
			f.createNewFile();
			OutputStream fOut = new FileOutputStream(f);
			Bitmap sBitmap = mergeImage();
			// PNG is lossless, so the quality value 90 is ignored.
			sBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Toast.makeText(context, "保存图片成功", Toast.LENGTH_SHORT).show();
		// Joined without a separator, unlike new File(filePath, fileName), so the returned path
		// only matches the written file if getImgPath ends with one.
		return filePath+fileName;
	}
    /**
     * 放大镜，切换成1
     */
    public void switchMagnifier1(){
    	if(positionView2.getVisibility()==View.VISIBLE){
    		positionView1.setVisibility(View.VISIBLE);
    		positionView2.setVisibility(View.INVISIBLE);
    		positionView2.clean();
    		photoMain.setMagnifier(positionView1);
    		positionView1.initMagnifier(getImageBitmap(),photoMain.getWidth(),photoMain.getHeight());
    	}
    	
    }
    /**
     * 放大镜，切换成2
     */
    public void switchMagnifier2(){
    	if(positionView1.getVisibility()==View.VISIBLE){
    		positionView1.setVisibility(View.INVISIBLE);
    		positionView2.setVisibility(View.VISIBLE);
    		positionView1.clean();
    		photoMain.setMagnifier(positionView2);
    		positionView2.initMagnifier(getImageBitmap(),photoMain.getWidth(),photoMain.getHeight());
    	}
    }
    /**
     * 放大镜，切换成1
     */
    public void switchGrabMagnifier1(){
    	if(grabPositionView2.getVisibility()==View.VISIBLE){
    		grabPositionView1.setVisibility(View.VISIBLE);
    		grabPositionView2.setVisibility(View.INVISIBLE);
    		layerView.setMagnifier(grabPositionView1);
    		grabPositionView1.initMagnifier(layerView.getBitmap(),photoMain.getWidth(),photoMain.getHeight());
    	}
    	
    }
    /**
     * 放大镜，切换成2
     */
    public void switchGrabMagnifier2(){
    	if(grabPositionView1.getVisibility()==View.VISIBLE){
    		grabPositionView1.setVisibility(View.INVISIBLE);
    		grabPositionView2.setVisibility(View.VISIBLE);
    		layerView.setMagnifier(grabPositionView2);
    		grabPositionView2.initMagnifier(layerView.getBitmap(),photoMain.getWidth(),photoMain.getHeight());
    	}
    }

    /**
     * text对齐方式改变
     */
    private void textAlignAction(){
    	// The tag must hold an Integer. It cycles 0 -> 1 -> 2 -> 0, applying centre, right, then
    	// left, and the icon shows the alignment just applied.
    	int flag = (Integer) textAlign.getTag();
		switch(flag){
		case 0:
			textAlign.setImageResource(R.drawable.align_middle);
			textAlign.setTag(1);
			// Only active layers with viewMode 1 are cast to MyTextView. myLayerViewList must stay
			// index-aligned with layerList.
			for(int d=0; d<layerList.size(); d++){
				if(layerList.get(d).active){
					if(layerList.get(d).viewMode == 1){
						((MyTextView) myLayerViewList.get(d)).setAlign(Paint.Align.CENTER);
						// Every active layer gets the current image bitmap after each alignment
						// change.
						for(int i=0; i< layerList.size(); i++){
							if(layerList.get(i).active){
								layerList.get(i).setBitmap(getImageBitmap());
							}
						}
						layerListViewAdapter.notifyDataSetChanged();
						updateTextView();
					}	
				}
			}
			break;
		case 1:
			textAlign.setImageResource(R.drawable.align_right);
			textAlign.setTag(2);
			for(int d=0; d<layerList.size(); d++){
				if(layerList.get(d).active){
					if(layerList.get(d).viewMode == 1){
						((MyTextView) myLayerViewList.get(d)).setAlign(Paint.Align.RIGHT);
						for(int i=0; i< layerList.size(); i++){
							if(layerList.get(i).active){
								layerList.get(i).setBitmap(getImageBitmap());
							}
						}
						layerListViewAdapter.notifyDataSetChanged();
						updateTextView();
					}
				}
			}
			break;
		case 2:
			textAlign.setImageResource(R.drawable.align_left);
			textAlign.setTag(0);
			for(int d=0; d<layerList.size(); d++){
				if(layerList.get(d).active){
					if(layerList.get(d).viewMode == 1){
						((MyTextView) myLayerViewList.get(d)).setAlign(Paint.Align.LEFT);
						for(int i=0; i< layerList.size(); i++){
							if(layerList.get(i).active){
								layerList.get(i).setBitmap(getImageBitmap());
							}
						}
						layerListViewAdapter.notifyDataSetChanged();
						updateTextView();
					}
				}
			}
			break;
		}
    }
    
    /**
     * 选择气泡
     */
    private void textBubbleButtonAction(){
		// An alpha of exactly 0.9f marks the panel as open. The float comparison holds only
		// because the same literal is stored below. Any other alpha counts as closed.
		if(textBubble.getAlpha()==0.9f){
			bubbleBox.setVisibility(View.INVISIBLE);
			textBubble.setAlpha(1.0f);
			textBubble.setImageResource(R.drawable.bubble);
		}
		else{
			// into bubble mode(init data)
			bubbleList = LocalBubbleData.getInstence().getBubbleList();
			bubbleListView.setAdapter(bubbleListViewAdapter);
			bubbleListView.setOnItemClickListener(bubbleOnClickListener);
			setGridViewHeightBasedOnChildren(bubbleListView, 3);
			bubbleBox.setVisibility(View.VISIBLE);
			textBubble.setAlpha(0.9f);
			textBubble.setImageResource(R.drawable.bubble_active);
		}
    }
    /**
     * 标签
     */
    private void textLabelButtonAction(){
    	if(textLabel.getAlpha()==0.9f){
			bubbleBox.setVisibility(View.INVISIBLE);
			textLabel.setAlpha(1.0f);
			textLabel.setImageResource(R.drawable.label);
		}
		else{
			// into bubble mode(init data)
			bubbleList = LocalBubbleData.getInstence().getBubbleList();
			labelList = LocalLabelData.getInstence().getLabelList();
			bubbleListView.setAdapter(labelListViewAdapter);
			bubbleListView.setOnItemClickListener(labelOnClickListener);
			setGridViewHeightBasedOnChildren(bubbleListView, 4);
			bubbleBox.setVisibility(View.VISIBLE);
			textLabel.setAlpha(0.9f);
			textLabel.setImageResource(R.drawable.label_active);
		}
    }
    /**
     * 字体
     */
    private void textFontButtonAction(){
    	if(textFont.getAlpha()==0.9f){
			bubbleBox.setVisibility(View.INVISIBLE);
			textFont.setAlpha(1.0f);
			textFont.setImageResource(R.drawable.font);
		}
		else{
			// The font panel hides clearBubble; textCancelAction shows it again.
			clearBubble.setVisibility(View.GONE);
			bubbleListView.setAdapter(fontListViewAdapter);
			bubbleListView.setOnItemClickListener(fontOnClickListener);
			setGridViewHeightBasedOnChildren(bubbleListView, 5);
			bubbleBox.setVisibility(View.VISIBLE);
			textFont.setAlpha(0.9f);
			textFont.setImageResource(R.drawable.font_active);
		}	
    }
    /**
     * 文字颜色
     */
    private void textColorButtonAction(){
    	if(textColor.getAlpha()==0.9f){
			seekBarColorBackground.setVisibility(View.INVISIBLE);
			textColor.setAlpha(1.0f);
			textColor.setImageResource(R.drawable.color);
		}
		else{
			seekBarColorBackground.setVisibility(View.VISIBLE);
			textColor.setAlpha(0.9f);
			textColor.setImageResource(R.drawable.color_active);
		}
    }
    
    /**
     * Closes every text panel and returns each toggle icon to its inactive state. textMode relies
     * on this before it toggles colour.
     */
    public void textCancelAction(){
    	bubbleBox.setVisibility(View.INVISIBLE);
    	clearBubble.setVisibility(View.VISIBLE);
		textBubble.setAlpha(1.0f);
		textBubble.setImageResource(R.drawable.bubble);
		textLabel.setAlpha(1.0f);
		textLabel.setImageResource(R.drawable.label);
		textFont.setAlpha(1.0f);
		textFont.setImageResource(R.drawable.font);
		seekBarColorBackground.setVisibility(View.INVISIBLE);
		textColor.setAlpha(1.0f);
		textColor.setImageResource(R.drawable.color);
    }
    
    public void activeTextReverse(){
    	textReverse.setEnabled(true);
    	textReverse.setAlpha(1.0f);
    	clearBubble.setClickable(true);
    	clearBubble.setAlpha(1.0f);
    }
    
    public void forbidTextReverse(){
    	textReverse.setEnabled(false);
    	textReverse.setAlpha(0.6f);
    	clearBubble.setClickable(false);
    	clearBubble.setAlpha(0.6f);
    }
    
    public void backButtonInvisible(){
    	backButton_1.setVisibility(View.INVISIBLE);
		forwardButton_1.setVisibility(View.INVISIBLE);
    }
    
    public void backButtonVisible(){
		backButton_1.setVisibility(View.VISIBLE);
		forwardButton_1.setVisibility(View.VISIBLE);
    }
    /**
     * 返回状态
     */
    private void backButtonListener(int mode, View button){
    	switch(mode){
		case 3:
			for(int i=0; i<layerList.size(); i++){
				if(layerList.get(i).active){
					((MyLayerView) myLayerViewList.get(i)).eraserBack();
				}
			}
			
			break;
		case 4:
			for(int i=0; i<layerList.size(); i++){
				if(layerList.get(i).active){
					((MyLayerView) myLayerViewList.get(i)).recoverBack();
				}
			}
			break;
		case 5:
			for(int i=0; i<layerList.size(); i++){
				if(layerList.get(i).active){
					((MyLayerView) myLayerViewList.get(i)).wandBack();
				}
			}
			break;
		}
    }
    
    
    
    public void loadImage(){
    	// 隐藏气泡
    	bubbleBox.setVisibility(View.INVISIBLE);
    	// 显示功能栏
    	functionBar.setVisibility(View.VISIBLE);
    	commonActionbar.setVisibility(View.VISIBLE);
    	textFunctionBar.setVisibility(View.INVISIBLE);
    	forwardButton_0.setVisibility(View.VISIBLE);
    	backButton_0.setVisibility(View.VISIBLE);
    	commonFunctionBar.setVisibility(View.VISIBLE);
    	commonFunctionBar.setEnabled(true);
    	commonFunctionBar.setAlpha(1.0f);
    	photoScrollView.setVisibility(View.VISIBLE);
    	seekBarColorBackground.setVisibility(View.INVISIBLE);
    	buttonActive();
    }
    
    
    
    /**
     * textMode
     */
    private void textMode(){
    	textCancelAction();
    	// textCancelAction has just set textColor's alpha to 1.0f, so this toggle always opens the
    	// colour bar here.
    	textColorButtonAction();
    	// 隐藏气泡box
		bubbleBox.setVisibility(View.INVISIBLE);
		// 出现save to mine按钮
		textSave.setVisibility(View.VISIBLE);
		textMerge.setVisibility(View.VISIBLE);
		forwardButton_0.setVisibility(View.INVISIBLE);
		backButton_0.setVisibility(View.INVISIBLE);
    	// 显示文字功能bar，隐藏公共功能bar
    	textFunctionBar.setVisibility(View.VISIBLE);
    	commonFunctionBar.setVisibility(View.INVISIBLE);
    	// 隐藏中间图标
    	photoScrollView.setVisibility(View.INVISIBLE);
    	// 显示取色器外边框
    	seekBarColorBackground.setVisibility(View.VISIBLE);
    	seekBarColor.bringToFront();
    	seekBarColor.requestLayout();
    	photoMain.invalidate();
    }
    /**
     * 重置
     */
    private void returnMain(){
    	clearBack();
    	textBubble.setAlpha(1.0f);
		textBubble.setImageResource(R.drawable.bubble);
    	photoScrollView.setVisibility(View.VISIBLE);
    	seekBarColorBackground.setVisibility(View.INVISIBLE);
    	commonFunctionBar.setVisibility(View.VISIBLE);
    	bubbleBox.setVisibility(View.INVISIBLE);
    	textFunctionBar.setVisibility(View.INVISIBLE);
    	textSave.setVisibility(View.INVISIBLE);
    	textMerge.setVisibility(View.INVISIBLE);
    	commonActionbar.setVisibility(View.INVISIBLE);
    	photoMain.setMode(8);
    	buttonForbid();
    }
    /**
     * 工具按钮无效
     */
    private void buttonForbid(){
    	grabCutButton.setAlpha(0.6f);
    	eraserButton.setAlpha(0.6f);
    	recoverButton.setAlpha(0.6f);
    	wandButton.setAlpha(0.6f);
    	cutButton.setAlpha(0.6f);
    	settingButton.setAlpha(0.6f);
    	reverseButton.setAlpha(0.6f);
    	mosaicButtoon.setAlpha(0.6f);
    	blurButton.setAlpha(0.6f);
    	grabCutButton.setClickable(false);
    	eraserButton.setClickable(false);
    	recoverButton.setClickable(false);
    	wandButton.setClickable(false);
    	cutButton.setClickable(false);
    	settingButton.setClickable(false);
    	reverseButton.setClickable(false);
    	mosaicButtoon.setClickable(false);
    	blurButton.setClickable(false);
    }
    /**
     * 在其他模式生效按钮
     */
    private void buttonActive(){
    	grabCutButton.setAlpha(1.0f);
    	eraserButton.setAlpha(1.0f);
    	recoverButton.setAlpha(1.0f);
    	wandButton.setAlpha(1.0f);
    	cutButton.setAlpha(1.0f);
    	settingButton.setAlpha(1.0f);
    	reverseButton.setAlpha(1.0f);
    	mosaicButtoon.setAlpha(1.0f);
    	blurButton.setAlpha(1.0f);
    	grabCutButton.setClickable(true);
    	eraserButton.setClickable(true);
    	recoverButton.setClickable(true);
    	wandButton.setClickable(true);
    	cutButton.setClickable(true);
    	settingButton.setClickable(true);
    	reverseButton.setClickable(true);
    	mosaicButtoon.setClickable(true);
    	blurButton.setClickable(true);
    }
    
    /**
     * Records the index in the shared history before storing that layer's own bitmap and matrix.
     */
    private void saveLayersStatus(int index, Bitmap sBitmap, Matrix matrix){
    	layersHistoryManager.savePostion(index);
		layerList.get(index).setLayerHistory(sBitmap, matrix);
    }
    
    /**
     * position must be a valid index into layerList. Every entry in myLayerViewList is cast to
     * MyLayerView here.
     */
    public void layerEditor(){
    	mainActionbar.setVisibility(View.INVISIBLE);
    	functionBar.setVisibility(View.VISIBLE);
    	commonActionbar.setVisibility(View.VISIBLE);
    	photoMain.setMode(1);
    	layerList.get(position).changeActive();
    	layersHistoryManager.cleanDustbin();
    	for(int z=0; z<layerList.size(); z++){
			((MyLayerView)myLayerViewList.get(z)).functionHistoryManager.changeFlagToFalse();
		}
    }
    
    /**
     * 前进
     */
    private void forwardButtonListener(int index, View button){
    	switch(index){
		case 3:
			// 橡皮
			for(int i=0; i<layerList.size(); i++){
				if(layerList.get(i).active){
					((MyLayerView) myLayerViewList.get(i)).eraserForward();
				}
			}
			break;
		case 4:
			for(int i=0; i<layerList.size(); i++){
				if(layerList.get(i).active){
					((MyLayerView) myLayerViewList.get(i)).recoverForward();
				}
			}
			break;
		case 5:
			for(int i=0; i<layerList.size(); i++){
				if(layerList.get(i).active){
					((MyLayerView) myLayerViewList.get(i)).wandForward();
				}
			}
			break;
		}
    }
    
    /**
     * Clears the app-wide scene and material path before finishing, so the next editor session
     * starts empty.
     */
    private void backToMain(){
    	MyApplication.getInstance().cleanAllMyScene();
		MyApplication.getInstance().clearMaterialPath();
    	isExit = true;
		finish();
    }
    /**
     * 空操作
     */
    public void activeMainForward(){
    }
    /**
     * 空操作
     */
    public void activeMainBack(){
    }
    public void forbidMainForward(){
    }
    public void forbidMainBack(){
    }
    
    
    /**
     * The undo and redo buttons use setEnabled plus alpha 1.0 or 0.6, unlike the tool buttons,
     * which use setClickable.
     */
    public void activeForward0(){
    	forwardButton_0.setEnabled(true);
		forwardButton_0.setAlpha(1.0f);
    }
    public void activeBack0(){
    	backButton_0.setEnabled(true);
		backButton_0.setAlpha(1.0f);
    }
    public void forbidForward0(){
    	forwardButton_0.setEnabled(false);
		forwardButton_0.setAlpha(0.6f);
    }
    public void forbidBack0(){
    	backButton_0.setEnabled(false);
		backButton_0.setAlpha(0.6f);
    }
    
    public void activeForward1(){
    	forwardButton_1.setEnabled(true);
		forwardButton_1.setAlpha(1.0f);
    }
    public void activeBack1(){
    	backButton_1.setEnabled(true);
		backButton_1.setAlpha(1.0f);
    }
    public void forbidForward1(){
    	forwardButton_1.setEnabled(false);
		forwardButton_1.setAlpha(0.6f);
    }
}
