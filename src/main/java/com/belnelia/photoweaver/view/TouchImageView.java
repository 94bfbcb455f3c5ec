package com.belnelia.photoweaver.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.view.photo.PhotoActivity;

import java.util.List;

/**
 * Main canvas that holds the layer views as children and takes every touch itself. Mode 1: one
 * finger moves and two fingers scale and rotate the active layers. Modes 3, 4, 5, 10 and 11: the
 * touch goes to the active layer view, and in 3, 4, 10 and 11 the magnifier follows the finger.
 * Other modes ignore touches.
 */
public class TouchImageView extends RelativeLayout {

	private Context context;//PhotoActivity given in setValue
	private List<View> myLayerViewList;//图层view，与layerList一一对应，0为最上层
	private List<MyLayer> layerList;
	private MagnifierView magnifier;//当前使用的放大镜
	private MagnifierView firstMagnifier;//放大镜1
	private int mode = 0;
	
	//移动、缩放、旋转的上一个位置
	private boolean hasLast = false;
	private boolean lastZoom = false;
	private float lastX = 0;
	private float lastY = 0;
	private float lastDistance = 0;
	private float lastAngle = 0;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(Context context, List<View> myLayerViewList, List<MyLayer> layerList, MagnifierView magnifier) {
		this.context = context;
		this.myLayerViewList = myLayerViewList;
		this.layerList = layerList;
		this.magnifier = magnifier;
		this.firstMagnifier = magnifier;
	}

	public void setLayerList(List<MyLayer> layerList) {
		this.layerList = layerList;
	}

	public void setMode(int mode) {
		this.mode = mode;
		hasLast = false;
	}

	public int getMode() {
		return mode;
	}

	public void setMagnifier(MagnifierView magnifier) {
		this.magnifier = magnifier;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The layer views never get the touch straight from the framework in the handled modes.
		return mode == 1 || isToolMode();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == 1) {
			moveLayers(event);
			return true;
		}
		if (isToolMode()) {
			toolTouch(event);
			return true;
		}
		return false;
	}

	private boolean isToolMode() {
		return mode == 3 || mode == 4 || mode == 5 || mode == 10 || mode == 11;
	}

	/**
	 * One finger drags, two fingers scale and rotate about their midpoint. Each move post-concats
	 * the change since the last event onto the active layers' matrices.
	 */
	private void moveLayers(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_POINTER_UP) {
			// The lifted finger is still in this event, so the next move starts afresh.
			hasLast = false;
			return;
		}
		boolean zoom = event.getPointerCount() >= 2;
		float x = event.getX(0);
		float y = event.getY(0);
		float distance = 0;
		float angle = 0;
		if (zoom) {
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			x = (event.getX(0) + event.getX(1)) / 2;
			y = (event.getY(0) + event.getY(1)) / 2;
			distance = (float) Math.hypot(dx, dy);
			angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		}
		if (action == MotionEvent.ACTION_MOVE && hasLast && zoom == lastZoom) {
			Matrix change = new Matrix();
			change.postTranslate(x - lastX, y - lastY);
			if (zoom && lastDistance > 0) {
				change.postScale(distance / lastDistance, distance / lastDistance, x, y);
				change.postRotate(angle - lastAngle, x, y);
			}
			for (int i = 0; i < layerList.size(); i++) {
				if (layerList.get(i).active) {
					MyLayerView view = (MyLayerView) myLayerViewList.get(i);
					// A copy, so imageChange never copies a matrix onto itself.
					Matrix matrix = new Matrix(view.getMatrix());
					matrix.postConcat(change);
					view.imageChange(matrix);
					layerList.get(i).setMatrix(matrix);
				}
			}
		}
		hasLast = true;
		lastZoom = zoom;
		lastX = x;
		lastY = y;
		lastDistance = distance;
		lastAngle = angle;
	}

	/**
	 * Hands the event to the active layer view, then shows the area under the finger in the
	 * magnifier (not for the wand).
	 */
	private void toolTouch(MotionEvent event) {
		MyLayerView view = getActiveView();
		if (view == null) {
			return;
		}
		view.onTouchEvent(event);
		if (mode == 5) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				((PhotoActivity) context).hideWandHint();
			}
			return;
		}
		float x = event.getX();
		float y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			magnifier.setVisibility(View.VISIBLE);
			magnifier.initMagnifier(view.getBitmap(), getWidth(), getHeight());
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isOnMagnifier(x, y)) {
			// PhotoActivity swaps the magnifiers and calls setMagnifier with the other one.
			if (magnifier == firstMagnifier) {
				((PhotoActivity) context).switchMagnifier2();
			} else {
				((PhotoActivity) context).switchMagnifier1();
			}
		}
		magnifier.moveTo(x, y, view.getMatrix());
	}

	private MyLayerView getActiveView() {
		for (int i = 0; i < layerList.size(); i++) {
			if (layerList.get(i).active) {
				return (MyLayerView) myLayerViewList.get(i);
			}
		}
		return null;
	}

	/**
	 * Whether the point (in this view) lies on the visible magnifier, compared on the screen since
	 * the magnifier need not be a child of this view.
	 */
	private boolean isOnMagnifier(float x, float y) {
		if (magnifier.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] own = new int[2];
		int[] glass = new int[2];
		getLocationOnScreen(own);
		magnifier.getLocationOnScreen(glass);
		float screenX = own[0] + x;
		float screenY = own[1] + y;
		return screenX >= glass[0] && screenX < glass[0] + magnifier.getWidth()
				&& screenY >= glass[1] && screenY < glass[1] + magnifier.getHeight();
	}
}
