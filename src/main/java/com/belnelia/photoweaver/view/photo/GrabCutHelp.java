package com.belnelia.photoweaver.view.photo;

import android.content.Context;

import com.belnelia.photoweaver.R;

/** The content of the smart-cut help popup; it works like LayerHelp with its own pages. */
class GrabCutHelp extends LayerHelp {

	public GrabCutHelp(Context context) {
		super(context, R.layout.photo_grabcut_help_popupwindow, R.id.grabcut_help_viewPager,
				R.id.grabcut_help_dot, R.id.grabcut_help_cancel,
				new int[] { R.layout.view_grabcut_help_1, R.layout.view_grabcut_help_2,
						R.layout.view_grabcut_help_3, R.layout.view_grabcut_help_4 });
	}
}
