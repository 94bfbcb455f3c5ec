/*
 * Two static helpers: one builds a loading dialog that is not yet shown, with its text hidden and
 * its image spinning; the other returns the bitmap decode options used for local images.
 */
package com.belnelia.photoweaver.tool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.belnelia.photoweaver.R;

public class Common {

	/** A modal busy dialog (not shown yet) with the turning image and no message. */
	public static Dialog createLoadingDialogWithoutMsg(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		view.findViewById(R.id.loading_text).setVisibility(View.GONE);
		view.findViewById(R.id.loading_image).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// The dialog cannot be cancelled, so back does not close it and whoever shows it must also
		// dismiss it.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		return dialog;
	}

	/** Decode options for local images. */
	public static BitmapFactory.Options GetImgOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps alpha and 8 bits per channel, 4 bytes per pixel.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}
}
