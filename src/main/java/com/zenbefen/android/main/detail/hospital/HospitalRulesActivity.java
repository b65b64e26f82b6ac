/*
 * Shows the hospital module's appointment rules as styled HTML in a WebView. onCreate reads the
 * "hospital" module settings, which feed both the action bar colours and the request URL, then
 * inflates the layout before getData starts the request. On success, the "about" text of the first
 * parsed setting entry gets a CSS block put in front of it and is loaded into the WebView. A
 * failed request shows a toast only when Util.isConnected() is true.
 */
package com.zenbefen.android.main.detail.hospital;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.SettingBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

/**
 * 名称：HospitalRulesActivity
 *
 */
public class HospitalRulesActivity extends BaseSimpleActivity {

    /**
     * Found in onCreate before getData runs, because the success callback writes into it.
     */
    private WebView mWebView;

    private ModuleData moduleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before getData, which builds the request URL from its sign and module id.
        moduleData = ConfigureUtils.getSignData("hospital");


        actionBar.setActionView(R.drawable.navbar_icon_cancel_active_2x);
        actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

        actionBar.setTitle("预约规则");

        View convertView = getLayoutInflater().inflate(R.layout.hospital_rules, null);
        setContentView(convertView);
        convertView.setBackgroundColor(ConfigureUtils.globalBackground);


        mWebView = (WebView) findViewById(R.id.web_view);

        // Runs last so the layout and mWebView exist before any response can arrive.
        getData();
    }


    private void getData() {
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "yuyue_rule", moduleData.getModule_id());
        Log.d("wuxi","url = " + url);
        StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Util.isValidData(response)) {
                    try {
                        // Only the first parsed entry is used; an empty list throws, the catch
                        // below absorbs it, and the WebView stays blank.
                        SettingBean bean = (SettingBean) JsonUtil.getSettingList(response).get(0);
                        if (!TextUtils.isEmpty(bean.getAbout())) {
                            String content = bean.getAbout();
                            // The prepended CSS pads the body 10px on each side, breaks long
                            // words, and indents paragraphs by two characters; body.middle and
                            // body.big switch to 26px and 38px fonts if the content's body carries
                            // those classes.
                            content = "<style>*{background: none;} body, body.small{margin:0;padding-top:0; padding-left:10px; padding-right:10px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}body.middle{font-size:26px;}body.big{font-size:38px;}p{text-indent:2em;}</style>"
                                    + content;
                            // Passing a null base URL and null history URL loads the string as
                            // standalone HTML decoded as UTF-8.
                            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // When Util.isConnected() returns false, a failure passes without any message.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });

        // Volley runs the request off the main thread and delivers both callbacks back on it, so
        // they may touch views directly.
        mRequestQueue.add(sRequest);
    }


}
