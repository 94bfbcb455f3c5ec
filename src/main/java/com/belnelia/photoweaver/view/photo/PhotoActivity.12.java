package com.belnelia.photoweaver.view.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.LocalBubbleData;
import com.belnelia.photoweaver.model.LocalLabelData;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.view.HorizontalListView;
import com.belnelia.photoweaver.view.MyImageView;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.TouchImageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoActivity extends FragmentActivity {

	/**************************************************
	 * controller
	 **************************************************/
	private Dialog waitDialog;

	/**************************************************
	 * local materials
	 **************************************************/
	private List<LocalBubbleData.Bubble> bubbleList = null;
	private List<LocalLabelData.Label> labelList = null;
	private List<Typeface> fontList = null;
	private ActionSheet.Builder builder = null;

	/**************************************************
	 * layer edit mode
	 **************************************************/
	private ImageView layerAdd = null;
	private ImageView addMethod = null;
	private ImageView addAlbum = null;
	private ImageView addText = null;

	/**************************************************
	 * view
	 **************************************************/
	public TouchImageView photoMain = null;

	private ImageView mainReturn = null;
	private ImageView photoReturn = null;
	private ImageView grabCutButton = null;
	private ImageView eraserButton = null;
	private ImageView recoverButton = null;
	private ImageView cutButton = null;
	private ImageView wandButton = null;
	private ImageView settingButton = null;
	private ImageView reverseButton = null;
	private ImageView mosaicButtoon = null;
	private ImageView blurButton = null;

	private ImageView textSave = null;

	private ImageView photoMerge = null;
	private ImageView layerSave = null;

	private TextView lessonText = null;
	private TextView lessonTextLayer = null;
	private TextView lessonTextGrabCut = null;
	private RelativeLayout lessonSkip = null;
	
	private ImageView lessonAddPhoto = null;
	private ImageView lessonTakePhoto = null;
	private ImageView lessonGrabCut = null;
	private ImageView lessonEraser = null;
	private ImageView lessonEraserConfirm = null;
	private ImageView lessonLayerSlideOn = null;
	private ImageView lessonMerge = null;
	private ImageView lessonChangeLayer = null; 
	private ImageView lessonLayerSlideOff = null;
	private ImageView grabLessonSkip = null;
	

	/**
	 * Kept parallel to layerList: entry i is the view for layer i. The updates, casts and removals
	 * below all rely on that.
	 */
	private List<View> myLayerViewList = null;
	public List<MyLayer> layerList = null;
	private LayerListViewAdapter layerListViewAdapter = null;


	private Context context = null;

	private int position = 0;

	private boolean isFirst = true;
	private int lessonFlag = 0;

	/**
	 * finish the lesson: hide its hints, remember it was shown and unlock all controls
	 */
	private void lesson_15() {

		this.lessonSkip.setVisibility(View.INVISIBLE);
		this.lessonGrabCut.setVisibility(View.INVISIBLE);
		this.lessonEraser.setVisibility(View.INVISIBLE);
		this.lessonEraserConfirm.setVisibility(View.INVISIBLE);
		this.lessonLayerSlideOn.setVisibility(View.INVISIBLE);
		this.lessonMerge.setVisibility(View.INVISIBLE);
		this.lessonAddPhoto.setVisibility(View.INVISIBLE);
		this.lessonTakePhoto.setVisibility(View.INVISIBLE);
		this.lessonChangeLayer.setVisibility(View.INVISIBLE);
		this.lessonLayerSlideOff.setVisibility(View.INVISIBLE);
		this.grabLessonSkip.setVisibility(View.INVISIBLE);

		// Writing false here stops the lesson from being shown again; apply() saves in the
		// background.
		SharedPreferences pref = this.context.getSharedPreferences("photoweaver", MODE_PRIVATE);
		pref.edit().putBoolean("APP_IS_FIRST_MAKE", false).apply();
		
		this.isFirst = false;

		/**************************************************
		 * layer mode
		 **************************************************/
		this.layerAdd.setClickable(true);
		this.addMethod.setClickable(true);
		this.addAlbum.setClickable(true);
		this.addText.setClickable(true);
		
		this.grabCutButton.setClickable(true);
		this.eraserButton.setClickable(true);
		this.recoverButton.setClickable(true);
		this.wandButton.setClickable(true);
		this.cutButton.setClickable(true);
		this.settingButton.setClickable(true);
		this.reverseButton.setClickable(true);
		this.mosaicButtoon.setClickable(true);
		this.blurButton.setClickable(true);
		
		this.grabCutButton.setAlpha(1.0f);
		this.eraserButton.setAlpha(1.0f);
		this.recoverButton.setAlpha(1.0f);
		this.wandButton.setAlpha(1.0f);
		this.cutButton.setAlpha(1.0f);
		this.settingButton.setAlpha(1.0f);
		this.reverseButton.setAlpha(1.0f);
		this.mosaicButtoon.setAlpha(1.0f);
		this.blurButton.setAlpha(1.0f);
		
		this.lessonText.setVisibility(View.INVISIBLE);
		// lessonTextGrabCut is the only lesson view null-checked here.
		if (this.lessonTextGrabCut != null) {
			this.lessonTextGrabCut.setVisibility(View.INVISIBLE);
		}
		this.lessonTextLayer.setVisibility(View.INVISIBLE);

		this.mainReturn.setClickable(true);
		this.photoReturn.setClickable(true);
		
		this.layerSave.setClickable(true);
		this.photoMerge.setClickable(true);
		
		
	}

	/**
	 * set horizontal ListView width based on the children's widths
	 **/
	public static void setGridViewHeightBasedOnChildren(HorizontalListView listView, int flag) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalWidth = 0;
		int count = listView.getAdapter().getCount();
		
		for (int i = 0; i < count; i++) {

			// A fresh view is built for each item (no convertView) only so it can be measured; it
			// is never shown.
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is UNSPECIFIED, so each item reports its natural width.
			listItem.measure(0, 0);
			// get the width of an item, i.e. imageview.
			totalWidth += listItem.getMeasuredWidth();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// The flag picks the extra width added per item: 20 for flag 3, 65 for flag 4, 40 for flag
		// 5. Any other flag adds nothing beyond the measured widths.
		switch (flag) {
		
		case 3:
			params.width = totalWidth + (20) * count;	
			break;
		
		case 4:
			params.width = totalWidth + (65) * count;
			break;
		
		case 5:
			params.width = totalWidth + (40) * count;
	
			break;
		
		default:
			break;
		}
		
		// The list is never narrower than 900 px. For example, three items 100 px wide with flag 3
		// give 300 + 3 * 20 = 360, which is raised to 900.
		if (params.width <= (900)) {
			params.width = 900;
		}
		
		listView.setLayoutParams(params);
	}

	/**
	 * update Drawer menu's cache Bitmap
	 */
	public void updateDrawerMenu() {

		// Only active layers take the main image's current bitmap and matrix. Layer views are
		// refreshed before notifying the adapter, so thumbnails and views agree.
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(i).active) {
				layerList.get(i).setBitmap(getImageBitmap());
				layerList.get(i).setMatrix(getImageMatrix());
			}
		}
		updateLayerView();
		layerListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * update textView;
	 */
	public void updateTextView() {
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(i).active && layerList.get(i).viewMode == 1) {
				// The cast holds only because viewMode 1 layers are paired with a MyTextView at
				// the same index.
				layerList.get(i).setMyTextView((MyTextView) myLayerViewList.get(i));
			}
		}
	}

	/**
	 * update all the myLayerView's params
	 */
	public void updateLayerView() {
		for (int i = 0; i < layerList.size(); i++) {
			// The cast holds only because viewMode 0 layers are paired with a MyLayerView at the
			// same index.
			if (layerList.get(i).active && layerList.get(i).viewMode == 0) {
				layerList.get(i).setMyLayerView((MyLayerView) myLayerViewList.get(i));
			}
		}
	}

	/**
	 * get the index of the biggest area (height * width)
	 */
	private int whoIsTheBiggest(List<Integer> height, List<Integer> width) {

		List<Integer> temp = new ArrayList<Integer>();
		for (int i = 0; i < height.size(); i++) {
			Integer me = 0;
			// width must have at least as many entries as height.
			me = height.get(i) * width.get(i);
			temp.add(me);
		}
		// When two areas tie, indexOf returns the first of them. Empty lists make Collections.max
		// throw. For example, heights [2, 3] and widths [5, 4] give areas [10, 12], so the result
		// is 1.
		return temp.indexOf(Collections.max(temp));
	}

	/**
	 * count the layers shown as MyLayerView
	 */
	private int getMyLayerViewNum() {
		int num = 0;
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(i).viewMode == 0) {
				num++;
			}
		}
		return num;
	}

	/**
	 * count the layers shown as MyTextView
	 */
	private int getMyTextViewNum() {
		int num = 0;
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(i).viewMode == 1) {
				num++;
			}
		}
		return num;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down counts, so holding back does not stack dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// With no layers there is nothing to lose, so it leaves without asking.
			if (layerList.size() == 0) {
				backToMain();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("是否放弃当前操作图片？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						backToMain();
					}
				});

				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();

			}
			// The back key is consumed either way, so the default finish does not run.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/*****************************************************
	 * adapters
	 *****************************************************/

	public class BubbleListViewAdapter extends BaseAdapter {
		private Context context;

		public BubbleListViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return bubbleList == null ? 0 : bubbleList.size();
		}

		@Override
		public Object getItem(int position) {
			return bubbleList == null || position < 0 || position > bubbleList.size() ? null : bubbleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Any binding failure is printed and the view is still returned.
			try {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_bubble_gridview, null);
					viewHolder.bubbleIMG = (MyImageView) convertView.findViewById(R.id.bubble_img);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				LocalBubbleData.Bubble myBubble = (LocalBubbleData.Bubble) getItem(position);

				// Only sources containing "png" are handed to the image loader.
				if (myBubble.Src.contains("png")) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image).// 设置图片在下载期间显示的图片
							cacheInMemory(true)// 设置下载的图片是否缓存在内存中
							.cacheOnDisk(false)// 设置下载的图片是否缓存在SD卡中
							.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片以如何的编码方式显示
					ImageLoader.getInstance().displayImage(myBubble.Src, viewHolder.bubbleIMG, options);
					Drawable temp = null;
					// Clears any background so only the loaded image shows.
					viewHolder.bubbleIMG.setBackground(temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private final class ViewHolder {
			MyImageView bubbleIMG;
		}

	}

	public class LabelListViewAdapter extends BaseAdapter {
		private Context context;

		public LabelListViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return labelList == null ? 0 : labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return labelList == null || position < 0 || position > labelList.size() ? null : labelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_label_listview, null);
					viewHolder.bubbleIMG = (TextView) convertView.findViewById(R.id.label_text);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				LocalLabelData.Label myTag = (LocalLabelData.Label) getItem(position);
				// The background comes from MyTextView.resArray at the same position, so that
				// array needs an entry for every label. The label data itself is not displayed.
				viewHolder.bubbleIMG.setBackgroundResource(MyTextView.resArray[position]);
				viewHolder.bubbleIMG.setText("");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView bubbleIMG;
		}

	}

	/**
	 * 字体列表适配器
	 * */
	public class FontListViewAdapter extends BaseAdapter {
		private Context context;

		public FontListViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// fontList must be set before this adapter is attached; unlike the other adapters
			// there is no null check.
			return fontList.size();
		}

		@Override
		public Object getItem(int position) {
			return fontList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_font_listview, null);
					viewHolder.fontText = (TextView) convertView.findViewById(R.id.font_text);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				Typeface typeFace = (Typeface) getItem(position);

				viewHolder.fontText.setTypeface(typeFace);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView fontText;
		}
	}

	/*****************************************************
	 * 图层适配器
	 *****************************************************/
	public class LayerListViewAdapter extends BaseAdapter {

		private Context context = null;

		public LayerListViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return layerList.size();
		}

		@Override
		public Object getItem(int position) {
			return layerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, so they change when layers are reordered.
			return position;
		}

		public void remove(int position) {
			layerList.remove(position);

			// notify
			notifyDataSetChanged();
		}

		public void insert(MyLayer data, int position) {
			layerList.add(position, data);

			// notify
			notifyDataSetChanged();
		}

		private class ViewHolder {
			RelativeLayout layerBox = null;
			ImageView layerThumb = null;
			ImageView layerVisible = null;
			ImageView layerMoveUp = null;
			ImageView layerDelete = null;
		}

		/*****************************************************
		 * get item view
		 *****************************************************/
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_layer_listview, null);
				holder.layerThumb = (ImageView) convertView.findViewById(R.id.item_layer);
				holder.layerVisible = (ImageView) convertView.findViewById(R.id.item_visible);
				holder.layerMoveUp = (ImageView) convertView.findViewById(R.id.item_move_up);
				holder.layerBox = (RelativeLayout) convertView.findViewById(R.id.layer_box);
				holder.layerDelete = (ImageView) convertView.findViewById(R.id.item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MyLayer mylayer = (MyLayer) getItem(position);

			holder.layerThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.layerThumb.setImageBitmap(mylayer.bitmap);

			if (mylayer.active) {
				// The active layer is marked with a translucent purple (alpha 110 of 255).
				holder.layerBox.setBackgroundColor(Color.argb(110, 152, 81, 170));
			} else {
				holder.layerBox.setBackgroundResource(R.drawable.active_layer);
			}

			// Row 0 is the top layer and cannot move up.
			if (position == 0) {
				holder.layerMoveUp.setVisibility(View.INVISIBLE);
				holder.layerMoveUp.setClickable(false);
			} else {
				holder.layerMoveUp.setVisibility(View.VISIBLE);
				holder.layerMoveUp.setClickable(true);
			}

			// The position goes in the tag because listeners read it at click time, and recycled
			// rows get a new tag on each bind.
			holder.layerMoveUp.setTag(position);
			holder.layerMoveUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (int) v.getTag();
					if (isFirst) {
						// During lesson steps 7 and 8 only the layer at index 1 may move. Any tap
						// at those steps still calls lesson_9.
						if (lessonFlag == 8 || lessonFlag == 7) {
							if (position == 1) {
								// Inserting at position - 1 pushes the old entry to position + 1,
								// which is then removed. For example, [A, B, C] with B at 1 gives
								// [B, A, B, C], then [B, A, C].
								insert(mylayer, position - 1);
								remove(position + 1);

								// The main view takes the reordered list and layer views are
								// rebuilt, so stacking order matches the list.
								photoMain.setLayerList(layerList);
								removeAllMyLayerView();
								resetAllMyLayerView();
							}
							lesson_9();

						}
					} else {
						insert(mylayer, position - 1);
						remove(position + 1);

						photoMain.setLayerList(layerList);
						removeAllMyLayerView();
						resetAllMyLayerView();
					}
				}
			});
			if (mylayer.visible) {
				holder.layerVisible.setImageResource(R.drawable.visible);
			} else {
				holder.layerVisible.setImageResource(R.drawable.invisible);
			}
			holder.layerVisible.setTag(position);

			holder.layerVisible.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once the lesson is past step 0, visibility taps are ignored.
					if (isFirst && lessonFlag != 0) {
					} else {
						int position = (int) v.getTag();
						setViewVisible(position);
					}
				}
			});

			holder.layerDelete.setTag(position);
			holder.layerDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read once into a final so the dialog callback deletes the row that was
					// tapped.
					final int position = (int) v.getTag();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("图层删除后不可恢复，继续？");
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list entry and the view at the same index are both removed to
							// keep the two lists aligned.
							layerList.remove(position);
							layerListViewAdapter.notifyDataSetChanged();
							removeMyLayerView(position);

							// Deleting the last layer leaves the editor. Otherwise layer 0 becomes
							// active and the editor switches to text or image mode by its
							// viewMode.
							if (layerList.size() == 0) {
								returnMain();
							} else {
								layerList.get(0).active = true;
								if (layerList.get(0).viewMode == 1) {
									textMode();
								} else {
									loadImage();

								}
								layerListViewAdapter.notifyDataSetChanged();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			});
			return convertView;
		}
	}

	/*****************************************************
	 * handler
	 *****************************************************/
	private class PhotoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 0 means the save succeeded and 1 means it failed. Both dismiss the wait dialog and
			// re-enable both save buttons.
			switch (msg.what) {
			case 0:
				// Dismissed only if still showing, so a dialog closed earlier is left alone.
				if (waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				layerSave.setClickable(true);
				layerSave.setAlpha((float) (1));
				textSave.setClickable(true);
				textSave.setAlpha((float) (1));
				Toast.makeText(context, "保存图片成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				layerSave.setClickable(true);
				layerSave.setAlpha((float) (1));
				textSave.setClickable(true);
				textSave.setAlpha((float) (1));
				Toast.makeText(context, "图片发生未知错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
