/*
 * Stand-in for com.baoyz.actionsheet.ActionSheet (android-ActionSheet), which no reachable
 * registry serves. It has only the members this app calls: createBuilder, the Builder setters
 * and show(), and the ActionSheetListener. The sheet is shown as an AlertDialog with one item per
 * other button and the cancel title as its negative button; the listener hears which item was
 * chosen and when the sheet closes.
 */
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

public class ActionSheet {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/** true until an other button is chosen, so closing by cancel, back or outside counts as cancel. */
	private boolean isCancel = true;

	private ActionSheet() {
	}

	/** The fragment manager is not needed by this stand-in, which shows a dialog. */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	public static class Builder {

		private Context context;
		private String cancelButtonTitle;
		private String[] otherButtonTitles = new String[0];
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		/** Shows a new sheet with the current settings. */
		public ActionSheet show() {
			final ActionSheet actionSheet = new ActionSheet();
			final ActionSheetListener sheetListener = listener;
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setItems(otherButtonTitles, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							actionSheet.isCancel = false;
							if (sheetListener != null) {
								sheetListener.onOtherButtonClick(actionSheet, which);
							}
						}
					})
					.setNegativeButton(cancelButtonTitle, null)
					.create();
			dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (sheetListener != null) {
						sheetListener.onDismiss(actionSheet, actionSheet.isCancel);
					}
				}
			});
			dialog.show();
			return actionSheet;
		}
	}
}
