/*
 * Shows a list of comments, each with a like button and a tap-to-reply action, reading per-row
 * data from the inherited items list. getView reuses a CommentListItemLayout and binds a
 * CommentBean to it. It applies card spacing and color from the module configuration. It also
 * reads the like state for the current user from the local FinalDb after a 200 ms delay. Tapping
 * like checks the database again, then goZanAction sends the vote request. On success, goZanAction
 * records the like in the database, so later getView calls and like taps see it.
 */
package com.zenbefen.android.factory.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.SupportBean;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SupportUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.CommentListItemLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCommentListAdapter extends DataListAdapter {

	/**
	 * Used to build views, show toasts and navigate; the response handlers cast it to Activity, so
	 * it must be one.
	 */
	private Context mContext;
	private DataRequestUtil mDataRequestUtil;
	/**
	 * Passed to ConfigureUtils.getModuleData, to SupportUtil as part of the like-record key, and
	 * to the comment and login screens.
	 */
	private String sign;
	private FinalDb fdb;
	/**
	 * Read once in the constructor and consulted on every getView for the card spacing and color
	 * attributes.
	 */
	private Map<String, String> module_data;

	public NewCommentListAdapter(Context context,
			DataRequestUtil dataRequestUtil, String sign,FinalDb fdb) {
		mContext = context;
		mDataRequestUtil = dataRequestUtil;
		this.sign = sign;
		this.fdb=fdb;
		module_data = ConfigureUtils.getModuleData(sign);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentListItemLayout view=null;
		// A new item view stores itself as its tag, so a recycled convertView is recovered through
		// getTag.
		if (convertView == null) {
			view = new CommentListItemLayout(mContext);
			view.setTag(view);
		} else {
			view = (CommentListItemLayout) convertView.getTag();
		}
		final CommentBean bean = (CommentBean) items.get(position);

		final ImageView zan = view.getZanImage();
		// Only the last row hides its divider; rows are rebound on reuse, so the else branch
		// restores it.
		if (position == getCount() - 1) {
			view.getDevide().setVisibility(View.GONE);
		} else {
			view.getDevide().setVisibility(View.VISIBLE);

		}
		// After 200 ms on a Handler, any stored SupportBean for this sign, comment id and user id
		// shows the active like icon; otherwise it shows the plain icon.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 从数据库中查询数据,判断当前登录用户是否对当前id的资讯点过赞.
				ArrayList<SupportBean> zanNum = SupportUtil.getSupportDate(fdb, sign,bean.getId(), Variable.SETTING_USER_ID);
				if (zanNum != null && zanNum.size() > 0) {
					zan.setImageResource(R.drawable.comment_like_active);
				} else {
					zan.setImageResource(R.drawable.comment_like);
				}
			}
		}, 200);

		view.setComment(bean);

		int card_horizontal_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(
				module_data, "attrs/card_horizontal_space", "0"));// 背景左右边距
		int card_vertical_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(
				module_data, "attrs/card_vertical_space", "0"));// 背景上下边距
		
		// Margins and card color are set only when a spacing is positive. For example, horizontal
		// 10 and vertical 0 give left and right margins of parseSize320(10), a top margin of 0,
		// and a bottom margin of 0.
		if(card_horizontal_space > 0 || card_vertical_space > 0){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
	
			lp.setMargins(Util.parseSize320(card_horizontal_space),
					Util.parseSize320(card_vertical_space),
					Util.parseSize320(card_horizontal_space), 0);
			view.getItemLayout().setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#ffffff"));
			view.getItemLayout().setLayoutParams(lp);
		}
		// The database is checked again before voting, so a comment this user already liked sends
		// no second request.
		view.setPraiseListener(new CommentListItemLayout.PraiseListener() {

			@Override
			public void Praise() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 从数据库中查询数据,判断当前登录用户是否对当前id的资讯点过赞.
						ArrayList<SupportBean> zanNum = SupportUtil
								.getSupportDate(fdb, sign, bean.getId(),
										Variable.SETTING_USER_ID);
						if (zanNum == null || zanNum.size() <= 0) {
							goZanAction(zan, position, bean);

						}
					}
				}, 200);

			}

		});
		// Opens the comment screen in reply mode (is_reply 1), with fid set to this comment's id
		// and the comment's content and module ids passed along.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 评论回复
				if (bean != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("is_reply", 1);
					bundle.putString("cmid", bean.getCmid());
					bundle.putString("app_uniqueid",bean.getApp_uniqueid());
					bundle.putString("content_id",bean.getContentID());
					bundle.putString("mod_uniqueid",bean.getMod_uniqueid());
					bundle.putString("fid", bean.getId());
					bundle.putString("content_id", bean.getContentID());
					Go2Util.goToComment(mContext, sign, true, bundle);
				}
			}
		});

		return view;
	}

	// 点赞操作
	private void goZanAction(final ImageView zan, final int position,
			final CommentBean bean) {

		// The query parameters are appended directly after the configured comment_vote_url,
		// beginning with access_token.
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_vote_url")
				+ "access_token=" + Variable.SETTING_USER_TOKEN
				+ "&app_uniqueid=" + bean.getApp_uniqueid() + "&mod_uniqueid="
				+ bean.getMod_uniqueid() + "&content_id="
				+ bean.getContentID() + "&id=" + bean.getId();

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Responses that ValidateHelper rejects end the handling here.
				if (!ValidateHelper.isValidData((Activity) mContext, response)) {
					return;
				}
				// A response containing "ErrorCode" is parsed as an object. Only NOLOGIN acts: it
				// shows a toast, sets a login callback and opens login. Other codes do nothing.
				if (response.contains("ErrorCode")) {
					try {
						JSONObject json = new JSONObject(response);
						String code = JsonUtil
								.parseJsonBykey(json, "ErrorCode");
						if (code.equals("NOLOGIN")) {
							CustomToast.showToast(mContext, "需登录后才可点赞",
									100);
							// On returning from login, the callback applies a slide transition and
							// then clears itself.
							Variable.LOGIIN_CALLBACK = new ILoginCallBack() {

								@Override
								public void loginCallBack(Context context) {
									((BaseActivity) context)
											.overridePendingTransition(
													R.anim.slide_in_left,
													R.anim.slide_out_right);
									clearLoginCallBack();
								}
							};
							Go2Util.goLoginActivity(mContext, sign);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Any other response is read as an array and its first object is used. A
						// status of "-2" leaves the row unchanged; any other status is treated as
						// a successful vote.
						JSONArray array = new JSONArray(response);
						JSONObject json = array.getJSONObject(0);
						String status = JsonUtil.parseJsonBykey(json, "status");
						JsonUtil.parseJsonBykey(json, "text");
						if (!status.equals("-2")) {
							zan.setImageResource(R.drawable.comment_like_active);
							Animation anim = AnimationUtils
									.loadAnimation(mContext,
											R.anim.comment_praise_anim);
							zan.startAnimation(anim);
							// The like is saved after 200 ms so that later getView and Praise
							// checks find it.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// 保存点过赞的数据
									SupportUtil.saveSupportDate(fdb, sign,
											bean.getId(),
											Variable.SETTING_USER_ID);
								}
							}, 200);

							// useful holds a decimal count as a string, so "4" becomes "5";
							// notifyDataSetChanged then redraws the rows with the new count.
							bean.setUseful((Integer.parseInt(bean.getUseful()) + 1)+"");
							NewCommentListAdapter.this.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Request failures are reported through ValidateHelper.
				ValidateHelper.showFailureError((Activity) mContext, error);
			}
		});
	}
}
