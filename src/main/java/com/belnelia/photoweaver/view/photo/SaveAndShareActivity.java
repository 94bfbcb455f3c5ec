/*
 * Shows the composed picture handed over through MyApplication, lets the user try blend-based
 * filters or contrast, brightness and hue adjustments on it, and then save it to the gallery or
 * upload it and open a share dialog. At startup the shared result is copied into saveResult and
 * its alpha is turned into alphaMask. Most filters scale a background image or gradient to the
 * picture's size, cut it to that mask, blend saveResult onto it with a PorterDuff mode and hand
 * the result to the MyLayerView with a centring matrix from adjustBitmap. Sharing writes a PNG and
 * posts it from a worker thread. The reply comes back through SASHandler on the main thread, which
 * opens the share UI. A SharedPreferences flag decides whether a first-time tutorial locks the
 * tools until the user dismisses it.
 */
package com.belnelia.photoweaver.view.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.baoyz.actionsheet.ActionSheet;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.tool.Common;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.MyImageView;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

//定义显示界面的SaveAndShareActivity
public class SaveAndShareActivity extends FragmentActivity {

	//返回主界面
	private ImageView returnMain = null;	
	//返回编辑界面
	private ImageView backEdit = null;
	//保存和分享
	private ImageView saveAndShare = null;
	
	//滤镜对象的滚动框
	private HorizontalScrollView saveShareFilterScroll = null;
	//最下面一排工具的框架
	private LinearLayout saveShareToolBox = null;
	//调用功能的时候显示的顶部工具栏
	private RelativeLayout saveShareSubUpToolBar = null;
	//顶部工具栏
	private RelativeLayout saveShareUpToolBar = null;
	//调色的时候出现的布局
	private RelativeLayout saveSeekbarBox = null;
	//这三个记录调色的时候的进度条
	private SeekBar contrastSeekbar = null;
	private SeekBar brightnessSeekbar = null;
	private SeekBar hueSeekbar = null;
	//调用工具箱的时候的两个按钮，取消和确定
	private ImageView saveCancel = null;
	private ImageView saveConfirm = null;
	
	private Mat cvImage = null;
	/**
	 * Eraser built by grayToAlpha from maskBitmap during initData; removeAlpha and removeAlpha2
	 * draw it with DST_OUT, so it must exist before any filter runs.
	 */
	private Bitmap alphaMask = null;
	
	//自定义的图层显示框架
	private MyLayerView photoSample = null;
	//图片显示区域的父布局
	private RelativeLayout photoMain = null;
	//本图层用来保存图片的Alpha值
	private  Bitmap maskBitmap = null;
	/**
	 * Holds the erased intermediate image from the latest removeAlpha2 call; removeAlpha uses a
	 * local variable of the same name instead.
	 */
	private  Bitmap tempBitmap = null;
	/**
	 * Full copy of the bitmap last passed to removeAlpha or removeAlpha2, drawn back with SRC_OUT
	 * to restore the pixels the mask erased.
	 */
	private  Bitmap bitmapCopy = null;
	private  Bitmap filterBitmap = null;
	
	//滤镜按钮
	private ImageView filterButton = null;
	//调色按钮
	private ImageView settingButton = null;

	//底部滤镜效果的按钮
	private MyImageView originButton = null;
	private MyImageView bookTowerButton = null;
	private MyImageView coolSummerButton = null;
	private MyImageView timeBridgeButton = null;
	private MyImageView memoriesButton = null;
	private MyImageView thoseTimeThoseThingButton = null;
	private MyImageView timeTraverButton = null;
	private MyImageView seaAdvantrueButton = null;
	private MyImageView hope_brightButton = null;
	private MyImageView dreamDuskButton = null;
	private MyImageView fogFlowerButton = null;

	//底部滤镜效果按钮的文字，选中的效果文字变色
	private TextView originText = null;
	private TextView bookTowerText = null;
	private TextView coolSummerText = null;
	private TextView timeBridgeText = null;
	private TextView memoriesText = null;
	private TextView thoseTimeThoseThingText = null;
	private TextView timeTraverText = null;
	private TextView seaAdvantrueText = null;
	private TextView hope_brightText = null;
	private TextView dreamDuskText = null;
	private TextView fogFlowerText = null;


	//教学阶段完成界面
	private RelativeLayout lessonFinal = null;
	//完成教学按钮
	private ImageView lessonFinishButton = null;

	/**
	 * Height in pixels of the display area, read from the "photo_height" extra; adjustBitmap fits
	 * the picture into this height and the screen width.
	 */
	private int height = -1;
	private RelativeLayout.LayoutParams relativeLayout = null;
	
	private Context context= null;
	//作为保存的结果图片，滤镜处理都由这个图片出发
	private Bitmap saveResult = null;
	//底部弹出的操作菜单
	private ActionSheet.Builder builder = null;
	//用于处理图片上传结果的handler
	private SASHandler sASHandler = null;
	private MyApplication myApplication = null;
	//上传分享的图片的本地路径
	private String path = null;
	/**
	 * Loading dialog shown while a filter runs or an upload is pending; filters dismiss it
	 * themselves and SASHandler dismisses it for uploads.
	 */
	private Dialog waitDialog = null;
	private MyDB myDB;

	//是否第一次进入制作，用来决定是否引导学习
	private boolean isFirst = true;
	//是否第一次保存
	private boolean hintFirst = true;
	//SharedPreferences数据保存对象
	private SharedPreferences preferences = null;
	
	/**
	 * functionMode takes one of these two values once the filter or setting panel has been opened;
	 * before that it stays -1, which cancel and confirm handle like FILTER.
	 */
	private static final int FILTER = 0;
	private static final int SETTING = 1;
	//当前功能模式，FILTER或SETTING
	private int functionMode = -1;
	/**
	 * initData must run before initView, because initView shows saveResult and adjustBitmap reads
	 * the height filled in by initData; the tutorial check comes last because lesson_11 changes
	 * views looked up in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_and_share);
		initData();
		initView();
		//读取记录，决定是否执行教学阶段
		preferences = context.getSharedPreferences("photoweaver",MODE_PRIVATE);
		isFirst = preferences.getBoolean("APP_IS_FIRST_MAKE", true);
		// The tutorial runs only when this flag is 1, so an entry without the extra (default 0)
		// never shows it, even on first use; getExtras() must not be null here or in initData.
		int intentFlag = getIntent().getExtras().getInt("intent_flag", 0);
		//第二个参数，表示程序从制作页面跳转进来才可以判断
		if(isFirst&&intentFlag==1){
			//第一次开始制作表情，引导步骤
			lesson_11();
		}
		hintFirst = preferences.getBoolean("APP_IS_FIRST_SAVE", true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.save_and_share, menu);
		return true;
	}

	/**
	 * The settings item is consumed without any action; every other item falls through to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Prepares what the views need: copies the shared result, derives the alpha mask from it and
	 * creates the handler, loading dialog and database helper used later.
	 */
	private void initData(){
		context = this;
		myApplication = MyApplication.getInstance();
		builder = ActionSheet.createBuilder(context, getSupportFragmentManager());
		if(!myApplication.isSaveResultNone()){
			// createBitmap followed by copy gives a separate mutable ARGB_8888 bitmap, so
			// recycling the shared result in MyApplication, as backEdit does, leaves saveResult
			// intact.
			saveResult = Bitmap.createBitmap(myApplication.getSaveResult()).copy(Bitmap.Config.ARGB_8888,true);
		}else{
			//报错
			this.finish();
			// finish() does not return from this method; the rest of initData and onCreate still
			// run with saveResult null, and the null checks below skip the mask and the preview in
			// that case.
			Toast.makeText(context,"图层合并失败",Toast.LENGTH_SHORT).show();
		}
		// adjustBitmap divides by this value and centres vertically within it; a missing extra
		// yields 0.
		height = getIntent().getExtras().getInt("photo_height");
		// Built on the main thread, so with the no-argument constructor its messages are handled
		// on the main looper, where the upload result can show dialogs and toasts.
		sASHandler = new SASHandler();
		if(saveResult!=null){
			// Order matters: getAlphaMask fills maskBitmap, and grayToAlpha then builds alphaMask
			// from it.
			getAlphaMask();//初始化为Alpha提取图层
			//得到掩码之后
			grayToAlpha(maskBitmap);
		}
		//等候动态条
		waitDialog = Common.createLoadingDialogWithoutMsg(context);
		myDB = MyDB.getInstance(context);
	}

	/**
	 * Looks up every widget, gives the eleven filter buttons their thumbnails, shows saveResult
	 * centred in the layer view and wires all click and seek listeners.
	 */
	private void initView(){
		//各大按钮关联
		returnMain = (ImageView)findViewById(R.id.save_return_main);
		backEdit = (ImageView)findViewById(R.id.save_back_edit);
		saveAndShare = (ImageView)findViewById(R.id.save_save_share);
		//获得编辑区的框架图层
		photoMain = (RelativeLayout)findViewById(R.id.save_main);
		//图片显示区域
		photoSample = (MyLayerView)findViewById(R.id.save_sample);
		photoSample.init(context);
		//顶部的两个工具栏
		saveShareUpToolBar =  (RelativeLayout)findViewById(R.id.save_up_toolbar);
		saveShareSubUpToolBar = (RelativeLayout)findViewById(R.id.save_up_sub_toolbar);
		//调色界面的按钮对应
		saveCancel = (ImageView)findViewById(R.id.save_cancel);
		saveConfirm = (ImageView)findViewById(R.id.save_confirm);
		//滤镜滚动条
		saveShareFilterScroll = (HorizontalScrollView)findViewById(R.id.save_share_filter_scroll);
		//存放底部工具栏的框架
		saveShareToolBox = (LinearLayout)findViewById(R.id.save_share_tool_box);
		//教学完成提示
		lessonFinal = (RelativeLayout)findViewById(R.id.lesson_final) ;
		//完成教学按钮
		lessonFinishButton = (ImageView)findViewById(R.id.lesson_finish_button);
		//两个功能按钮的获取
		filterButton = (ImageView)findViewById(R.id.save_share_filter);
		settingButton = (ImageView)findViewById(R.id.save_share_setting);
		//调色的背景大框架
		saveSeekbarBox = (RelativeLayout)findViewById(R.id.save_setting_background);
		//初始化调色的三个进度条
		contrastSeekbar = (SeekBar)findViewById(R.id.save_seekBar_contrast);
		brightnessSeekbar = (SeekBar)findViewById(R.id.save_seekBar_brightness);
		hueSeekbar = (SeekBar)findViewById(R.id.save_seekBar_hue);
		//进度条滑块的图片
		brightnessSeekbar.setThumb(getResources().getDrawable(R.drawable.brightness_seekbar));
		contrastSeekbar.setThumb(getResources().getDrawable(R.drawable.contact_seekbar));
		hueSeekbar.setThumb(getResources().getDrawable(R.drawable.colour_temperature_seekbar));
		//调色的进度条的动作监听器
		brightnessSeekbar.setOnSeekBarChangeListener(seekBarBrightnessListener);
		contrastSeekbar.setOnSeekBarChangeListener(seekBarContrastListener);
		hueSeekbar.setOnSeekBarChangeListener(seekBarHueListener);
		
		//可选滤镜效果
		//原图按钮设置图片源
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.origin_photo);
		originButton = (MyImageView)findViewById(R.id.origin_image);
		// Each thumbnail is decoded from a drawable and passed through the button's shapeBitmap
		// with argument 2 before being set; the same pattern repeats for the ten filter buttons
		// below.
		originButton.setImageBitmap(originButton.shapeBitmap(bmp,2));
		//设置滤镜按钮图片
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.book_tower);
		bookTowerButton = (MyImageView)findViewById(R.id.book_tower_button);
		bookTowerButton.setImageBitmap(bookTowerButton.shapeBitmap(bmp,2));
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cool_summer);
		coolSummerButton = (MyImageView)findViewById(R.id.cool_summer_button);
		coolSummerButton.setImageBitmap(coolSummerButton.shapeBitmap(bmp,2));
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.time_bridge);
		timeBridgeButton = (MyImageView)findViewById(R.id.time_bridge_button);
		timeBridgeButton.setImageBitmap(timeBridgeButton.shapeBitmap(bmp,2));
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.memories);
		memoriesButton = (MyImageView)findViewById(R.id.memories_button);
		memoriesButton.setImageBitmap(memoriesButton.shapeBitmap(bmp,2));
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.thoes_time_those_thing);
		thoseTimeThoseThingButton = (MyImageView)findViewById(R.id.thoes_time_those_thing_button);
		thoseTimeThoseThingButton.setImageBitmap(thoseTimeThoseThingButton.shapeBitmap(bmp,2));
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.time_traver);
		timeTraverButton = (MyImageView)findViewById(R.id.time_traver_button);
		timeTraverButton.setImageBitmap(timeTraverButton.shapeBitmap(bmp,2));

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sea_advanture);
		seaAdvantrueButton = (MyImageView)findViewById(R.id.sea_advantrue_button);
		seaAdvantrueButton.setImageBitmap(seaAdvantrueButton.shapeBitmap(bmp,2));

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hope_bright);
		hope_brightButton = (MyImageView)findViewById(R.id.hope_bright_button);
		hope_brightButton.setImageBitmap(hope_brightButton.shapeBitmap(bmp,2));

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dream_dusk);
		dreamDuskButton = (MyImageView)findViewById(R.id.dream_dusk_button);
		dreamDuskButton.setImageBitmap(dreamDuskButton.shapeBitmap(bmp,2));

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fog_flower);
		fogFlowerButton = (MyImageView)findViewById(R.id.fog_flower_button);
		fogFlowerButton.setImageBitmap(fogFlowerButton.shapeBitmap(bmp,2));

		//滤镜名称
		originText = (TextView)findViewById(R.id.origin_image_text);
		// The origin label starts in the highlight colour, matching setTextActive(0), since the
		// unfiltered picture is what is shown first.
		originText.setTextColor(Color.rgb(184,95,150));
		bookTowerText = (TextView)findViewById(R.id.book_tower_text);
		coolSummerText = (TextView)findViewById(R.id.cool_summer_text);
		timeBridgeText = (TextView)findViewById(R.id.time_bridge_text);
		memoriesText = (TextView)findViewById(R.id.memories_text);
		thoseTimeThoseThingText = (TextView)findViewById(R.id.thoes_time_those_thing_text);
		timeTraverText = (TextView)findViewById(R.id.time_traver_text);
		seaAdvantrueText = (TextView)findViewById(R.id.sea_advantrue_text);
		hope_brightText = (TextView)findViewById(R.id.hope_bright_text);
		dreamDuskText = (TextView)findViewById(R.id.dream_dusk_text);
		fogFlowerText = (TextView)findViewById(R.id.fog_flower_text);
		//获得图片，准备展示
		if(saveResult!=null)  {
			// The same bitmap is both shown and registered as the view's origin; saveConfirm later
			// replaces that origin with the filtered image.
			photoSample.setImageBitmap(saveResult);
			photoSample.setOriginBitmap(saveResult);
			//执行调整图片边框
			photoSample.imageChange(adjustBitmap());

		}
		//按钮功能监听开始
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterBoxVisible();
				// Recording the mode lets saveCancel and saveConfirm tell a filter session from an
				// adjustment session.
				functionMode = FILTER;
			}
		});
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingBoxVisible();
				photoSample.initSetting();
				functionMode = SETTING;
			}
		});

		// Ends the tutorial: re-enables the filter buttons and both tool buttons at full opacity,
		// hides the tip and stores the flag so onCreate skips the tutorial next time.
		lessonFinishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//滤镜按钮可以点动了
				activeFilter();
				//两个按钮开放
				filterButton.setEnabled(true);
				filterButton.setAlpha(1f);
				settingButton.setEnabled(true);
				settingButton.setAlpha(1f);
				//小贴士布局消失
				lessonFinal.setVisibility(View.INVISIBLE);
				//保存进入判断记录
				SharedPreferences preferences = context.getSharedPreferences("photoweaver", MODE_PRIVATE);
				// apply() writes asynchronously, so the flag is updated in memory at once but may
				// reach disk later.
				preferences.edit().putBoolean("APP_IS_FIRST_MAKE", false).apply();
			}
		});
		//滤镜的配置
		originButton.setOnClickListener(filterOnClickListener);
		bookTowerButton.setOnClickListener(filterOnClickListener);
		coolSummerButton.setOnClickListener(filterOnClickListener);
		timeBridgeButton.setOnClickListener(filterOnClickListener);
		memoriesButton.setOnClickListener(filterOnClickListener);
		thoseTimeThoseThingButton.setOnClickListener(filterOnClickListener);
		timeTraverButton.setOnClickListener(filterOnClickListener);
		seaAdvantrueButton.setOnClickListener(filterOnClickListener);
		hope_brightButton.setOnClickListener(filterOnClickListener);
		dreamDuskButton.setOnClickListener(filterOnClickListener);
		fogFlowerButton.setOnClickListener(filterOnClickListener);
		//返回主界面前先确认
		returnMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving asks for confirmation; the same dialog is built in onKeyDown for the
				// Back key.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("是否放弃当前操作图片？");
				builder.setPositiveButton("退出",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//回收所有页面
						MyApplication.getInstance().finishAllActivity();
						// MyApplication.finishAllActivity runs first so the other screens of the
						// flow close along with this one.
						finish();
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		backEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to PhotoActivity with return_flag 99 so that screen can tell it was
				// reopened from here.
				Intent intent = new Intent(SaveAndShareActivity.this, PhotoActivity.class);
				//传递一个标记给PhotoActivity，这样可以判断进入PhotoActivity的状态
				//这里写的是保存状态返回
				intent.putExtra("return_flag",99);
				// The new activity is started before the shared result is recycled and the other
				// screens cleared; saveResult is a separate copy, so this screen's own bitmap is
				// unaffected until it finishes.
				SaveAndShareActivity.this.startActivity(intent);
				//回收保存的结果
				MyApplication.getInstance().recycleSaveResult();
				//清理其他页面
				MyApplication.getInstance().cleanAllActivity();
				//本界面结束
				finish();
			}
		});

		saveAndShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置ActionSheet的样式
				setTheme(R.style.ActionSheetStyleIOS7);
				// setTheme is called first so the sheet is styled from ActionSheetStyleIOS7; the
				// builder field is reused, so each click sets the titles and listener again before
				// show().
				builder.setCancelButtonTitle("取消")
						.setOtherButtonTitles("保存到相册", "分享到网络")
						.setCancelableOnTouchOutside(true)
						.setListener(new ActionSheet.ActionSheetListener() {
							@Override
							public void onOtherButtonClick(ActionSheet actionSheet, int index) {
								// The index follows the order passed to setOtherButtonTitles: 0
								// saves to the gallery, 1 uploads and shares.
								switch (index) {
									case 0:
										//保存到安卓手机相册
										saveToAlbum();
										break;
									case 1:
										//将这次制作的图片分享到公用网络
										shareInNetwork();
										break;
									default:
										break;
								}
							}
							@Override
							public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

							}
						}).show();
			}
		});
		
		saveCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In SETTING mode the view undoes the adjustments; otherwise the unfiltered
				// saveResult is shown again and the origin label highlighted.
				if(functionMode == SETTING){
					photoSample.settingCancel();					
				}else{
					photoSample.setImageBitmap(saveResult);
					setTextActive(0);
				}
				functionBoxInvisible();
			}
		});
		
		saveConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(functionMode == SETTING){
					photoSample.confirmSetting();					
				}else{
					// Confirming a filter makes the displayed filtered bitmap the view's origin.
					// Filters always start from saveResult, so choosing another filter replaces
					// the previous one rather than stacking on it.
					photoSample.setOriginBitmap(photoSample.getBitmap());
				}
				functionBoxInvisible();
			}
		});
	}
	
	//调用工具箱和最下面工具的显示要互变
	private void functionBoxInvisible(){
		// Restores the normal toolbars and hides both panels, since either the filter strip or the
		// seek bar panel may be the one open.
		saveShareToolBox.setVisibility(View.VISIBLE);
		saveShareUpToolBar.setVisibility(View.VISIBLE);
		saveShareSubUpToolBar.setVisibility(View.INVISIBLE);
		saveShareFilterScroll.setVisibility(View.INVISIBLE);
		saveSeekbarBox.setVisibility(View.INVISIBLE);
	}

	private void filterBoxVisible(){
		// Hides the main toolbars and shows the sub toolbar with the filter strip;
		// functionBoxInvisible switches back.
		saveShareToolBox.setVisibility(View.INVISIBLE);
		saveShareUpToolBar.setVisibility(View.INVISIBLE);
		saveShareSubUpToolBar.setVisibility(View.VISIBLE);
		saveShareFilterScroll.setVisibility(View.VISIBLE);
	}
	
	private void settingBoxVisible(){
		// Same swap as filterBoxVisible, but shows the seek bar panel.
		saveShareToolBox.setVisibility(View.INVISIBLE);
		saveShareUpToolBar.setVisibility(View.INVISIBLE);
		saveShareSubUpToolBar.setVisibility(View.VISIBLE);
		saveSeekbarBox.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭滤镜按钮
	 */
	private void forbidFilter(){
		// Makes all eleven filter buttons unclickable; lesson_11 calls this for the tutorial and
		// the lesson finish button undoes it with activeFilter.
		originButton.setClickable(false);
		bookTowerButton.setClickable(false);
		coolSummerButton.setClickable(false);
		timeBridgeButton.setClickable(false);
		memoriesButton.setClickable(false);
		thoseTimeThoseThingButton.setClickable(false);
		timeTraverButton.setClickable(false);
		seaAdvantrueButton.setClickable(false);
		hope_brightButton.setClickable(false);
		dreamDuskButton.setClickable(false);
		fogFlowerButton.setClickable(false);
	}
	/**
	 * 开启滤镜
	 */
	private void activeFilter(){
		originButton.setClickable(true);
		bookTowerButton.setClickable(true);
		coolSummerButton.setClickable(true);
		timeBridgeButton.setClickable(true);
		memoriesButton.setClickable(true);
		thoseTimeThoseThingButton.setClickable(true);
		timeTraverButton.setClickable(true);
		seaAdvantrueButton.setClickable(true);
		hope_brightButton.setClickable(true);
		dreamDuskButton.setClickable(true);
		fogFlowerButton.setClickable(true);
	}
	/**
	 * 显示对应的滤镜文字
	 */
	private void setTextActive(int num){
		// The array order defines the index: 0 is the origin label and 1 to 10 follow the filter
		// order used in filterOnClickListener, so the two must change together.
		TextView[] textViewGroup = {originText,bookTowerText,coolSummerText,
				timeBridgeText,memoriesText,thoseTimeThoseThingText,timeTraverText,
				seaAdvantrueText,hope_brightText,dreamDuskText,fogFlowerText};
		// Only the label at num gets the highlight colour and all others turn white; a num outside
		// 0 to 10 leaves every label white.
		for(int i=0;i<textViewGroup.length;i++){
			if(i == num){
				textViewGroup[i].setTextColor(Color.rgb(184,95,150));
			}else{
				textViewGroup[i].setTextColor(Color.rgb(255,255,255));
			}
		}
	}
	/**
	 * 锁定其他按钮
	 */
	private void setButtonForbid(){
		// Called before each filter in filterOnClickListener; it disables the same buttons as
		// forbidFilter.
		originButton.setClickable(false);
		bookTowerButton.setClickable(false);
		coolSummerButton.setClickable(false);
		timeBridgeButton.setClickable(false);
		memoriesButton.setClickable(false);
		thoseTimeThoseThingButton.setClickable(false);
		timeTraverButton.setClickable(false);
		seaAdvantrueButton.setClickable(false);
		hope_brightButton.setClickable(false);
		dreamDuskButton.setClickable(false);
		fogFlowerButton.setClickable(false);
	}
	/**
	 * 开启全部滤镜按钮
	 */
	private void setButtonActive(){
		// Re-enables all eleven filter buttons once a filter has been applied.
		originButton.setClickable(true);
		bookTowerButton.setClickable(true);
		coolSummerButton.setClickable(true);
		timeBridgeButton.setClickable(true);
		memoriesButton.setClickable(true);
		thoseTimeThoseThingButton.setClickable(true);
		timeTraverButton.setClickable(true);
		seaAdvantrueButton.setClickable(true);
		hope_brightButton.setClickable(true);
		dreamDuskButton.setClickable(true);
		fogFlowerButton.setClickable(true);
	}
	/**
	 * 调整Bitmap，缩放平移
	 */
	private Matrix adjustBitmap(){
		// Builds the matrix that fits saveResult into a box of screen width by this.height and
		// centres it. Portrait pictures are scaled to fill the height; all others, square
		// included, to fill the width.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int finalHeight = saveResult.getHeight();
		int finalWidth = saveResult.getWidth();
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        options.inPurgeable = true;

        options.inInputShareable = true;
        
        options.inJustDecodeBounds = true;
        // heightScale maps picture height to box height, widthScale maps picture width to screen
        // width.
        float heightScale = this.height*1.0f/(finalHeight*1.0f);
        float widthScale =  screenWidth*1.0f/(finalWidth*1.0f);
        Matrix matrix = new  Matrix();
        float x1;
        float y1;
        int offsetX;
        int offsetY;
        // Example with a 1080-wide screen and height 1200: a 600x800 picture is portrait, scale
        // 1.5 gives 900x1200, so x1 = (1080-900)/2 = 90 and y1 = 0.
        if(finalHeight>finalWidth){
            matrix.postScale(heightScale, heightScale);
            
            x1 = (screenWidth - finalWidth * heightScale) / 2;
            y1 = (this.height - finalHeight * heightScale) / 2;
        }else{
        	// Example with the same box: an 800x600 picture uses 1080/800 = 1.35, giving 1080x810,
        	// so x1 = 0 and y1 = (1200-810)/2 = 195.
        	matrix.setScale(widthScale,widthScale);
            
            x1 = (screenWidth - finalWidth * widthScale) / 2;
            y1 = (this.height - finalHeight * widthScale) / 2;
            
        }
        //平移到居中位置
        offsetX = (int)x1;
        // The offsets are truncated to whole pixels, so an x1 of 90.5 becomes 90.
        offsetY = (int)y1;
        // postTranslate applies after the scale, so the offsets are in screen pixels, not picture
        // pixels.
        matrix.postTranslate(offsetX, offsetY);
        return matrix;
	}
	//保存到自己的表情库，并把各图层及其矩阵记录到数据库
	private void saveToMine(){
		// Writes the current picture, then, holding the database lock, records it in myimage and
		// writes one myscene row plus one PNG per layer taken from MyApplication. Layers and
		// matrices are paired by index, so both lists must have the same length.
		ArrayList<Matrix> layerMatrix = new ArrayList<>();
		ArrayList<Bitmap> bitmapList = new ArrayList<>();
		String file = saveBitmap();
		List<Matrix> myMatrixList = MyApplication.getInstance().getMyMatrix();
		List<Bitmap> myBitmapList = MyApplication.getInstance().getMyBitmap();
		// If the lock cannot be taken nothing reaches the database, although saveBitmap has
		// already written the composite PNG.
		if(myDB.getLock()){
			try {
			// The second column is stored as an empty string.
			String sql = "insert into myimage(src,key) values (?,?)";
			myDB.db.execSQL(sql, new Object[]{MyDB.sqliteEscape(file),""});
				//矩阵和图层的数量要一致
				String layerFile;
				// On a size mismatch only the myimage row is written and an error toast is shown.
				if(myMatrixList.size()==myBitmapList.size()){

					for(int i = 0;i<myMatrixList.size();i++){
						//记录图片
						sql = "insert into myscene(src,layerSrc,matrix1,matrix2,matrix3,matrix4,matrix5,matrix6,matrix7,matrix8,matrix9) " +
								"values (?,?,?,?,?,?,?,?,?,?,?)";
						//将变化参数导出
						float[] values = new float[9];
						// getValues fills the nine entries in the row order of the 3x3 matrix
						// (scale x, skew x, translate x, skew y, scale y, translate y, then the
						// three perspective values), which become matrix1 to matrix9.
						myMatrixList.get(i).getValues(values);
						//生成的图层路径
						layerFile = file.substring(0,file.indexOf("."))+"_"+i+".png";
						// Example: for a composite named photoweaver_T.png, layer 2 becomes
						// photoweaver_T_2.png. The path is cut at its first dot anywhere, so this
						// naming holds only while no directory in the path contains a dot.
						myDB.db.execSQL(sql, new Object[]{MyDB.sqliteEscape(file),MyDB.sqliteEscape(layerFile),values[0],values[1],values[2],
						values[3],values[4],values[5],values[6],values[7],values[8]});
						// Each layer file is written right after its row, still inside the lock.
						saveLayers(layerFile,myBitmapList.get(i));
					}
				}else{
					Toast.makeText(context,"图片发生未知错误",Toast.LENGTH_SHORT).show();
				}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// The release sits after the catch, so an exception during the inserts still frees the
		// lock.
		myDB.releaseLock();
		Toast.makeText(context,"保存图片成功",Toast.LENGTH_SHORT).show();
		}
	}
	
	private void saveLayers(String file,Bitmap bitmap){
		// Writes one layer as PNG at the given path; an IOException is only logged, and any row
		// naming the file stays in place.
		File myCaptureFile = new File(file);
		try {
			myCaptureFile.createNewFile();
			OutputStream fos = new FileOutputStream(myCaptureFile);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下面这个方法用于存放图片在本地的地方
	 */
	private String saveBitmap(){
		// Saves the displayed bitmap under the mine image directory with a name built from the
		// current time to the second. The returned string joins directory and name with no
		// separator, so FileManager.getImgPath must return a path ending in one for it to match
		// the file written.
		SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String filePath = FileManager.getImgPath("","mine",context);
		//用时间命名文件
		String fileName = "photoweaver_"  + mdformat.format(new Date()) + ".png";
		File myCaptureFile = new File(filePath, fileName);
		try {
			myCaptureFile.createNewFile();
			OutputStream fos = new FileOutputStream(myCaptureFile);
			photoSample.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Toast.makeText(context,"保存图片成功",Toast.LENGTH_SHORT).show();
		return filePath+fileName;
	}
	private void saveToAlbum(){
		// Uses the same naming as saveBitmap, so two saves within the same second get the same
		// name and the second write replaces the first file's contents; the file is then
		// registered in the system gallery.
		SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String filePath = FileManager.getImgPath("","mine",context);
		//用时间命名文件
		String fileName = "photoweaver_"  + mdformat.format(new Date()) + ".png";
		File myCaptureFile = new File(filePath, fileName);
		try {
			myCaptureFile.createNewFile();
			OutputStream fos = new FileOutputStream(myCaptureFile);
			photoSample.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context,"图片发生未知错误",Toast.LENGTH_SHORT).show();
			// A failed write stops here, so the gallery is not told about a missing or partial
			// file.
			return;
		}
		//把图片插入系统相册
		try {
			// insertImage adds the image to the MediaStore under fileName; a failure there is
			// logged, and the media scan broadcast below is still sent.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					myCaptureFile.getAbsolutePath(), fileName, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//通知媒体库扫描这个文件
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + myCaptureFile)));

		Toast.makeText(context,"保存图片成功",Toast.LENGTH_SHORT).show();
	}

	private void shareInNetwork() {
		// Writes the displayed picture as saveToAlbum does, then uploads it on UploadImageThread
		// while the loading dialog is shown. path keeps the local file for share(), which runs
		// later from SASHandler.
		SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String filePath = FileManager.getImgPath("","mine",context);
		//用时间命名文件
		String fileName = "photoweaver_"  + mdformat.format(new Date()) + ".png";
		File myCaptureFile = new File(filePath, fileName);
		try {
			myCaptureFile.createNewFile();
			OutputStream fos = new FileOutputStream(myCaptureFile);
			photoSample.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The thread gets the path as an argument, so it does not read the path field itself.
		new UploadImageThread(filePath+fileName).start();
		waitDialog.show();
		path = filePath+fileName;
	}
	//获取设备号，上传图片时作为uuid
	private String getDeviceID(Context context) {
        // Reads the device ID from TelephonyManager; the upload sends it as the uuid field.
        // Without the phone-state permission the platform throws here, and UploadImageThread
        // reports that as a failed upload.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

	@SuppressWarnings("deprecation")
	private void share(String titleUrl,String img){
		// Builds the OnekeyShare dialog from the server reply: titleUrl serves as title link,
		// share URL and site URL and is appended to the text, img is the remote image, and path is
		// the local PNG written by shareInNetwork.
		String title = "制图工坊";
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		File file = new File(path);
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText("我用“制图工坊”P了一张好玩的图，快来围观一下吧"+titleUrl);
		// imagePath是图片的本地路径
		oks.setImagePath(path);
		// 分享网络图片
		oks.setImageUrl(img);
		// url是分享的链接
		oks.setUrl(titleUrl);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(titleUrl);

		// 启动分享GUI
		oks.setSilent(false);
		//设置快捷分享UI
		oks.setDialogMode();
		//屏蔽微信收藏
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.show(this);
	}

	//书塔滤镜：背景图去掉透明区域后与原图正片叠底
	private void filterBookTower(){
		// Scales the book_tower_back drawable to the picture's size, cuts it to the picture's
		// shape with removeAlpha2 and multiplies saveResult onto it, so dark areas of either image
		// stay dark.
		waitDialog.show();

		int height = saveResult.getHeight();
		int width = saveResult.getWidth();
		BitmapDrawable bookTowerBD = (BitmapDrawable) getResources().getDrawable(R.drawable.book_tower_back);
		//缩放到原图大小
		Bitmap bookTowerBDBitmap = bookTowerBD.getBitmap();
		// createBitmap plus copy yields a mutable ARGB_8888 copy, so the drawable's own bitmap is
		// not drawn on; scaling to width x height keeps it aligned pixel for pixel with saveResult
		// and alphaMask.
		bookTowerBDBitmap = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(bookTowerBDBitmap).copy(Bitmap.Config.ARGB_8888, true),
				width, height, true);
		Paint paint = new Paint();
		bookTowerBDBitmap = removeAlpha2(bookTowerBDBitmap);
		//描画模式叠放
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		//绘制布局初始化
		Canvas canvas = new Canvas(bookTowerBDBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		//绘图
		canvas.drawBitmap(saveResult, 0f, 0f, paint);
		photoSample.setImageBitmap(bookTowerBDBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}
	
	//线性渐变层与原图叠加
	private void filterCoolSummer(){
		// Builds a vertical blue-to-beige gradient the size of the picture, cuts it to the
		// picture's shape and overlays saveResult on it.
		waitDialog.show();
		int height = saveResult.getHeight();
		//得到渐层
		Bitmap gradientBitmap = getRectGradientBitmap(0, 
				1f*height,
				new int[]{Color.rgb(39, 136,197),Color.rgb(198, 192, 171)});
		// The gradient runs from (0,0) to (0,height), so colour changes only with y: the top row
		// has the first colour, the bottom row the second.
		Paint paint = new Paint();
		//覆盖模式显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		//绘制布局初始化
		gradientBitmap = removeAlpha(gradientBitmap);
		Canvas canvas = new Canvas(gradientBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		//绘图
		canvas.drawBitmap(saveResult, 0f, 0f, paint);
		// Only the displayed image changes; saveResult itself is not modified, so the next filter
		// starts again from the unfiltered picture.
		photoSample.setImageBitmap(gradientBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}
	
	//背景图、径向渐变层与原图依次叠加
	private void filterTimeBridge(){
		// Stacks two layers on the time_bridge_back background: a light-centre, dark-edge radial
		// gradient overlaid first, then saveResult overlaid on that.
		waitDialog.show();
		int height = saveResult.getHeight();
		int width = saveResult.getWidth();
		BitmapDrawable timeBridgeBD = (BitmapDrawable) getResources().getDrawable(R.drawable.time_bridge_back);
		//缩放到原图大小
		Bitmap timeBridgeBDBitmap = timeBridgeBD.getBitmap();
		timeBridgeBDBitmap = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(timeBridgeBDBitmap).copy(Bitmap.Config.ARGB_8888, true),
				width, height, true);
		float radius;
		if(height>width){
			radius = height;
		}else{
			radius = width;
		}
		//半径取图片对角线的一半
		radius = (float) Math.sqrt(Math.pow(height/2,2)+Math.pow(width/2, 2));
		// The radius is half the picture's diagonal using integer halves: for 600x800, sqrt(300² +
		// 400²) = 500, so the gradient reaches the dark colour at the corners.
		Bitmap timeBridgeGradientBitmap = getRadialGradientBitmap(
				width/2,
				height/2,
				radius,
				new int[]{Color.rgb(235, 233, 233),Color.rgb(59, 58, 59)});
		Paint paint = new Paint();
		//描画模式叠放
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		//绘制布局初始化
		timeBridgeBDBitmap = removeAlpha(timeBridgeBDBitmap);
		timeBridgeGradientBitmap = removeAlpha(timeBridgeGradientBitmap);
		Canvas canvas = new Canvas(timeBridgeBDBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		//绘图
		canvas.drawBitmap(timeBridgeGradientBitmap, 0f, 0f, paint);
		// Overlay order matters: the gradient is blended into the background first, and the photo
		// is blended onto that combined result.
		canvas.drawBitmap(saveResult, 0f, 0f, paint);
		photoSample.setImageBitmap(timeBridgeBDBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}

	//背景图与去色后的原图叠加
	private void filterMemories(){
		// Draws saveResult in greyscale onto the memories_back background with OVERLAY, so colour
		// comes mostly from the background while the photo supplies light and shade.
		waitDialog.show();
		int height = saveResult.getHeight();
		int width = saveResult.getWidth();
		BitmapDrawable memoriesBD = (BitmapDrawable) getResources().getDrawable(R.drawable.memories_back);
		//缩放到原图大小
		Bitmap memoriesBDBitmap = memoriesBD.getBitmap();
		memoriesBDBitmap = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(memoriesBDBitmap).copy(Bitmap.Config.ARGB_8888, true),
				width, height, true);
		Paint paint = new Paint();
		//覆盖模式显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		//绘制布局初始化
		memoriesBDBitmap = removeAlpha(memoriesBDBitmap);

		Canvas canvas = new Canvas(memoriesBDBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to its luminance, turning the photo grey before the blend;
		// the filter affects only bitmaps drawn with this paint.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		//绘图
		canvas.drawBitmap(saveResult, 0f, 0f, paint);
		photoSample.setImageBitmap(memoriesBDBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}
	
	//背景图与去色后的原图正片叠底
	private void filterTTTT(){
		// Same recipe as filterMemories but multiplies the greyscale photo onto tttt_back, which
		// can only darken the background.
		waitDialog.show();
		int height = saveResult.getHeight();
		int width = saveResult.getWidth();
		BitmapDrawable ttttBD = (BitmapDrawable) getResources().getDrawable(R.drawable.tttt_back);
		//缩放到原图大小
		Bitmap ttttBDBitmap = ttttBD.getBitmap();
		ttttBDBitmap = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(ttttBDBitmap).copy(Bitmap.Config.ARGB_8888, true),
				width, height, true);
		Paint paint = new Paint();
		//正片叠底模式显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		//绘制布局初始化
		ttttBDBitmap = removeAlpha(ttttBDBitmap);

		Canvas canvas = new Canvas(ttttBDBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		//绘图
		canvas.drawBitmap(saveResult, 0f, 0f, paint);
		photoSample.setImageBitmap(ttttBDBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}
	
	//背景图与去色后的原图叠加
	private void filterTimeTraver(){
		// Same greyscale OVERLAY recipe as filterMemories, using the time_trip_back background.
		waitDialog.show();
		int height = saveResult.getHeight();
		int width = saveResult.getWidth();
		BitmapDrawable timeTraverBD = (BitmapDrawable) getResources().getDrawable(R.drawable.time_trip_back);
		//缩放到原图大小
		Bitmap timeTraverBDBitmap = timeTraverBD.getBitmap();
		timeTraverBDBitmap = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(timeTraverBDBitmap).copy(Bitmap.Config.ARGB_8888, true),
				width, height, true);
		Paint paint = new Paint();
		//覆盖模式显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		//绘制布局初始化
		timeTraverBDBitmap = removeAlpha(timeTraverBDBitmap);

		Canvas canvas = new Canvas(timeTraverBDBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		//绘图
		canvas.drawBitmap(saveResult, 0f, 0f, paint);
		photoSample.setImageBitmap(timeTraverBDBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}
	
	//背景图与原图取暗色
	private void filterSeaAdvantrue(){
		// Blends saveResult onto the sea_ad background with DARKEN after cutting the background to
		// the picture's shape.
		waitDialog.show();
		int height = saveResult.getHeight();
		int width = saveResult.getWidth();
		BitmapDrawable seaAdvantrueBD = (BitmapDrawable) getResources().getDrawable(R.drawable.sea_ad);
		//缩放到原图大小
		Bitmap seaAdvantrueBitmap = seaAdvantrueBD.getBitmap();
		seaAdvantrueBitmap = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(seaAdvantrueBitmap).copy(Bitmap.Config.ARGB_8888, true),
				width, height, true);
		Paint paint = new Paint();
		seaAdvantrueBitmap = removeAlpha(seaAdvantrueBitmap);
		//暗色显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		//绘制布局初始化
		Canvas canvas = new Canvas(seaAdvantrueBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		//绘图
		canvas.drawBitmap(saveResult, 0f, 0f, paint);
		photoSample.setImageBitmap(seaAdvantrueBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}
	
	//纯色层叠加、光效层滤色，再叠加一次纯色层
	private void filterHopeBright(){
		// Unlike the other filters, blends onto a copy of saveResult: a solid pale-green layer
		// with OVERLAY, the scaled light image hope_bright_back_1 with SCREEN, then the solid
		// layer with OVERLAY again.
		waitDialog.show();
		int height = saveResult.getHeight();
		int width = saveResult.getWidth();
		// Drawing target; a fresh mutable copy so saveResult stays unfiltered.
		Bitmap filterBitmap = Bitmap.createBitmap(saveResult).copy(Bitmap.Config.ARGB_8888, true);
		InputStream is1 = getResources().openRawResource(R.drawable.hope_bright_back_1);
		InputStream is2 = getResources().openRawResource(R.drawable.hope_bright_back_2);
		Bitmap hopeBrightBitmap1 = BitmapFactory.decodeStream(is1);
		Bitmap hopeBrightBitmap2 = BitmapFactory.decodeStream(is2);
		// Solid layer of the picture's size, filled with one colour below.
		Bitmap hopeBrightBitmap3 = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		//纯色层
		Canvas canvas = new Canvas(hopeBrightBitmap3);
		canvas.drawColor(Color.rgb(189, 224, 209));
		Paint paint = new Paint();
		// removeAlpha draws alphaMask at the origin, so the layer is scaled to the picture's size
		// first; the result is copied to a mutable ARGB_8888 bitmap.
		hopeBrightBitmap1 = Bitmap.createBitmap(removeAlpha(Bitmap.createScaledBitmap(hopeBrightBitmap1, width, height, true))).copy(Bitmap.Config.ARGB_8888,true);
		Bitmap.createBitmap(removeAlpha(hopeBrightBitmap2)).copy(Bitmap.Config.ARGB_8888,true);
		hopeBrightBitmap3 = Bitmap.createBitmap(removeAlpha(hopeBrightBitmap3)).copy(Bitmap.Config.ARGB_8888,true);
		//绘制布局初始化
		Canvas hopeBrightCanvas = new Canvas(filterBitmap);
		//覆盖模式显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		hopeBrightCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		// OVERLAY with the photo as destination keeps the photo's shading while tinting it toward
		// the solid colour.
		hopeBrightCanvas.drawBitmap(hopeBrightBitmap3, 0, 0, paint);
		//滤色模式显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		// hopeBrightBitmap1 was scaled to the photo's size above, so it lines up with the mask.
		hopeBrightCanvas.drawBitmap(hopeBrightBitmap1, 0, 0, paint);
		//覆盖模式显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		// SCREEN above can only brighten, as 1 - (1-S)(1-D); this second OVERLAY tints the
		// brightened result again.
		hopeBrightCanvas.drawBitmap(hopeBrightBitmap3, 0, 0, paint);
		photoSample.setImageBitmap(filterBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}
		
	//线性渐变层与原图叠加
	private void filterDreamDusk(){
		// Same recipe as filterCoolSummer with a dark-brown-to-light-tan vertical gradient.
		waitDialog.show();
		int height = saveResult.getHeight();
		//得到渐层
		Bitmap gradientBitmap = getRectGradientBitmap(0, 
				1f*height,
				new int[]{Color.rgb(125, 62, 4),Color.rgb(231, 178, 127)});
		Paint paint = new Paint();
		//覆盖模式显示
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		//绘制布局初始化
		gradientBitmap = removeAlpha(gradientBitmap);

		Canvas canvas = new Canvas(gradientBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		//绘图
		canvas.drawBitmap(saveResult, 0f, 0f, paint);
		photoSample.setImageBitmap(gradientBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}

	//背景图与高斯模糊后的原图正片叠底
	private void filterFogFlower(){
		// Blurs a copy of saveResult with OpenCV and multiplies the blurred photo onto the
		// fog_flower_back background.
		waitDialog.show();
		int height = saveResult.getHeight();
		int width = saveResult.getWidth();
		BitmapDrawable fogFlowerBD = (BitmapDrawable) getResources().getDrawable(R.drawable.fog_flower_back);
		//缩放到原图大小
		Bitmap fogFlowerBitmap = fogFlowerBD.getBitmap();
		fogFlowerBitmap = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(fogFlowerBitmap).copy(Bitmap.Config.ARGB_8888, true),
				width, height, true);
		Paint paint = new Paint();
		fogFlowerBitmap = removeAlpha(fogFlowerBitmap);
		Bitmap blurBitmap = Bitmap.createBitmap(saveResult).copy(Bitmap.Config.ARGB_8888, true);
		Mat blurMat = new Mat();
		// bitmapToMat yields a four-channel RGBA Mat of the same size, and matToBitmap writes back
		// into blurBitmap, which therefore must keep that size.
		Utils.bitmapToMat(blurBitmap, blurMat);
		// The kernel size must be odd and positive; with sigma 0 OpenCV derives it from the size,
		// 0.3*((43-1)*0.5-1)+0.8 = 6.8 here. All four channels, alpha included, are blurred, so
		// the picture's edges soften.
		Imgproc.GaussianBlur(blurMat, blurMat, new Size(43, 43), 0);
		Utils.matToBitmap(blurMat, blurBitmap);
		//绘制布局初始化
		Canvas canvas = new Canvas(fogFlowerBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		// Here the source is the blurred copy, not saveResult.
		canvas.drawBitmap(blurBitmap, 0f, 0f, paint);
		photoSample.setImageBitmap(fogFlowerBitmap);
		photoSample.imageChange(adjustBitmap());
		waitDialog.dismiss();
	}


	private Bitmap getRectGradientBitmap(float width,float height,int[] color){
		// width and height are the gradient's end point, not a size: colours run from (0,0) to
		// (width,height), spread evenly because positions are null, and the bitmap always takes
		// saveResult's dimensions.
		int bitmapHeight = saveResult.getHeight();
		int bitmapWidth = saveResult.getWidth();
		Bitmap gradientBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		//得到渐层
		Shader gradientShader = new LinearGradient(0, 
				0, 
				width,
				height,
				color,
				null,
				Shader.TileMode.REPEAT);
		Paint paint = new Paint();
		paint.setShader(gradientShader);
		Canvas canvas = new Canvas(gradientBitmap);
		// The rectangle covers the whole bitmap; REPEAT matters only beyond the end point, which
		// both callers place at the bottom edge.
		canvas.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);
		return gradientBitmap;
	}
	
	private Bitmap getRadialGradientBitmap(float x,float y,float radius,int[] color){
		// Fills a saveResult-sized bitmap with a circle of radial gradient centred at (x,y);
		// pixels outside the radius stay transparent.
		int bitmapHeight = saveResult.getHeight();
		int bitmapWidth = saveResult.getWidth();
		Bitmap gradientBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		//得到渐层
		Shader gradientShader = new RadialGradient(x, y,radius,color, null,Shader.TileMode.REPEAT);
		Paint paint = new Paint();
		paint.setShader(gradientShader);
		Canvas canvas = new Canvas(gradientBitmap);
		canvas.drawCircle(x, y, radius, paint);
		return gradientBitmap;
	}

	//提取图片的透明色，作为一个蒙板
	//本图层用来保存图片的Alpha值
	private Bitmap getAlphaMask(){
		// extractAlpha returns a bitmap holding only saveResult's alpha values, which becomes
		// maskBitmap; grayToAlpha then turns it into alphaMask.
		cvImage = new Mat();
		maskBitmap = Bitmap.createBitmap(saveResult.getWidth(),
				saveResult.getHeight(), Bitmap.Config.ARGB_8888);
		maskBitmap = saveResult.extractAlpha();
		return maskBitmap;
	}
	//按原图的透明区域去掉图片对应部分
	private Bitmap removeAlpha(Bitmap bitmap){
		// Keeps the input only where the mask is opaque. With input alpha a and mask alpha m,
		// DST_OUT leaves the copy at a·(1-m), then SRC_OUT draws the original with alpha a·(1 -
		// a·(1-m)). For an opaque input this equals m: an opaque mask pixel gives the full pixel,
		// a clear one gives nothing.
		Bitmap tempBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888,true);
		bitmapCopy = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888,true);
		Canvas eraserCanvas = new Canvas(tempBitmap);
		Paint paint = new Paint();
		// First pass: punch the mask's opaque area out of the copy.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		paint.setAntiAlias(true);
		eraserCanvas.drawBitmap(alphaMask, 0, 0, paint);
		Canvas eraserCanvas1 = new Canvas(tempBitmap);
		// Second pass: the original shows only where the first pass left the copy transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		eraserCanvas1.drawBitmap(bitmapCopy, 0, 0, paint);
		return tempBitmap;
	}

	//按原图的透明区域去掉图片对应部分，结果画在新建的透明图上
	private Bitmap removeAlpha2(Bitmap bitmap){
		// Gives the same masked result as removeAlpha, but the final image is built on a new,
		// fully transparent bitmap. It also writes the this.tempBitmap and bitmapCopy fields.
		Bitmap tempBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888,true);
		// The untouched original, drawn back in the final step.
		bitmapCopy = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888,true);
		Canvas eraserCanvas = new Canvas(tempBitmap);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		paint.setAntiAlias(true);
		eraserCanvas.drawBitmap(alphaMask, 0, 0, paint);
		// The erased image goes into the tempBitmap field and is then copied with SRC into a new
		// transparent bitmap, so the result shares no pixels with the first copy.
		this.tempBitmap = Bitmap.createBitmap(tempBitmap).copy(Bitmap.Config.ARGB_8888,true);
		tempBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas eraserCanvas1 = new Canvas(tempBitmap);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		eraserCanvas1.drawBitmap(this.tempBitmap, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		// Same SRC_OUT step as removeAlpha: the original fills only the pixels the mask erased.
		eraserCanvas1.drawBitmap(bitmapCopy, 0, 0, paint);
		// bitmapCopy is recycled here and the field keeps pointing at it, so nothing may draw
		// from that field after this call until it is reassigned.
		if (!bitmapCopy.isRecycled()){
			bitmapCopy.recycle();
			// System.gc() is only a request; recycle() already releases the pixel memory.
			System.gc();
		}
		return tempBitmap;
	}
	private void grayToAlpha(Bitmap gray){
		// Builds alphaMask by drawing the mask through a colour matrix: red gains 100 on the 0-255
		// scale, green and blue pass through, and alpha becomes red plus alpha, clamped at 255.
		// Example: red 0, alpha 200 gives red 100, alpha 200; red 80, alpha 200 gives alpha 255.
		alphaMask =null;
		alphaMask = Bitmap.createBitmap(gray.getWidth(),gray.getHeight(), Bitmap.Config.ARGB_8888);
		Paint grayToAlpha = new Paint();
		
		grayToAlpha.setColorFilter(new ColorMatrixColorFilter(
		 new ColorMatrix(
			 new float[] { 1, 0, 0, 0, 100,
			 0, 1, 0, 0, 0,
					       0, 0, 1, 0, 0,
					       1, 0, 0, 1, 0}
			 )
		 ));
		Canvas alphaCanvas = new Canvas(alphaMask);
		// DENSITY_NONE stops the canvas from rescaling the bitmap for screen density, so alphaMask
		// lines up pixel for pixel with the picture.
		alphaCanvas.setDensity(Bitmap.DENSITY_NONE);
		alphaCanvas.drawBitmap(gray, 0, 0, grayToAlpha);
	}
	
	@Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// Only the first Back press opens the confirm dialog; repeats from a held key and all
    	// other keys go to the default handling. Returning true consumes the event so the activity
    	// does not close without confirmation.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("是否放弃当前操作图片？");
			builder.setPositiveButton("退出",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//回收所有页面
					MyApplication.getInstance().finishAllActivity();
					finish();
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		   builder.show();

    		return true;
    	}

		return super.onKeyDown(keyCode, event);

    }
	//响应各个滤镜按钮的点击事件
	private View.OnClickListener filterOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each filter case locks the buttons, computes its filter synchronously, highlights
			// its label and unlocks; the origin case just shows saveResult again.
			switch(v.getId()){
			case R.id.origin_image :
				photoSample.setImageBitmap(saveResult);
				//点击原图显示保存结果原图
				setTextActive(0);
				break;
			case R.id.book_tower_button:
				// The number passed to setTextActive is the label's position in that method's
				// array.
				setButtonForbid();
				filterBookTower();
				setTextActive(1);
				setButtonActive();
				break;
			case R.id.cool_summer_button:
				setButtonForbid();
				filterCoolSummer();
				setTextActive(2);
				setButtonActive();
				break;
			case R.id.time_bridge_button:
				setButtonForbid();
				filterTimeBridge();
				setTextActive(3);
				setButtonActive();
				break;
			case R.id.memories_button:
				setButtonForbid();
				filterMemories();
				setTextActive(4);
				setButtonActive();
				break;
			case R.id.thoes_time_those_thing_button:
				setButtonForbid();
				filterTTTT();
				setTextActive(5);
				setButtonActive();
				break;
			case R.id.time_traver_button:
				setButtonForbid();
				filterTimeTraver();
				setTextActive(6);
				setButtonActive();
				break;
			case R.id.sea_advantrue_button:
				setButtonForbid();
				filterSeaAdvantrue();
				setTextActive(7);
				setButtonActive();
				break;
			case R.id.hope_bright_button:
				setButtonForbid();
				filterHopeBright();
				setTextActive(8);
				setButtonActive();
				break;
			case R.id.dream_dusk_button:
				setButtonForbid();
				filterDreamDusk();
				setTextActive(9);
				setButtonActive();
				break;
			case R.id.fog_flower_button:
				setButtonForbid();
				filterFogFlower();
				setTextActive(10);
				setButtonActive();
				break;
			default:
				break;
			}
		}
		 
	};
	//进度条的监听器
	private SeekBar.OnSeekBarChangeListener seekBarContrastListener = new SeekBar.OnSeekBarChangeListener() {
		// Contrast also calls settingImage when the finger lifts; the brightness and hue bars only
		// react to progress changes.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			photoSample.settingImage();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// onProgressChanged fires for user drags and programmatic changes alike, since
			// fromUser is not checked.
			photoSample.setBitmapContrast(seekBar.getProgress());
		}
	};
	//进度条的监听器
	private SeekBar.OnSeekBarChangeListener seekBarBrightnessListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Brightness follows the bar's current progress on every change, including
			// programmatic ones.
			photoSample.setBitmapBrightness(seekBar.getProgress());
		}
	};
	//进度条的监听器
	private SeekBar.OnSeekBarChangeListener seekBarHueListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			photoSample.setBitmapHue(seekBar.getProgress());
		}
	};
	
	private void lesson_11(){
		//教程开始
		//下面出现提示框框
		lessonFinal.setVisibility(View.VISIBLE);
		//两个按钮被封杀
		filterButton.setEnabled(false);
		// Tutorial state: the tip is shown, both tool buttons are disabled and dimmed to 60%
		// opacity, and all filter buttons stay unclickable until lessonFinishButton restores them.
		filterButton.setAlpha(0.6f);
		settingButton.setEnabled(false);
		settingButton.setAlpha(0.6f);
		//强制关闭所有滤镜按钮
		forbidFilter();

	}
	//处理图片上传异步线程
	private class UploadImageThread extends Thread {
        //要上传的图片文件
        private File file = null;
        /**
         * Created in the constructor and sent at most once, on success; failures send a separate
         * empty message instead.
         */
        private Message msg = null;
        public UploadImageThread(String image) {
            if (image != null) {

                // A null path leaves file null.
                file = new File(image);
            }

            msg = new Message();
        }

        @Override
        public void run() {
            // Posts a multipart form with the PNG as "img" and the device ID as the UTF-8 text
            // part "uuid" to server_url plus the share path, then hands the reply to SASHandler:
            // what 0 with the body string, or what 1 on any failure.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(context.getString(R.string.server_url) + "shareimg/android/share");
                MultipartEntity mpEntity = new MultipartEntity();  
                mpEntity.addPart("img", new FileBody(file));  
                ContentType ct = ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), "UTF-8");
                mpEntity.addPart("uuid",new StringBody(getDeviceID(context),ct));

                httppost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httppost);
                //取得返回的字符串
                String jsonstr = EntityUtils.toString(response.getEntity(), "UTF-8");
                // The body string travels in msg.obj for the main thread to parse.
                if (jsonstr != null) {
                    msg.obj = jsonstr;
                    msg.what = 0;
                    sASHandler.sendMessage(msg);
                } else {
                	sASHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                //上传出错时同样按失败处理，关闭等候框
                sASHandler.sendEmptyMessage(1);
            }
        }
    }
	/**
	 * Runs on the main thread and closes the loading dialog in both outcomes before sharing or
	 * showing the failure toast.
	 */
	private class SASHandler extends Handler {
	    
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case 0:
	            	waitDialog.dismiss();
	                //上传成功，解析返回的地址并分享
	                String s = (String) msg.obj;
	                try {
						JSONObject json = new JSONObject(s.toString());
						// optString returns an empty string for a missing key, so share still
						// opens with blank links; malformed JSON is only logged and no share
						// dialog appears.
						String titleUrl = json.optString("url");
						String img = json.optString("img");
						share(titleUrl,img);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                break;
	            case 1:
	            	waitDialog.dismiss();
	            	Toast.makeText(context,"上传图片失败",Toast.LENGTH_SHORT).show();
	                break;
	            default:
	                break;
	        }
	    }
	}

}
