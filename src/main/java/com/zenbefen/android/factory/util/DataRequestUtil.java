/*
 * Wraps a shared Volley RequestQueue to send GET and POST string requests and pass their results
 * to two small callback interfaces. Each request overload rejects URLs that are empty or lack an
 * http/https scheme, runs the URL through ConvertUtils.convertChinese, tags the request with this
 * instance and queues it. cancel() later drops the queued requests that carry that tag.
 * getInstance keeps one lazily built object, built from whichever Context arrives first.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.VolleyRequestUtil;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public class DataRequestUtil {
	private RequestQueue mRequestQueue;
	private static DataRequestUtil mInstance;
	private Context mContext;

	public DataRequestUtil(Context context) {
		mContext = context;
		// The queue comes from VolleyRequestUtil's instance rather than being created here, so
		// cancel() has to select its own requests by tag.
		mRequestQueue = VolleyRequestUtil.getInstance(mContext)
				.getRequestQueue();
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances; every later call
	 * ignores its context argument.
	 */
	public static synchronized DataRequestUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataRequestUtil(context);
		}
		return mInstance;
	}

	/**
	 * 后台请求json数据
	 * 
	 * @param url
	 *            json数据所在的地址
	 * @param successResponseListener
	 *            成功时候的回调接口，参数是返回的字符串
	 * @param errorResponseListener
	 *            失败时候的回调接口，参数是失败的原因字段message
	 */
	public void request(String url, final SuccessResponseListener successResponseListener,
			final ErrorResponseListener errorResponseListener) {
		// An invalid URL returns silently: neither listener is called and nothing is queued.
		if (TextUtils.isEmpty(url)
				|| !(url.startsWith("http://") || url.startsWith("https://"))) {
			return;
		}
		url = ConvertUtils.convertChinese(url);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (successResponseListener != null) {
							successResponseListener.successResponse(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (errorResponseListener != null) {
							// Appending "" turns a null error message into the text "null", so the
							// listener never receives null.
							errorResponseListener.errorResponse(error.getMessage()+"");
						}
					}
				});
		// Tagging with this object is what lets cancel() select these requests.
		request.setTag(this);
		mRequestQueue.add(request);

	}
	/**
	 * 后台以POST方式请求json数据
	 * 
	 * @param url
	 *            json数据所在的地址
	 * @param successResponseListener
	 *            成功时候的回调接口，参数是返回的字符串
	 * @param errorResponseListener
	 *            失败时候的回调接口，参数是失败的原因字段message
	 * @param map
	 *            请求的参数
	 */
	public void request(String url, final SuccessResponseListener successResponseListener,
			final ErrorResponseListener errorResponseListener, final HashMap<String, String> map) {
		if (TextUtils.isEmpty(url)
				|| !(url.startsWith("http://") || url.startsWith("https://"))) {
			return;
		}
		url = ConvertUtils.convertChinese(url);
		StringRequest request = new StringRequest(Request.Method.POST,url ,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (successResponseListener != null) {
							successResponseListener.successResponse(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (errorResponseListener != null) {
							errorResponseListener.errorResponse(error.getMessage()+"");
						}
					}
				}){
					// Volley calls getParams when it builds the POST body and encodes the caller's
					// map as form parameters.
					@Override
					protected HashMap<String, String> getParams() throws AuthFailureError {
						return map;
					}
				};
		request.setTag(this);
		mRequestQueue.add(request);

	}

	/**
	 * 取消网络请求
	 */
	public void cancel() {
		if (mRequestQueue != null) {
			// This cancels only requests sent through this object.
			mRequestQueue.cancelAll(this);
		}
	}

	public interface SuccessResponseListener {
		public void successResponse(String response);
	}

	public interface ErrorResponseListener {
		public void errorResponse(String errorMsg);
	}
	public interface StartResponseListener {
		public void startResponse();
	}
}
