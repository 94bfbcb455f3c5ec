package com.belnelia.photoweaver.view.photo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.TouchImageView;
import com.belnelia.photoweaver.view.cropper.CropImageView;
import com.belnelia.photoweaver.view.main.MyApplication;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends FragmentActivity {

    /**
     * 数据库
     */
    private MyDB myDB;
    /**
     * 等待对话框
     */
    private Dialog waitDialog;
    /**
     * 网络素材
     */
    private Network network = null;

    /**
     * 添加图层
     */
    private ImageView layerAdd = null;
    /**
     * 添加方式
     */
    private ImageView addMethod = null;
    /**
     * 相册添加
     */
    private ImageView addAlbum = null;
    /**
     * 添加文字
     */
    private ImageView addText = null;
    /**
     * 主图片
     */
    public TouchImageView photoMain = null;
    /**
     * 主页面返回
     */
    private ImageView mainReturn = null;
    /**
     * 裁切图片
     */
    private CropImageView cropImageView = null;
    /**
     * 单层、合成裁切页面返回
     */
    private ImageView photoReturn = null;
    /**
     * 抠图
     */
    private ImageView grabCutButton = null;
    /**
     * 橡皮擦
     */
    private ImageView eraserButton = null;
    /**
     * 恢复拭子
     */
    private ImageView recoverButton = null;
    /**
     * 魔术棒
     */
    private ImageView wandButton = null;
    /**
     * 裁切
     */
    private ImageView cutButton = null;
    /**
     * 图层设置
     */
    private ImageView settingButton = null;
    /**
     * 图层翻转
     */
    private ImageView reverseButton = null;
    /**
     * 图层马赛克
     */
    private ImageView mosaicButtoon = null;
    /**
     * 图层模糊
     */
    private ImageView blurButton = null;
    /**
     * 合成图片
     */
    private ImageView photoMerge = null;
    /**
     * 保存图片
     */
    private ImageView layerSave = null;

    /**
     * popupwindow的取消按钮
     */
    private ImageView popCancel = null;
    /**
     * 教学信息框
     */
    private TextView lessonText = null;
    /**
     * 教学信息框
     */
    private TextView lessonTextLayer = null;
    private TextView lessonTextGrabCut = null;
    /**
     * 跳过教学按钮
     */
    private RelativeLayout lessonSkip = null;
    /**
     * 教学提示框
     */
    private ImageView lessonAddPhoto = null;
    private ImageView lessonTakePhoto = null;
    private ImageView lessonGrabCut = null;
    private ImageView lessonEraser = null;
    private ImageView lessonEraserConfirm = null;
    private ImageView lessonLayerSlideOn = null;
    private ImageView lessonMerge = null;
    private ImageView lessonChangeLayer = null;
    private ImageView lessonLayerSlideOff = null;
    private ImageView lessonGrabcutSmart = null;
    private ImageView lessonGrabcutCut = null;
    private ImageView lessonGrabcutTouch = null;
    private ImageView lessonGrabCutConfirm = null;
    private ImageView grabOK = null;

    /**
     * 图层参数
     */
    private RelativeLayout.LayoutParams relativeLayout = null;
    /**
     * popupwindow
     */
    private PopupWindow popupWindow = null;
    /**
     * 图层view列表
     */
    private List<View> myLayerViewList = null;
    /**
     * 图层信息列表
     */
    public List<MyLayer> layerList = null;
    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 是否是新用户，true：是
     */
    private boolean isFirst = true;
    /**
     * 教学流程，0：初始值，1：第一步，2：第二步....
     */
    private int lessonFlag = 0;
    /**
     * 照片制作的入口标记，-1：默认值，传给保存页面
     */
    private int intentFlag = -1;

    /**
     * 恢复前图片赋值
     */
    private List<Matrix> myMatrixList = new ArrayList<>();

    /**
     * 获取当前图层的模糊标记
     */
    private boolean getBlurFlag() {
        // Defaults to true when no layer is active. The loop does not break, so if several layers
        // are active the last one decides.
        boolean flag = true;
        for(int i=0;i<layerList.size();i++) {
            if(layerList.get(i).active) {
                // Assumes the active layer's view is a MyLayerView.
                flag = ((MyLayerView)myLayerViewList.get(i)).getBlurFlag();
            }
        }
        return flag;
    }

    /**
     * 获得当前图层的bitmap
     */
    private Bitmap getImageBitmap() {
        // Returns the first active layer's bitmap, from MyLayerView for viewMode 0 or MyTextView
        // for viewMode 1. Returns null when no layer is active or the active one has another
        // viewMode.
        Bitmap bitmap = null;
        for(int i=0;i<layerList.size();i++) {
            if(layerList.get(i).active&&layerList.get(i).viewMode==0) {
                bitmap = ((MyLayerView)myLayerViewList.get(i)).getBitmap();
                break;
            }else if(layerList.get(i).active&&layerList.get(i).viewMode==1) {
                bitmap = ((MyTextView)myLayerViewList.get(i)).getBitmap();
                break;
            }
        }
        return bitmap;
    }

    /**
     * 获得当前图层抠图用的bitmap
     */
    private Bitmap getGrabCutImageBitmap() {
        // Only image layers (viewMode 0) give a grab-cut bitmap; an active text layer makes this
        // return null.
        Bitmap bitmap = null;
        for(int i=0;i<layerList.size();i++) {
            if(layerList.get(i).active&& layerList.get(i).viewMode == 0) {
                bitmap = ((MyLayerView)myLayerViewList.get(i)).getGrabCutBitmap();
                break;
            }
        }
        return bitmap;
    }

    /**
     * 获得当前图层的原始Matrix(没有发生移动)
     */
    private Matrix getOriginImageMatrix() {
        // Returns null when no layer is active; otherwise it reads the first active layer.
        Matrix matrix = null;
        for(int i=0;i<layerList.size();i++) {
            if(layerList.get(i).active) {
                matrix = ((MyLayerView)myLayerViewList.get(i)).getOriginMatrix();
                break;
            }
        }
        return matrix;
    }

    /**
     * 获得当前图层的Matrix
     */
    private Matrix getImageMatrix() {
        Matrix matrix = null;
        for(int i=0;i<layerList.size();i++) {
            if(layerList.get(i).active) {
                matrix = ((MyLayerView)myLayerViewList.get(i)).getMatrix();
                break;
            }
        }
        return matrix;
    }

    /**
     * 获得当前图层进行涂抹时的画笔大小
     */
    private float getProgress() {
        // The stroke width defaults to 50 when no layer is active.
        float progress = 50f;
        for(int i=0;i<layerList.size();i++) {
            if(layerList.get(i).active) {
                progress = ((MyLayerView)myLayerViewList.get(i)).paint.getStrokeWidth();
                break;
            }
        }
        return progress;
    }

    /**
     * 获得当前图层魔术棒进行涂抹时的容差范围
     */
    private float getWandProgress() {
        // The wand tolerance defaults to 50 when no layer is active.
        float progress = 50f;
        for(int i=0;i<layerList.size();i++) {
            if(layerList.get(i).active) {
                progress = ((MyLayerView)myLayerViewList.get(i)).torlerance;
                break;
            }
        }
        return progress;
    }


    /**
     * 获取bubble表中所有的元素
     * @return 气泡类表
     */
    public List<Network.Material> getBubbleFromSharedPreferences(){
        // Reads every row of the bubble table through myDB. If an exception is thrown, the rows
        // read before it are still returned, so the result may be partial or empty, never null.
        List<Network.Material> list = new ArrayList<>();
        try {
            String sql = "select * from bubble";
            Cursor cursor = myDB.db.rawQuery(sql,new String[]{});
            cursor.getCount();
            while(cursor.moveToNext()){
                Network.Material myBubble = network.new Material();
                // Columns are read by position from 1 to 12, and column 0 is never read.
                // Reordering the table's columns silently changes this mapping. Only the four text
                // columns go through sqliteRegain.
                myBubble.materialSrc = MyDB.sqliteRegain(cursor.getString(1));
                myBubble.materialThumb = MyDB.sqliteRegain(cursor.getString(2));
                myBubble.materialTitle = MyDB.sqliteRegain(cursor.getString(3));
                myBubble.tag = MyDB.sqliteRegain(cursor.getString(4));
                // The remark bounds are read as floats, while alpha and color are read as ints.
                myBubble.remark.top = cursor.getFloat(5);
                myBubble.remark.left = cursor.getFloat(6);
                myBubble.remark.right = cursor.getFloat(7);
                myBubble.remark.bottom = cursor.getFloat(8);
                myBubble.remark.alpha = cursor.getInt(9);
                myBubble.remark.color = cursor.getInt(10);
                myBubble.mid = cursor.getInt(11);
                myBubble.type = cursor.getInt(12);
                list.add(myBubble);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将多层图合并至一张图
     */
    private Bitmap mergeImage() {
        // The canvas is as wide as the display and as tall as photoMain, and ARGB_8888 keeps areas
        // that no layer covers transparent.
        Bitmap resultBitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), photoMain.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(resultBitmap);
        canvas1.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

        List<Matrix> myMatrixList = new ArrayList<>();
        List<Bitmap> myBitmapList = new ArrayList<>();

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        // The shared scene is cleared before the lists are rebuilt, so it only ever holds the
        // layers of this merge.
        MyApplication.getInstance().cleanAllMyScene();

        // 从最底层开始依次绘制可见图层
        for (int i = 0; i < layerList.size(); i++) {

            // Index 0 of layerList is the top layer, so the list is walked from its end: lower
            // layers are drawn first and later draws cover them. Hidden layers are neither drawn
            // nor stored, so positions in the stored lists do not line up with layerList. For
            // example, with three layers and the middle one hidden, only layers 2 and 0 are
            // stored, at positions 0 and 1.
            if(layerList.get(layerList.size()-1-i).visible) {
                Matrix matrix = new Matrix();
                // A mutable ARGB_8888 copy is stored, so later edits to the layer's own bitmap do
                // not change what is handed on.
                Bitmap bitmap = Bitmap.createBitmap(layerList.get(layerList.size()-1-i).bitmap).copy(Bitmap.Config.ARGB_8888, true);
                // The matrix is copied with set() so that later moves of the layer leave the
                // stored matrix unchanged.
                matrix.set(layerList.get(layerList.size()-1-i).matrix);
                myMatrixList.add(matrix);
                myBitmapList.add(bitmap);
                canvas1.drawBitmap(bitmap, matrix, paint1);
            }
        }
        // Matrices and bitmaps are stored in drawing order (bottom first) and have the same
        // length.
        MyApplication.getInstance().setMyMatrix(myMatrixList);
        MyApplication.getInstance().setMyBitmap(myBitmapList);
        return resultBitmap;
    }

    /**
     * 设置合成图片裁切页面
     * @param bitmap 图片资源
     */
    private View setMergeCutPopUpWindowView(Bitmap bitmap) {
        View view = null;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        view = mLayoutInflater.inflate(R.layout.photo_cut_popupwindow, null);
        cropImageView = (CropImageView)view.findViewById(R.id.CropImageView);
        cropImageView.setImageBitmap(bitmap);
        ((TextView)view.findViewById(R.id.cut_message)).setText("请对图片进行裁切，去掉不需要的空白以方便保存");
        photoMain.setVisibility(View.INVISIBLE);

        final ImageView popConfirm = (ImageView) view.findViewById(R.id.popupwindow_confirm);
        // This local popCancel hides the field of the same name, so the lesson steps that toggle
        // the field do not affect this button.
        final ImageView popCancel = (ImageView) view.findViewById(R.id.popupwindow_cancel);

        //新手教学中,取消按钮失效
        if(isFirst) {
            popCancel.setEnabled(false);
            popCancel.setAlpha(0.6f);
        }

        /**
         * Popwindow确认按钮
         */
        popConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only shown if it is not already showing, so repeated taps do not
                // stack it.
                if(!waitDialog.isShowing()) {
                    waitDialog.show();
                }
                Bitmap bitmap = cropImageView.getCroppedImage();
                int width = 0,height = 0;
                if(bitmap.getHeight()>bitmap.getWidth()) {
                    height = 840;
                    width = (int)(bitmap.getWidth()/((bitmap.getHeight()*1.0f)/900));
                } else {
                    width = 840;
                    height = (int)(bitmap.getHeight()/((bitmap.getWidth()*1.0f)/900));
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, width , height, true);
                Matrix matrix = new Matrix();
                cancelFunction();
                Intent intent = new Intent();
                // The result is placed in MyApplication rather than in the intent, and this
                // activity is registered there before SaveAndShareActivity starts.
                MyApplication.getInstance().setSaveResult(bitmap);
                MyApplication.getInstance().pushOneActivity((PhotoActivity)context);
                intent.putExtra("photo_height", photoMain.getHeight());
                intent.putExtra("intent_flag", intentFlag);
                intent.setClass(PhotoActivity.this, SaveAndShareActivity.class);
                PhotoActivity.this.startActivity(intent);
                popupWindow.dismiss();
                // After the popup closes, each active layer is made visible again and its crop
                // state is reset, as the cancel path also does.
                for(int i=0;i<layerList.size();i++) {
                    if(layerList.get(i).active) {
                        myLayerViewList.get(i).setVisibility(View.VISIBLE);
                        ((MyLayerView)myLayerViewList.get(i)).resetCut();
                    }
                }
                cancelFunction();
                photoMain.setVisibility(View.VISIBLE);
            }
        });

        /**
         * Popwindow取消按钮
         */
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs only while the popup is showing, so a second tap after it is dismissed
                // does nothing.
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    for(int i=0;i<layerList.size();i++) {
                        if(layerList.get(i).active) {
                            myLayerViewList.get(i).setVisibility(View.VISIBLE);
                            ((MyLayerView)myLayerViewList.get(i)).resetCut();
                        }
                    }
                    cancelFunction();
                    photoMain.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    /**
     * 教学流程1.
     * 添加教学图层，禁止其他按钮点击，显示新手引导
     */
    private void lesson_1() {
        ViewTreeObserver vto = photoMain.getViewTreeObserver();
        // Layer sizes depend on photoMain being laid out, so the tutorial layers are added on the
        // first global layout. The listener removes itself first so it runs only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                photoMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The two tutorial layers are added with indexes 0 and 1 and share the same layout
                // params.
                addLayer(getResources().getDrawable(R.drawable.lesson_angle), relativeLayout, 0);
                addLayer(getResources().getDrawable(R.drawable.lesson_hat), relativeLayout, 1);

                //图层模式禁止点击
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
        });

        //设置教学相关提醒
        lessonAddPhoto.setVisibility(View.VISIBLE);
        lessonSkip.setVisibility(View.VISIBLE);
        addMethod.setClickable(false);
        addAlbum.setClickable(false);
        addText.setClickable(false);
        lessonTextLayer.setVisibility(View.VISIBLE);
        mainReturn.setClickable(false);
        photoReturn.setClickable(false);
        layerSave.setClickable(false);
        photoMerge.setClickable(false);

        // Every lesson step ends by adding one to lessonFlag, so the steps must run in order.
        // Calling a step twice puts lessonFlag ahead of the tutorial.
        lessonFlag++;
    }

    /**
     * 教学流程2
     * 背景图片添加至主页面后，弹出对话框教学添加图片并抠图操作
     */
    private void lesson_2() {
        eraserButton.setClickable(false);
        recoverButton.setClickable(false);
        wandButton.setClickable(false);
        cutButton.setClickable(false);
        settingButton.setClickable(false);
        reverseButton.setClickable(false);
        mosaicButtoon.setClickable(false);
        blurButton.setClickable(false);
        mainReturn.setClickable(false);
        photoReturn.setClickable(false);
        layerSave.setClickable(false);
        photoMerge.setClickable(false);
        lessonText.setVisibility(View.VISIBLE);
        lessonTextLayer.setVisibility(View.INVISIBLE);
        lessonTakePhoto.setVisibility(View.INVISIBLE);
        lessonGrabCut.setVisibility(View.VISIBLE);
        grabCutButton.setClickable(true);

        lessonFlag++;
    }

    /**
     * 教学流程3
     * 弹出抠图页面，适用抠图对话框和智能识别框
     */
    private void lesson_3() {
        lessonGrabCut.setVisibility(View.INVISIBLE);
        lessonTextGrabCut.setVisibility(View.VISIBLE);
        lessonText.setVisibility(View.INVISIBLE);
        lessonGrabcutSmart.setVisibility(View.VISIBLE);

        lessonFlag++;
    }

    /**
     * 教学流程4
     * 涂抹后弹出剪切画面，关闭智能识别框，禁止点击取消按钮
     */
    private void lesson_4() {
        lessonGrabcutSmart.setVisibility(View.INVISIBLE);
        lessonGrabcutCut.setVisibility(View.VISIBLE);
        lessonTextGrabCut.setText(R.string.lesson_text_8);
        // This is the field popCancel; the cancel button of the merge crop popup is a separate
        // local and is not affected.
        popCancel.setClickable(false);
        grabOK.setClickable(true);

        lessonFlag++;
    }

    /**
     * 教学流程5
     * 确认识别框后，弹出涂抹对话框，开启取消按钮
     */
    private void lesson_5() {
        lessonGrabcutCut.setVisibility(View.INVISIBLE);
        lessonTextGrabCut.setText(R.string.lesson_text_9);
        lessonGrabcutTouch.setVisibility(View.VISIBLE);
        popCancel.setClickable(true);

        lessonFlag++;
    }

    /**
     * 教学流程6
     * 开始涂抹后，对确定框进行提示
     */
    private void lesson_6() {
        lessonGrabCutConfirm.setVisibility(View.VISIBLE);
        lessonTextGrabCut.setText(R.string.lesson_text_10);
        lessonGrabcutTouch.setVisibility(View.INVISIBLE);

        lessonFlag++;
    }

    /**
     * 教学流程7
     * 点击确认后，图层列表可以滑出，蒙板提示弹出
     */
    private void lesson_7() {
        lessonGrabCutConfirm.setVisibility(View.INVISIBLE);
        lessonText.setText(R.string.lesson_text_11);
        lessonText.setVisibility(View.VISIBLE);
        lessonLayerSlideOn.setVisibility(View.VISIBLE);
        eraserButton.setClickable(false);

        lessonFlag++;
    }

    /**
     * 教学流程8
     * 图层列表滑动后，开始进行图层切换介绍
     */
    private void lesson_8() {
        lessonLayerSlideOn.setVisibility(View.INVISIBLE);
        lessonText.setVisibility(View.INVISIBLE);
        lessonTextLayer.setVisibility(View.VISIBLE);
        lessonTextLayer.setText(R.string.lesson_text_12);
        lessonChangeLayer.setVisibility(View.VISIBLE);

        lessonFlag++;
    }

    /**
     * 教学流程9
     * 点击图层的眼睛或者图层画面，图层切换后，图层列表缩回
     */
    private void lesson_9() {
        lessonChangeLayer.setVisibility(View.INVISIBLE);
        lessonLayerSlideOff.setVisibility(View.VISIBLE);
        lessonTextLayer.setText(R.string.lesson_text_13);

        lessonFlag++;
    }

    /**
     * 教学流程10
     * 图层列表缩回后的提示，合成按钮
     */
    private void lesson_10() {
        lessonLayerSlideOff.setVisibility(View.INVISIBLE);
        lessonTextLayer.setVisibility(View.INVISIBLE);
        lessonText.setVisibility(View.VISIBLE);
        lessonText.setText(R.string.lesson_text_14);
        lessonMerge.setVisibility(View.VISIBLE);
        photoMerge.setClickable(true);
        lessonSkip.setVisibility(View.INVISIBLE);

        lessonFlag++;
    }

    /**
     * 教学流程13
     * 隐藏教学提示，恢复控件的点击，重置教学流程
     */
    private void lesson_13() {
        // Ends the tutorial for this session only: lessonFlag goes back to 0 and every control
        // becomes clickable and fully opaque again, but nothing is written to preferences, so the
        // tutorial runs again next time.
        lessonSkip.setVisibility(View.INVISIBLE);
        lessonGrabCut.setVisibility(View.INVISIBLE);
        lessonEraser.setVisibility(View.INVISIBLE);
        lessonEraserConfirm.setVisibility(View.INVISIBLE);
        lessonLayerSlideOn.setVisibility(View.INVISIBLE);
        lessonMerge.setVisibility(View.INVISIBLE);
        lessonAddPhoto.setVisibility(View.INVISIBLE);
        lessonTakePhoto.setVisibility(View.INVISIBLE);
        lessonChangeLayer.setVisibility(View.INVISIBLE);
        lessonLayerSlideOff.setVisibility(View.INVISIBLE);
        lessonFlag = 0;
        layerAdd.setClickable(true);
        addMethod.setClickable(true);
        addAlbum.setClickable(true);
        addText.setClickable(true);
        grabCutButton.setClickable(true);
        eraserButton.setClickable(true);
        recoverButton.setClickable(true);
        wandButton.setClickable(true);
        cutButton.setClickable(true);
        settingButton.setClickable(true);
        reverseButton.setClickable(true);
        mosaicButtoon.setClickable(true);
        blurButton.setClickable(true);
        grabCutButton.setAlpha(1.0f);
        eraserButton.setAlpha(1.0f);
        recoverButton.setAlpha(1.0f);
        wandButton.setAlpha(1.0f);
        cutButton.setAlpha(1.0f);
        settingButton.setAlpha(1.0f);
        reverseButton.setAlpha(1.0f);
        mosaicButtoon.setAlpha(1.0f);
        blurButton.setAlpha(1.0f);
        lessonText.setVisibility(View.INVISIBLE);
        // lessonTextGrabCut is the only lesson view checked for null before use.
        if(lessonTextGrabCut!=null) {
            lessonTextGrabCut.setVisibility(View.INVISIBLE);
        }
        lessonTextLayer.setVisibility(View.INVISIBLE);
        mainReturn.setClickable(true);
        photoReturn.setClickable(true);
        layerSave.setClickable(true);
        photoMerge.setClickable(true);
    }

    /**
     * 教学流程14
     * 设置isFirst参数，此次新手教学结束
     */
    private void lesson_14() {
        lessonSkip.setVisibility(View.INVISIBLE);
        lessonGrabCut.setVisibility(View.INVISIBLE);
        lessonEraser.setVisibility(View.INVISIBLE);
        lessonEraserConfirm.setVisibility(View.INVISIBLE);
        lessonLayerSlideOn.setVisibility(View.INVISIBLE);
        lessonMerge.setVisibility(View.INVISIBLE);
        lessonAddPhoto.setVisibility(View.INVISIBLE);
        lessonTakePhoto.setVisibility(View.INVISIBLE);
        lessonChangeLayer.setVisibility(View.INVISIBLE);
        lessonLayerSlideOff.setVisibility(View.INVISIBLE);
        // The flag is saved with apply(), which writes in the background. isFirst is set directly
        // so this session sees the change at once.
        SharedPreferences sharedPreferences = context.getSharedPreferences("photoweaver", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("APP_IS_FIRST_MAKE",false).apply();
        isFirst = false;
        // The controls are restored the same way as in lesson_13, but lessonFlag is left as it is.
        layerAdd.setClickable(true);
        addMethod.setClickable(true);
        addAlbum.setClickable(true);
        addText.setClickable(true);
        grabCutButton.setClickable(true);
        eraserButton.setClickable(true);
        recoverButton.setClickable(true);
        wandButton.setClickable(true);
        cutButton.setClickable(true);
        settingButton.setClickable(true);
        reverseButton.setClickable(true);
        mosaicButtoon.setClickable(true);
        blurButton.setClickable(true);
        grabCutButton.setAlpha(1.0f);
        eraserButton.setAlpha(1.0f);
        recoverButton.setAlpha(1.0f);
        wandButton.setAlpha(1.0f);
        cutButton.setAlpha(1.0f);
        settingButton.setAlpha(1.0f);
        reverseButton.setAlpha(1.0f);
        mosaicButtoon.setAlpha(1.0f);
        blurButton.setAlpha(1.0f);
        lessonText.setVisibility(View.INVISIBLE);
        if(lessonTextGrabCut!=null) {
            lessonTextGrabCut.setVisibility(View.INVISIBLE);
        }
        lessonTextLayer.setVisibility(View.INVISIBLE);
        mainReturn.setClickable(true);
        photoReturn.setClickable(true);
        layerSave.setClickable(true);
        photoMerge.setClickable(true);
    }

}
