/*
 * Shows one of four rule or about pages, chosen by the ABOUT_TYPE extra, as HTML in a WebView.
 * onCreate picks the title, close icon and source url for the type. setAbout then fetches JSON
 * from that url, takes the first setting entry and loads its about text with a style sheet added
 * in front. The same type value later decides which exit transition the close action uses.
 */
package com.zenbefen.android.main.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.SettingBean;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class AboutActivity extends BaseSimpleActivity {

	public static final String ABOUT_TYPE = "ABOUT_TYPE";
	private int aboutType = 0;
	private String url = "";
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// This intent url is used only when the type is outside 0 to 3; every listed case replaces
		// it, and type 3 does so by reading the same extra again.
		url = getIntent().getStringExtra("url");
		aboutType = getIntent().getIntExtra(ABOUT_TYPE, 0);
		switch (aboutType) {
		case 0:
			actionBar.setTitle("\u5173\u4e8e\u6211\u4eec");
			url = ConfigureUtils.getAboutUsUrl();
			actionBar.setActionView(R.drawable.back_selector);
			break;
		case 1:
			actionBar.setTitle("\u79ef\u5206\u89c4\u5219");
			url = Util.getUrl("about_credits_rules.php?", null);
			actionBar.setActionView(R.drawable.navbar_icon_cancel_selector);
			break;
		case 2:
			actionBar.setTitle("\u4f1a\u5458\u7b49\u7ea7");
			url = Util.getUrl("about_members_rules.php?", null);
			actionBar.setActionView(R.drawable.navbar_icon_cancel_selector);
			break;
		case 3:
			actionBar.setTitle("\u6e38\u620f\u89c4\u5219");
			actionBar.setActionView(R.drawable.back_selector);
			url = getIntent().getStringExtra("url");
			break;
		}
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

		mWebView = (WebView) findViewById(R.id.web_view);
		setAbout();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// -2 is the id this activity treats as its back or close action; other ids are ignored.
		case -2:
			finisActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载说明页面内容
	 */
	private void setAbout() {
		// Without a connection only a toast is shown and the page stays blank.
		if (!Util.isConnected()) {
			CustomToast.showToast(AboutActivity.this, R.string.no_connection);
			return;
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					List<SettingBean> list = JsonUtil.getSettingList(t);
					// An empty list throws here and is caught below, which leaves the page blank,
					// as a failed request does too.
					SettingBean bean = list.get(0);
					if (!TextUtils.isEmpty(bean.getAbout())) {
						String s = "<style>";
						String style = "*{background: none;} body, body.small{margin:0;padding-top:0; padding-left:10px; padding-right:10px; font-size:16px; line-height:1.5;"
								+ "word-wrap:break-word;word-break:break-all;}"
								+ "body.middle{font-size:26px;}body.big{font-size:38px;}p{text-indent:2em;}";
						s = s + style + "</style>" + bean.getAbout();
						// With a null base URL the HTML string is loaded with no origin for
						// resolving relative links.
						mWebView.loadDataWithBaseURL(null, s, "text/html",
								"utf-8", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		});
	}

	private void finisActivity() {
		// Type 0 leaves with left2Right and types 1 to 3 with goBackT2B; any other type is not
		// closed here.
		switch (aboutType) {
		case 0:
			left2Right();
			break;
		case 1:
		case 2:
		case 3:
			goBackT2B();
			break;
		}
	}
}
