/*
 * Builds a custom-styled dialog from a fixed layout. The constructor inflates the view and caches
 * its title, message, button row and divider. The setters and addButton only record content and
 * return the builder for chaining. show() then applies that content, hides the empty parts, sizes
 * the window and displays it. Each added button closes the dialog before forwarding its click, and
 * a static helper wraps ProgressDialog.show with a cancel listener that tolerates null.
 */
package com.zenbefen.android.main.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;

public class MyDialog {
	private Context mContext;
	private Dialog alertDialog;
	private View contentView;
	private String title, message;
	private TextView tv_title, tv_msg;
	private LinearLayout btn_layout;
	private View divider;

	public MyDialog(Context mContext) {
		this.mContext = mContext;

		alertDialog = new Dialog(mContext, R.style.MyDialogStyle);
		
		// The content view is set here, so every cached child view exists before any setter or
		// addButton call uses it.
		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_layout, null);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_msg = (TextView) contentView.findViewById(R.id.tv_msg);

		btn_layout = (LinearLayout) contentView.findViewById(R.id.btn_layout);
		divider = contentView.findViewById(R.id.divider);

		alertDialog.setContentView(contentView);
	}

	public MyDialog setTitle(String title) {
		// Only stored here; the text reaches tv_title when show() runs.
		this.title = title;
		return this;
	}

	public MyDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public MyDialog addButton(String msg,
			final android.view.View.OnClickListener clickListener) {
		// The first button added (no children yet) is marked left and draws no left separator,
		// while every later button draws one against its neighbour.
		final MyButton button = new MyButton(mContext,
				btn_layout.getChildCount() == 0 ? true : false);
		button.setText(msg);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first means the caller's listener runs with the dialog already
				// closed; with a null listener the button only closes the dialog.
				alertDialog.dismiss();

				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		btn_layout.addView(button);
		return this;
	}
	
	public Dialog getDialog(){
		return alertDialog;
	}

	public void show() {
		// With no buttons the empty row is removed from layout entirely.
		if (btn_layout.getChildCount() == 0) {
			btn_layout.setVisibility(View.GONE);
		}
		// A null or empty title hides both the title and the divider beneath it.
		if (TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			tv_title.setText(title);
		}
		
		// The window is 80% of Variable.WIDTH, e.g. 720 gives 576, and its height wraps the
		// content.
		int width = (int) (Variable.WIDTH * 0.8);
		alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

		tv_msg.setText(message);
		alertDialog.show();
	}
	
	public void show(String title, String msg, String[] btnTxts, View.OnClickListener... listener){
		this.setTitle(title);
		this.setMessage(msg);
		
		 for (int i = 0; i < btnTxts.length; i++) {
			 // Button i gets listener i when one was passed; for example, 2 texts with 1 listener
			 // give a second button that only dismisses.
			 addButton(btnTxts[i], listener.length > i ? listener[i] : null);
		}
		 
		 show();
	}

	/**
	 * Row button with zero width and weight 1, so all buttons share the row equally; it draws a
	 * top border and, unless first, a left border.
	 */
	private static class MyButton extends Button {
		private boolean isLeft;

		public MyButton(Context context, boolean isLeft) {
			super(context);
			this.isLeft = isLeft;

			this.setBackgroundResource(R.drawable.button_dialog);
			LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					1f);
			this.setLayoutParams(btnlp);

			this.setTextSize(12);
			this.setTextColor(Color.DKGRAY);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#cdcdcd"));
			// The line thickness scales with Variable.DESITY.
			paint.setStrokeWidth(1 * Variable.DESITY);
			canvas.drawLine(0, 0, this.getWidth(), 0, paint);

			if (!isLeft) {
				canvas.drawLine(0, 0, 0, this.getHeight(), paint);
			}
		}
	}
	
	public static ProgressDialog showProgressDlg(Context context, String title, String message, boolean indeterminate,
			boolean cancelable,final DialogInterface.OnCancelListener lCancel){
		// The wrapping listener forwards only when lCancel is non-null, so callers may pass null.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (lCancel != null){
					lCancel.onCancel(dialog);
				}
			}
		});
	}
}
