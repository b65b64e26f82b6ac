/*
 * Screen for writing a comment on a Weibo post, identified by the weibo_id and token intent
 * extras. The submit button checks connectivity and non-empty text, shows a progress dialog and
 * sends the comment to the Weibo comments API on a background thread. That thread reports SUCCESS
 * or FAILURE to handler, which runs on the main thread, records the outcome in
 * Variable.COMMENT_RESULT and closes the screen either way.
 */
package com.zenbefen.android.main.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyProgressDialog;
import com.zenbefen.android.main.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class WeiboCommentActivity extends Activity implements
		android.view.View.OnClickListener {
	private ImageView mCancelTv, mSubmitTv;
	private EditText mContent;
	private String weibo_id, access_token;
	private MyProgressDialog dialog;
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;

	private void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		setContentView(R.layout.create_comment_layout);
		setFullScreen();
		initViews();
	}

	/**
	 * Stretches the window to the display's full width; the height is left as the layout sets it.
	 */
	private void setFullScreen() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		int width = display.getWidth();
		lp.width = width;
		getWindow().setAttributes(lp);
	}

	private void initViews() {
		Intent intent = getIntent();
		weibo_id = intent.getStringExtra("weibo_id");
		access_token = intent.getStringExtra("token");
		mCancelTv = (ImageView) findViewById(R.id.share_close_btn);
		mSubmitTv = (ImageView) findViewById(R.id.comment_submit);
		mCancelTv.setOnClickListener(this);
		mSubmitTv.setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.comment_edit_input);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_close_btn:
			goBack();
			break;

		case R.id.comment_submit:
			postWeiboComment();
			break;
		}
	}

	private void postWeiboComment() {
		if (!Util.isConnected()) {
			showToast(getString(R.string.no_connection));
			return;
		}
		// Trimmed, so text made only of whitespace counts as empty and is rejected before any
		// request is made.
		String weibo_content = mContent.getText().toString().trim();// 内容
		if ("".equals(weibo_content)) {
			showToast("评论不能为空");
		} else {
			// The dialog is built on the first submit and reused on later ones.
			if (dialog == null) {
				dialog = new MyProgressDialog(this, R.style.MyDialogStyle);
				dialog.setMessage("发表评论...");
			}
			dialog.show();
			try {
				// Token, post id and URL-encoded comment all travel in the query string; the POST
				// sends no body.
				String weibo_comment_url = "https://api.weibo.com/2/comments/create.json?access_token="
						+ access_token
						+ "&id="
						+ weibo_id
						+ "&comment="
						+ URLEncoder.encode(weibo_content, "utf-8");// 评论url
				postRequest(weibo_comment_url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}

	private void postRequest(final String url) {
		// Network I/O runs on a new thread because the main thread must not block; the result
		// reaches the UI only through handler messages. Connecting and reading each time out after
		// 30 s.
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder builder = new StringBuilder();
					URL getUrl = new URL(url);
					HttpsURLConnection connection = (HttpsURLConnection) getUrl
							.openConnection();
					connection.setUseCaches(true);
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					connection.setRequestMethod("POST");
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					String lines;
					while ((lines = reader.readLine()) != null) {
						builder.append(lines);
					}
					// Any response text containing "error" counts as a failure; the second test is
					// already covered by the first.
					if (!builder.toString().contains("error")
							&& !builder.toString().contains("error_code")) {
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(FAILURE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAILURE);
				}
			}
		}.start();
	}

	/**
	 * Created along with the activity on the main thread, so messages from the worker thread are
	 * handled there, where toasts, the dialog and finish() may be used. Both outcomes close the
	 * screen and leave the result in Variable.COMMENT_RESULT.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FAILURE:
				showToast("评论失败");
				dialog.dismiss();
				Variable.COMMENT_RESULT = false;
				goBack();
				break;

			case SUCCESS:
				showToast("评论成功");
				Variable.COMMENT_RESULT = true;
				dialog.dismiss();
				goBack();
				break;
			}
		};
	};
}
