package com.zenbefen.android.widget.uikit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenbefen.android.main.component.MyDialog;

/**
 * Shortcuts for the app's alert dialogs: a list of choices, or a message with buttons.
 */
public class MMAlert {

	/**
	 * Receives the index of the chosen item of a list alert.
	 */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Shows the items as a list under the title; a tap closes the dialog and passes the item's
	 * index. exit, when not null, is added as a last item that only closes the dialog.
	 */
	public static AlertDialog showAlert(Context context, String title, final String[] items, String exit,
			final OnAlertSelectId alertDo) {
		String[] shown = items;
		if (exit != null) {
			shown = new String[items.length + 1];
			System.arraycopy(items, 0, shown, 0, items.length);
			shown[items.length] = exit;
		}
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setItems(shown, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which < items.length && alertDo != null) {
							alertDo.onClick(which);
						}
					}
				}).create();
		dialog.show();
		return dialog;
	}

	/** The items as a list with no title and no exit item. */
	public static AlertDialog showDefaultAlert(Context context, String[] items, OnAlertSelectId alertDo) {
		return showAlert(context, null, items, null, alertDo);
	}

	/**
	 * Shows a message with an OK and a cancel button.
	 */
	public static AlertDialog showAlert(Context context, String msg, String title, DialogInterface.OnClickListener lOk,
			DialogInterface.OnClickListener lCancel) {
		return showAlert(context, msg, title, "确定", "取消", lOk, lCancel);
	}

	public static AlertDialog showAlert(Context context, String msg, String title, String yes, String no,
			DialogInterface.OnClickListener lOk, DialogInterface.OnClickListener lCancel) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(yes, lOk).setNegativeButton(no, lCancel).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a progress dialog; the same dialog as MyDialog.showProgressDlg.
	 */
	public static ProgressDialog showProgressDlg(Context context, String title, String message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener lCancel) {
		return MyDialog.showProgressDlg(context, title, message, indeterminate, cancelable, lCancel);
	}

	public static ProgressDialog showProgressDlg(Context context, String title, int messageId, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener lCancel) {
		return showProgressDlg(context, title, context.getString(messageId), indeterminate, cancelable, lCancel);
	}
}
