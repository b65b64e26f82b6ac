/*
 * Fetches a captcha image for a vote from the module API, keeps the image's base64 payload and the
 * server session id in static fields, and shows a dialog where the user types the code.
 * getVerifyCode writes these shared fields and then either opens the dialog or, when given a
 * RefreshListener, lets an open dialog redraw. showVerifyDialog reads imgUrl, so it needs a prior
 * successful fetch. The typed code goes to VerifyListener with the session id of the latest fetch.
 */
package com.zenbefen.android.main.vote;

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
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.Base64;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUtil {
	/**
	 * Holds only the base64 text after the "base64," marker, not a URL; each fetch overwrites it,
	 * so an open dialog always draws the newest image.
	 */
	static String imgUrl;
	private static String sessionId;

	public static String getImgUrl() {
		return imgUrl;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String _sessionId) {
		VerifyUtil.sessionId = _sessionId;
	}

	public static void getVerifyCode(final Context mContext,
			final String id,final VerifyListener listener,final RefreshListener refreshListener) {
		// The id is appended as the type query parameter, so it selects which captcha the server
		// issues.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote","verifycode","")+"&type="+id;
		new FinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				if (!Util.isEmpty(t)) {
					try {
						// Expects a JSON array and reads only its first object.
						JSONObject obj = new JSONArray(t).getJSONObject(0);
						if (obj!=null&&JsonUtil.parseJsonBykey(obj, "img").contains("base64,")) {
							// Keeps the part after the marker, e.g. "data:image/png;base64,AAA"
							// gives "AAA".
							imgUrl = JsonUtil.parseJsonBykey(obj, "img").split(
									"base64,")[1];
							
							setSessionId(JsonUtil.parseJsonBykey(obj, "session_id"));
							// A null refreshListener means a first fetch that opens a new dialog;
							// non-null means a refresh of a dialog already on screen.
							if (refreshListener==null) {
								showVerifyDialog(mContext,id, listener);
							}else {
								refreshListener.onRefreshListener();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onVerifyFail();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				listener.onVerifyFail();
			}
		});
	}

	public static void showVerifyDialog(final Context mContext,final String id,
			final VerifyListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.verify_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (Variable.WIDTH * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView okBtn = (TextView) view.findViewById(R.id.verify_ok);
		TextView cancleBtn = (TextView) view.findViewById(R.id.verify_cancle);
		ImageView updateImg = (ImageView) view.findViewById(R.id.verify_btn);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.verify_progress);
		final EditText et = (EditText) view.findViewById(R.id.verify_et);
		final ImageView img = (ImageView) view.findViewById(R.id.verify_img);
		byte[] bytes = Base64.decode(imgUrl);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		img.setImageBitmap(bitmap);
		final SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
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
				// An empty entry shows a toast and leaves the dialog open without calling the
				// listener.
				if (TextUtils.isEmpty(ver)) {
					Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Reads sessionId at click time, so after a refresh it matches the image now
					// shown.
					listener.onVerifyListener(ver, sessionId);
					dialog.dismiss();
				}

			}
		});
		updateImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Swaps the image for the progress bar until the refresh callback swaps them back.
				progressBar.setVisibility(View.VISIBLE);
				img.setVisibility(View.INVISIBLE);
				// Reuses getVerifyCode with a RefreshListener so this same dialog updates instead
				// of a second one opening.
				getVerifyCode(mContext, id, listener, new RefreshListener(){
					@Override
					public void onRefreshListener() {
						progressBar.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);
						byte[] bytes = Base64.decode(imgUrl);
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						img.setImageBitmap(bitmap);
					}
				});
			}
		});
		dialog.addContentView(view, params);
		dialog.show();
		// Runs right after show, so the caller learns the dialog is visible.
		listener.onVerifyDlgCallBack();

	}

	/**
	 * Caller callbacks: the entered code with its session, a failed fetch or parse, and the dialog
	 * being shown.
	 */
	public interface VerifyListener {
		void onVerifyListener(String code, String sessionId);

		void onVerifyFail();

		void onVerifyDlgCallBack();
	}

	public interface RefreshListener {
		void onRefreshListener();
	}


}
