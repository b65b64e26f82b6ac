/*
 * Sends a typed comment for the item whose id arrives in the "id" intent extra, using a GET
 * request built from the module configuration. The submit button calls createComment, which either
 * shows a toast (offline or empty text) or starts the request. The handler then re-checks the same
 * two conditions to decide whether to set result 100 and close. Toasts report how the request
 * ended.
 */
package com.zenbefen.android.main.detail.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.http.AjaxCallBack;

public class HelpCommentCreateActivity extends BaseActivity{

	private ImageView mCancelTv,mSubmitTv;
	private EditText mContent;
	/**
	 * Read from the "id" intent extra in onCreate and sent as the cid parameter. It is only read
	 * when the button is clicked, so setting it after initViews is fine.
	 */
	private String id;
	/**
	 * First holds the raw text for the emptiness check, then is overwritten with the UTF-8 encoded
	 * text that goes into the query.
	 */
	private String content;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
		setContentView(R.layout.create_comment_layout);
		setFullScreen();
		
		initViews();
		
		id = getIntent().getStringExtra("id");
		
		
	}
	
	// Stretch the window to the full display width
	private void setFullScreen(){
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width comes from the default display, so this dialog-style screen spans the whole
		// screen width.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}
	
	private void initViews(){
		mCancelTv = (ImageView) findViewById(R.id.share_close_btn);
		mSubmitTv = (ImageView) findViewById(R.id.comment_submit);
		mContent = (EditText) findViewById(R.id.comment_edit_input);
		
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		mSubmitTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// createComment returns before the request finishes, so result 100 is set and the
				// screen closes once a request was sent; after a toast only, the screen stays open.
				createComment();
				if(Util.isConnected() && !TextUtils.isEmpty(mContent.getText().toString())){
					setResult(100);
					goBack();	
				}
			}
		});
		
	}
	
	private void createComment(){
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}else {
			content = mContent.getText().toString();
			if(TextUtils.isEmpty(content)){
				showToast(R.string.create_comment_content);
			}else {
				Util.hideSoftInput(mContent);
				try {
					// The text is read again from the field and encoded, so characters such as &
					// or = in a comment cannot split the query string.
					content = Util.enCodeUtf8(mContent.getText().toString());
					String params = "&content="+content+"&cid="+id;
					// access_token is added only when a token exists, so a request without one
					// carries just content and cid.
					if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
						params += "&access_token="+Variable.SETTING_USER_TOKEN;
					}
					String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_comment_create", "") + params;
					// The callbacks may run after goBack has already closed the screen, so their
					// toasts can appear over the previous screen.
					fh.get(url, new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t, String url) {
							if(Util.isValidData(t)){
								showToast("评论成功");
							}else {
								showToast("评论失败");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg, String url) {
							// A failure while offline gets the no-connection message; any other
							// failure gets the generic retry message.
							if(!Util.isConnected()){
								showToast(R.string.no_connection);
							}else {
								showToast("评论失败，请稍后再试");
							}
						}
					});
				} catch (UnsupportedEncodingException e) {
					showToast(R.string.create_comment_error);
					e.printStackTrace();
				}
			}
		}
		
	}

}
