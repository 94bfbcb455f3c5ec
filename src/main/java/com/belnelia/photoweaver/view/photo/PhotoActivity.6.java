package com.belnelia.photoweaver.view.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.TouchImageView;
import java.lang.reflect.Field;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

public class PhotoActivity extends FragmentActivity {

	/**
	 * 主图像，触屏编辑图像部分
	 */
	public TouchImageView photoMain = null;

	/**
	 * 通用react滚动条
	 */
	private SeekBar seekBar = null;
	private MenuDrawer menuDrawer;
	private InputMethodManager input;
	public SeekBar seekBarContrast = null;
	public SeekBar seekBarBrightness = null;
	public SeekBar seekBarHue = null;

	/**
	 * 后退按钮（在drawer里面）
	 */
	private ImageView backButton_1 = null;

	/************** 默认 ******************/
	/**
	 * 正向抠图按钮
	 */
	private ImageView grabCutButton = null;

	/**
	 * 橡皮擦按钮
	 */
	private ImageView eraserButton = null;

	/**
	 * 恢复按钮
	 */
	private ImageView recoverButton = null;

	/**
	 * 反向抠图按钮
	 */
	private ImageView cutButton = null;

	/**
	 * 魔术棒按钮
	 */
	private ImageView wandButton = null;

	/**
	 * 设置按钮
	 */
	private ImageView settingButton = null;
	private ImageView mosaicButtoon = null;
	private ImageView blurButton = null;
	/**
	 *　点击魔术棒，提示用户可以选择网格或者十字
	 */
	private ImageView wandHint = null;
	/**
	 * 文字输入框
	 */
	private EditText inputText = null;
	/**
	 * 文字输入确认按钮
	 */
	private TextView inputButton = null;
	/**
	 * 文字输入取消按钮
	 */
	private TextView inputCancel = null;
	private ImageView grabBack = null;
	private ImageView grabForward = null;
	/**
	 * 正常样式的底部工具栏
	 */
	private LinearLayout dummyFunctionBar = null;
	private RelativeLayout blurActionbar = null;
	private RelativeLayout settingBackground = null;
	private RelativeLayout photoLayout = null;
	/*********************************************/

	/**
	 * 图层管理的layerviewlist和layerlist
	 */
	private List<View>           myLayerViewList  = null;
	public List<MyLayer>         layerList        = null;
	private PopupWindow popupWindow = null;
	private LayerListViewAdapter layerListViewAdapter = null;

	private Context context     = null;

	private boolean isFirst     = true;
	private int lessonFlag = 0;

	/**
	 * Disabled controls are dimmed to 0.6 alpha, and re-enabled ones go back to 1.0.
	 */
	public void forbidBack1() {
		backButton_1.setEnabled(false);
		backButton_1.setAlpha(0.6f);

	}

	public void activeGrabForward() {
		grabForward.setEnabled(true);
		grabForward.setAlpha(1.0f);
	}

	public void activeGrabBack() {
		grabBack.setEnabled(true);
		grabBack.setAlpha(1.0f);
	}

	public void forbidGrabForward() {
		grabForward.setEnabled(false);
		grabForward.setAlpha(0.6f);
	}

	public void forbidGrabBack() {
		grabBack.setEnabled(false);
		grabBack.setAlpha(0.6f);
	}

	/**
	 * 取消所有功能按钮押下状态
	 */
	private void cancelFunction() {

		//设置菜单栏的触摸模式
		menuDrawer.setTouchMode(1);
		//隐藏魔术棒提示网格
		wandHint.setVisibility(View.INVISIBLE);

		//切换到普通的actionbar状态
		this.switchToCommonActionbar();

		// 隐藏设置背景
		settingBackground.setVisibility(View.INVISIBLE);

		//如果是老用户，所有的button都可以点击
		//如果是新用户，并且曾经打开过drawer，才可以立即点击
		if((!isFirst || lessonFlag == 0)) {
			// 正常样式的底部工具栏中的按钮点击事件
			grabCutButton.setClickable(true);
			eraserButton.setClickable(true);
			recoverButton.setClickable(true);
			cutButton.setClickable(true);
			wandButton.setClickable(true);
			settingButton.setClickable(true);
			mosaicButtoon.setClickable(true);
			blurButton.setClickable(true);
		}
		// The photo area is made clickable again whichever branch was taken above.
		photoLayout.setClickable(true);

		// 正常样式的底部工具栏中的按钮样式
		grabCutButton.setImageResource(R.drawable.grabcut);
		eraserButton.setImageResource(R.drawable.eraser);
		recoverButton.setImageResource(R.drawable.recover);
		cutButton.setImageResource(R.drawable.cut);
		wandButton.setImageResource(R.drawable.wand);
		settingButton.setImageResource(R.drawable.setting);

		// 重置主图触屏模式
		photoMain.setMode(1);

		// 关闭通用react滚动条
		seekBar.setVisibility(View.INVISIBLE);

		//关闭并隐藏橡皮擦和修复功能的actionbar
		dummyFunctionBar.setVisibility(View.INVISIBLE);

		//关闭亮度调整滚动条
		seekBarBrightness.setVisibility(View.INVISIBLE);
		seekBarContrast.setVisibility(View.INVISIBLE);
		seekBarHue.setVisibility(View.INVISIBLE);

		//关闭模糊的按钮actionbar
		blurActionbar.setVisibility(View.INVISIBLE);

	}

	/**
	 *　返回系统头部状态条的高度
	 * @return int型的高度
  	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// The status bar height is read from a platform resource found by reflection. Any
			// failure, such as a missing class or field, falls through to the catch block.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = (Integer) field.get(obj);
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();

			// 反射失败时，从窗口可见区域获取
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Fallback: the top of the window's visible frame is taken as the status bar height.
			// This only works while the status bar sits above the window.
			statusBarHeight = frame.top;
		}
		return statusBarHeight;
	}

	private void clearForward() {
		// Index i is used in both layerList and myLayerViewList, so the two lists must stay the
		// same length and in the same order.
		for (int i = 0; i < layerList.size(); i ++) {
			if (layerList.get(i).active) {
				((MyLayerView)myLayerViewList.get(i)).clearForward();
			}
		}
		// Once the redo history of every active layer is cleared, the forward control is disabled.
		forbidForward0();
	}

	private void clearBack() {
		for (int i = 0; i < layerList.size(); i ++) {
			if (layerList.get(i).active) {
				((MyLayerView)myLayerViewList.get(i)).clearBack();
			}
		}
		// Once the undo history of every active layer is cleared, the back control is disabled.
		forbidBack0();
	}

	public void showWandHint() {
		wandHint.setVisibility(View.VISIBLE);
	}

	public void hideWandHint() {
		wandHint.setVisibility(View.INVISIBLE);
	}

	public Bitmap reverseBackground(Bitmap bmp) {
		android.graphics.Matrix rotateAndFilp = new android.graphics.Matrix();
		// The matrix negates x and leaves y alone, so the bitmap is mirrored left to right.
		// createBitmap shifts the result back into view, so in a 100-pixel-wide bitmap column 10
		// ends up near column 90.
		float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
		rotateAndFilp.setValues(mirrorY);
		// Filtering is on, so mirrored pixels are resampled smoothly. The input bitmap is not
		// changed; a new one is returned.
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotateAndFilp, true);
		return bmp;
	}

	private View setInputPopUpWindowView() {
		View v = LayoutInflater.from(context).inflate(R.layout.text_input_popupwindow, null);

		inputText = (EditText) v.findViewById(R.id.text_popup_input);
		inputButton = (TextView) v.findViewById(R.id.text_popup_confirm);
		inputCancel = (TextView) v.findViewById(R.id.text_popup_cancel);

		for (int i = 0; i < layerList.size(); i ++) {
			// viewMode 1 is what allows the cast to MyTextView. If several text layers are active,
			// the last one fills the box.
			if (layerList.get(i).active && layerList.get(i).viewMode == 1) {
				inputText.setText(((MyTextView)myLayerViewList.get(i)).getText());
			}
		}

		//editText内容变化时候的动作：实时预览
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Live preview: each keystroke is pushed straight into the active text layers.
				// Confirm or cancel then settles the change.
				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active && layerList.get(i).viewMode == 1) {
						((MyTextView)myLayerViewList.get(i)).setText(s);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//输入完成
		inputButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active && layerList.get(i).viewMode == 1) {
						((MyTextView)myLayerViewList.get(i)).confirmText();
					}
				}
				// After the text is committed, each active layer's bitmap is refreshed from the
				// current image so the layer list shows the edit.
				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active) {
						layerList.get(i).setBitmap(getImageBitmap());
					}
				}
				layerListViewAdapter.notifyDataSetChanged();
				updateTextView();
				popupWindow.dismiss();
				input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		//输入取消
		inputCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel rolls the text layers back, then refreshes the bitmaps the same way as
				// confirm does.
				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active && layerList.get(i).viewMode == 1) {
						((MyTextView)myLayerViewList.get(i)).cancelText();
					}
				}
				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active) {
						layerList.get(i).setBitmap(getImageBitmap());
					}
				}
				layerListViewAdapter.notifyDataSetChanged();
				updateTextView();
				popupWindow.dismiss();
				input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		return v;
	}
}
