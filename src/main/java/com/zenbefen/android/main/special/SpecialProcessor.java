/*
 * Loads the detail of one special topic and its paged content for SpecialDetailActivity, and
 * delivers results as Handler messages using the codes below. Each request first replays any
 * cached response stored under the same URL. It then fetches the URL over HTTP and saves responses
 * that parse to at least one item. One call can therefore produce two success messages, one from
 * the cache and one from the network. getSpecialList also reports the request start and updates
 * the activity's list and toasts directly.
 */
package com.zenbefen.android.main.special;

import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.SpecialBean;
import com.zenbefen.android.main.bean.SpecialContent;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SpecialProcessor {

	/**
	 * SPECIAL_START is also the message code sent when a content request begins; the other codes
	 * are offsets from it.
	 */
	public static final int SPECIAL_START = 1000;
	public static final int SPECIAL_DETAIL_SUCCESS = SPECIAL_START + 1000;
	public static final int SPECIAL_DETAIL_FAILURE = SPECIAL_START + 2000;
	public static final int SPECIAL_CONTENT_SUCCESS = SPECIAL_START + 3000;
	public static final int SPECIAL_CONTENT_FAILURE = SPECIAL_START + 4000;

	public static final String TAG = "SpecialProcessor";

	public FinalDb fdb;

	private FinalHttp http;
	private String mid;
	private SpecialDetailActivity mActivity;
	private Handler mHandler;

	public SpecialProcessor(SpecialDetailActivity context, String id, Handler handler,
			FinalDb db) {
		this.mid = id;
		this.mActivity = context;
		this.mHandler = handler;
		this.http = new FinalHttp();
		this.fdb = db;
	}

	public void getSpecialDeatail() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_special",
				"special_detail", "");
		url += "&id=" + mid;
		// A cached response is posted first, so the screen can fill before the network answers.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null && !TextUtils.isEmpty(bean.getData())) {
			try {
				List<SpecialBean> list = JsonUtil.getSpecialDetail(bean.getData());

				if (list.size() > 0) {
					mHandler.obtainMessage(SPECIAL_DETAIL_SUCCESS, list.get(0))
							.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				if (Util.isEmpty(t)) {
					mHandler.obtainMessage(SPECIAL_DETAIL_FAILURE, "response body is null")
							.sendToTarget();
				} else {
					try {
						List<SpecialBean> list = JsonUtil.getSpecialDetail(t);

						// Only a response that parses to at least one item is cached, and the
						// first item is sent as the topic.
						if (list.size() > 0) {
							Util.save(fdb, DBListBean.class, t, url);
							mHandler.obtainMessage(SPECIAL_DETAIL_SUCCESS, list.get(0))
									.sendToTarget();
						} else {
							mHandler.obtainMessage(SPECIAL_DETAIL_FAILURE,
									"response body is null").sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mHandler.obtainMessage(SPECIAL_DETAIL_FAILURE, strMsg).sendToTarget();
			}

		});
	}

	public void getSpecialList(final int tag, final int offset) {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_special",
				"special_content", "");
		// The caller supplies the offset; no count is added to this URL.
		url += "&column_id=" + mid + "&offset=" + offset;

		// tag 2 neither reads nor writes the cache
		if (tag != 2) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null && !TextUtils.isEmpty(bean.getData())) {
				try {
					List<SpecialContent> list = JsonUtil.getSpecialContent(bean
							.getData());

					mActivity.listViewLayout.getListView().setRefreshTime(bean.getSave_time());
					// arg1 carries the tag back, and arg2 is 1 for cached data and 0 for network
					// data, so the handler can tell them apart.
					mHandler.obtainMessage(SPECIAL_CONTENT_SUCCESS, tag, 1, list)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// Sent when the request begins, carrying the tag in arg1 and 0 in arg2.
				mHandler.obtainMessage(SPECIAL_START, tag, 0).sendToTarget();
			}

			@Override
			public void onSuccess(String t, String url) {
				// An empty body is treated as the end of the list, so load-more is turned off.
				if (Util.isEmpty(t)) {
					mHandler.obtainMessage(SPECIAL_CONTENT_FAILURE, "response body is null")
							.sendToTarget();
					mActivity.showToast("当前已是最后一条了！");
					mActivity.listViewLayout.getListView().setPullLoadEnable(false);
				} else {
					try {

						List<SpecialContent> list = JsonUtil.getSpecialContent(t);
						if (list.size() > 0) {
							if (tag != 2) {
								Util.save(fdb, DBListBean.class, t, url);
							}
							mHandler.obtainMessage(SPECIAL_CONTENT_SUCCESS, tag, 0, list)
									.sendToTarget();
						} else {
							mHandler.obtainMessage(SPECIAL_CONTENT_FAILURE, tag, 0,
									"response body is null").sendToTarget();
							mActivity.showToast("出错啦！");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mHandler.obtainMessage(SPECIAL_CONTENT_FAILURE, tag, 0, strMsg)
						.sendToTarget();
				// The toast distinguishes having no connection from a failed request.
				if (!Util.isConnected()) {
					mActivity.showToast(mActivity.getResources().getString(R.string.no_connection));
				} else {
					mActivity.showToast(mActivity.getResources().getString(R.string.error_connection));
				}
			}

		});
	}

}
