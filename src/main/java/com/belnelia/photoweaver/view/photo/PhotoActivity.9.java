package com.belnelia.photoweaver.view.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.belnelia.photoweaver.model.LocalBubbleData;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.TouchImageView;
import com.belnelia.photoweaver.view.main.MyApplication;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

// Handles activity results and the creation of new image or text layers on the photo.
public class PhotoActivity extends FragmentActivity {
	// ///////////////////View///////////////////
	private MenuDrawer menuDrawer;
	public TouchImageView photoMain = null;
	private Matrix m1;// 变换矩阵

	// //////////////////////////////////////////
	private Uri outputFileUri = null;
	private Bitmap bitmapPhoto = null;
	private int screenWidth2 = 0;
	private int screenHeight2 = 0;
	private Matrix myMatrix = null;
	private String materialPath = null;
	private LocalBubbleData.Remark remark = null;

	private List<View> myLayerViewList = null;
	public List<MyLayer> layerList = null;
	private LayerListViewAdapter layerListViewAdapter = null;
	private int finalHeight = 0;
	private int finalWidth = 0;
	private Context context = null;
	private int lessonFlag = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String brand = Build.MANUFACTURER;
		// -1 is RESULT_OK. Cancelled or failed results are ignored.
		if (resultCode == -1) {
			switch (requestCode) {
			// A camera result starts cropping instead of adding a layer. The crop result comes
			// back with a later request code.
			case 0:
				// 启动裁剪
				startPhotoZoom(outputFileUri);
				break;
			case 2:
				addLayer(data, requestCode, relativeLayout);
				break;
			case 3:
				// Case 3 of addLayer reads tempFile, not the intent, so a result without data
				// still adds the camera photo.
				if (data == null || data.getData() == null) {
					addLayer(null, requestCode, relativeLayout);
				} else {
					addLayer(data, requestCode, relativeLayout);
				}
				break;
			default:
				break;
			}
		}
	}

	private File tempFile = null;// 拍照生成的文件
	private boolean isFirst = true;// 引导
	private RelativeLayout.LayoutParams relativeLayout = null;

	/**
	 * 添加图层
	 * 
	 * @param data
	 * @param requestCode
	 */
	private void addLayer(Intent data, int requestCode,
			RelativeLayout.LayoutParams relativeLayout) {
		String orientation = "0";
		// ////////////******************/////////////////
		int MAX_HEIGHT = 800;  
		int MAX_WIDTH = 800;
		switch (requestCode) {
		case 1: {
			MyLayerView layer = new MyLayerView(context);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			photoMain.addView(layer, layout);
			myLayerViewList.add(0, layer);
			// photoMain must already be laid out here. A width or height of 0 gives a scale of 0.
			screenWidth2 = photoMain.getWidth();
			screenHeight2 = photoMain.getHeight();
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inInputShareable = true;

				opts.inJustDecodeBounds = true;

				FileInputStream image = new FileInputStream(materialPath);
				BitmapFactory.decodeStream(image, null, opts);
				// A ratio above 1 means that side is over 800 pixels. Even 801 gives ceil(1.00125)
				// = 2, so any overshoot triggers the cap.
				int heightRatio = (int) Math.ceil(opts.outHeight / (float) MAX_HEIGHT);
				int widthRatio = (int) Math.ceil(opts.outWidth / (float) MAX_WIDTH);
				if (heightRatio > 1 || widthRatio > 1) {
					if (opts.outHeight > opts.outWidth) {
						finalHeight = MAX_HEIGHT;
						// Integer division truncates. For example, 2448x3264 gives a height of 800
						// and a width of 800*2448/3264 = 600.
						finalWidth = (MAX_HEIGHT * opts.outWidth )/opts.outHeight;
					} else {
						finalWidth = MAX_WIDTH;
						finalHeight = (MAX_WIDTH * opts.outHeight)/opts.outWidth;
					}

					opts.inSampleSize = 1;
				} else {
					finalHeight = opts.outHeight;
					finalWidth = opts.outWidth;
				}

				// Both sides are rounded up to a multiple of 4, e.g. 601 becomes 604. This can
				// shift the aspect ratio by a few pixels, because createScaledBitmap later
				// stretches the image to exactly these sizes.
				if (finalHeight % 4 != 0) {
					finalHeight += 4 - finalHeight % 4;
				}
				if (finalWidth % 4 != 0) {
					finalWidth += 4 - finalWidth % 4;
				}
				// scale1 fits the height to photoMain and scale2 fits the width. For example, an
				// 800x600 bitmap in a 1080x1500 view gets scale2 = 1.35, a drawn height of 810,
				// and an offset of (0, 345).
				float scale1 = (screenHeight2 *1.0f) / (finalHeight * 1.0f);

				float scale2 = (screenWidth2 *1.0f) / (finalWidth* 1.0f);

				m1 = new Matrix();
				int sign = 0;
				// Only a strictly taller image uses the height fit. A square image takes the width
				// fit.
				if (finalHeight > finalWidth) {
					m1.postScale(scale1, scale1);// 縮放

					layer.setImageScale(scale1);

					sign = 1;
				} else {
					m1.postScale(scale2, scale2);

					layer.setImageScale(scale2);

					sign = 2;
				}

				int Xdistance = 0;
				int Ydistance = 0;

				if (sign == 1) {
					Xdistance = (int) ((screenWidth2 - finalWidth * scale1) / 2.0f);
					Ydistance = (int) ((photoMain.getHeight() - finalHeight * scale1) / 2.0f);
				} else {
					Xdistance = (int) ((screenWidth2 - finalWidth * scale2) / 2.0f);
					Ydistance = (int) ((photoMain.getHeight() - finalHeight * scale2) / 2.0f);
				}

				// postTranslate runs after the scale, so the offsets are in screen pixels and
				// centre the scaled image.
				m1.postTranslate(Xdistance, Ydistance);

				// A non-null myMatrix replaces the whole fit-and-centre transform. The layer's
				// image scale and myLayer.scale still hold the fitted value.
				if (myMatrix != null) {
					m1.set(myMatrix);
				}

				opts.inJustDecodeBounds = false;

				BitmapFactory.Options opts2 = new BitmapFactory.Options();

				// The first stream was consumed by the bounds pass, so a second stream is opened
				// for the pixel decode.
				FileInputStream is2 = new FileInputStream(materialPath);

				Bitmap bitmapTemp2 = BitmapFactory.decodeStream(is2, null, opts2);

				Matrix m = new Matrix();
				int width = bitmapTemp2.getWidth();
				int height = bitmapTemp2.getHeight();
				bitmapPhoto = Bitmap.createBitmap(bitmapTemp2, 0, 0, width, height, m, true);

				bitmapPhoto = Bitmap.createScaledBitmap(bitmapPhoto, finalWidth, finalHeight, true);

				// 添加图层
				Paint paint = new Paint();
				MyLayer myLayer = new MyLayer(true, bitmapPhoto, 0);
				myLayer.setMatrix(m1);
				layer.setOriginMatrix(m1);

				if (sign == 1) {
					myLayer.scale = scale1;
				} else if (sign == 2) {
					myLayer.scale = scale2;
				}

				layerList.add(0, myLayer);
				setActiveLayer(0);

				// 非文字图片
				relativeLayout.width = screenWidth2;
				// The height follows the bitmap's aspect ratio at screen width. For example,
				// 1080*600/800 = 810.
				relativeLayout.height = screenWidth2* bitmapPhoto.getHeight()/ bitmapPhoto.getWidth();

				layer.setLayoutParams(relativeLayout);
				layer.setScaleType(ImageView.ScaleType.CENTER);
				// -1 is MATCH_PARENT. The aspect-based size set just above is replaced, so the
				// view fills photoMain and the matrix alone places the image. The shared
				// relativeLayout object keeps these -1 values for the next call.
				layer.getLayoutParams().height = -1;
				layer.getLayoutParams().width = -1;
				layer.setImageBitmap(bitmapPhoto);
				layer.setOriginBitmap(bitmapPhoto);

				layer.imageChange(m1);
				myLayer.setMyLayerView(layer);

				// 保存图层状态
				saveLayersStatus(myLayerViewList.indexOf(layer),layer.getBitmap(), layer.getMatrix());
				photoMain.setMode(1);

				Log.d("111111",layer.getHeight() + "," + layer.getWidth() + "");

				layerListViewAdapter.notifyDataSetChanged();
				image.close();
				is2.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These steps run whether or not the decode above succeeded, so the menus always
			// close.
			loadImage();
			menuDrawer.closeMenu();

			// The material path is cleared even after a failure, so a repeated result does not add
			// the same material again.
			materialPath = null;
			// 移出material的数据
			MyApplication.getInstance().clearMaterialPath();
			closeAddMenu();
			break;
		}
		case 2: {
			MyLayerView layer = new MyLayerView(context);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			photoMain.addView(layer, layout);
			myLayerViewList.add(0, layer);
			// Cases 2 to 4 take the display width, while case 1 takes photoMain's width.
			screenWidth2 = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight2 = photoMain.getHeight();
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;

				FileInputStream image = new FileInputStream(materialPath);
				BitmapFactory.decodeStream(image, null, opts);
				image.close();
				// 旋转90或270度时宽高互换
				if (orientation.equals("90") || orientation.equals("270")) {
					int temp = opts.outHeight;
					opts.outHeight = opts.outWidth;
					opts.outWidth = temp;
				}
				int heightRatio = (int) Math.ceil(opts.outHeight / (float) MAX_HEIGHT);
				int widthRatio = (int) Math.ceil(opts.outWidth / (float) MAX_WIDTH);
				if (heightRatio > 1 || widthRatio > 1) {
					if (opts.outHeight > opts.outWidth) {
						finalHeight = MAX_HEIGHT;
						finalWidth = (MAX_HEIGHT * opts.outWidth )/opts.outHeight;
					} else {
						finalWidth = MAX_WIDTH;
						finalHeight = (MAX_WIDTH * opts.outHeight)/opts.outWidth;
					}

					opts.inSampleSize = 1;
				} else {
					finalHeight = opts.outHeight;
					finalWidth = opts.outWidth;
				}

				if (finalHeight % 4 != 0) {
					finalHeight += 4 - finalHeight % 4;
				}
				if (finalWidth % 4 != 0) {
					finalWidth += 4 - finalWidth % 4;
				}
				float scale1 = (screenHeight2 *1.0f) / (finalHeight * 1.0f);

				float scale2 = (screenWidth2 *1.0f) / (finalWidth* 1.0f);

				m1 = new Matrix();
				int Xdistance = 0;
				int Ydistance = 0;
				if (finalHeight > finalWidth) {
					m1.postScale(scale1, scale1);

					layer.setImageScale(scale1);

					Xdistance = (int) ((screenWidth2 - finalWidth * scale1) / 2.0f);
					Ydistance = (int) ((photoMain.getHeight() - finalHeight * scale1) / 2.0f);
				} else {
					m1.postScale(scale2, scale2);

					layer.setImageScale(scale2);

					Xdistance = (int) ((screenWidth2 - finalWidth * scale2) / 2.0f);
					Ydistance = (int) ((photoMain.getHeight() - finalHeight * scale2) / 2.0f);
				}

				m1.postTranslate(Xdistance, Ydistance);

				opts.inJustDecodeBounds = false;

				int angle = 0;
				// orientation must be a plain number of degrees, or parseInt throws and the catch
				// skips the layer.
				if (orientation != null && !"".equals(orientation)) {
					angle = Integer.parseInt(orientation);
				}

				FileInputStream is2 = new FileInputStream(materialPath);

				Bitmap bitmapTemp2 = BitmapFactory.decodeStream(is2, null, opts);
				is2.close();

				Matrix m = new Matrix();
				int width = bitmapTemp2.getWidth();
				int height = bitmapTemp2.getHeight();
				m.setRotate(angle);
				bitmapPhoto = Bitmap.createBitmap(bitmapTemp2, 0, 0, width, height, m, true);

				bitmapPhoto = Bitmap.createScaledBitmap(bitmapPhoto, finalWidth, finalHeight, true);

				Paint paint = new Paint();
				MyLayer myLayer = new MyLayer(true, bitmapPhoto, 0);
				myLayer.setMatrix(m1);
				layer.setOriginMatrix(m1);

				layerList.add(0, myLayer);
				setActiveLayer(0);

				relativeLayout.width = screenWidth2;
				relativeLayout.height = screenWidth2* bitmapPhoto.getHeight()/ bitmapPhoto.getWidth();

				layer.setLayoutParams(relativeLayout);
				layer.setScaleType(ImageView.ScaleType.CENTER);
				layer.getLayoutParams().height = -1;
				layer.getLayoutParams().width = -1;
				layer.setImageBitmap(bitmapPhoto);
				layer.setOriginBitmap(bitmapPhoto);

				layer.imageChange(m1);
				myLayer.setMyLayerView(layer);

				saveLayersStatus(myLayerViewList.indexOf(layer),layer.getBitmap(), layer.getMatrix());
				photoMain.setMode(1);

				Log.d("111111",layer.getHeight() + "," + layer.getWidth() + "");

				layerListViewAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e("photo error", e.toString());
			}
			loadImage();
			menuDrawer.closeMenu();

			materialPath = null;
			MyApplication.getInstance().clearMaterialPath();
			closeAddMenu();
			break;
		}
		case 3: {
			MyLayerView layer = new MyLayerView(context);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			photoMain.addView(layer, layout);
			myLayerViewList.add(0, layer);
			screenWidth2 = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight2 = photoMain.getHeight();
			if (screenHeight2 != 0) {
				float scaled = context.getResources().getDisplayMetrics().density;
				float dpi = context.getResources().getDisplayMetrics().densityDpi;
				int heightDp = (int) (screenHeight2 * 1.0f / scaled + 0.5f);
			}
			String alb_proj = "_data" + "=" + "'" + tempFile.getAbsolutePath() + "'";
			try {
				ExifInterface exifInterface = new ExifInterface(tempFile.toString());
				String str = "" + exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			} catch (Exception e) {
			}
			if (alb_proj != null) {
				try {
					// Every camera photo is rotated 90 degrees, so its bounds are always swapped
					// before sizing.
					orientation = "90";
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					opts.inPurgeable = true;
					opts.inInputShareable = true;

					opts.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(tempFile.toString(), opts);
					// 旋转90或270度时宽高互换
					if (orientation.equals("90") || orientation.equals("270")) {
						int temp = opts.outHeight;
						opts.outHeight = opts.outWidth;
						opts.outWidth = temp;
					}
					int heightRatio = (int) Math.ceil(opts.outHeight / (float) MAX_HEIGHT);
					int widthRatio = (int) Math.ceil(opts.outWidth / (float) MAX_WIDTH);
					if (heightRatio > 1 || widthRatio > 1) {
						if (opts.outHeight > opts.outWidth) {
							finalHeight = MAX_HEIGHT;
							finalWidth = (MAX_HEIGHT * opts.outWidth )/opts.outHeight;
						} else {
							finalWidth = MAX_WIDTH;
							finalHeight = (MAX_WIDTH * opts.outHeight)/opts.outWidth;
						}

						opts.inSampleSize = 1;
					} else {
						finalHeight = opts.outHeight;
						finalWidth = opts.outWidth;
					}

					if (finalHeight % 4 != 0) {
						finalHeight += 4 - finalHeight % 4;
					}
					if (finalWidth % 4 != 0) {
						finalWidth += 4 - finalWidth % 4;
					}
					float scale1 = (screenHeight2 *1.0f) / (finalHeight * 1.0f);

					float scale2 = (screenWidth2 *1.0f) / (finalWidth* 1.0f);

					m1 = new Matrix();
					int Xdistance = 0;
					int Ydistance = 0;
					if (finalHeight > finalWidth) {
						m1.postScale(scale1, scale1);

						layer.setImageScale(scale1);

						Xdistance = (int) ((screenWidth2 - finalWidth * scale1) / 2.0f);
						Ydistance = (int) ((photoMain.getHeight() - finalHeight * scale1) / 2.0f);
					} else {
						m1.postScale(scale2, scale2);

						layer.setImageScale(scale2);

						Xdistance = (int) ((screenWidth2 - finalWidth * scale2) / 2.0f);
						Ydistance = (int) ((photoMain.getHeight() - finalHeight * scale2) / 2.0f);
					}

					m1.postTranslate(Xdistance, Ydistance);

					opts.inJustDecodeBounds = false;

					int angle = 0;
					if (orientation != null && !"".equals(orientation)) {
						angle = Integer.parseInt(orientation);
					}

					Bitmap bitmapTemp2 = BitmapFactory.decodeFile(tempFile.toString(), opts);

					Matrix m = new Matrix();
					int width = bitmapTemp2.getWidth();
					int height = bitmapTemp2.getHeight();
					m.setRotate(angle);
					bitmapPhoto = Bitmap.createBitmap(bitmapTemp2, 0, 0, width, height, m, true);

					bitmapPhoto = Bitmap.createScaledBitmap(bitmapPhoto, finalWidth, finalHeight, true);

					Paint paint = new Paint();
					MyLayer myLayer = new MyLayer(true, bitmapPhoto, 0);
					myLayer.setMatrix(m1);
					layer.setOriginMatrix(m1);

					layerList.add(0, myLayer);
					setActiveLayer(0);

					relativeLayout.width = screenWidth2;
					relativeLayout.height = screenWidth2* bitmapPhoto.getHeight()/ bitmapPhoto.getWidth();

					layer.setLayoutParams(relativeLayout);
					layer.setScaleType(ImageView.ScaleType.CENTER);
					layer.getLayoutParams().height = -1;
					layer.getLayoutParams().width = -1;
					layer.setImageBitmap(bitmapPhoto);
					layer.setOriginBitmap(bitmapPhoto);

					layer.imageChange(m1);
					myLayer.setMyLayerView(layer);

					saveLayersStatus(myLayerViewList.indexOf(layer),layer.getBitmap(), layer.getMatrix());
					photoMain.setMode(1);

					layerListViewAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loadImage();
			menuDrawer.closeMenu();
			closeAddMenu();
			// The camera file is cleaned up after the attempt whether or not the layer was added.
			MyApplication.getInstance().cleanCameraFile();
			// The guide step runs only on the first pass and only when lessonFlag is non-zero.
			if (isFirst && lessonFlag != 0) {
				lesson_2();
			}
			break;
		}
		case 4: {
			// At most two text layers are allowed. The check runs before any view is created, so
			// nothing has to be undone.
			if (getMyTextViewNum() >= 2) {
				Toast.makeText(context, "已经达到最大文字图层数，无法继续添加文字图层了", Toast.LENGTH_LONG)
						.show();
				break;
			}
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lay.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			screenWidth2 = getWindowManager().getDefaultDisplay().getWidth();
			// The text layer is sized to the full measured area of photoMain at display width.
			screenHeight2 = photoMain.getMeasuredHeight();
			MyTextView textLayer = new MyTextView(context, screenHeight2, screenWidth2);
			ViewGroup.LayoutParams params2 = new AbsListView.LayoutParams(screenWidth2, screenHeight2);
			textLayer.setLayoutParams(params2);
			photoMain.addView(textLayer, lay);
			myLayerViewList.add(0, textLayer);

			m1 = new Matrix();
			// The values are copied into a new Matrix, so the layer's matrix does not share an
			// object with the text view.
			m1.set(textLayer.getMatrix());
			MyLayer myLayer = new MyLayer(true, textLayer.getBitmap(), 1);
			myLayer.setMatrix(m1);
			textLayer.setOriginMatrix(m1);
			layerList.add(0, myLayer);
			setActiveLayer(0);
			textMode();

			myLayer.setMyLayerView(textLayer);

			photoMain.setMode(1);
			menuDrawer.closeMenu();
			closeAddMenu();
			// The pending remark and material are dropped so the next add starts with no leftover
			// selection.
			MyApplication.getInstance().cleanRemark();
			remark = null;
			materialPath = null;
			layerListViewAdapter.notifyDataSetChanged();
			updateTextView();
			break;
		}
		default:
			break;
		}
	}

}
