package com.belnelia.photoweaver.view.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.TouchImageView;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen activity that stacks picture and text layers inside photoMain. layerList and
 * myLayerViewList are kept parallel: index 0 is the topmost layer in both, so every add, remove or
 * reorder must touch both lists the same way.
 */
public class PhotoActivity extends FragmentActivity {

	// 定义相关变量
	private PhotoActivity.LayerListViewAdapter layerListViewAdapter = null;
	public List<MyLayer> layerList = null;
	private List<View> myLayerViewList = null;
	private HorizontalScrollView bubbleBox = null;
	public TouchImageView photoMain = null;
	private HorizontalScrollView photoScrollView = null;
	private RelativeLayout seekBarColorBackground = null;
	private ImageView backButton_0 = null;
	private ImageView forwardButton_0 = null;
	private LinearLayout commonFunctionBar = null;
	private RelativeLayout functionBar = null;
	
	private MyDB myDB = null;
	
	private int screenWidth2=0;
	private int screenHeight2=0;
	
	private Matrix m1;// 缩放矩阵1

	private Network network = null;
	private RelativeLayout commonActionbar=null;
	private HorizontalScrollView textFunctionBar = null;
	private Context context = null;
	private int finalHeight=0;
	
	private int finalWidth=0;

	private boolean isFirst = true;
	private int lessonFlag = 0;

	
	/*
	 * 添加场景图层
	 */
	private void addSceneLayer(int mid,RelativeLayout.LayoutParams relativeLayout) {

		Network.Material material = network.new Material();
		String sql = "select * from material where mid = " + mid;
		Cursor c;
		int screenWidth1 = 800;
		int screenHeight1= 800;
		Paint p = new Paint();

		int distance1=0;
		int distance2=0;
		float scale = 0.0f;
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		Bitmap tmpBitmap = null;
		screenWidth2 = getWindowManager().getDefaultDisplay().getWidth();//屏幕宽度
		// photoMain must already be laid out. Before layout its height is 0, which makes ratioh 0
		// and collapses the base layer.
		screenHeight2 = photoMain.getHeight();
		// 读取sqlite数据
		try {
			c = myDB.db.rawQuery(sql, new String[] {});
			// Only the last matching row is kept. With no row, material keeps its defaults and its
			// layer list stays empty.
			while (c.moveToNext()) {
				material.height = c.getInt(1);
				material.materialSrc = MyDB.sqliteRegain(c.getString(2));
				material.materialThumb = MyDB.sqliteRegain(c.getString(3));
				material.materialTitle = MyDB.sqliteRegain(c.getString(4));
				material.mid = c.getInt(5);
				material.tag = MyDB.sqliteRegain(c.getString(6));
				material.tid = c.getInt(7);
				material.type = c.getInt(8);
				material.width = c.getInt(9);
				material.zipSrc = MyDB.sqliteRegain(c.getString(10));
			}
			c.close();

			List<Integer> height = new ArrayList<Integer>();
			List<Integer> width = new ArrayList<Integer>();
			sql = "select * from scene where mid = " + mid;
			c = myDB.db.rawQuery(sql, new String[] {});
			while (c.moveToNext()) {
				Network.Layers layers = network.new Layers();
				layers.alpha = c.getInt(1);
				layers.angle = c.getFloat(2);
				layers.height = c.getInt(3);
				layers.src = FileManager.getImgPath("",
						"theme", context) + MyDB.sqliteRegain(c.getString(4));
				layers.text = MyDB.sqliteRegain(c.getString(5));
				layers.type = c.getInt(6);
				layers.width = c.getInt(7);
				layers.x = c.getInt(8);
				layers.y = c.getInt(9);
				height.add(layers.height);
				width.add(layers.width);
				material.layerList.add(layers);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A photo holds at most six layers. The scene is refused as a whole if its layers would
		// push the count past that, so it is never added halfway.
		if (this.getMyLayerViewNum() > 6 - material.layerList.size()) {
			Toast.makeText(context, "此场景包含多个图层，将会超过最大图层数，无法添加此场景", Toast.LENGTH_LONG).show();
		} else if (material != null) {
			if (material.layerList.size() != 0) {
				MyLayerView newLayerView = new MyLayerView(context);
				photoMain.addView(newLayerView, lp1);
				myLayerViewList.add(0, newLayerView);

				tmpBitmap = null;
				// The last scene row becomes the base layer. The remaining rows are added after it
				// in reverse order, each at index 0, so the first row ends up on top.
				Network.Layers layers = material.layerList.get(material
						.layerList.size() - 1);
				File input = new File(layers.src);
				try {
					InputStream in = new BufferedInputStream(
							new FileInputStream(input));
					tmpBitmap = BitmapFactory.decodeStream(in);
					int heightRatio = (int) Math.ceil((float) tmpBitmap
							.getHeight() / screenHeight1);
					int widthRatio = (int) Math.ceil((float) tmpBitmap
							.getWidth() / screenWidth1);

					// The base image is capped at 800 px on its longer side. For example,
					// 1600x1200 becomes 800x600. Images already within 800x800 keep their size.
					if (heightRatio > 1 || widthRatio > 1) {
						if (tmpBitmap.getHeight() > tmpBitmap.getWidth()) {
							finalHeight = screenHeight1;
							finalWidth = tmpBitmap.getWidth() * screenHeight1
									/ tmpBitmap.getHeight();

						} else {
							finalWidth = screenWidth1;
							finalHeight = tmpBitmap.getHeight() * screenWidth1
									/ tmpBitmap.getWidth();

						}
					} else {
						finalHeight = tmpBitmap.getHeight();
						finalWidth = tmpBitmap.getWidth();
					}
					// Sizes are rounded up to a multiple of four. For example, 601 becomes 601 +
					// (4 - 1) = 604.
					if (finalHeight % 4 != 0) {
						finalHeight = finalHeight + (4 - finalHeight % 4);
					}
					if (finalWidth % 4 != 0) {
						finalWidth = finalWidth + (4 - finalWidth % 4);
					}

					float ratioh = (float) screenHeight2 * 1.0f / finalHeight
							* 1.0f;
					float ratiow = (float) screenWidth2 * 1.0f / finalWidth
							* 1.0f;

					distance1=0;
					distance2=0;
					m1 = new Matrix();
					// Fit to height if the scaled width still fits the screen, otherwise fit to
					// width. The image is then centred, and the row's x and y are added to the
					// offset.
					if (screenWidth2 > (finalWidth * ratioh)) {
						m1.postScale(ratioh, ratioh);
						newLayerView.setImageScale(ratioh);
						// This is taken against the undecoded-size bitmap, not the capped size,
						// and it is reused to place every further scene layer.
						scale = (float) screenHeight2 * 1.0f
								/ tmpBitmap.getHeight() * 1.0f;
						distance1 = (int) ((screenWidth2 - finalWidth * ratioh) / 2)
								+ layers.x;
						distance2 = (int) ((photoMain.getHeight() - finalHeight
								* ratioh) / 2)
								+ layers.y;
					} else {
						m1.postScale(ratiow, ratiow);
						newLayerView.setImageScale(ratiow);
						scale = (float) screenWidth2 * 1.0f
								/ tmpBitmap.getWidth() * 1.0f;
						distance1 = (int) ((screenWidth2 - finalWidth * ratiow) / 2)
								+ layers.x;
						distance2 = (int) ((photoMain.getHeight() - finalHeight
								* ratiow) / 2)
								+ layers.y;
					}
					m1.postTranslate(distance1, distance2);
					tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap,
							finalWidth, finalHeight, true);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyLayer layer = new MyLayer(true, tmpBitmap, 0);
				layer.setMatrix(m1);
				newLayerView.setOriginMatrix(m1);
				layerList.add(0, layer);
				setActiveLayer(0);

				relativeLayout.width = screenWidth2;
				relativeLayout.height = screenWidth2 * tmpBitmap.getHeight()
						/ tmpBitmap.getWidth();
				newLayerView.setLayoutParams(relativeLayout);
				newLayerView.setScaleType(ImageView.ScaleType.CENTER);
				newLayerView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				newLayerView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				newLayerView.setImageBitmap(tmpBitmap);
				newLayerView.setOriginBitmap(tmpBitmap);
				newLayerView.imageChange(m1);
				layer.setMyLayerView(newLayerView);
				saveLayersStatus(myLayerViewList.indexOf(newLayerView),
						newLayerView.getBitmap(), newLayerView.getMatrix());
				
				for (int i = 1; i < material.layerList.size(); i++) {

					MyLayerView newLayerView1 = new MyLayerView(context);
					photoMain.addView(newLayerView1, lp1);
					myLayerViewList.add(0, newLayerView1);
					tmpBitmap = null;
					Network.Layers layers1 = material.layerList
							.get(material.layerList.size() - i - 1);
					File input1 = new File(layers1.src);
					try {
						InputStream in = new BufferedInputStream(
								new FileInputStream(input1));
						tmpBitmap = BitmapFactory.decodeStream(in);
						finalHeight = tmpBitmap.getHeight();
						finalWidth = tmpBitmap.getWidth();
						if (finalHeight % 4 != 0) {
							finalHeight = finalHeight + (4 - finalHeight % 4);
						}
						if (finalWidth % 4 != 0) {
							finalWidth = finalWidth + (4 - finalWidth % 4);
						}
						tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap,
								finalWidth, finalHeight, true);
						
						m1 = new Matrix();
						m1.postScale(scale, scale);
						// Further layers are not capped. They are scaled like the base and placed
						// at the base offset plus their own x and y times that scale.
						m1.postTranslate(distance1 + layers1.x * scale, distance2 + layers1.y * scale);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					MyLayer layer1 = new MyLayer(true, tmpBitmap, 0);
					layer1.setMatrix(m1);
					newLayerView1.setOriginMatrix(m1);
					layerList.add(0, layer1);
					setActiveLayer(0);

					relativeLayout.width = screenWidth2;
					relativeLayout.height = screenWidth2 * tmpBitmap.getHeight()
							/ tmpBitmap.getWidth();
					newLayerView1.setLayoutParams(relativeLayout);
					newLayerView1.setScaleType(ImageView.ScaleType.CENTER);
					newLayerView1.getLayoutParams().height = LayoutParams.MATCH_PARENT;
					newLayerView1.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					newLayerView1.setImageBitmap(tmpBitmap);
					newLayerView1.setOriginBitmap(tmpBitmap);
					newLayerView1.imageChange(m1);
					layer1.setMyLayerView(newLayerView1);
					saveLayersStatus(
							myLayerViewList.indexOf(newLayerView1),
							newLayerView1.getBitmap(), newLayerView1.getMatrix());
				}

				photoMain.setMode(1);
				layerListViewAdapter.notifyDataSetChanged();
				//重置内存中的场景数据
				MyApplication.getInstance().setType(-1);
				MyApplication.getInstance().setMid(-1);
			}
		}
	}

	/*
	 * 添加普通图片
	 */
	private void addLayer(Drawable mImage, RelativeLayout.LayoutParams lp, int good) {

		float scale1 = 0.0f;
		float scale2 = 0.0f;
		
		int scale =-1;

		int distance1 = 0;
		int distance2 = 0;
		MyLayerView newLayerView = new MyLayerView(context);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		photoMain.addView(newLayerView, lp1);
		myLayerViewList.add(0, newLayerView);

		screenWidth2 = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight2 = photoMain.getHeight();

		Bitmap tmpBitmap = null;
		try {

			BitmapDrawable b= (BitmapDrawable) mImage;
			tmpBitmap = b.getBitmap();
			
			// With good == 0 the picture fills the screen: tall images fit the height, others fit
			// the width, and the result is centred.
			if (good == 0) {
				finalHeight = tmpBitmap.getHeight();
				finalWidth = tmpBitmap.getWidth();
				if (finalHeight % 4 != 0) {
					finalHeight = finalHeight + (4 - finalHeight % 4);
				}
				if (finalWidth % 4 != 0) {
					finalWidth = finalWidth + (4 - finalWidth % 4);
				}
				scale1 = (float) screenHeight2 * 1.0f / finalHeight * 1.0f;
				scale2 = (float) screenWidth2 * 1.0f / finalWidth * 1.0f;

				m1 = new Matrix();

				if (finalHeight > finalWidth) {
					m1.postScale(scale1, scale1);
					newLayerView.setImageScale(scale1);
					distance1 = (int) ((screenWidth2 - finalWidth * scale1) / 2);
					distance2 = (int) ((screenHeight2 - finalHeight * scale1) / 2);
					scale = 1;
				} else {
					m1.postScale(scale2, scale2);
					newLayerView.setImageScale(scale2);
					distance1 = (int) ((screenWidth2 - finalWidth * scale2) / 2);
					distance2 = (int) ((screenHeight2 - finalHeight * scale2) / 2);
					scale = 2;
				}

				m1.postTranslate(distance1, distance2);

				new Matrix();
				tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, finalWidth,
						finalHeight, true);
			} else {
				// Any other good value keeps the bitmap as is and draws it at one fifth size.
				// scale2 is still 0 here, so distance1 is a third of the screen width, for example
				// 1080 gives 360, and distance2 stays 0.
				m1 = new Matrix();
				m1.postScale(0.2f, 0.2f);
				distance1 = (int) ((screenWidth2 - finalWidth * scale2) * 2 / 6);
				m1.postTranslate(distance1, distance2);
			}

			Paint p = new Paint();
			MyLayer layer = new MyLayer(true, tmpBitmap, 0);
			layer.setMatrix(m1);
			newLayerView.setOriginMatrix(m1);
			
			// layer.scale is only set on the fill-screen path.
			if (scale==1) {
				layer.scale = scale1;
			}else if (scale==2) {
				layer.scale = scale2;
			}
			layerList.add(0, layer);
			setActiveLayer(0);

			lp.width = screenWidth2;
			lp.height = screenWidth2 * tmpBitmap.getHeight()
					/ tmpBitmap.getWidth();
			newLayerView.setLayoutParams(lp);
			newLayerView.setScaleType(ImageView.ScaleType.CENTER);
			newLayerView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			newLayerView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			newLayerView.setImageBitmap(tmpBitmap);
			newLayerView.setOriginBitmap(tmpBitmap);
			newLayerView.imageChange(m1);
			layer.setMyLayerView(newLayerView);
			saveLayersStatus(myLayerViewList.indexOf(newLayerView),
					newLayerView.getBitmap(), newLayerView.getMatrix());

			photoMain.setMode(1);
			Log.d("111111", newLayerView.getHeight() + "," + newLayerView.getWidth());
			layerListViewAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// These bars are reset even when adding the picture failed.
		bubbleBox.setVisibility(View.INVISIBLE);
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

		MyApplication.getInstance().clearMaterialPath();
	}

	/*
	 * 函数：根据序号从photoMain中移除MyLayerView
	 */
	public void removeMyLayerView(int number) {
		// number indexes myLayerViewList only. The caller must drop the matching layerList entry
		// to keep the lists parallel.
		photoMain.removeView(myLayerViewList.get(number));
		myLayerViewList.remove(number);
	}

	/*
	 * 从photoMain中移除所有的layerView
	 */
	public void removeAllMyLayerView() {
		// This removes every child of photoMain, not only layer views.
		photoMain.removeAllViews();
		myLayerViewList.removeAll(myLayerViewList);

	}

	/*
	 * 函数：从photoMain中恢复所有的layerView
	 */
	public void resetAllMyLayerView() {
		// Walk layerList from its end and insert each view at index 0. This rebuilds
		// myLayerViewList in the same order and adds the top layer to photoMain last, so it draws
		// above the others. Call only after removeAllMyLayerView, or indexes will shift. viewMode
		// 0 means a picture layer, anything else a text layer.
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(layerList.size() - 1 - i).viewMode == 0) {
				MyLayerView myLayerView = layerList.get(layerList.size() - 1 - i).getMyLayerView();
				myLayerView.imageChange(layerList.get(layerList.size() - 1 - i).getMatrix());
				photoMain.addView(myLayerView);
				myLayerViewList.add(0,myLayerView	);
			}else{
				MyTextView myTextView = layerList.get(layerList.size() - 1 - i).getMyTextView();
				myTextView.imageChange(layerList.get(layerList.size() - 1 - i).getMatrix());
				photoMain.addView(myTextView);
				myLayerViewList.add(0,myTextView);
			}
			
		}
		// Layers above the active one are dimmed to 0.6 alpha.
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(i).active) {
				for (int j=0;j<i;j++) {
					myLayerViewList.get(j).setAlpha(0.6f);
				}
			}		
		}
	}

	/*
	 * 函数：显示或隐藏第position个图层，并更新图层列表
	 */
	public void setViewVisible(int position) {
		// A layer that is not active toggles between shown and hidden. The active layer can only
		// be shown again, never hidden.
		for (int i = 0; i < layerList.size(); i++) {
			if (i == position) {// i == position代表点击
				if (!layerList.get(i).active) {//点击非选中状态的layer
					if (layerList.get(i).visible) {//点击时本来为可见状态
						layerList.get(i).visible = false;
						myLayerViewList.get(i).setVisibility(View.INVISIBLE);
					} else {//点击时本来为隐藏状态
						layerList.get(i).visible = true;
						myLayerViewList.get(i).setVisibility(View.VISIBLE);
					}
				}else {//点击选中状态的layer，选中状态下不能设置隐藏
					if (!layerList.get(i).visible) {
						layerList.get(i).visible = true;
						myLayerViewList.get(i).setVisibility(View.VISIBLE);
					}else {
						Toast.makeText(context, "选中状态下不能隐藏", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		layerListViewAdapter.notifyDataSetChanged();
	}


	/*
	 * 函数：把第index个图层设置成activeLayer
	 */
	private void setActiveLayer(int index) {
		for (int i = 0; i < layerList.size(); i++) {
			if (i == index) {
				((MyLayer) layerListViewAdapter.getItem(i)).active = true;
				layerList.get(i).active = true;
				if (layerList.get(i).viewMode == 0) {
					// When isFirst is set and lessonFlag is nonzero, the tool bars are shown
					// directly instead of going through loadImage.
					if (isFirst && lessonFlag!=0) {
						bubbleBox.setVisibility(View.INVISIBLE);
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
					}else {
						loadImage();
					}
					
				}else {
					textMode();
				}
				
				// Undo is enabled only when the layer has history. Redo is enabled only when its
				// dustbin has entries.
				if (((MyLayerView)myLayerViewList.get(i)).functionHistoryManager.getHistoryCount()==0) {
					forbidBack0();
				}else {
					activeBack0();
				}
				if (((MyLayerView)myLayerViewList.get(i)).functionHistoryManager.getDustbinCount()==0) {
					forbidForward0();
				}else {
					activeForward0();
				}
				// Layers above the active one are dimmed to 0.6 alpha. The active layer and
				// everything below it are fully opaque.
				for (int j=0;j<i;j++) {
					myLayerViewList.get(j).setAlpha(0.6f);
				}
				for (int k=i;k<layerList.size();k++) {
					myLayerViewList.get(k).setAlpha(1.0f);
				}
			} else {
				((MyLayer) layerListViewAdapter.getItem(i)).active = false;
				layerList.get(i).active = false;
			}

		}

	}

	/*
	 * 函数：各种功能的调用入口
	 */
	private void initFunction(int resId){
		// Each tool acts only on the active layer.
		switch (resId) {
		case R.id.photo_grabcut:
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					// Grab-cut and cut hide the layer view while the tool runs.
					myLayerViewList.get(i).setVisibility(View.INVISIBLE);
					((MyLayerView)myLayerViewList.get(i)).initGrabCut();
				}
			}
			break;
		case R.id.photo_eraser:
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					((MyLayerView)myLayerViewList.get(i)).initEraser();
				}
			}
			break;
		case R.id.photo_recover:
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					((MyLayerView)myLayerViewList.get(i)).initRecover();
				}
			}
			break;
		case R.id.photo_cut:
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					myLayerViewList.get(i).setVisibility(View.INVISIBLE);
					((MyLayerView)myLayerViewList.get(i)).initCut();
				}
			}
			break;
		case R.id.photo_wand:
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					((MyLayerView)myLayerViewList.get(i)).initWand();
				}
			}
			break;
		case R.id.photo_setting:
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					((MyLayerView)myLayerViewList.get(i)).initSetting();
				}
			}
			break;
		// Mosaic and blur also set the blur flag on the layer.
		case R.id.photo_mosaic:
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					((MyLayerView)myLayerViewList.get(i)).initMosaic();
					((MyLayerView)myLayerViewList.get(i)).setBlurFlag(true);
				}
			}
			break;
		case R.id.photo_blur:
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					((MyLayerView)myLayerViewList.get(i)).initBlur();
					((MyLayerView)myLayerViewList.get(i)).setBlurFlag(true);
				}
			}
			break;
		}
	}

}
