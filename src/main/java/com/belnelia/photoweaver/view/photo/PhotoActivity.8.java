package com.belnelia.photoweaver.view.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mobeta.android.dslv.DragSortListView;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.GrabCut;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.TouchImageView;
import com.belnelia.photoweaver.view.cropper.CropImageView;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Editing screen that holds the layer views, the layer drawer and the crop and grab-cut tools.
 */
public class PhotoActivity extends FragmentActivity {

	private LayerHelp lh = null;
	private GrabCut grabCut = null;
	private MenuDrawer menuDrawer;
	private ImageView layerAdd = null;
	private ImageView addPhoto = null;
	private ImageView addMethod = null;
	private ImageView addAlbum = null;
	private ImageView addText = null;
	public TouchImageView photoMain = null;
	private int menuSize = 0;
	private CropImageView cropImageView = null;
	private Matrix m1;
	private ImageView textColor = null;
	private TextView lessonTextLayer = null;
	private ImageView lessonAddPhoto = null;
	private ImageView lessonTakePhoto = null;
	private ImageView lessonChangeLayer = null;
	private ImageView lessonLayerSlideOff = null;
	private ImageView grabConfirm = null;
	private ImageView grabTextHint = null;
	private RelativeLayout grabSeekBarBox = null;
	private MyLayerView layerView = null;
	private int screenWidth2 = 0;
	private int screenHeight2 = 0;
	private LinearLayout dummyFunctionBar = null;
	private RelativeLayout functionBar = null;
	private RelativeLayout commonActionbar = null;
	private RelativeLayout eraserActionbar = null;
	private RelativeLayout cutActionbar = null;
	private RelativeLayout blurActionbar = null;
	private RelativeLayout photoLayout = null;
	private RelativeLayout addMenu = null;
	private Uri outputFileUri0 = null;
	private PopupWindow popupWindow = null;
	private PopupWindow helpPopupWindow = null;
	private DragSortListView layerListView = null;
	private List<View> myLayerViewList = null;
	public List<MyLayer> layerList = null;
	private LayerListViewAdapter layerListViewAdapter = null;
	private int finalHeight = 0;
	private int finalWidth = 0;
	private Context context = null;
	private int position = 0;
	private int intentFlag = -1;

	public void grabcutOnDrawing() {
		// Hide the seek bar and hint while the user draws. grabcutEndDrawing2 shows both again,
		// and grabcutEndDrawing1 shows only the hint.
		grabSeekBarBox.setVisibility(View.INVISIBLE);
		grabTextHint.setVisibility(View.INVISIBLE);
	}

	public void grabcutEndDrawing2() {
		grabSeekBarBox.setVisibility(View.VISIBLE);
		grabTextHint.setVisibility(View.VISIBLE);
	}

	public void grabcutEndDrawing1() {
		grabTextHint.setVisibility(View.VISIBLE);
	}

	public void forbidGrabConfirm() {
		// The disabled state is also shown by dimming to 60% opacity. activeGrabConfirm restores
		// both.
		grabConfirm.setEnabled(false);
		grabConfirm.setAlpha((float) 0.6);
	}

	public void activeGrabConfirm() {
		grabConfirm.setEnabled(true);
		grabConfirm.setAlpha(1);
	}

	private void changeGrabRemoveAndRecover() {
		grabCut.getGrabMode();
	}

	public void updateGrabCutLayer() {
		// myLayerViewList is indexed in step with layerList, and the mask goes only to active
		// layers.
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(i).active) {
				((MyLayerView) myLayerViewList.get(i))
						.baseGrabCut(grabCut.maskImage);
			}
		}

		// Refresh the composite preview after the layer masks have changed.
		layerView.setImageBitmap(getImageBitmap());
		layerView.imageChange(getOriginImageMatrix());
	}

	public void saveGrabCutHistory() {
		// Record the current mask in the history of every active layer, using the same index
		// pairing as updateGrabCutLayer.
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(i).active) {
				((MyLayerView) myLayerViewList.get(i))
						.saveGrabCutHistory(grabCut.maskImage);
			}
		}
	}

	private View setCutPopUpWindowView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.photo_cut_popupwindow, null);
		cropImageView = (CropImageView) view.findViewById(R.id.CropImageView);

		cropImageView.setImageBitmap(getImageBitmap());
		cropImageView.imageChange(getOriginImageMatrix());

		// 4 is View.INVISIBLE. photoMain stays hidden while the crop popup is open, and both
		// confirm and cancel make it visible again.
		photoMain.setVisibility(4);

		ImageView popConfirm = (ImageView) view
				.findViewById(R.id.popupwindow_confirm);
		ImageView popCancel = (ImageView) view
				.findViewById(R.id.popupwindow_cancel);

		popConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bitmap bm = cropImageView.getCroppedImage();
				cropImageView.getCutXY();

				new Matrix();

				for (int i = 0; i < layerList.size(); i++) {

					// Every active layer gets the same cropped bitmap. finalWidth, finalHeight and
					// m1 are fields, so they keep the values from the last active layer processed.
					if (layerList.get(i).active) {
						finalHeight = bm.getHeight();
						finalWidth = bm.getWidth();
						screenHeight2 = photoMain.getHeight();
						screenWidth2 = getWindowManager().getDefaultDisplay()
								.getWidth();
						// Scale so the longer side becomes 900 and the other side keeps the aspect
						// ratio. For example, a 1200x700 crop becomes 900x525. Equal sides take
						// the else branch and become 900x900.
						if (finalHeight > finalWidth) {
							finalHeight = 900;
							finalWidth = (int) (bm.getWidth() / (bm
									.getHeight() * 1.0f / 900f));
						} else {
							finalWidth = 900;
							finalHeight = (int) (bm.getHeight() / (bm
									.getWidth() * 1.0f / 900f));
						}
						bm = Bitmap.createScaledBitmap(bm, finalWidth,
								finalHeight, true);

						/* Round both dimensions up to a multiple of 4 */
						if (finalHeight % 4 != 0) {
							finalHeight = finalHeight + (4 - finalHeight % 4);
						}

						if (finalWidth % 4 != 0) {
							finalWidth = finalWidth + (4 - finalWidth % 4);
						}

						float imageHeight = finalHeight * 1.0f;
						float imageWidth = finalWidth * 1.0f;
						float widthScale = (float) (screenWidth2 * 1.0f / imageWidth);
						float heightScale = (float) (screenHeight2 * 1.0f / imageHeight);

						float scale = 1.0f;
						int dx = 0;
						int dy = 0;
						m1 = new Matrix();
						// Portrait crops fit photoMain's height and all others fit the screen
						// width. dx and dy then centre the scaled image. With a width of 1080 and
						// a 900x528 image, the scale is 1.2 and dx is 0.
						if (finalHeight > finalWidth) {
							scale = heightScale;
							m1.postScale(scale, scale);
							((MyLayerView) myLayerViewList.get(i))
									.setImageScale(scale);
							dx = (int) ((screenWidth2 - imageWidth * scale) / 2.0);
							dy = (int) ((photoMain.getHeight() - imageHeight
									* scale) / 2.0);
						} else {
							scale = widthScale;
							m1.postScale(scale, scale);
							((MyLayerView) myLayerViewList.get(i))
									.setImageScale(scale);
							dx = (int) ((screenWidth2 - imageWidth * scale) / 2.0);
							dy = (int) ((photoMain.getHeight() - imageHeight
									* scale) / 2.0);
						}

						// Translate after scaling so that dx and dy are in screen pixels rather
						// than image pixels.
						m1.postTranslate(dx, dy);

						// Stretch again to the padded size so the bitmap matches the finalWidth
						// and finalHeight used for the matrix. For example, 525 pads to 528, so a
						// 900x525 bitmap becomes 900x528.
						bm = Bitmap.createScaledBitmap(bm, finalWidth,
								finalHeight, true);

						myLayerViewList.get(i).setVisibility(View.VISIBLE);
						((MyLayerView) myLayerViewList.get(i))
								.setImageBitmap(bm);
						((MyLayerView) myLayerViewList.get(i))
								.setOriginBitmap(bm);
						((MyLayerView) myLayerViewList.get(i))
								.setCutMatrix(m1);

						layerList.get(i).setMatrix(m1);

						((MyLayerView) myLayerViewList.get(i))
								.imageChange(m1);
						((MyLayerView) myLayerViewList.get(i)).confirmCut();
						((MyLayerView) myLayerViewList.get(i))
								.functionHistoryManager
								.changeFlagToTrue();
					}
				}

				// Close the popup before refreshing the drawer and leaving the function mode.
				popupWindow.dismiss();

				updateDrawerMenu();

				cancelFunction();

				photoMain.setVisibility(View.VISIBLE);
			}
		});
		popCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This acts only while the popup is showing, so a repeated tap does not reset the
				// layers a second time.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();

					for (int i = 0; i < layerList.size(); i++) {
						if (layerList.get(i).active) {
							// Show each active layer again and reset its cut state.
							myLayerViewList.get(i).setVisibility(View.VISIBLE);
							((MyLayerView) myLayerViewList.get(i)).resetCut();
						}
					}

					cancelFunction();

					photoMain.setVisibility(View.VISIBLE);
				}

			}
		});
		return view;
	}

	/* Maps a point through the inverse of the given matrix */
	private int getXByMatrix(float x, float y, Matrix organizeMatrix) {
		float[] valA = new float[9];
		Matrix inverse = new Matrix();
		// If the matrix cannot be inverted, invert returns false and leaves inverse as the
		// identity, so the point comes back unchanged.
		organizeMatrix.invert(inverse);

		inverse.getValues(valA);
		// Only the x row of the affine mapping is used, and the cast truncates toward zero.
		int rx = (int) (valA[0] * x + valA[1] * y + 1f * valA[2]);
		return rx;
	}

	private int getYByMatrix(float x, float y, Matrix organizeMatrix) {
		float[] valA = new float[9];
		Matrix inverse = new Matrix();
		organizeMatrix.invert(inverse);

		inverse.getValues(valA);

		// This is the y row of the same inverse mapping. The non-invertible case behaves as in
		// getXByMatrix.
		int ry = (int) (valA[3] * x + valA[4] * y + 1f * valA[5]);
		return ry;
	}

	private void switchToCommonActionbar() {
		functionBar.setVisibility(View.VISIBLE);
		commonActionbar.setVisibility(View.VISIBLE);
		functionBar.setVisibility(View.VISIBLE);
		eraserActionbar.setVisibility(View.INVISIBLE);
		cutActionbar.setVisibility(View.INVISIBLE);
		photoLayout.invalidate();
	}

	private void switchToFunctionActionbar() {
		commonActionbar.setVisibility(View.INVISIBLE);
		eraserActionbar.setVisibility(View.VISIBLE);
		functionBar.setVisibility(View.INVISIBLE);
		dummyFunctionBar.setVisibility(View.VISIBLE);
	}

	private void switchToBlurFunctionActionbar() {
		commonActionbar.setVisibility(View.INVISIBLE);
		blurActionbar.setVisibility(View.VISIBLE);
		functionBar.setVisibility(View.INVISIBLE);
		dummyFunctionBar.setVisibility(View.VISIBLE);
	}

	private void switchToCutFunctionActionbar() {
		commonActionbar.setVisibility(View.INVISIBLE);
		cutActionbar.setVisibility(View.VISIBLE);
		eraserActionbar.setVisibility(View.INVISIBLE);
		functionBar.setVisibility(View.INVISIBLE);
		dummyFunctionBar.setVisibility(View.VISIBLE);
	}

	private void switchToGrabCutFunctionActionbar() {
		commonActionbar.setVisibility(View.INVISIBLE);
		cutActionbar.setVisibility(View.VISIBLE);
		eraserActionbar.setVisibility(View.INVISIBLE);
		functionBar.setVisibility(View.INVISIBLE);
		dummyFunctionBar.setVisibility(View.VISIBLE);
	}

	private void switchToGrabCutFunctionActionbar2() {
		commonActionbar.setVisibility(View.INVISIBLE);
		cutActionbar.setVisibility(View.VISIBLE);
		eraserActionbar.setVisibility(View.INVISIBLE);
		functionBar.setVisibility(View.INVISIBLE);
		dummyFunctionBar.setVisibility(View.VISIBLE);
	}

	private void switchToSettingFunctionActionbar() {
		commonActionbar.setVisibility(View.INVISIBLE);
		eraserActionbar.setVisibility(View.VISIBLE);
		functionBar.setVisibility(View.INVISIBLE);
		dummyFunctionBar.setVisibility(View.VISIBLE);
	}

	private void initMenuDrawer(int layoutmain) {

		// The drawer supplies the content view, so layoutmain is set through it rather than
		// directly on the activity.
		menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.START);
		menuDrawer.setTouchMode(1);
		menuDrawer.setContentView(layoutmain);
		View view = LayoutInflater.from(this).inflate(
				R.layout.menudrawer_photo_layer, null);

		lh = new LayerHelp(context);

		menuDrawer.setMenuView(view);
		// This is read before setMenuSize below, so it holds the drawer's initial size, not half
		// the screen width.
		menuSize = menuDrawer.getMenuSize();

		ImageView layerHelp = (ImageView) view
				.findViewById(R.id.menudrawer_layer_help);
		lessonTextLayer = (TextView) view.findViewById(R.id.lesson_text_layer);
		addMenu = (RelativeLayout) view.findViewById(R.id.menudrawer_add_menu);
		layerAdd = (ImageView) view.findViewById(R.id.menudrawer_add);
		addPhoto = (ImageView) view.findViewById(R.id.menudrawer_photo);
		addMethod = (ImageView) view.findViewById(R.id.menudrawer_method);
		addAlbum = (ImageView) view.findViewById(R.id.menudrawer_album);
		addText = (ImageView) view.findViewById(R.id.menudrawer_text);
		layerListView = (DragSortListView) view
				.findViewById(R.id.layer_listview);
		lessonAddPhoto = (ImageView) view.findViewById(R.id.lesson_add_photo);
		lessonTakePhoto = (ImageView) view.findViewById(R.id.lesson_take_photo);
		lessonChangeLayer = (ImageView) view
				.findViewById(R.id.lesson_change_layer);
		lessonLayerSlideOff = (ImageView) view.findViewById(R.id.lesson_layer_off);


		layerListView.setAdapter(layerListViewAdapter);
		layerListView.setDropListener(onDrop);
		layerListView.setRemoveListener(onRemove);

		layerHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				int statusBarH = getStatusBarHeight();

				helpPopupWindow = new PopupWindow(
						lh.setLayerHelpPopUpWindowView(),
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						true);
				lh.setPopupWindow(helpPopupWindow);
				// Subtract the status bar so that the help popup, anchored at the bottom, does not
				// extend under it.
				int h = dm.heightPixels - statusBarH;
				helpPopupWindow.setHeight(h);
				helpPopupWindow.setFocusable(true);
				helpPopupWindow.setOutsideTouchable(true);
				helpPopupWindow.showAtLocation(photoLayout, Gravity.BOTTOM, 0, 0);

			}
		});

		layerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
									long id) {
				// Notify the adapter so the list redraws with the new active layer.
				setActiveLayer(itemPosition);
				layerListViewAdapter.notifyDataSetChanged();
			}
		});

		layerAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(addMenu.isShown())) {
					openAddMenu();
				} else {
					closeAddMenu();
				}
			}

		});

		addPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo, method and album buttons all refuse once six or more layer views
				// exist.
				if (getMyLayerViewNum() >= 6) {
					Toast.makeText(context, "已经达到最大图层数，无法继续添加图层了",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The current intentFlag is passed to the camera screen as "type". It stays -1
					// unless set elsewhere.
					bundle.putInt("type", intentFlag);

					intent.putExtras(bundle);
					intent.setClass(PhotoActivity.this,CameraActivity.class);
					startActivity(intent);
				}
			}
		});

		addMethod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getMyLayerViewNum() >= 6) {
					Toast.makeText(context, "已经达到最大图层数，无法继续添加图层了",
							Toast.LENGTH_LONG).show();
				} else {

					Intent intent = new Intent();
					intent.putExtra("intent_flag", 1);
					intent.setClass(PhotoActivity.this, DLCActivity.class);
					startActivity(intent);
				}
			}
		});

		addAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getMyLayerViewNum() >= 6) {
					Toast.makeText(context, "已经达到最大图层数，无法继续添加图层了",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(PhotoActivity.this,AlbumActivity.class);
					startActivity(intent);
				}
			}
		});

		addText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLayer(null, 4, null);
				textColor.setImageResource(R.drawable.color_active);
			}
		});

		int w = getWindowManager().getDefaultDisplay().getWidth();

		menuDrawer.setMaxAnimationDuration(0);
		menuDrawer.setHardwareLayerEnabled(false);
		// The drawer opens over half the screen width with no animation.
		menuDrawer.setMenuSize(w / 2);

		menuDrawer.setOnDrawerStateChangeListener(onDrawerStateChangeListener);

	}

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// A swipe removal in the list is handled entirely by the adapter.
			layerListViewAdapter.remove(which);
		}
	};

	private void closeAddMenu() {
		addMenu.setVisibility(View.GONE);
		layerAdd.setImageResource(R.drawable.add);
	}

	private void openAddMenu() {
		addMenu.setVisibility(View.VISIBLE);
		layerAdd.setImageResource(R.drawable.add_active);
		// During the lesson, advance from the add-photo hint to the take-photo hint, and make the
		// add button unclickable so the menu stays open.
		if (lessonAddPhoto.isShown()) {
			lessonAddPhoto.setVisibility(View.INVISIBLE);
			lessonTakePhoto.setVisibility(View.VISIBLE);
			lessonTextLayer.setText(R.string.lesson_text_2);
			layerAdd.setClickable(false);
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);

		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri0);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		// The crop result comes back with request code 3. Both return-data and EXTRA_OUTPUT are
		// requested.
		startActivityForResult(intent, 3);
	}

}
