package com.belnelia.photoweaver.view.photo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.LayersHistoryManager;
import com.belnelia.photoweaver.model.LocalBubbleData;
import com.belnelia.photoweaver.model.LocalLabelData;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.MagnifierView;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.TouchImageView;
import com.belnelia.photoweaver.view.main.MyApplication;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

public class PhotoActivity extends FragmentActivity{

	private Dialog waitDialog;
	
	private MenuDrawer menuDrawer = null;

	private Network network = null;

	// 存放气泡数据的链表
	private List<LocalBubbleData.Bubble> bubbleList = null;
	// 存放标签数据的链表
	private List<LocalLabelData.Label> labelList = null;
	// 存放字体数据
	private List<Typeface> fontList = null;
	// 气泡对列表适配器
	public BubbleListViewAdapter bubbleListViewAdapter = null;
	// 标签对列表适配器
	public LabelListViewAdapter labelListViewAdapter = null;
	// 字体对列表适配器
	public FontListViewAdapter fontListViewAdapter = null;

	public TouchImageView photoMain = null;
	// 素材路径
	private String materialPath = null;
	// 相框尺寸
	private RelativeLayout.LayoutParams relativeLayout = null;
	// 图像双击放大小动画用的page1对应的查看视图
	private MagnifierView positionView1 = null;
	// 用于摄像等一类临时文件的操作的接口
	private File tempFile = null;
	// 需要处理的MYLAYERVIEW的矩阵
	private Matrix myMatrix = null;
	// 包含列表view的数组
	private List<View> myLayerViewList = null;
	// 包含图层信息的数组
	public List<MyLayer> layerList = null;
	// 存放layerList的图层信息的图层列表适配器
	private LayerListViewAdapter layerListViewAdapter = null;
	private PhotoActivity photoActivity = null;
	private Context context = null;

	// 操作历史记忆功能
	private LayersHistoryManager layersHistoryManager = null;
	private List<Matrix> myMatrixList = new ArrayList<Matrix>();
	private List<String> myBitmapList1 = new ArrayList<String>();
	private PhotoHandler handler = null;
	private boolean cameraFlag;
	public boolean isExit;
	
	private MyDB myDB;


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Every listener added below runs once on the next layout pass, when photoMain has its
		// size, and removes itself so later layouts do not add layers again.
		if (waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		List<Network.Material> materialPathList = new ArrayList<Network.Material>();
		ViewTreeObserver vto = photoMain.getViewTreeObserver();
		cameraFlag = MyApplication.getInstance().isCamera();
		// The camera flag is cleared as soon as it is read, so returning to this activity again
		// does not add the same photo twice.
		MyApplication.getInstance().setCameraFlag(false);
		if(MyApplication.getInstance().getExitFlag()){
			
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					// This restores layers saved in onDestroy; the viewMode of the first layer
					// decides whether the image or the text mode is rebuilt.
					layerList = MyApplication.getInstance().loadLayers();
					resetAllMyLayerView();
					photoMain.setValue(context, myLayerViewList, layerList, positionView1);
					if(layerList.size() != 0){
						if(layerList.get(0).viewMode == 0){
							loadImage();
						}
						else{
							textMode();
						}
					}
					
					// Cleared so the saved layers are restored only once.
					MyApplication.getInstance().setExitFlag(false);
					photoMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				
			});
		}
		// A camera photo takes precedence over both the multi-material and the single-material
		// paths.
		if (cameraFlag) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					String s = MyApplication.getInstance().getCameraFile();
					tempFile = new File(s);
					if (tempFile != null) {
						addLayer(null, 3, relativeLayout);
					}
					photoMain.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});
		} else if (MyApplication.getInstance().multiMaterial) {
			if (MyApplication.getInstance().isMyImage()) {
				List<String> srcList = MyApplication.getInstance()
						.getMyImagesPath();
				// These locals hide the fields of the same name; the listener below reads the
				// locals.
				List<Matrix> myMatrixList = new ArrayList<Matrix>();
				List<String> myBitmapList1 = new ArrayList<String>();

				for (int i = 0; i < srcList.size(); i++) {
					// Holds one 3x3 matrix in row-major order; columns 3 to 11 give its nine
					// entries, column 2 the source path.
					float[] values = new float[9];
					String sql = "select * from myscene where src = \""
							+ MyDB.sqliteEscape(srcList.get(i)) + "\"";
					try {
						Cursor c = myDB.db.rawQuery(sql, new String[] {});
						c.getCount();
						// Every matching row adds one matrix and one path at the same index, so a
						// path stored in several rows yields several layers.
						while (c.moveToNext()) {
							String src = new String();
							src = MyDB.sqliteRegain(c.getString(2));
							values[0] = c.getFloat(3);
							values[1] = c.getFloat(4);
							values[2] = c.getFloat(5);
							values[3] = c.getFloat(6);
							values[4] = c.getFloat(7);
							values[5] = c.getFloat(8);
							values[6] = c.getFloat(9);
							values[7] = c.getFloat(10);
							values[8] = c.getFloat(11);
							Matrix m = new Matrix();
							m.setValues(values);
							myMatrixList.add(m);
							myBitmapList1.add(src);
						}
						c.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// myMatrix holds each stored matrix while its layer is added and is reset
						// to a fresh identity matrix afterwards.
						myMatrix = new Matrix();
						for (int i = 0; i < myBitmapList1.size(); i++) {

							materialPath = new String(myBitmapList1.get(i));
							myMatrix.set(myMatrixList.get(i));
							if (materialPath != null) {
								addLayer(null, 1, relativeLayout);
							}
						}
						myMatrix = new Matrix();
						photoMain.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
			} else {
				materialPathList.addAll(MyApplication.getInstance()
						.getMaterialsPath());
				if (materialPathList.size() != 0) {
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							for (int i = 0; i < materialPathList.size(); i++) {
								materialPath = FileManager.getImgPath(
										materialPathList.get(i).materialSrc,
										"theme", context);
								
								if (materialPath != null) {
									// Material type 1 maps to layer mode 1, type 2 to mode 4 and
									// type 3 to a scene layer by its mid; any other type is
									// skipped.
									switch (materialPathList.get(i).type) {
									case 1:
										addLayer(null, 1, relativeLayout);
										break;
									case 2:
										addLayer(null, 4, relativeLayout);
										break;
									case 3:
										addSceneLayer(
												materialPathList.get(i).mid,
												relativeLayout);
										break;
									}
								}
							}
							photoMain.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					});
				}
			}
		} else {
			if (MyApplication.getInstance().getMaterialPath() != null) {
				if (MyApplication.getInstance().getType() == 1) {
					materialPath = MyApplication.getInstance()
							.getMaterialPath();
					if (materialPath != null) {
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								photoMain.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								addLayer(null, 1, relativeLayout);
							}
						});
					}
				} else if (MyApplication.getInstance().getType() == 2) {
					materialPath = MyApplication.getInstance()
							.getMaterialPath();
					if (materialPath != null) {
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								photoMain.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								// A type 2 material is added only when there are no layers yet.
								if(layerList.size() == 0){
									addLayer(null, 4, relativeLayout);
								}
							}
						});
					}
				} else if (MyApplication.getInstance().getType() == 5) {
					materialPath = MyApplication.getInstance()
							.getMaterialPath();
					Log.e("album_path", materialPath);
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							photoMain.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							addLayer(null, 2, relativeLayout);
						}
					});
				} else {
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							photoMain.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							addSceneLayer(MyApplication.getInstance().getMid(),
									relativeLayout);
						}
					});
				}
			}
		}
		// This runs before the layout listeners fire. It applies the matrix of each layer to the
		// view at the same index, so myLayerViewList needs at least as many entries as layerList.
		refreshLayers();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		
		// isExit is true only after the home button. Otherwise the layers are kept in
		// MyApplication and the exit flag is set, so the next onResume restores them.
		if(!isExit){
			Log.e("photoweaver", "I am dead");
			MyApplication.getInstance().saveLayers(layerList);
			MyApplication.getInstance().setExitFlag(true);
			photoMain.removeAllViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Marks a deliberate exit so onDestroy does not keep the layers.
			isExit = true;
			PhotoActivity.this.finish();
			break;

		default:
			break;
		}

		return true;
	}

	
	public MenuDrawer getMenuDrawer(){
		return menuDrawer;
	}

	/**
	 * 刷新图层
	 */
	private void refreshLayers(){
		for(int i = 0; i < layerList.size(); i++){
			((MyLayerView) myLayerViewList.get(i)).imageChange(layerList.get(i).getMatrix());
		}
	}
	/*
	 * 初始化图层列表
	 */
	private void loadLayers() {
		// Layers are taken from MyApplication only when the list is empty, so a repeated call does
		// not add the views twice.
		if (layerList.size() == 0) {
			layerList.addAll(MyApplication.getInstance().loadLayers());
			myLayerViewList.addAll(MyApplication.getInstance().loadViews());
			for (int i = 0; i < myLayerViewList.size(); i++) {
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// -1 is the value of RelativeLayout.TRUE, which turns the rule on.
				lp1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				photoMain.addView(myLayerViewList.get(i), lp1);
			}
		}
	}

	/**
	 * 初始化参数变量
	 */
	private void initData() {
		context = this;
		isExit = false;
		myLayerViewList = new ArrayList<View>();
		layerList = new ArrayList<MyLayer>();
		layerListViewAdapter = new LayerListViewAdapter(context);
		layersHistoryManager = new LayersHistoryManager();
		photoActivity = this;
		
		network = new Network(context);
		bubbleList = new ArrayList<LocalBubbleData.Bubble>();
		labelList = new ArrayList<LocalLabelData.Label>();
		bubbleListViewAdapter = new BubbleListViewAdapter(context);
		labelListViewAdapter = new LabelListViewAdapter(context);
		fontList = new ArrayList<Typeface>();
		// The default typeface sits at index 0, so the asset font typeFaceList[i] ends up at index
		// i + 1.
		fontList.add(Typeface.DEFAULT);
		for (int i = 0; i < MyTextView.typeFaceList.length; i++) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					MyTextView.typeFaceList[i]);
			fontList.add(typeface);
		}
		fontListViewAdapter = new FontListViewAdapter(context);

		myDB = MyDB.getInstance(context);
		
		handler = new PhotoHandler();
	}
}
