/*
 * Reports a share action to the credit-rule update endpoint for a logged-in user, then shows the
 * credit that the server awarded. shareCallBack builds the request URL and sends it through the
 * DataRequestUtil singleton. Its success callback checks the response, reads the first element of
 * the returned array and, when credit was awarded, calls showScoreAnimofCenterText. The three
 * toast helpers share one pattern: inflate a layout, optionally load an image into it, set the
 * text and show a custom Toast. They differ in layout, gravity and whether the score gets a "+"
 * prefix.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.json.BaseJsonUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCallBack {

	public static void shareCallBack(final Context context, String opration) {

	
		// Java string concatenation turns "comment" into "comment_share" and a null operation into
		// "null_share".
		opration = opration+"_share";// 分享积分
		// With no stored user token nothing is requested and no toast appears.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))// 登录状态
		{
			StringBuffer url = new StringBuffer();
			url.append(ConfigureUtils.getUrl(ConfigureUtils.api_map,"userInfo/m_member_credit_rules_update"));
			 // The operation is added with a leading ampersand, so it becomes an extra query
			 // parameter after whatever getUrl returned.
			 url.append("&operation=").append(opration);
             DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(context);
             mDataRequestUtil.request(url.toString(), new DataRequestUtil.SuccessResponseListener() {
                 @Override
                 public void successResponse(String response) {

                     // Parsing runs only when ValidateHelper accepts the response; the Chinese
                     // string is the failure message handed to it.
                     if (ValidateHelper.isHogeValidData(context, response, "积分获取失败")) {
                         try {
                             // The response must be a JSON array; only element 0 is read, and an
                             // empty array throws a JSONException that the outer catch logs.
                             JSONArray jsonArray = new JSONArray(response);
                             JSONObject jsonObject = jsonArray.getJSONObject(0);
                             try {

                                 // getBoolean throws when "updatecredit" is absent or not a
                                 // boolean, which lands in the inner catch, so no toast is shown.
                                 boolean updatecredit = jsonObject.getBoolean("updatecredit");// 奖励是否成功
                                 String credit = JsonUtil.parseJsonBykey(jsonObject, "credit1");// 奖励积分数

                                 // getJSONObject throws when "credit_type" is missing. For
                                 // example, {"updatecredit":true,"credit1":"5"} therefore shows no
                                 // toast even though credit was awarded.
                                 JSONObject credit_obj = jsonObject.getJSONObject("credit_type");
                                 if (credit_obj != null) {

                                     JSONObject credit1 = credit_obj.getJSONObject("credit1");
                                     if (credit1 != null) {
                                         String credit1_title = BaseJsonUtil.parseJsonBykey(credit1, "title");// 奖励积分数标题
                                         JSONObject img_obj = credit1.getJSONObject("img");
                                         String img_url = "";
                                         if (img_obj != null && img_obj.has("host")) {
                                             img_url = BaseJsonUtil.parseJsonBykey(img_obj, "host")
                                                     + BaseJsonUtil.parseJsonBykey(img_obj, "dir") + BaseJsonUtil.parseJsonBykey(img_obj, "filepath")
                                                     + BaseJsonUtil.parseJsonBykey(img_obj, "filename");
                                         }
                                     }
                                 }
                                 // The credit text is shown unchanged, with an empty image string
                                 // so no image loads, and duration 0, which equals
                                 // Toast.LENGTH_SHORT.
                                 if (updatecredit && !TextUtils.isEmpty(credit)) {
                                     // Toast通知奖励是否成功
                                     showScoreAnimofCenterText(context, credit, "", 0, true);
                                 }

                             } catch (Exception e) {
                                 e.printStackTrace();

                             }

                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }

                 }
             }, null);

		}
	}

	/**
	 * Shows the score near the bottom of the screen: a score of "5" is displayed as "+5 ". The
	 * image is loaded only when img is non-empty.
	 */
	public static void showScoreAnim(Context context, String score, String img, int duration) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.score_toast, null);
		ImageView image = (ImageView) view.findViewById(R.id.score_toast_img);
		if (!TextUtils.isEmpty(img)) {
			ConfigureUtils.loadingImg(img, image);
		}
		TextView title = (TextView) view.findViewById(R.id.score_toast_text);
		title.setText("+" + score + " ");
		Toast toast = new Toast(context);
		// The offsets move the toast 12 px horizontally and 40 px up from the bottom.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 12, 40);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * Same steps as showScoreAnim, but it uses the score_toast_center layout and centres the toast
	 * on screen.
	 */
	public static void showScoreAnimofCenter(Context context, String score, String img, int duration)
	{
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.score_toast_center, null);
		ImageView image = (ImageView) view.findViewById(R.id.score_toast_img);
		if (!TextUtils.isEmpty(img)) {
			ConfigureUtils.loadingImg(img, image);
		}
		TextView title = (TextView) view.findViewById(R.id.score_toast_text);
		title.setText("+" + score + " ");
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
	/**
	 * Unlike the other two helpers, this one shows score exactly as given. The image loads only
	 * when img is non-empty and SHOW_IMG is true.
	 */
	public static void showScoreAnimofCenterText(Context context, String score, String img, int duration,boolean SHOW_IMG)
	{
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.score_toast_center, null);
		ImageView image = (ImageView) view.findViewById(R.id.score_toast_img);
		if (!TextUtils.isEmpty(img)&&SHOW_IMG) {
			ConfigureUtils.loadingImg(img, image);
		}
		TextView title = (TextView) view.findViewById(R.id.score_toast_text);
		title.setText(score);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}

}
