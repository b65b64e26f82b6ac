/*
 * Shows a full-width screen that slides in from the bottom, where the user types a comment and
 * posts it to the comment module's addComment URL. onCreate reads the target identifiers from the
 * launching Intent and wires the close and submit buttons. Submit checks connectivity, then
 * createComment builds the form and posts it through FinalHttp. A validated reply is parsed for a
 * score entry, whose text is toasted and whose credit may trigger a score animation. A
 * USER_NOT_LOGIN reply instead parks a callback in Variable.LOGIIN_CALLBACK and opens
 * LoginActivity.
 */
package com.zenbefen.android.main.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.bean.ScoreBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.share.ShareCallBack;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CreateCommentActivity extends Activity implements View.OnClickListener{
	public static final String TAG = "CreateCommentActivity";

	/**
	 * Each key is used twice: as an Intent extra name in getIntentData and as a POST field name in
	 * createComment, so changing a value changes both.
	 */
	public static final String CONTENT = "content";
	public static final String ID = "contentid";
	public static final String CMID = "cmid";
	public static final String TITLE = "content_title";
	public static final String MOD_ID = "mod_uniqueid";
	public static final String APP_ID = "app_uniqueid";



	private Context mContext;

	private String content;
	private String title;
	private String id;
	private String cmid;
	private String mod_id;
	private String app_id;

	private ImageView mCloseView;
	private ImageView mSubmitTv;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		setContentView(R.layout.create_comment_layout);
		setFullScreen();
		getIntentData();
		initViews();

	}


	/**
	 * Only the width is forced, to the display width in pixels; the height stays as the layout and
	 * window theme give it.
	 */
	private void setFullScreen() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}


	/**
	 * A missing extra leaves its field null; createComment later chooses its request shape by
	 * whether cmid is empty.
	 */
	private void getIntentData() {
		Intent it = getIntent();
		content = it.getStringExtra(CONTENT);
		id = it.getStringExtra(ID);
		cmid = it.getStringExtra(CMID);
		title = it.getStringExtra(TITLE);
		mod_id = it.getStringExtra(MOD_ID);
		app_id = it.getStringExtra(APP_ID);
	}


	private void initViews() {
		mSubmitTv = (ImageView) findViewById(R.id.comment_submit);
		mCloseView = (ImageView) findViewById(R.id.share_close_btn);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitTv.setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.comment_edit_input);
	}



	/**
	 * Unlike the close button and onTouchEvent, this path also plays the bottom-out exit
	 * animation; both reply callbacks close the screen through it.
	 */
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}

	/**
	 * Any touch that reaches the activity, meaning no child view such as the input box consumed
	 * it, closes the screen without posting.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_submit:
			if (!Util.isConnected()) {
				CustomToast.showToast(this, R.string.no_connection);
				return;
			}
			createComment();
			break;

		default:
			break;
		}
	}


	private void createComment() {
		// The typed text replaces the content extra read from the Intent, so the extra itself is
		// never sent.
		content=mContent.getText().toString();
		if(TextUtils.isEmpty(content)){
			CustomToast.showToast(this, R.string.create_comment_content);
		}else {
			// Blocks double submission while the post is in flight; most reply paths re-enable it,
			// and the login-required path leaves that to the login callback.
			mSubmitTv.setClickable(false);
			AjaxParams params = new AjaxParams();
			// With no cmid the request carries the content id, title (an empty string when
			// absent), module and app ids; with a cmid only the text and cmid are sent.
			if(TextUtils.isEmpty(cmid)){
				params.put(CONTENT, content);
				params.put(ID, id);
				params.put(TITLE, TextUtils.isEmpty(title)?"":title);
				params.put(MOD_ID, mod_id);
				params.put(APP_ID, app_id);

			}else {
				params.put(CONTENT, content);
				params.put(CMID, cmid);
			}
			String url=ConfigureUtils.getModuleDataUrl("comment", "addComment_url", "");

			// The token is joined with '&', which assumes the configured URL already has a query
			// part; with an empty token the URL is left unchanged.
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				url += "&access_token=" + Variable.SETTING_USER_TOKEN;
			}
			FinalHttp fh =Util.getFinalHttp();
			fh.post(url, params,new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t,String urll) {
					if (ValidateHelper.isHogeValidData(mContext, t)) {
						List<ScoreBean> list=JsonUtil.getScore(t);
						// A null or empty list skips both toasts, and the screen just closes.
						if (list!=null&&list.size()>0) {
							if (list.get(0)==null) {
								CustomToast.showToast(mContext, R.string.create_comment_fail);
								goBack();
								return;
							}

							String score=list.get(0).getCopywriting_credit();
							String text=list.get(0).getCopywriting();
							if (!Util.isEmpty(text)) {
								CustomToast.showToast(mContext, text);
							}else {
								CustomToast.showToast(mContext, R.string.create_comment_fail);
							}

							// The animation runs only for a non-empty credit other than "false" or
							// "0"; for example "5" animates, while "0" does not.
							if (!Util.isEmpty(score)&&!TextUtils.equals("false", score)&&!TextUtils.equals("0", score)) {
								ShareCallBack.showScoreAnimofCenterText(mContext, score, "", 0, true);
							}
						}
						goBack();
						mSubmitTv.setClickable(true);
					} else {
						if (t.contains("USER_NOT_LOGIN")) {
							CustomToast.showToast(mContext, "需登录后才可评论");
							// Stored globally so the login flow can invoke it with its own
							// context, which must be a BaseActivity because it is cast unchecked;
							// it closes this screen without retrying the post.
							Variable.LOGIIN_CALLBACK = new ILoginCallBack() {

								@Override
								public void loginCallBack(Context context) {
									LoginActivity.clearLoginActivities();
									((BaseActivity) context).overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
									clearLoginCallBack();

									goBack();
									mSubmitTv.setClickable(true);
								}
							};
							Intent intent = new Intent(mContext, LoginActivity.class);
							startActivity(intent);
							// Returns early so the button stays disabled and this screen stays
							// open behind the login screen.
							return;
						}
						goBack();
						mSubmitTv.setClickable(true);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg,String urll) {
					// The screen stays open here, so the typed text is kept and the user can
					// submit again.
					super.onFailure(t, strMsg, urll);
					mSubmitTv.setClickable(true);
					ValidateHelper.showFailureError(CreateCommentActivity.this,strMsg);
				}
			});
		}

	}

}
