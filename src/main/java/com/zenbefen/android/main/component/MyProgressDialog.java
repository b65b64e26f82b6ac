/*
 * A Dialog whose content is an inflated layout with a message text and a progress text. Both
 * constructors run initView, so these views exist before setMessage or setProgress is called.
 * setProgress reveals the progress text and shows the value with a percent sign, e.g. 42 becomes
 * "42 %".
 */
package com.zenbefen.android.main.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;

public class MyProgressDialog extends Dialog {
	
	private View view;
	private TextView message,progress;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public MyProgressDialog(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		view=LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
		message=(TextView) view.findViewById(R.id.message);
		progress=(TextView) view.findViewById(R.id.progress);
		
		setContentView(view);
	}
	
	public void setMessage(String msg){
		message.setText(msg);
	}
	
	public void setProgress(int progress){
		this.progress.setVisibility(View.VISIBLE);
		this.progress.setText(progress+" %");
	}
}
