/*
 * Lets a user submit a referrer's phone number to the server. Tapping the confirm button runs
 * these steps in order: check connectivity, read and validate the number, save it in shared
 * preferences, then call sendRecommedPersonAction. That method builds a GET URL from the
 * configured endpoint, the app credentials and the user fields. The HTTP callback shows any server
 * message and closes the activity with a slide animation. The tel field carries the number from
 * the click handler to the request builder, so it must be assigned before sendRecommedPersonAction
 * runs.
 */
package com.zenbefen.android.main.setting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPersonActivity extends BaseSimpleActivity {

    private EditText userTel;
    private Button okBtn;
    private String tel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "recommended");
	    // The last submitted number is reused as the input hint; before any submission the default
	    // hint string is shown instead.
	    String hintTel = mSharedPreferenceService.get("recommend_user_tel","请输入推荐人电话号码");
        actionBar.setTitle(getResources().getString(R.string.setting_recommendpeople));
        setContentView(R.layout.setting_recommend_person);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

        userTel = (EditText) findViewById(R.id.user_tel);
        okBtn = (Button) findViewById(R.id.edit_ok_recom_btn);
        okBtn.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(new ColorDrawable(Color.parseColor("#dddddd")),
                new ColorDrawable(ConfigureUtils.colorScheme_main)));
        userTel.setHint(hintTel);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored silently; only a non-empty number reaches the format
                // check, and a failed check leaves the button enabled for another try.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    tel = userTel.getText().toString();
                    if (!TextUtils.isEmpty(tel)) {
                        if (!CheckUtil.checkPHONE(tel)) {
                            showToast("您输入的手机号码不合法");
                        } else {
                            // Disabling the button before the request keeps repeated taps from
                            // sending duplicate submissions while the request is in flight.
                            okBtn.setClickable(false);
                            // Saved before the server answers, so the hint shows this number next
                            // time even if the submission fails.
                            mSharedPreferenceService.put("recommend_user_tel", tel);
                            sendRecommedPersonAction();//向服务器提交推荐人电话
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 向服务器提交推荐人信息
     */
    private void sendRecommedPersonAction() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", Variable.SETTING_USER_TOKEN);
        map.put("mobile", tel);
        map.put("device_token", Util.getDeviceToken(mContext));
        map.put("_member_id", Variable.SETTING_USER_ID);
        String url = ConfigureUtils.recommendUserUrl;
        // Appends appid and appkey with the right separator. A URL ending in "?" gets them
        // directly, so "api?" becomes "api?appid=A&appkey=K". One that already holds a query gets
        // "&", so "api?x=1" becomes "api?x=1&appid=A&appkey=K". One with no query gets "?".
        if (url.contains("?")) {
            String str = url.substring(url.length() - 1);
            if (str.equals("?")) {
                url = new StringBuilder(url).append("appid=").append(ConfigureUtils.appid).append("&appkey=").append(ConfigureUtils.appkey).toString();
            } else {
                url = new StringBuilder(url).append("&appid=").append(ConfigureUtils.appid).append("&appkey=").append(ConfigureUtils.appkey).toString();
            }
        } else {
            url = new StringBuilder(url).append("?appid=").append(ConfigureUtils.appid).append("&appkey=").append(ConfigureUtils.appkey).toString();
        }
        StringBuilder urlsb = new StringBuilder(url);
        Set<Map.Entry<String, String>> set = map.entrySet();
        // Each entry is joined with "&", which is valid because the step above guarantees a query
        // string already exists; HashMap gives no fixed order, so the parameter order may vary
        // between calls.
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            urlsb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        Util.log("推荐人：" + ConfigureUtils.recommendUserUrl);
        fh.get(urlsb.toString(),new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String result, String url) {
                try {
                    // A body that is not a JSON object throws here, shows the failure toast and
                    // leaves the activity open; otherwise the activity closes whether or not a msg
                    // was returned.
                    JSONObject obj = new JSONObject(result);
                    String msg = JsonUtil.parseJsonBykey(obj, "msg");
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                    }
                    RecommendPersonActivity.this.finish();
                    RecommendPersonActivity.this.overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left,com.dingdone.lib.R.anim.slide_out_right);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("设置失败");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                // A network or HTTP failure also closes the activity after the failure toast, so
                // the user has to reopen the screen to retry.
                super.onFailure(t, strMsg, url);
                showToast("设置失败");
                RecommendPersonActivity.this.finish();
                RecommendPersonActivity.this.overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left,com.dingdone.lib.R.anim.slide_out_right);
            }
        });
    }
}
