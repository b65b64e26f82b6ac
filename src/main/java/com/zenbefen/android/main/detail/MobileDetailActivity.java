/*
 * Shows the detail of one item chosen by the intent's "id": title, icon, an optional web address,
 * a brief, and a list of name/number rows that open a dial prompt. onCreate builds the action bar
 * with a correction entry that opens MobileCorrectActivity with the current name and id, then runs
 * initView and loadDataFromDB. Cached JSON stored under the request URL is drawn first, and then
 * loadDataFromNet always asks the server again; both results go through setData2View. dbData
 * records whether cached content exists, so a network failure shows the retry layout only when
 * nothing was cached.
 */
package com.zenbefen.android.main.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.MobileBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.home.MobileFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 内容详情页
 */
public class MobileDetailActivity extends BaseSimpleActivity {
    /**
     * Used as the cache key suffix and the query parameter, and passed on to the correction
     * screen.
     */
    private String id;

    private TextView mName;
    private ImageView mIcon;
    private TextView mBriefTv;
    private TextView mNetTv;
    private TextView mNetName;
    private LinearLayout mHotLayout;
    private LinearLayout mContentLayout;
    private LinearLayout mNetLayout;

    /**
     * Fallback image address for when the parsed bean has no index picture.
     */
    private String indexUrl;
    /**
     * Set only from the cache; loadDataFromNet checks it before showing the failure layout.
     */
    private String dbData;
    /**
     * Filled from the parsed title, so it stays null if the correction entry is tapped before any
     * data has rendered.
     */
    private String name;
    /**
     * Set only when a parsed bean has a non-empty net value; the address row's click handler
     * checks it.
     */
    private String net;

    private final int CORRECT_ACTION = 0;
    private LinearLayout.LayoutParams params;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        TextView textView = new TextView(this);
        textView.setText("\u7ea0\u9519");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(ConfigureUtils.moduleNavTitleColor);
        actionBar.addMenu(CORRECT_ACTION, textView);
        actionBar.setTitle("\u8be6\u60c5");
        // The icon is a 65dp square converted with the density factor; for example, a density of 2
        // gives 130 px on each side.
        params = new LinearLayout.LayoutParams((int) (65 * Variable.DESITY), (int) (65 * Variable.DESITY));
        params.gravity = Gravity.CENTER_VERTICAL;
        options = ImageOption.def_50;
        setContentView(R.layout.mobile_detail_1);

        id = getIntent().getStringExtra("id");
        indexUrl = getIntent().getStringExtra("indexUrl");
        initView();
        // Must run after initView, because setData2View writes into the views that initView looks
        // up.
        loadDataFromDB();
    }

    @Override
    public void onMenuClick(int mid, View itemView) {
        switch (mid) {
            case -2:
                finish();
                break;
            case CORRECT_ACTION:
                Intent correctIntent = new Intent(mContext, MobileCorrectActivity.class);
                correctIntent.putExtra("name", name);
                correctIntent.putExtra("id", id);
                startActivity(correctIntent);
                break;
            default:
                break;
        }
    }

    private void initView() {
        mName = (TextView) findViewById(R.id.mobile_detail_name);
        mIcon = (ImageView) findViewById(R.id.mobile_detail_icon);
        mNetTv = (TextView) findViewById(R.id.mobile_detail_net);
        mNetName = (TextView) findViewById(R.id.mobile_detail_net_name);
        mBriefTv = (TextView) findViewById(R.id.mobile_detail_brief);
        mHotLayout = (LinearLayout) findViewById(R.id.mobile_detail_mobile_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.mobile_content_layout);
        mNetLayout = (LinearLayout) findViewById(R.id.mobile_net_layout);
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);

        // The loading layout is shown and the failure layout hidden until a request reports back.
        mRequestLayout.setVisibility(View.VISIBLE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        mNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isEmpty(net) || (!net.startsWith("http://") && !net.startsWith("https://"))) {
                    showToast("\u8bbf\u95ee\u5730\u5740\u683c\u5f0f\u4e0d\u6b63\u786e");
                } else {
                    ConfigureUtils.gotoDetail(mContext, "", "", "", net);
                }
            }
        });
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                // A retry returns to the loading state before sending a new network request; it
                // does not read the cache again.
                loadDataFromNet();
            }
        });
    }

    private void loadDataFromDB() {
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + MobileFragment.module_id, "phone_know_detail", "");
        // The cache key is the same full URL the network request uses, so the cached and live data
        // describe the same item.
        DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url + "&id=" + id);
        if (bean != null) {
            dbData = bean.getData();
            setData2View(dbData);
        }
        // The network load runs whether or not the cache had data, so cached content is replaced
        // once the server answers.
        loadDataFromNet();
    }

    private void loadDataFromNet() {
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + MobileFragment.module_id, "phone_know_detail", "");
        fh.get(url + "&id=" + id, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                mRequestLayout.setVisibility(View.GONE);
                // A body that isValidData rejects shows the failure layout even when cached
                // content is already on screen.
                if (MobileListActivity.isValidData(mContext, t, "\u6570\u636e\u5f02\u5e38")) {
                    setData2View(t);
                } else {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                mRequestLayout.setVisibility(View.GONE);
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                }
                // If cached data was rendered, a failed request leaves it visible and shows no
                // failure layout.
                if (TextUtils.isEmpty(dbData)) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setData2View(String t) {
        try {
            // Only the first parsed element is used; an empty list or bad JSON throws, is caught
            // below, and leaves the views as they were.
            List<?> list = JsonUtil.getMobileList(t);
            MobileBean bean = (MobileBean) list.get(0);

            mName.setText(bean.getTitle());
            name = bean.getTitle();
            mIcon.setLayoutParams(params);
            // The bean's own picture is preferred over indexUrl, and the image is requested at the
            // same 65dp size as the view.
            String imgUrl = Util.getImageUrlByWidthHeight(TextUtils.isEmpty(bean.getIndexPic()) ? indexUrl : bean.getIndexPic(), (int) (65 * Variable.DESITY), (int) (65 * Variable.DESITY));
            loader.displayImage(imgUrl, mIcon, options);
            // These sections are only ever made visible here, so values from an earlier render
            // stay on screen when a later bean lacks them.
            if (!Util.isEmpty(bean.getNet())) {
                mNetLayout.setVisibility(View.VISIBLE);
                mNetTv.setText(bean.getNet());
                mNetName.setText(bean.getNet_name());
                net = bean.getNet();
            }
            if (!Util.isEmpty(bean.getBrief())) {
                mBriefTv.setText(bean.getBrief());
                mContentLayout.setVisibility(View.VISIBLE);
            }
            if (bean.getMap() != null) {
                // cached data and network data both render here, so start from an empty list
                mHotLayout.removeAllViews();
                // Each map entry becomes one row with the key as the label and the value as the
                // number, in the map's iteration order.
                Iterator<Map.Entry<String, String>> iter = bean.getMap().entrySet().iterator();
                while (iter.hasNext()) {
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.mobile_tel_item, null);
                    TextView telName = (TextView) layout.findViewById(R.id.tel_name);
                    final TextView tel = (TextView) layout.findViewById(R.id.tel);
                    ImageView icon = (ImageView) layout.findViewById(R.id.mobile_icon);
                    Map.Entry<String, String> entry = iter.next();
                    final String entryName = entry.getKey();
                    final String value = entry.getValue();
                    telName.setText(entryName);
                    tel.setText(value);
                    // The icon and the whole row open the same confirmation, so a tap anywhere on
                    // the row offers to dial.
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(entryName, value);
                        }
                    });
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(entryName, value);
                        }
                    });
                    // This local params hides the icon-size field; each row fills the width and
                    // gets a 5dp top margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, (int) (5 * Variable.DESITY), 0, 0);
                    mHotLayout.addView(layout, params);
                }
                mHotLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name only appears in the prompt text; the number alone goes into the dial URI.
     */
    private void showDialog(String name, final String tel) {
        new AlertDialog.Builder(mContext).setTitle("\u62e8\u6253\u7535\u8bdd").setMessage("\u786e\u8ba4\u62e8\u6253" + name + "?").setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The DIAL action opens the dialer with the number filled in instead of placing
                // the call directly.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
                startActivity(phoneIntent);
                dialog.dismiss();
            }
        }).create().show();
    }
}
