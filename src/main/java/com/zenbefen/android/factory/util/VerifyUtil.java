/*
 * Fetches a captcha image from a server, shows it in a dialog, and passes the typed answer with a
 * server session id to the caller's VerifyListener. getVerifyCode keeps the Base64 image payload
 * and session id in static fields, then either opens the dialog or notifies a RefreshListener so
 * an open dialog can redraw. The dialog decodes that static image field, so a successful
 * getVerifyCode must come before showVerifyDialog.
 */
package com.zenbefen.android.factory.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.security.Base64;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUtil {

	/**
	 * Kept so the dialog's refresh button can fetch again from the same address.
	 */
	static String verifyUrl;
	/**
	 * Base64 text after the "base64," marker of the last fetched image; each successful fetch
	 * replaces it.
	 */
	static String imgUrl;
	
	public static String getImgUrl(){
		return imgUrl;
	}
	
	/**
	 * 获得验证码图片
	 * 
	 * @param mContext
	 * @param url
	 */
	public static void getVerifyCode(final Context mContext, final String url, final String id,final VerifyListener listener,final RefreshListener refreshListener) {
		verifyUrl = url;
		final FinalHttp fh = new FinalHttp(); 
		fh.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t, String url) {
				JSONObject obj;
				// An empty response body triggers neither the dialog nor any listener callback.
				if (!Util.isEmpty(t)) {
					try {
						obj = new JSONArray(t).getJSONObject(0);
						// Only the first array element is read; an img value
						// "data:image/png;base64,XYZ" leaves "XYZ" in imgUrl, and an img without
						// the marker is ignored.
						if (obj != null
								&& JsonUtil.parseJsonBykey(obj, "img").contains("base64,")) {
							imgUrl = JsonUtil.parseJsonBykey(obj, "img")
									.split("base64,")[1];
							setSessionId(JsonUtil.parseJsonBykey(obj, "session_id"));
							// Null means a first request, so a new dialog opens; non-null means
							// the dialog's refresh button asked, and the image is redrawn in
							// place.
							if(refreshListener == null){
								showVerifyDialog(mContext,id,listener);
							}else{
								refreshListener.onRefreshListener();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onVerifyFail();
					}
				}
			}
			
			public void onFailure(Throwable t, String strMsg, String url) {
				listener.onVerifyFail();
			};
		});
	}

	private static String sessionId;
	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String _sessionId) {
		sessionId = _sessionId;
	}
	
	/**
	 * 显示验证码图片的dialog
	 */
	public static void showVerifyDialog(final Context mContext,
			final String id,final VerifyListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.verify_layout, null);
		// Content width is 80% of the stored screen width, e.g. 1080 gives 864 px after
		// truncation.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (Variable.WIDTH * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView okBtn = (TextView) view.findViewById(R.id.verify_ok);
		TextView cancleBtn = (TextView) view.findViewById(R.id.verify_cancle);
		final ImageView updateImg = (ImageView) view
				.findViewById(R.id.verify_btn);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.verify_progress);
		final EditText et = (EditText) view.findViewById(R.id.verify_et);
		final ImageView img = (ImageView) view.findViewById(R.id.verify_img);
		// Relies on imgUrl having been set by the preceding getVerifyCode call.
		byte[] bytes = Base64.decode(imgUrl);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		img.setImageBitmap(bitmap);
		SharedPreferenceService mSharedPreferenceService = SharedPreferenceService
				.getInstance(mContext);

		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String ver = et.getText().toString();
				// Blank input keeps the dialog open and shows a prompt instead of calling the
				// listener.
				if(TextUtils.isEmpty(ver)){
					CustomToast.showToast(mContext, "请输入验证码", 0);
				}else{
					// Sends the session id that came with the image now shown, which a refresh
					// replaces.
					listener.onVerifyListener(ver,getSessionId());
					dialog.dismiss();
				}
			}
		});

		updateImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image stays hidden behind the spinner until the refresh callback below
				// restores it.
				progressBar.setVisibility(View.VISIBLE);
				img.setVisibility(View.INVISIBLE);
				VerifyUtil.getVerifyCode(mContext, verifyUrl,id,listener,new RefreshListener(){

					@Override
					public void onRefreshListener() {
						progressBar.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);
						byte[] bytes = Base64.decode(imgUrl);
						Bitmap bitmap = BitmapFactory.decodeByteArray(
								bytes, 0, bytes.length);
						img.setImageBitmap(bitmap);
					}
					
				});
			}
		});
		dialog.addContentView(view, params);
		dialog.show();
		listener.onVerifyDlgCallBack();
	}

	public interface VerifyListener {
		public void onVerifyListener(String verify, String session_id);
		public void onVerifyDlgCallBack();
		public void onVerifyFail();
	}
	public interface RefreshListener{
		public void onRefreshListener();
	}
}
