package com.belnelia.photoweaver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tile of the main menu (activity_main): its icon (android:drawableTop) above its word
 * (android:text). The whole tile takes clicks.
 */
public class MenuViewItem extends TextView {

	public MenuViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
