package com.belnelia.photoweaver.view.photo;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.GrabCut;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.view.MagnifierView;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.TouchImageView;
import com.belnelia.photoweaver.view.VerticalSeekBar;
import com.belnelia.photoweaver.view.cropper.CropImageView;
import java.util.List;

/**
 * Photo editing screen. The part shown builds the grab-cut popup, which replaces photoMain while
 * it is open and applies its mask to the active layers on confirm.
 */
public class PhotoActivity extends FragmentActivity {

    private GrabCutHelp gh = null;
    private GrabCut grabCut = null;
    public TouchImageView photoMain = null;
    private SeekBar seekBar = null;

    private CropImageView cropImageView = null;

    private RelativeLayout grabLayerView = null;

    private LinearLayout grabCutButtonLv1 = null;

    private ImageView popCancel = null;

    //新手引导
    private TextView lessonTextGrabCut = null;
    private ImageView lessonGrabcutSmart = null;
    private ImageView lessonGrabcutCut = null;
    private ImageView lessonGrabcutTouch = null;
    private ImageView lessonGrabCutConfirm = null;

    private ImageView lessonSkipButton = null;

    private ImageView grabSmart = null;
    private ImageView grabTouch = null;
    private ImageView grabEraser = null;
    private ImageView grabRecover = null;
    private ImageView grabExit = null;
    private ImageView grabOK = null;
    private ImageView grabConfirm = null;
    private ImageView grabBack = null;
    private ImageView grabForward = null;

    private ImageView grabTextHint = null;

    private VerticalSeekBar grabSeekBar = null;
    private RelativeLayout grabSeekBarBox = null;
    private MyLayerView layerView = null;

    private TextView grabText = null;
    private TextView grabText_select = null;

    private ImageView grabHint = null;
    private ImageView grabLessonSkip = null;
    private RelativeLayout grabCutActionbar = null;

    private RelativeLayout.LayoutParams relativeLayout = null;

    public MagnifierView grabPositionView1 = null;
    public MagnifierView grabPositionView2 = null;
    private RelativeLayout photoLayout = null;

    private PopupWindow popupWindow = null;
    private PopupWindow helpPopupWindow = null;

    private Rect rect = null;
    public Rect rectOut = null;

    private List<View> myLayerViewList = null;// 展示 存放MyLayerView集合
    public List<MyLayer> layerList = null;// 展示 存放MyLayer集合
    private Context context = null;// 上下文
    private boolean isFirst = true;

    private int lessonFlag = 0;

    /**
     * @Description 设置抠图页面
     */
    private View setGrabCutPopUpWindowView() {



        // Inflated with no parent, so the popup window decides its size rather than the layout's
        // root attributes.
        View v = LayoutInflater.from(context).inflate(R.layout.photo_grabcut_popupwindow, null);

        gh = new GrabCutHelp(context);


        grabLayerView = (RelativeLayout) v.findViewById(R.id.grab_layerview);

        layerView = new MyLayerView(context);

        // layerView and cropImageView get the same bitmap and the same origin matrix, so the crop
        // rectangle and brush strokes share one coordinate space.
        layerView.setLayoutParams(relativeLayout);
        layerView.setImageBitmap(getImageBitmap());
        layerView.setMode(7);
        layerView.setOriginBitmap(getImageBitmap());

        layerView.imageChange(getOriginImageMatrix());
        layerView.initGrabCut();
        grabLayerView.addView(layerView);

        grabCutButtonLv1 = (LinearLayout) v.findViewById(R.id.grab_popupwindow_button_lv1);
        cropImageView = (CropImageView) v.findViewById(R.id.grab_cropImageView);

        cropImageView.setImageBitmap(getImageBitmap());
        cropImageView.imageChange(getOriginImageMatrix());
        cropImageView.setLayoutParams(relativeLayout);

        grabTextHint = (ImageView) v.findViewById(R.id.grab_hint);

        grabExit = (ImageView) v.findViewById(R.id.grab_popupwindow_exit);
        popCancel = (ImageView) v.findViewById(R.id.grab_popupwindow_cancel);
        grabLessonSkip = (ImageView) v.findViewById(R.id.grabcut_lesson_skip_button);
        grabHint = (ImageView) v.findViewById(R.id.grabcut_hint);
        grabHint.bringToFront();
        grabHint.requestLayout();

        grabSeekBarBox = (RelativeLayout) v.findViewById(R.id.grab_popupwindow_seekbar_box);
        grabSeekBar = (VerticalSeekBar) v.findViewById(R.id.grab_popupwindow_seekbar);
        grabSeekBarBox.setVisibility(View.INVISIBLE);
        grabBack = (ImageView) v.findViewById(R.id.grab_popupwindow_back);
        grabForward = (ImageView) v.findViewById(R.id.grab_popupwindow_forward);

        grabConfirm = (ImageView) v.findViewById(R.id.grab_popupwindow_confirm);
        // Undo and redo start forbidden, since no grab-cut history exists yet.
        forbidGrabBack();
        forbidGrabForward();
        grabSmart = (ImageView) v.findViewById(R.id.grab_popupwindow_smart);
        grabTouch = (ImageView) v.findViewById(R.id.grab_popupwindow_touch);
        grabEraser = (ImageView) v.findViewById(R.id.grab_popupwindow_eraser);
        grabRecover = (ImageView) v.findViewById(R.id.grab_popupwindow_recover);

        grabText = (TextView) v.findViewById(R.id.popupwindow_text);
        grabText_select = (TextView) v.findViewById(R.id.popupwindow_text_select);
        // photoMain stays hidden while the popup is open. Only confirm and exit make it visible
        // again.
        photoMain.setVisibility(View.INVISIBLE);

        grabOK = (ImageView) v.findViewById(R.id.grab_popupwindow_ok);
        grabConfirm = (ImageView) v.findViewById(R.id.grab_popupwindow_confirm);

        grabCutActionbar = (RelativeLayout) v.findViewById(R.id.grab_popupwindow_actionbar2);

        grabPositionView1 = (MagnifierView) v.findViewById(R.id.grab_magnifier_position1);
        grabPositionView2 = (MagnifierView) v.findViewById(R.id.grab_magnifier_position2);

        grabPositionView1.bringToFront();
        grabPositionView1.requestLayout();
        grabPositionView2.bringToFront();
        grabPositionView2.requestLayout();

        grabLayerView.invalidate();
        layerView.setMagnifier(grabPositionView1);

        lessonTextGrabCut = (TextView) v.findViewById(R.id.lesson_text_grabcut);
        lessonGrabcutSmart = (ImageView) v.findViewById(R.id.lesson_grabcut_smart);
        lessonGrabcutCut = (ImageView) v.findViewById(R.id.lesson_grabcut_cut);
        lessonGrabcutTouch = (ImageView) v.findViewById(R.id.lesson_grabcut_touch);
        lessonGrabCutConfirm = (ImageView) v.findViewById(R.id.lesson_grabcut_confirm);
        // The lesson skip button appears only during the first-run lesson (isFirst with a nonzero
        // lessonFlag).
        if(isFirst && lessonFlag != 0) {
            grabLessonSkip.setVisibility(View.VISIBLE);
        }
        forbidGrabConfirm();
        grabLessonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lesson_15();
            }
        });


        // Smart mode shows the crop rectangle over the grab-cut bitmap and hides the brush layer
        // and undo, redo and confirm until OK or cancel is pressed.
        grabSmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grabSeekBarBox.setVisibility(View.INVISIBLE);
                grabCutButtonLv1.setVisibility(View.INVISIBLE);
                cropImageView.setVisibility(View.VISIBLE);
                cropImageView.setImageBitmap(getGrabCutImageBitmap());
                cropImageView.imageChange(getOriginImageMatrix());
                grabBack.setVisibility(View.INVISIBLE);
                grabForward.setVisibility(View.INVISIBLE);
                grabConfirm.setVisibility(View.INVISIBLE);
                layerView.setVisibility(View.GONE);
                grabExit.setVisibility(View.INVISIBLE);
                popCancel.setVisibility(View.VISIBLE);
                grabOK.setVisibility(View.VISIBLE);
                grabTextHint.setVisibility(View.INVISIBLE);
                grabTouch.setImageResource(R.drawable.grabcut_touch);
                grabEraser.setImageResource(R.drawable.grabcut_eraser);
                if(lessonGrabcutSmart.isShown()) {
                    lesson_4();
                }

            }
        });

        // An all-zero rectOut means no rectangle has been chosen yet. The touch, eraser and
        // recover handlers test for exactly this value.
        rectOut = new Rect();
        //智能裁剪
        grabOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int wi = getImageBitmap().getWidth();
                int hi = getImageBitmap().getHeight();
                grabCut = new GrabCut(getImageBitmap());
                layerView.setGrabCut(grabCut);
                // roundOut grows the float crop rectangle outward to whole pixels, so no covered
                // pixel is dropped.
                cropImageView.getActualCropRect().roundOut(rectOut);
                float [] f = new float[9];
                getOriginImageMatrix().getValues(f);

                // Divides by the matrix x scale (f[0], MSCALE_X) to turn view coordinates into
                // bitmap pixels. The same factor is used for both axes. For example, with f[0] =
                // 0.5, a rectOut.right of 360 becomes right = 720.
                int left = (int) (rectOut.left / f[0]);
                int top = (int) (rectOut.top / f[0]);
                int bottom = (int) (rectOut.bottom / f[0]);
                int right = (int) (rectOut.right / f[0]);

                // When the crop spans the full width, both sides are pulled in by 10 pixels so a
                // margin stays outside the rectangle. With wi = 800, 0..800 becomes 10..790. A
                // crop touching only one edge is left unchanged.
                if(left == 0 && right == wi){
                    left +=10;
                    if(right >=0){
                        right -= 10;
                    }else {
                        right +=10;
                    }

                }
                if(top==0 && bottom == hi){
                    top += 10;
                    if(bottom >=0){
                        bottom -= 10;
                    }else {
                        bottom +=10;
                    }
                }
                rect = new Rect(left, top, right, bottom);
                // Runs the cut on the full bitmap. maskImage is read right after this call, so
                // this call must come first.
                grabCut.grabCutImageWithRect(rect);
                // layerList and myLayerViewList are index-parallel. Only active layers receive the
                // base mask, and a history snapshot is saved for each of them.
                for (int i = 0; i < layerList.size(); i ++) {
                    if(layerList.get(i).active) {
                        ((MyLayerView)myLayerViewList.get(i)).baseGrabCut(grabCut.maskImage);
                        layerView.saveMatHistory();
                    }
                }
                layerView.cleanGrabDusbin();
                cropImageView.setVisibility(View.GONE);
                layerView.setImageBitmap(getImageBitmap());
                layerView.setVisibility(View.VISIBLE);
                // Passes the same scale used for the rectangle, so later strokes map to bitmap
                // pixels.
                layerView.setGrabcutScale(f[0]);
                grabCutButtonLv1.setVisibility(View.VISIBLE);
                grabExit.setVisibility(View.VISIBLE);
                popCancel.setVisibility(View.INVISIBLE);
                grabOK.setVisibility(View.INVISIBLE);

                grabBack.setVisibility(View.VISIBLE);
                grabForward.setVisibility(View.VISIBLE);
                grabConfirm.setVisibility(View.VISIBLE);
                grabTextHint.setVisibility(View.VISIBLE);
                if(isFirst && lessonFlag != 0) {
                    lesson_5();
                }



            }
        });
        //启动触摸模式
        grabTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grabSeekBarBox.setVisibility(View.INVISIBLE);
                // If no smart cut has run, a GrabCut over the whole bitmap is created. Right and
                // bottom are the last pixel index, so 800x600 gives (0, 0, 799, 599). After this,
                // rectOut is no longer all zero, so later clicks reuse the same grabCut.
                if(rectOut.left == 0 && rectOut.right == 0 && rectOut.top == 0 && rectOut.bottom == 0) {
                    grabCut = new GrabCut(getImageBitmap());
                    rectOut = new Rect(0, 0, getImageBitmap().getWidth() - 1, getImageBitmap().getHeight() -1);
                    grabCut.setRect(rectOut);
                    layerView.setGrabcutMode(1);
                    layerView.setGrabCut(grabCut);
                    grabCut.setGrabMode(0);
                    grabTouch.setImageResource(R.drawable.grabcut_touch_active);
                    grabEraser.setImageResource(R.drawable.grabcut_eraser);
                    grabRecover.setImageResource(R.drawable.grabcut_recover);
                }else {
                    grabCut.setGrabMode(0);
                    layerView.setGrabcutMode(1);
                    layerView.setGrabCut(grabCut);
                    grabTouch.setImageResource(R.drawable.grabcut_touch_active);
                    grabEraser.setImageResource(R.drawable.grabcut_eraser);
                    grabRecover.setImageResource(R.drawable.grabcut_recover);
                }
                if(lessonGrabcutTouch.isShown()) {
                    lesson_6();
                }
            }
        });

        //启动橡皮模式
        grabEraser.setOnClickListener(new View.OnClickListener() {
            // Eraser differs from touch only in the layer mode (2), the visible brush-size bar and
            // the brush reset. Recover is the same as eraser except it uses grab mode 1.
            @Override
            public void onClick(View view) {
                grabSeekBarBox.setVisibility(View.VISIBLE);
                if(rectOut.left == 0 && rectOut.right == 0 && rectOut.top == 0&& rectOut.bottom == 0) {
                    grabCut = new GrabCut(getImageBitmap());
                    rectOut = new Rect(0, 0, getImageBitmap().getWidth() - 1, getImageBitmap().getHeight() -1);
                    grabCut.setRect(rectOut);
                    grabCut.setGrabMode(0);

                    layerView.setGrabcutMode(2);
                    layerView.setGrabCut(grabCut);
                    // The progress is set only after grabCut is assigned, because setProgress
                    // triggers onProgressChanged, which calls grabCut.setStrokeSize. Each time,
                    // the brush is reset to 50 and the magnifier width is kept in step with it.
                    grabSeekBar.setProgress(50);
                    grabSeekBar.onSizeChanged();
                    grabPositionView1.setPaintWidth(50);
                    grabTouch.setImageResource(R.drawable.grabcut_touch);
                    grabRecover.setImageResource(R.drawable.grabcut_recover);
                    grabEraser.setImageResource(R.drawable.grabcut_eraser_active);
                }else {
                    grabCut.setGrabMode(0);
                    layerView.setGrabcutMode(2);
                    layerView.setGrabCut(grabCut);
                    grabSeekBar.setProgress(50);
                    grabSeekBar.onSizeChanged();
                    grabPositionView1.setPaintWidth(50);
                    grabTouch.setImageResource(R.drawable.grabcut_touch);
                    grabRecover.setImageResource(R.drawable.grabcut_recover);
                    grabEraser.setImageResource(R.drawable.grabcut_eraser_active);
                }

            }
        });

        //启动恢复模式
        grabRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grabSeekBarBox.setVisibility(View.VISIBLE);
                if(rectOut.left == 0 && rectOut.right == 0 && rectOut.top == 0 && rectOut.bottom == 0) {
                    grabCut = new GrabCut(getImageBitmap());
                    rectOut = new Rect(0, 0, getImageBitmap().getWidth() - 1, getImageBitmap().getHeight() -1);
                    grabCut.setRect(rectOut);
                    grabCut.setGrabMode(1);
                    layerView.setGrabcutMode(2);
                    layerView.setGrabCut(grabCut);
                    grabSeekBar.setProgress(50);
                    grabSeekBar.onSizeChanged();grabPositionView1.setPaintWidth(50);
                    grabTouch.setImageResource(R.drawable.grabcut_touch);
                    grabEraser.setImageResource(R.drawable.grabcut_eraser);
                    grabRecover.setImageResource(R.drawable.grabcut_recover_active);
                }else {
                    grabCut.setGrabMode(1);
                    layerView.setGrabcutMode(2);
                    layerView.setGrabCut(grabCut);
                    grabSeekBar.setProgress(50);
                    grabSeekBar.onSizeChanged();
                    grabPositionView1.setPaintWidth(50);
                    grabTouch.setImageResource(R.drawable.grabcut_touch);
                    grabEraser.setImageResource(R.drawable.grabcut_eraser);
                    grabRecover.setImageResource(R.drawable.grabcut_recover_active);
                }

            }
        });
        //后退
        grabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerView.grabCutBack();

                }

        });
        //前进
        grabForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerView.grabCutForward();
            }
        });

        //调整画笔大小
        grabSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, setGrabPaint applies the final size. While dragging, changeGrabPaint
                // follows the bar. Both paths keep grabCut and the magnifier at the same width.
                layerView.setGrabPaint(seekBar.getProgress());
                grabCut.setStrokeSize(seekBar.getProgress());
                grabPositionView1.setPaintWidth(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs for the programmatic setProgress(50) calls, not only for user
                // drags.
                grabCut.setStrokeSize(progress);
                layerView.changeGrabPaint(progress);
                grabPositionView1.setPaintWidth(progress);
            }
        });

        grabHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help popup is as tall as the screen minus the status bar and is anchored to
                // the bottom, so it sits just below the status bar.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int barHeight = getStatusBarHeight();
                helpPopupWindow = new PopupWindow(gh.setLayerHelpPopUpWindowView(), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                gh.setPopupWindow(helpPopupWindow);
                helpPopupWindow.setHeight(dm.heightPixels - barHeight);
                //使其聚集
                helpPopupWindow.setFocusable(true);
                //设置允许在外点击消失
                helpPopupWindow.setOutsideTouchable(true);

                helpPopupWindow.showAtLocation(photoLayout, Gravity.BOTTOM, 0, 0);
            }
        });

        // Applies the current mask to every active layer, makes those layers visible and marks
        // their function history. Then it restores photoMain and closes the popup. grabCut must
        // exist by this point, since its mask is read.
        grabConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < layerList.size(); i ++) {
                    if(layerList.get(i).active) {
                        ((MyLayerView)myLayerViewList.get(i)).grabCut(grabCut.maskImage);
                        ((MyLayerView)myLayerViewList.get(i)).confirmGrabCut();
                        myLayerViewList.get(i).setVisibility(View.VISIBLE);
                        ((MyLayerView)myLayerViewList.get(i)).functionHistoryManager.changeFlagToTrue();
                    }
                }
                photoMain.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                updateDrawerMenu();
                cancelFunction();
                // During the first-run lesson, confirming moves on to the next step and shows the
                // main skip button.
                if(isFirst && lessonFlag != 0) {

                    lessonSkipButton.setVisibility(View.VISIBLE);
                    lesson_7();
                }


            }
        });

        // Leaves the crop rectangle without running a cut. The brush layer and the controls come
        // back, and any earlier grabCut is kept.
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grabCutButtonLv1.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
                layerView.setVisibility(View.VISIBLE);
                grabExit.setVisibility(View.VISIBLE);
                popCancel.setVisibility(View.INVISIBLE);
                grabOK.setVisibility(View.INVISIBLE);

                grabBack.setVisibility(View.VISIBLE);
                grabForward.setVisibility(View.VISIBLE);
                grabConfirm.setVisibility(View.VISIBLE);
            }
        });



        grabExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exiting is blocked while the lesson is running
                if(!isFirst || lessonFlag == 0) {
                    // Exit discards the cut: active layers are shown again and their grab-cut
                    // state is reset, with no mask applied.
                    popupWindow.dismiss();
                    cancelFunction();
                    for (int i = 0; i < layerList.size(); i ++) {
                        if(layerList.get(i).active) {
                            myLayerViewList.get(i).setVisibility(View.VISIBLE);
                            ((MyLayerView)myLayerViewList.get(i)).resetGrabCut();
                        }
                    }

                    photoMain.setVisibility(View.VISIBLE);
                }

            }
        });
        return v;
    }
}
