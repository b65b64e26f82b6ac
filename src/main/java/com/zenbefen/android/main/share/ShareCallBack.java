/*
 * Asks the server for a credit update after a share and shows the awarded points as a custom
 * toast. shareCallBack runs only when a user token is set. On a valid response it reads the first
 * element of a JSON array, joins an icon URL from credit_type.credit1.img, and calls
 * showScoreAnimofCenter. The three show methods share one pattern: inflate a toast layout, load
 * the image through the ImageLoader singleton if a URL is given, set the text, and show the toast.
 * They differ in layout, gravity and whether a plus sign is added.
 */
package com.zenbefen.android.main.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ValidateHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享回调
 */
public class ShareCallBack {

	/***
	 * 积分回调
	 * 
	 * @param opration
	 *            分享的操作
	 */
	public static void shareCallBack(final Context c, String opration) {
		// Without a login token, no request is sent and nothing is shown.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			String url = "";
			FinalHttp fh = new FinalHttp();
			
			fh.get(url, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t, String url) {
							// Only responses that pass ValidateHelper.isHogeValidData are parsed.
							// Any other response ends the callback without a toast.
							if (ValidateHelper.isHogeValidData(c, t, "积分获取失败")) {
								try {
									// The response is a JSON array whose first object holds the
									// result. An empty array or a non-array body throws and is
									// caught below.
									JSONArray array = new JSONArray(t);
									JSONObject obj = array.getJSONObject(0);
									try {
										// getBoolean throws if updatecredit is missing, so the
										// inner catch skips the toast.
										boolean updatecredit = obj.getBoolean("updatecredit");
										String credit = JsonUtil.parseJsonBykey(obj, "credit1");
										JSONObject credit_obj = obj.getJSONObject("credit_type");
										String imgUrl = null;
										if (credit_obj != null) {
											JSONObject credit1 = credit_obj.getJSONObject("credit1");
											if (credit1 != null ) {
												BaseJsonUtil.parseJsonBykey(credit1, "title");
												JSONObject img_obj = credit1.getJSONObject("img");
												if (img_obj != null && img_obj.has("host")) {
													imgUrl = BaseJsonUtil.parseJsonBykey(img_obj, "host") + BaseJsonUtil.parseJsonBykey(img_obj, "dir") + BaseJsonUtil.parseJsonBykey(img_obj, "filepath") + BaseJsonUtil.parseJsonBykey(img_obj, "filename");
												}
											}
										}
										// The toast appears only when the server reports the
										// credit as updated and a credit amount is present.
										if (updatecredit && !TextUtils.isEmpty(credit)) {
											// The 1 goes to Toast.setDuration, where it equals
											// Toast.LENGTH_LONG.
											showScoreAnimofCenter(c, credit, imgUrl,1);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg,
								String url) {
							super.onFailure(t, strMsg, url);
						}
					});
		}
	}
	/**
	 * Shows the score at the bottom centre with offsets of 12 and 40 pixels. duration goes
	 * straight to Toast.setDuration, so callers pass LENGTH_SHORT (0) or LENGTH_LONG (1).
	 */
	public static void showScoreAnim(final Context c,String score,String img,int duration) {
		ImageLoader loader = ImageLoader.getInstance();
		LayoutInflater inflater = LayoutInflater.from(c);
	    // Inflated with no parent because the view is handed to the Toast, not added to a view
	    // hierarchy.
	    View layout = inflater.inflate(R.layout.score_toast, null);
	    ImageView image=(ImageView) layout.findViewById(R.id.score_toast_img);
	    if (!TextUtils.isEmpty(img)) {
	    	loader.displayImage(img, image);
		}
	    TextView title=(TextView) layout.findViewById(R.id.score_toast_text);
	    // For example, a score of "5" is shown as "+5 ".
	    title.setText("+"+score+" ");
	    Toast toast=new Toast(c);
	    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 12, 40);
	    toast.setDuration(duration);
	    toast.setView(layout);
	    toast.show();
	}
	/**
	 * Works like showScoreAnim but uses the centred layout and Gravity.CENTER, with the same 12
	 * and 40 offsets.
	 */
	public static void showScoreAnimofCenter(final Context c,String score,String img,int duration) {
		ImageLoader loader = ImageLoader.getInstance();
		LayoutInflater inflater = LayoutInflater.from(c);
	    View layout = inflater.inflate(R.layout.score_toast_center, null);
	    ImageView image=(ImageView) layout.findViewById(R.id.score_toast_img);
	    if (!TextUtils.isEmpty(img)) {
	    	loader.displayImage(img, image);
		}
	    TextView title=(TextView) layout.findViewById(R.id.score_toast_text);
	    title.setText("+"+score+" ");
	    Toast toast=new Toast(c);
	    toast.setGravity(Gravity.CENTER, 12, 40);
	    toast.setDuration(duration);
	    toast.setView(layout);
	    toast.show();
	}

	/**
	 * 展示文字和图片
	 * @param c
	 * @param score
	 * @param img
	 * @param duration
	 * @param showImg 是否显示图片
	 */
	public static void showScoreAnimofCenterText(final Context c,String score,String img,int duration,boolean showImg){
		ImageLoader loader = ImageLoader.getInstance();
		LayoutInflater inflater = LayoutInflater.from(c);
	    View layout = inflater.inflate(R.layout.score_toast_center, null);
	    ImageView image=(ImageView) layout.findViewById(R.id.score_toast_img);
	    // The image is loaded only when a URL is given and showImg is true.
	    if (!TextUtils.isEmpty(img) && showImg) {
	    	loader.displayImage(img, image);
		}
	    TextView title=(TextView) layout.findViewById(R.id.score_toast_text);
	    // Unlike the other two methods, the text is set exactly as given with no plus sign, so any
	    // message can be shown.
	    title.setText(score);
	    Toast toast=new Toast(c);
	    toast.setGravity(Gravity.CENTER, 12, 40);
	    toast.setDuration(duration);
	    toast.setView(layout);
	    toast.show();
	}
}
