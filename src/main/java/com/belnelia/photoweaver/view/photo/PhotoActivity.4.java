package com.belnelia.photoweaver.view.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.tool.Common;
import com.belnelia.photoweaver.view.HorizontalListView;
import com.belnelia.photoweaver.view.MagnifierView;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.TouchImageView;
import com.belnelia.photoweaver.view.cropper.CropImageView;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Main editing screen. photoMain.getMode() picks the tool that confirm, cancel and the switches
 * act on: 3 eraser, 4 recover, 5 wand, 6 cut, 9 setting, 10 mosaic, 11 blur. Every tool applies to
 * each layer whose active flag is set.
 */
public class PhotoActivity extends FragmentActivity{
	private Context context;
	private PhotoHandler handler;
	private LayerListViewAdapter layerListViewAdapter;
	
	public List<MyLayer> layerList;
	/**
	 * Kept parallel to layerList: index i of both lists is the same layer. Every loop here reads
	 * both lists with one index, and a layer with viewMode 1 is cast to MyTextView.
	 */
	private List<View> myLayerViewList ;

	private PopupWindow popupWindow;
	private InputMethodManager input;

	private RelativeLayout photoLayout;
	private RelativeLayout functionBar;  
	private RelativeLayout mainActionbar;
	private RelativeLayout cutActionbar;
	private RelativeLayout blurActionbar;
	private RelativeLayout commonActionbar;
	private RelativeLayout eraserActionbar;
	private RelativeLayout settingBackground;
	private RelativeLayout seekBarColorBackground;
	private RelativeLayout lessonSkip;
	private LinearLayout commonFunctionBar;
	private LinearLayout dummyFunctionBar;
	private HorizontalListView bubbleListView = null;
	private HorizontalScrollView bubbleBox = null;
	private HorizontalScrollView textFunctionBar;
	private HorizontalScrollView photoScrollView;
	private RelativeLayout.LayoutParams relativeLayout;
	private SeekBar seekBar;
	private SeekBar seekBarColor;
	private MagnifierView positionView1;
	private MagnifierView positionView2;

	public TouchImageView photoMain = null;
	public SeekBar seekBarContrast;
	public SeekBar seekBarBrightness;
	public SeekBar seekBarHue;

	private ActionSheet.Builder builder = null;

	private ImageView photoSample;
	private ImageView forwardButton_0;
	private ImageView backButton_0;
	private ImageView forwardButton_1;
	private ImageView backButton_1;
	private ImageView photoReturn;
	private ImageView mainReturn;
	private ImageView slideSwitcher;
	private ImageView blurButton;
	private ImageView mosaicButtoon;
	private ImageView grabCutButton;
	private ImageView eraserButton;
	private ImageView recoverButton;
	private ImageView cutButton;
	private ImageView wandButton;
	private ImageView wandHint;
	private ImageView settingButton;
	private ImageView reverseButton;
	private ImageView layerSave;
	private ImageView photoMerge;
	private ImageView textBubble;
	private ImageView textLabel;  
	private ImageView textFont;  
	private ImageView textColor;  
	private ImageView textReverse;  
	private ImageView textText;  
	private ImageView textSave;
	private ImageView textMerge;
	private ImageView textAlign;
	private ImageView clearBubble;
	private ImageView confirm;
	private ImageView cancel;
	private ImageView confirm2;
	private ImageView cancel2;   
	private ImageView blurAndMosaicSwitch;
	private ImageView photoBlurAndMosaicSwitch;
	private CropImageView cropImageView = null;

	private ImageView lessonSkipButton;
	
	private TextView lessonText;
	private ImageView lessonGrabCut;
	private ImageView lessonEraser;
	private ImageView lessonLayerSlideOn;
	private ImageView lessonEraserConfirm;
	private ImageView lessonMerge;

	/**
	 * seekBarColor: color selection bar
	 * seekBarBrightness: brightness bar
	 * seekBarContrast: contrast bar
	 * seekBar: tool setting bar
	 * seekBarHue: Hue bar
	 */
	private EditText inputText;

	private Dialog waitDialog; 

	/**
	 * Tutorial steps run only while isFirst is true and lessonFlag is not 0.
	 */
	private boolean isFirst = true;

	private int lessonFlag = 0;
	private MenuDrawer menuDrawer;

	private void initView() {
		// Runs first, so the layout passed here is in place before any findViewById below.
		initMenuDrawer(R.layout.activity_photo);
		waitDialog = Common.createLoadingDialogWithoutMsg(context);
		photoMain = (TouchImageView) findViewById(R.id.photo_main);
		photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		photoSample = (ImageView) findViewById(R.id.photo_sample);
		// Holds photoSample's own LayoutParams object, not a copy, so edits to it reach
		// photoSample on its next layout.
		relativeLayout = (RelativeLayout.LayoutParams) photoSample.getLayoutParams();
		builder = ActionSheet.createBuilder(context, getSupportFragmentManager());

		photoScrollView = (HorizontalScrollView) findViewById(R.id.photoScrollView);

		backButton_0 = (ImageView) findViewById(R.id.photo_back);
		forwardButton_0 = (ImageView) findViewById(R.id.photo_forward); 
		backButton_1 = (ImageView) findViewById(R.id.photo_back_2);
		forwardButton_1 = (ImageView) findViewById(R.id.photo_forward_2);
		layerSave = (ImageView) findViewById(R.id.photo_save);
		photoMerge = (ImageView) findViewById(R.id.photo_merge);

		textFunctionBar = (HorizontalScrollView) findViewById(R.id.textScrollView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBarColor = (SeekBar) findViewById(R.id.seekBar_color);
		seekBarContrast = (SeekBar) findViewById(R.id.seekBar_contrast);
		seekBarBrightness = (SeekBar) findViewById(R.id.seekBar_brightness);
		seekBarHue = (SeekBar) findViewById(R.id.seekBar_hue);
		photoReturn = (ImageView) findViewById(R.id.photo_return);
		mainReturn = (ImageView) findViewById(R.id.photo_return_main);
		slideSwitcher = (ImageView) findViewById(R.id.slide_switcher);
		commonFunctionBar = (LinearLayout) findViewById(R.id.photo_tool_box_1);
		dummyFunctionBar = (LinearLayout) findViewById(R.id.photo_tool_box_2);
		functionBar = (RelativeLayout) findViewById(R.id.photo_tool_box);
		positionView1 = (MagnifierView) findViewById(R.id.magnifier_position1);
		positionView2 = (MagnifierView) findViewById(R.id.magnifier_position2);
		textBubble = (ImageView) findViewById(R.id.photo_text_bubble);
		textLabel = (ImageView) findViewById(R.id.photo_text_label);  
		textFont = (ImageView) findViewById(R.id.photo_text_font);  
		textColor = (ImageView) findViewById(R.id.photo_text_color);  
		textReverse = (ImageView) findViewById(R.id.photo_text_reverse);  
		textText = (ImageView) findViewById(R.id.photo_text_text);  
		textSave = (ImageView) findViewById(R.id.photo_save_text);
		textMerge = (ImageView) findViewById(R.id.photo_merge_text);
		textAlign = (ImageView) findViewById(R.id.photo_text_align);
		// Alignment state is kept in this view's tag and starts at 0.
		textAlign.setTag(0);
		clearBubble = (ImageView) findViewById(R.id.bubble_clear);

		grabCutButton = (ImageView) findViewById(R.id.photo_grabcut);
		eraserButton = (ImageView) findViewById(R.id.photo_eraser);
		recoverButton = (ImageView) findViewById(R.id.photo_recover);
		cutButton = (ImageView) findViewById(R.id.photo_cut);
		wandButton = (ImageView) findViewById(R.id.photo_wand);
		settingButton = (ImageView) findViewById(R.id.photo_setting);
		reverseButton = (ImageView) findViewById(R.id.photo_reverse);
		mosaicButtoon = (ImageView) findViewById(R.id.photo_mosaic);
		blurButton = (ImageView) findViewById(R.id.photo_blur);
		wandHint = (ImageView) findViewById(R.id.wand_hint);  
		blurAndMosaicSwitch = (ImageView) findViewById(R.id.photo_blur_and_mosaic_switch);

		mainActionbar  = (RelativeLayout) findViewById(R.id.photo_up_toolbar);
		commonActionbar = (RelativeLayout) findViewById(R.id.photo_up_toolbar_1);
		eraserActionbar = (RelativeLayout) findViewById(R.id.photo_up_toolbar_2);
		cutActionbar = (RelativeLayout) findViewById(R.id.photo_up_toolbar_3);
		blurActionbar = (RelativeLayout) findViewById(R.id.photo_up_toolbar_4);
		settingBackground = (RelativeLayout) findViewById(R.id.photo_setting_background); 
		seekBarColorBackground = (RelativeLayout) findViewById(R.id.photo_text_color_background);  
		bubbleBox = (HorizontalScrollView) findViewById(R.id.bubble_add_box);  
		bubbleListView = (HorizontalListView) findViewById(R.id.bubble_listview);

		confirm = (ImageView) findViewById(R.id.photo_confirm);
		cancel = (ImageView) findViewById(R.id.photo_cancel);
		confirm2 = (ImageView) findViewById(R.id.photo_confirm_1);
		cancel2 = (ImageView) findViewById(R.id.photo_cancel_1);
		
		lessonText = (TextView) findViewById(R.id.lesson_text);
		lessonGrabCut = (ImageView) findViewById(R.id.lesson_grabcut);
		lessonEraser = (ImageView) findViewById(R.id.lesson_eraser);
		lessonEraserConfirm = (ImageView) findViewById(R.id.lesson_eraser_confirm);
		lessonLayerSlideOn = (ImageView) findViewById(R.id.lesson_layer_slide_on);
		lessonMerge = (ImageView) findViewById(R.id.lesson_merge);
		lessonSkip = (RelativeLayout) findViewById(R.id.lesson_skip);
		lessonSkipButton = (ImageView) findViewById(R.id.lesson_skip_button);
		
		// Same id as blurAndMosaicSwitch, so both fields refer to one view.
		photoBlurAndMosaicSwitch = (ImageView) findViewById(R.id.photo_blur_and_mosaic_switch);

		// Must come after positionView1 is looked up, or photoMain receives null in its place.
		photoMain.setValue(context, myLayerViewList, layerList, positionView1);

		seekBar.setVisibility(View.INVISIBLE);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		seekBarColor.setOnSeekBarChangeListener(seekBarColorListener);
		seekBarBrightness.setOnSeekBarChangeListener(seekBarBrightnessListener);
		seekBarContrast.setOnSeekBarChangeListener(seekBarContrastListener);
		seekBarHue.setOnSeekBarChangeListener(seekBarHueListener);

		grabCutButton.setOnClickListener(funcListener);
		eraserButton.setOnClickListener(funcListener);
		recoverButton.setOnClickListener(funcListener);
		wandButton.setOnClickListener(funcListener);
		cutButton.setOnClickListener(funcListener);
		settingButton.setOnClickListener(funcListener);
		reverseButton.setOnClickListener(funcListener);
		mosaicButtoon.setOnClickListener(funcListener);
		blurButton.setOnClickListener(funcListener);

		// Also called after a bubble texture is cleared, so text reverse starts in the same state
		// as after clearing.
		forbidTextReverse();
		
		lessonSkipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping jumps straight to lesson_14.
				lesson_14();
			}
		});
		
		blurAndMosaicSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One button toggles either blur or mosaic, depending on the mode. Both use the
				// layer's blur flag.
				if (photoMain.getMode() == 11) {
					// blur mode
					boolean blurFlag = false;

					// The current state comes from the last active layer, because each match
					// overwrites the flag. With no active layer it stays false, so the off branch
					// is never taken and only the icon changes to on.
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							blurFlag = ((MyLayerView)myLayerViewList.get(i)).getBlurFlag();
						}
					}

					// Every active layer is set to the opposite of that single state, even if
					// their flags differed.
					if (blurFlag) {
						// blur flag is open
						for (int i = 0; i < layerList.size(); i ++) {
							if (layerList.get(i).active) {
								((MyLayerView)myLayerViewList.get(i)).setBlurFlag(false);
							}
						}

						((ImageView)v).setImageResource(R.drawable.blur_off);
					} else {
						for (int i = 0; i < layerList.size(); i ++) {
							if (layerList.get(i).active) {
								((MyLayerView)myLayerViewList.get(i)).setBlurFlag(true);
								((MyLayerView)myLayerViewList.get(i)).perpareToBlur();
								((MyLayerView)myLayerViewList.get(i)).switchBlur();
							}
						}

						((ImageView)v).setImageResource(R.drawable.blur_on);
					}
				} else {
					// mosaic mode
					boolean mosaicFlag = false;

					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							mosaicFlag = ((MyLayerView)myLayerViewList.get(i)).getBlurFlag();
						}
					}

					if (mosaicFlag) {
						// mosaic flag is open
						for (int i = 0; i < layerList.size(); i ++) {
							if (layerList.get(i).active) {
								((MyLayerView)myLayerViewList.get(i)).setBlurFlag(false);
							}
						}

						((ImageView)v).setImageResource(R.drawable.mosaic_off);
					} else {
						for (int i = 0; i <layerList.size(); i ++) {
							if (layerList.get(i).active) {
								((MyLayerView)myLayerViewList.get(i)).setBlurFlag(true);
								((MyLayerView)myLayerViewList.get(i)).perpareToMosaic();
								((MyLayerView)myLayerViewList.get(i)).switchBlur();
							}
						}

						((ImageView)v).setImageResource(R.drawable.mosaic_on);
					}
				}
			}
		});

		photoMerge.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				// Hides the merge hint and moves the tutorial on. The merge then continues as
				// usual.
				if (isFirst && lessonFlag != 0) {
					lessonMerge.setVisibility(View.INVISIBLE);
					lessonText.setVisibility(View.INVISIBLE);
					lesson_13();
				}
				
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The popup is sized to the screen minus the status bar. For example, a 1920 px
				// screen with a 72 px status bar gives a 1848 px popup.
				int statusBarHeight = getStatusBarHeight();

				// Stops swipes from opening the drawer while the merge popup covers the screen.
				menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				switchToCutFunctionActionbar();

				// Mode 6 is the cut mode that confirm and cancel handle by removing cropImageView.
				photoMain.setMode(6);
				initFunction(R.id.photo_cut);

				View view = setMergeCutPopUpWindowView(mergeImage());
				// FILL_PARENT is deprecated, hence the suppressed warning. The height is replaced
				// on the next lines.
				popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, true);

				popupWindow.setHeight(dm.heightPixels - statusBarHeight);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.showAtLocation(photoLayout, Gravity.BOTTOM, 0, 0);
			}
		});

		layerSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown and the button dimmed and made unclickable so a second save
				// can't start while this one runs.
				waitDialog.show();

				layerSave.setClickable(false);
				layerSave.setAlpha((float) 0.6);

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives the worker thread a looper. Without one, creating a Handler or
						// Toast on this thread throws.
						Looper.prepare();
						layerSave();
						// Reports back through handler, because views must not be touched from
						// this thread.
						handler.sendEmptyMessage(0);
					}
				}).start();      
			}
		});

		textMerge.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int statusBarHeight = getStatusBarHeight();
				menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				switchToCutFunctionActionbar();

				photoMain.setMode(6);
				initFunction(R.id.photo_cut);

				View view = setMergeCutPopUpWindowView(mergeImage());
				popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, true);
				popupWindow.setHeight(dm.heightPixels - statusBarHeight);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.showAtLocation(photoLayout, Gravity.BOTTOM, 0, 0);
			}
		});

		textSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				waitDialog.show();
				textSave.setClickable(false);
				textSave.setAlpha((float) 0.6);
				new Thread(new Runnable() {  
					@Override  
					public void run() {  
						Looper.prepare();
						layerSave();
					}  
				}).start();  
			}
		});

		textBubble.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every text tool button runs textCancelAction before its own action.
				textCancelAction();     
				textBubbleButtonAction();
			}
		});
		
		textAlign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textAlignAction();
			}
		});

		textLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textCancelAction();
				textLabelButtonAction();
			}
		});

		textFont.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textCancelAction();
				textFontButtonAction();
			}
		});

		textColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textCancelAction();
				textColorButtonAction();
			}
		});

		textReverse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only active text layers (viewMode 1) are reversed. The thumbnail of every active
				// layer is then rebuilt from getImageBitmap().
				for(int i=0; i<layerList.size(); i++) {
					if (layerList.get(i).active) 
						if (layerList.get(i).viewMode == 1)
							((MyTextView)myLayerViewList.get(i)).reverseBackground();
				}
				
				for(int i=0; i<layerList.size(); i++) {
					if(layerList.get(i).active) 
						layerList.get(i).setBitmap(getImageBitmap());
				}      
				layerListViewAdapter.notifyDataSetChanged();
				updateTextView();
			}
		});

		textText.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = setInputPopUpWindowView();
				popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

				// ADJUST_RESIZE lets the keyboard push the input popup up instead of covering it.
				popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				popupWindow.showAtLocation(photoLayout, Gravity.BOTTOM, 0, 0);
				inputText.setFocusable(true);
				// Focus goes to inputText before the keyboard is toggled, so typing lands in the
				// field.
				inputText.requestFocus();
				input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	      
			}
		});

		clearBubble.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active) {
						// Only text layers carry a texture. The reverse button is reset each time
						// one is cleared.
						if (layerList.get(i).viewMode == 1) {
							((MyTextView)myLayerViewList.get(i)).cancelTexture();
							forbidTextReverse();
						}
					}
				}

				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active) {
						layerList.get(i).setBitmap(getImageBitmap());
					}
				}  
				layerListViewAdapter.notifyDataSetChanged();
				updateTextView();
			}
		});      

		mainReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no layers there is nothing to lose, so it leaves without asking. Otherwise
				// a yes/no dialog asks first.
				if (layerList.size() == 0) {
					backToMain();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("是否放弃当前操作图片？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToMain();
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}      
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(photoMain.getMode()) {
				case 3: { // eraser
					// During the tutorial the eraser can't be cancelled. The check at the end of
					// this method also keeps the tool open.
					if (isFirst && lessonFlag != 0) {
						break;
					}
					
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).resetEraser();
							// The magnifiers are hidden whenever a brush tool ends, by cancel or
							// by confirm.
							positionView1.setVisibility(View.INVISIBLE);
							positionView2.setVisibility(View.INVISIBLE);
						}
					}
					break;
				}
				case 4: // recover
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).resetRecover();
							positionView1.setVisibility(View.INVISIBLE);
							positionView2.setVisibility(View.INVISIBLE);
						}
					}
					break;
				case 5: // wand
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).resetWand();
						}
					}
					break;
				case 6: // cut
					// Cut ends here even during the tutorial. Outside it, cancelFunction runs
					// again below.
					cancelFunction();
					photoLayout.removeView(cropImageView);
					break;
				case 9: // setting
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).settingCancel();
						}
					}
					backButtonVisible();
					break;
				}
				// In the tutorial only the per-mode reset runs, and the tool stays open for the
				// next step.
				if(!isFirst || lessonFlag == 0) {
					cancelFunction(); 
				}
			}
		});

		cancel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(photoMain.getMode()) {
				case 10: { // mosaic
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).resetMosaic();
						}
					}
					break;
				}
				case 11: { // blur
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).resetBlur();
						}
					}           
					break;
				}
				}        

				cancelFunction(); 
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(photoMain.getMode()) {
				case 3: { // eraser
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).confirmEraser();
							positionView1.setVisibility(View.INVISIBLE);
							positionView2.setVisibility(View.INVISIBLE);
							((MyLayerView)myLayerViewList.get(i)).functionHistoryManager.changeFlagToTrue();
						}
					}
					
					// Advances the tutorial only after an eraser confirm.
					if (isFirst && lessonFlag != 0) {
						lesson_7();
					}
					
					break;
				}
				case 4: // recover
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).confirmRecover();
							positionView1.setVisibility(View.INVISIBLE);
							positionView2.setVisibility(View.INVISIBLE);
							((MyLayerView)myLayerViewList.get(i)).functionHistoryManager.changeFlagToTrue();
						}
					}          
					break;
				case 5: // wand
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).confirmWand();
							((MyLayerView)myLayerViewList.get(i)).functionHistoryManager.changeFlagToTrue();
						}
					}     
					break;
				case 9: { // setting
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).confirmSetting();
							((MyLayerView)myLayerViewList.get(i)).functionHistoryManager.changeFlagToTrue();
						}
					}
					backButtonVisible();
					break;
				}
				case 6: { // cut
					cancelFunction();
					photoLayout.removeView(cropImageView);
					break;
				}
				}

				// Runs for every mode, cut included, so the layer list shows the confirmed result.
				for(int i=0; i<layerList.size(); i++) {
					if (layerList.get(i).active) 
						layerList.get(i).setBitmap(getImageBitmap());
				}      
				layerListViewAdapter.notifyDataSetChanged();
				cancelFunction(); 
			}
		});

		confirm2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(photoMain.getMode()) {
				case 10: { // mosaic
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).confirmMosaic();
						}
					}
					break;
				}
				case 11: { // blur
					for (int i = 0; i < layerList.size(); i ++) {
						if (layerList.get(i).active) {
							((MyLayerView)myLayerViewList.get(i)).confirmBlur();
						}
					}          
					break;
				}
				}
				for(int i=0; i<layerList.size(); i++) {
					if (layerList.get(i).active) 
						layerList.get(i).setBitmap(getImageBitmap());
				}      
				layerListViewAdapter.notifyDataSetChanged();
				cancelFunction();
			}
		});

		photoReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layerList.size() == 0) {
					backToMain();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("是否放弃当前操作图片？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							backToMain();
						}

					});

					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.show();
				}    
			}
		});

		// Undo and redo start disabled and dimmed, with the same 0.6 alpha used while saving.
		backButton_0.setEnabled(false);
		backButton_0.setAlpha((float) 0.6);
		backButton_0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back the history of each active layer, then refreshes the drawer's layer
				// list.
				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active) 
						((MyLayerView)myLayerViewList.get(i)).funcBack();
				}
				updateDrawerMenu();
			}
		});

		forwardButton_0.setEnabled(false);
		forwardButton_0.setAlpha((float) 0.6);
		forwardButton_0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < layerList.size(); i ++) {
					if (layerList.get(i).active) 
						((MyLayerView)myLayerViewList.get(i)).funcForward();
				}
				updateDrawerMenu();
			}
		});

		backButton_1.setEnabled(false);
		backButton_1.setAlpha((float) 0.6);
		backButton_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This pair defers to the current mode, unlike the layer-history pair above.
				backButtonListener(photoMain.getMode(), v);
			}
		});

		forwardButton_1.setEnabled(false);
		forwardButton_1.setAlpha((float) 0.6);
		forwardButton_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forwardButtonListener(photoMain.getMode(), v);
			}
		});      

		slideSwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDrawer.toggleMenu(true);
				
				// Advances the tutorial only while its slide-on hint is showing.
				if (isFirst && lessonLayerSlideOn.isShown()) {
					lesson_8();
				}
			}
		});
	}
}
