package com.belnelia.photoweaver.view.photo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.mobeta.android.dslv.DragSortListView;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.view.MagnifierView;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.TouchImageView;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class PhotoActivity extends FragmentActivity {
    private MenuDrawer menuDrawer;
    public TouchImageView photoMain = null;
    private SeekBar seekBar = null;
    public SeekBar seekBarContrast = null;
    public SeekBar seekBarBrightness = null;
    public SeekBar seekBarHue = null;
    private ImageView blurAndMosaicSwitch = null;
    private ImageView photoBlurAndMosaicSwitch = null;
    private ImageView lessonGrabCut = null; // 教程显示页面
    private ImageView lessonLayerSlideOff = null;
    private LinearLayout dummyFunctionBar = null; // 最底部条
    private RelativeLayout settingBackground = null; // 调色滑块底部
    private MagnifierView positionView1 = null;
    private MagnifierView positionView2 = null;
    private RelativeLayout photoLayout = null;
    private PopupWindow popupWindow = null;
    private List<View> myLayerViewList = null;
    public List<MyLayer> layerList = null;
    private LayerListViewAdapter layerListViewAdapter = null;
    private Context context = null;
    private boolean isFirst = true;
    private int intentFlag = -1;
    /**
     * One listener serves every function button. Each tool branch disables the tapped view, so
     * tapping it again does nothing until something makes it clickable again.
     */
    private View.OnClickListener funcListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The metrics are read on every tap but only the grab-cut and cut popups use them.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int statusBarHeight = getStatusBarHeight();
            // Drawer swiping is locked for every button, including reverse, which does not
            // otherwise switch the action bar.
            menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
            switch (v.getId()) {
            case R.id.photo_recover:
                switchToFunctionActionbar();
                initFunction(R.id.photo_recover);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setThumb(getResources().getDrawable(
                        R.drawable.recover_seekbar));
                seekBar.setProgress((int) getProgress());
                photoMain.setMode(4);
                // bringToFront only reorders the child within its parent; requestLayout makes the
                // new order be laid out and drawn.
                seekBar.bringToFront();
                seekBar.requestLayout();
                positionView1.bringToFront();
                positionView1.requestLayout();
                positionView2.bringToFront();
                positionView2.requestLayout();
                photoMain.invalidate();
                clearForward();
                v.setClickable(false);
                break;
            case R.id.photo_eraser:
                switchToFunctionActionbar();
                initFunction(R.id.photo_eraser);
                seekBar.setThumb(getResources().getDrawable(
                        R.drawable.eraser_seekbar));
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setProgress((int) getProgress());
                photoMain.setMode(3);
                seekBar.bringToFront();
                seekBar.requestLayout();
                positionView1.bringToFront();
                positionView1.requestLayout();
                positionView2.bringToFront();
                positionView2.requestLayout();
                photoMain.invalidate();
                clearForward();
                v.setClickable(false);
                break;
            case R.id.photo_wand:
                switchToFunctionActionbar();
                photoMain.setMode(5);
                initFunction(R.id.photo_wand);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setThumb(getResources().getDrawable(
                        R.drawable.wand_seekbar));
                // The seek bar shows twice the stored wand value; a stored 15 appears as 30.
                seekBar.setProgress((int) (getWandProgress() * 2));
                seekBar.bringToFront();
                seekBar.requestLayout();
                photoMain.invalidate();
                showWandHint();
                clearForward();
                v.setClickable(false);
                break;
            case R.id.photo_reverse:
                // 反选操作
                for (int i = 0; i < layerList.size(); i++) {
                    // Only layers that are active and have viewMode 0 are reversed; the rest are
                    // left as they are.
                    if (layerList.get(i).active == true
                            && layerList.get(i).viewMode == 0) {
                        Bitmap b = ((MyLayerView) myLayerViewList.get(i))
                                .getBitmap();
                        ((MyLayerView) myLayerViewList.get(i))
                                .setImageBitmap(reverseBackground(b));
                    }
                }
                // This runs even when no layer matched.
                updateDrawerMenu();
                break;
            case R.id.photo_mosaic:
                // 马赛克
                switchToBlurFunctionActionbar();
                // Both switch icons get the same image so the two indicators agree.
                blurAndMosaicSwitch.setImageResource(R.drawable.mosaic_on);
                photoBlurAndMosaicSwitch
                        .setImageResource(R.drawable.mosaic_on);
                initFunction(R.id.photo_mosaic);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setThumb(getResources().getDrawable(
                        R.drawable.mosaic_seekbar));
                seekBar.setProgress((int) getProgress());
                photoMain.setMode(10);
                seekBar.bringToFront();
                seekBar.requestLayout();
                clearForward();
                v.setClickable(false);
                break;
            case R.id.photo_blur:
                // 模糊
                switchToBlurFunctionActionbar();
                blurAndMosaicSwitch.setImageResource(R.drawable.blur_on);
                photoBlurAndMosaicSwitch
                        .setImageResource(R.drawable.blur_on);
                initFunction(R.id.photo_blur);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setThumb(getResources().getDrawable(
                        R.drawable.blur_seekbar));
                seekBar.setProgress((int) getProgress());
                photoMain.setMode(11);
                seekBar.bringToFront();
                seekBar.requestLayout();
                clearForward();
                v.setClickable(false);
                break;
            case R.id.photo_grabcut:
                switchToGrabCutFunctionActionbar();
                photoMain.setMode(7);
                initFunction(R.id.photo_grabcut);
                // A new focusable popup replaces the reference on each tap. MATCH_PARENT is given
                // first, then the height is narrowed below.
                popupWindow = new PopupWindow(setGrabCutPopUpWindowView(),
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, true);
                // The popup fills the screen minus the status bar; for example, 1920 px height
                // with a 75 px bar gives 1845 px.
                popupWindow.setHeight(dm.heightPixels - statusBarHeight);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAtLocation(photoLayout, Gravity.BOTTOM, 0, 0);
                clearForward();
                v.setClickable(false);
                // The tutorial moves on only while its overlay is on screen.
                if (lessonGrabCut.isShown()) {
                    lesson_3();
                }
                break;
            case R.id.photo_cut:
                // 裁剪
                switchToCutFunctionActionbar();
                photoMain.setMode(6);
                initFunction(R.id.photo_cut);
                popupWindow = new PopupWindow(setCutPopUpWindowView(),
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, true);
                popupWindow.setHeight(dm.heightPixels - statusBarHeight);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAtLocation(photoLayout, Gravity.BOTTOM, 0, 0);
                clearForward();
                v.setClickable(false);
                break;
            case R.id.photo_setting:
                switchToFunctionActionbar();
                dummyFunctionBar.setScaleX(2);
                photoMain.setMode(9);
                initFunction(R.id.photo_setting);
                settingBackground.setVisibility(View.VISIBLE);
                seekBarHue.setVisibility(View.VISIBLE);
                seekBarBrightness.setVisibility(View.VISIBLE);
                seekBarContrast.setVisibility(View.VISIBLE);
                dummyFunctionBar.setVisibility(View.INVISIBLE);
                seekBarBrightness.setThumb(getResources().getDrawable(
                        R.drawable.brightness_seekbar));
                seekBarContrast.setThumb(getResources().getDrawable(
                        R.drawable.contact_seekbar));
                seekBarHue.setThumb(getResources().getDrawable(
                        R.drawable.colour_temperature_seekbar));
                seekBarBrightness.bringToFront();
                seekBarContrast.bringToFront();
                seekBarHue.bringToFront();
                seekBarBrightness.requestLayout();
                seekBarContrast.requestLayout();
                seekBarHue.requestLayout();
                photoMain.invalidate();
                clearForward();
                v.setClickable(false);
                break;
            }
        }
    };

    MenuDrawer.OnDrawerStateChangeListener onDrawerStateChangeListener = new MenuDrawer.OnDrawerStateChangeListener() {
        @Override
        public void onDrawerStateChange(int oldState, int newState) {
            // Closing the drawer while the slide-off tutorial is showing moves to the next lesson.
            if (newState == MenuDrawer.STATE_CLOSED
                    && lessonLayerSlideOff.isShown()) {
                lesson_10();
            }

        }

        @Override
        public void onDrawerSlide(float openRatio, int offsetPixels) {

        }

    };

    /**
     * Moves a layer and rebuilds every layer view so the view list follows the new order of
     * layerList. For example, from 0 to 2 on [A,B,C] removes A to give [B,C], then inserts it at 2
     * to give [B,C,A].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // A drop back onto the same position skips the full rebuild.
            if (from != to) {
                MyLayer myLayer = layerList.get(from);
                layerList.remove(from);
                layerList.add(to, myLayer);
                // The photo view gets the reordered list before the views are recreated from it.
                photoMain.setLayerList(layerList);
                removeAllMyLayerView();
                resetAllMyLayerView();
                layerListViewAdapter.notifyDataSetChanged();

            }
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            layerListViewAdapter.remove(which);
        }
    };

    static {
        // Runs once when the class loads, before any onCreate. On failure it only logs, and the
        // activity still starts.
        if (!OpenCVLoader.initDebug()) {
            Log.i("photo_dev", "OpenCVLoader.initDebug() 失败");
        } else {
            System.loadLibrary("opencv_java3");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // The callback is called directly with SUCCESS because the library is loaded in the static
        // block rather than through the manager service.
        baseLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        // context starts null and is read below, so these calls must run before the preferences
        // lookup. menuDrawer is also used right after them.
        initData();
        initView();
        buttonForbid();
        menuDrawer.toggleMenu(true);
        // A missing intent_flag counts as 0. The first tutorial needs the value 1.
        intentFlag = getIntent().getExtras().getInt(
                "intent_flag", 0);
        SharedPreferences share = context.getSharedPreferences(
                "photoweaver", MODE_PRIVATE);
        // A missing key counts as a first run, so a fresh install shows the tutorial.
        isFirst= share.getBoolean("APP_IS_FIRST_MAKE", true);
        if (isFirst&&intentFlag==1) {
            lesson_1();
        }
        Display display= getWindowManager().getDefaultDisplay();
        display.getHeight();
        // Layers are reloaded only when return_flag is -1; a missing value counts as 0.
        if (getIntent().getExtras().getInt(
                "return_flag", 0)==-1) {
            loadLayers();
        }
    }
}
