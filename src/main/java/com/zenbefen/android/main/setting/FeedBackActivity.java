/*
 * Shows a chat-style feedback screen: a greeting bubble, the user's earlier feedback with its
 * replies loaded from the server, and new messages the user sends. onCreate binds the views, wires
 * the send button and seeds the list with the greeting before the first load. The list layout then
 * calls onLoadMore, which fetches history, while the send button leads to submit, which posts one
 * message and appends it on success. Every item is a FeedBack whose reply flag picks the bubble
 * side in DataAdapter: "1" goes on the left with the app icon, anything else on the right with the
 * user's avatar.
 */
package com.zenbefen.android.main.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dingdone.lib.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseSimpleActivity implements DataLoadListener {
	@InjectByName
	private ListViewLayout listView;
	@InjectByName
	private EditText       et_msg;
	@InjectByName
	private View           btn_send;
	@InjectByName
	private TextView       tv_send;
	@InjectByName
	private ProgressBar    p_progress;
	/**
	 * Read once in onCreate; null when nobody is logged in, in which case the right-side bubbles
	 * show a default icon instead of an avatar.
	 */
	private UserInfo        userInfo;

	@Override
	public void showToast(String msg) {
		CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zenbefen.android.jmtv.R.layout.feedback_activity);
		// Fills the @InjectByName fields, so it has to run before btn_send, et_msg and listView
		// are touched below.
		Injection.init(this);

		fh = Util.getFinalHttp();
		loader = ImageLoader.getInstance();


		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Concatenating with "" turns the Editable into a String.
				final String msg = et_msg.getText()+"";
				if (TextUtils.isEmpty(msg)) {
					showToast("请输入建议的内容");
				} else {
					// The text is captured in msg before the field is cleared, so the delayed
					// submit still sends what was typed.
					et_msg.setText("");
					// The label is hidden and the spinner shown until submit's callback swaps them
					// back in both its success and failure paths.
					tv_send.setVisibility(View.GONE);
					p_progress.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							submit(msg);
						}
					},300);
				}
			}
		});
		actionBar.setBackgroundColor(Color.parseColor("#F8F9F8"));
		actionBar.setTitleColor(Color.BLACK);
		actionBar.setTitle("意见反馈");
		actionBar.setDividerColor(Color.parseColor("#cdcdcd"));
		actionBar.setActionView(com.zenbefen.android.jmtv.R.drawable.btn_feedback_back_selector);
		// Read before the adapter is created, so the first getView calls already know whether to
		// load an avatar.
		userInfo = new AuthUtils().getLoginUserInfo(this);

		listView.setListLoadCall(this);
		listView.setAdapter(new DataAdapter(null));
		// The greeting goes in before firstLoad, so fetched history is appended after it.
		addDefault();
		actionBar.showLoading();
		listView.firstLoad();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Menu id -2 is treated as the back action and closes the screen with the same slide
		// animation as goBack.
		case -2:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the greeting with reply flag "1", so it renders as a left-side bubble, and turns off
	 * pull-to-load-more since history arrives in one request.
	 */
	private void addDefault() {
		ArrayList<FeedBack> list = new ArrayList<FeedBack>();
		list.add(new FeedBack("我是 " + ConfigureUtils.app_name + " 产品经理,有什么建议请发送给我.", "1"));
		listView.getAdapter().appendData(list);
		listView.showData(true);
		listView.setPullLoadEnable(false);
	}

	protected void submit(final String msg) {
		final AjaxParams params = new AjaxParams();
		params.put("app_id",ConfigureUtils.app_id);
		params.put("client_type", ConfigureUtils.client_type);
		params.put("device_token", Util.getDeviceToken(this));
		params.put("program_version", Util.getVersionName(this));
		params.put("content", msg);
		params.put("system", Util.getSystem());
		params.put("types", Util.getTypes());
		// Contact is always sent empty; only the message text varies per call.
		params.put("contact","");
		Util.log(params+"");
		String url = ConfigureUtils.getApi("feedback", "setFeedback_url", "");
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String response, String url) {
				// The response can arrive after the screen is closed; returning early keeps it
				// from updating views of a finishing activity.
				if(isFinishing())
					return;
				try {
					JSONObject jsonObject = new JSONObject(response);
					String error = JsonUtil.parseJsonBykey(jsonObject, "error");
					// Success is signalled by the absence of an "error" key; any non-empty value
					// is shown to the user instead.
					if(TextUtils.isEmpty(error)){
						ArrayList<FeedBack> list = new ArrayList<FeedBack>();
						// Flag "0" puts the user's own message in a right-side bubble.
						list.add(new FeedBack(msg, "0"));
						listView.getAdapter().appendData(list);
						showToast("反馈成功,感谢你的参与!");
						listView.showData(true);
						XListView listV = listView.getListView();
						listV.setSelection(listV.getBottom());
					}else{
						showToast("操作失败:" + error);
					}
				} catch (Exception e) {
				} finally {
					// Runs after both the success path and a parse exception, so the send button
					// never stays stuck on the spinner.
					tv_send.setVisibility(View.VISIBLE);
					p_progress.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if(isFinishing())
					return;
				// Passing "" makes showError fall back to the generic connection message.
				showError("");
				tv_send.setVisibility(View.VISIBLE);
				p_progress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 获取意见反馈列表
	 */
	@Override
	public void onLoadMore(final DataListView xListLayout, boolean isRefresh) {
		// A refresh wipes the list, greeting included, so the greeting is added back before the
		// new history is appended.
		if (isRefresh) {
			xListLayout.getAdapter().clearData();
			addDefault();
		}

		String url = ConfigureUtils.getFeedBackUrl();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String response, String url) {
				if(isFinishing())
					return;
				ArrayList<FeedBack> list = new ArrayList<FeedBack>();
				try {
					JSONArray root = new JSONArray(response);
					int len = root.length();
					// Each server entry becomes one user item (flag "0") followed by its replies
					// (flag "1"), e.g. one entry with two replies adds three items in that order.
					for (int i = 0; i < len; i++) {
						JSONObject obj = root.getJSONObject(i);
						FeedBack feedBack = new FeedBack();
						feedBack.setContent(JsonUtil.parseJsonBykey(obj, "content"));
						feedBack.setTime(JsonUtil.parseJsonBykey(obj, "create_time"));
						feedBack.setReply("0");
						list.add(feedBack);
						// An entry with no "reply" array throws here; the catch keeps its own
						// message and moves on to the next entry.
						try {
							JSONArray array = obj.getJSONArray("reply");
							for(int j=0;j<array.length();j++){
								JSONObject instance = array.getJSONObject(j);
								FeedBack rep = new FeedBack(JsonUtil.parseJsonBykey(instance,"reply_content"), "1");
								list.add(rep);
							}
						} catch (Exception e) {
						}
					}
					listView.getAdapter().appendData(list);
					// Pull-to-load stays off because the whole history comes back in one response.
					xListLayout.setPullLoadEnable(false);
				} catch (Exception e) {
					// Only a failure to parse the outer array or an entry object lands here; rows
					// appended by earlier calls stay in place.
					listView.showFailure();
				} finally {
					// Runs whether parsing worked or not, so the loading indicator is cleared and
					// the list is shown in both cases.
					actionBar.hideLoading();
					listView.showData(true);
					XListView listV = listView.getListView();
					listV.setSelection(listV.getBottom());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// With no network the message comes from a string resource; otherwise the server's
				// message goes through showError.
				if (!Util.isConnected()) {
					showToast(getResources().getString(com.zenbefen.android.jmtv.R.string.no_connection));
				}else{
					showError(strMsg);
				}
				actionBar.hideLoading();
			}
		});
	}

	/**
	 * Empty input gives the generic connection message; input containing "error" is parsed as JSON
	 * and its "msg" is shown, falling back to the generic message if it is not valid JSON; any
	 * other text shows nothing.
	 */
	public void showError(String error) {
		if (TextUtils.isEmpty(error)) {
			showToast(getString(com.zenbefen.android.jmtv.R.string.error_connection));
		} else if (error.contains("error")) {
			try {
				showToast(JsonUtil.parseJsonBykey(new JSONObject(error), "msg"));
			} catch (JSONException e) {
				showToast(getString(com.zenbefen.android.jmtv.R.string.error_connection));
			}
		}
	}

	/**
	 * One chat row: content is the text, reply is the side flag read by DataAdapter, and time is
	 * filled only for entries loaded from the server.
	 */
	private static class FeedBack {
		private String content;
		private String reply;
		private String time;

		public FeedBack() {
		}

		public FeedBack(String content, String reply) {
			this.content = content;
			this.reply = reply;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getReply() {
			return reply;
		}

		public void setReply(String reply) {
			this.reply = reply;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

	/**
	 * Holds the looked-up child views of one row so recycled rows skip findViewById.
	 */
	private static class ItemView {
		public TextView tv_time;
		public View     left;
		public View     right;
		public TextView tv_left;
		public TextView tv_right;
		public RoundImageView left_icon;
		public RoundImageView right_icon;
	}

	private class DataAdapter extends DataListAdapter {
		private AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
		public DataAdapter(DataListAdapter.ItemViewCallBack itemViewCallBack) {
			super(itemViewCallBack);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(com.zenbefen.android.jmtv.R.layout.feedback_list_item, null);
				itemView = new ItemView();
				itemView.tv_time = (TextView) convertView.findViewById(com.zenbefen.android.jmtv.R.id.tv_time);
				itemView.left = convertView.findViewById(R.id.left);
				itemView.right = convertView.findViewById(R.id.right);
				itemView.tv_left = (TextView) convertView.findViewById(com.zenbefen.android.jmtv.R.id.tv_left);
				itemView.tv_right = (TextView) convertView.findViewById(com.zenbefen.android.jmtv.R.id.tv_right);
				itemView.left_icon = (RoundImageView) convertView.findViewById(com.zenbefen.android.jmtv.R.id.left_icon);
				itemView.right_icon = (RoundImageView) convertView.findViewById(com.zenbefen.android.jmtv.R.id.right_icon);
				convertView.setTag(itemView);
			} else
				itemView = (ItemView) convertView.getTag();

			FeedBack backBean = (FeedBack) getItem(position);
			// Both branches set the visibility of both halves, so a recycled row never keeps the
			// side its previous item used.
			if ("1".equals(backBean.getReply())) {
				itemView.left.setVisibility(View.VISIBLE);
				itemView.right.setVisibility(View.GONE);
				itemView.tv_left.setText(backBean.getContent());
				itemView.left_icon.setImageResource(io.vov.vitamio.R.drawable.ic_launcher);
			} else {
				itemView.left.setVisibility(View.GONE);
				itemView.right.setVisibility(View.VISIBLE);
				itemView.tv_right.setText(backBean.getContent());
				// Logged-in users get their avatar loaded through the shared ImageLoader with a
				// first-display animation listener; others get the default icon.
				if(userInfo != null){
					loader.displayImage(userInfo.getAvatarUrl(),itemView.right_icon,listener);
				}else {
					itemView.right_icon.setImageResource(com.zenbefen.android.jmtv.R.drawable.metro_default_icon);
				}
			}
			return convertView;
		}
	}
}
