/*
 * Displays one message passed in the intent under MSGBEAN. onCreate reads the serialized bean,
 * sets up the action bar, finds the three text views and then fills them. setDate must run after
 * initView, because it writes to the views that initView assigns.
 */
package com.zenbefen.android.main.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.UserMessageBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailActivity extends BaseSimpleActivity {


	private UserMessageBean msgBean;
	private TextView mTitle;
	private TextView mTime;
	private TextView mContent;
	/**
	 * Extra key that MessageAdapter uses when it puts the tapped bean into the intent.
	 */
	public static String MSGBEAN = "MSGBEAN";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_layout);
		msgBean = (UserMessageBean) getIntent().getSerializableExtra(MSGBEAN);
		initHeadView();
		initView();
		setDate();
	}
	
	private void initHeadView() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("消息详情");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.message_detail_title);
		mTime = (TextView) findViewById(R.id.message_detail_time);
		mContent = (TextView) findViewById(R.id.message_detail_content);
		
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
		default:
			break;
		}
	}
	
	private void setDate(){
		// Without a bean, the views keep their layout defaults.
		if (msgBean != null) {
			String timeString = "";
			// Appending "" passes a String to setText, so a null title appears as the text null.
			mTitle.setText(msgBean.getTitle()+"");
			try {
				// Same seconds-to-milliseconds conversion as the list row, falling back to the raw
				// string when the value is not a number.
				timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(msgBean.getTime())*1000));
			} catch (Exception e) {
				timeString = msgBean.getTime();
			}
			mTime.setText(timeString+"");
			mContent.setText(msgBean.getDetail()+"");
		}
	}
}
