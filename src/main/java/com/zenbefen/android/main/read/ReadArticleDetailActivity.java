/*
 * Shows one magazine article from the local database in a WebView. onCreate reads the article id,
 * issue id and magazine name, year and issue from the launching intent, then posts a message whose
 * handler runs getData. getData loads the article row and its image rows into shared fields (bean,
 * pre_id, next_id, imgs, imgPaths) and loads a local HTML page. That page calls back into
 * MyJavaScriptInterface, registered as "news", for the title, brief and body, and onPageFinished
 * swaps each placeholder image for its local file. The previous and next buttons relaunch this
 * activity for the neighbouring id, and the share button passes composed text to ShareActivity.
 */
package com.zenbefen.android.main.read;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.ReadArticleDetailBean;
import com.zenbefen.android.main.bean.ReadArticleImageBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.interfaces.NewsDetailJSCallback;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.share.ShareActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadArticleDetailActivity extends BaseSimpleActivity {

    private WebView mContent;
    private ImageView mForwardBtn, mNextBtn, mShareBtn;
    /**
     * img_url stays empty, not null, when the article has no image rows; otherwise getData sets it
     * to the first image's index picture for sharing.
     */
    private String issue_id, pre_id, next_id, id, img_url = "", title, name, year, issue;
    private ReadArticleDetailBean bean;
    private String LOCAL_PATH = "file:///android_asset/";
    /**
     * imgs and imgPaths are parallel: index i in both comes from the same image row, so getBody
     * pairs the clickable url imgs[i] with the local file imgPaths[i].
     */
    private ArrayList<String> imgs = new ArrayList<String>();
    private ArrayList<String> imgPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_article_detail);
        initActionBar();
        getViews();
        setListeners();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        issue_id = intent.getStringExtra("issue_id");
        name = intent.getStringExtra("name");
        year = intent.getStringExtra("year");
        issue = intent.getStringExtra("issue");
        // Loading goes through the handler, so getData runs from the message queue after onCreate
        // has returned.
        handler.sendEmptyMessage(0);
    }

    protected void initActionBar() {
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitle("\u6742\u5fd7\u8be6\u60c5");
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case -2:
                finish();
                break;
            default:
                break;
        }
    }

    private void getViews() {
        mForwardBtn = (ImageView) findViewById(R.id.read_forward_btn);
        mNextBtn = (ImageView) findViewById(R.id.read_next_btn);
        mShareBtn = (ImageView) findViewById(R.id.read_share_btn);
        mContent = (WebView) findViewById(R.id.article_detial_content);
        mContent.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for readpage.html to call the "news" bridge, and getBody's onclick
        // markup relies on the same name through window.news.
        mContent.getSettings().setJavaScriptEnabled(true);
        mContent.addJavascriptInterface(new MyJavaScriptInterface(), "news");

    }

    private void setListeners() {
        mForwardBtn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View view) {
                // "0" in pre_id marks the first article; calling equals on the literal keeps this
                // from throwing while pre_id is still null.
                if ("0".equals(pre_id)) {
                    showToast("\u5df2\u662f\u7b2c\u4e00\u7bc7");
                } else {
                    // The ids and the magazine name, year and issue travel to the neighbouring
                    // article. finish() keeps a single detail screen on the back stack.
                    Intent intent = new Intent(ReadArticleDetailActivity.this, ReadArticleDetailActivity.class);
                    intent.putExtra("id", pre_id);
                    intent.putExtra("issue_id", issue_id);
                    intent.putExtra("name", name);
                    intent.putExtra("year", year);
                    intent.putExtra("issue", issue);
                    startActivity(intent);
                    overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
                    finish();
                }
            }
        });

        mNextBtn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View view) {
                // "-1" in next_id marks the last article of the issue.
                if ("-1".equals(next_id)) {
                    showToast("\u5df2\u662f\u6700\u540e\u4e00\u7bc7");
                } else {
                    Intent intent = new Intent(ReadArticleDetailActivity.this, ReadArticleDetailActivity.class);
                    intent.putExtra("id", next_id);
                    intent.putExtra("issue_id", issue_id);
                    intent.putExtra("name", name);
                    intent.putExtra("year", year);
                    intent.putExtra("issue", issue);
                    startActivity(intent);
                    overridePendingTransition(com.dingdone.lib.R.anim.slide_in_right, com.dingdone.lib.R.anim.slide_out_left);
                    finish();
                }
            }
        });

        mShareBtn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View view) {
                // The text joins the title, the magazine name, year and issue, and the city name;
                // name, year and issue are the intent extras, title comes from getData.
                String text = title + "(\u300a" + name + "\u300b" + year + "\u5e74" + issue + "\u671f" + ")" + " \u5206\u4eab\u81ea@\u65e0\u7ebf" + Variable.CITY_NAME + " \u5ba2\u6237\u7aef";
                Intent intent = new Intent(ReadArticleDetailActivity.this, ShareActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("content", text);
                intent.putExtra("pic_url", img_url);
                intent.putExtra("module", "common");
                startActivity(intent);
            }
        });

        mContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Swap placeholder images for the local files stored in src_link
                mContent.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    var imgSrc = objs[i].getAttribute(\"src_link\");     if(imgSrc){objs[i].setAttribute(\"src\",imgSrc);}}})()");
            }
        });

    }

    /**
     * Sets the fields that MyJavaScriptInterface reads (bean, imgs, imgPaths) before the page is
     * requested.
     */
    private void getData() {
        // Only the first row for this id and issue is used; with no row nothing is loaded.
        List<ReadArticleDetailBean> list = fdb.findAllByWhere(ReadArticleDetailBean.class, "dataId=" + sqlLiteral(id) + " and issueId=" + sqlLiteral(issue_id));
        if (list == null || list.isEmpty()) {
            return;
        }
        bean = list.get(0);
        title = bean.getTitle();
        // A sort name stored as the literal text "null" counts as missing, and the default title
        // is kept.
        if (bean.getSortName() != null && !"null".equals(bean.getSortName())) {
            actionBar.setTitle(bean.getSortName());
        }
        pre_id = bean.getPreId();
        next_id = bean.getNextId();
        List<ReadArticleImageBean> images = fdb.findAllByWhere(ReadArticleImageBean.class, "aid=" + sqlLiteral(id));
        if (images.size() > 0) {
            for (ReadArticleImageBean bean : images) {
                imgs.add(bean.getIndexPic());
                imgPaths.add(bean.getImgPath());
            }
            img_url = imgs.get(0);
        }

        try {
            // The page is loaded from the app's assets through LOCAL_PATH, and then getBody is
            // invoked as a javascript: URL on the same WebView.
            mContent.loadUrl(LOCAL_PATH + "readpage.html");
            mContent.loadUrl("javascript:getBody()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns a null id into the text "null", and sqlEscapeString quotes it and
     * doubles inner quotes, so O'Neil becomes 'O''Neil' in the where clause.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Bridge object exposed to the page; only title, brief, body and openImageUrl do work, and the
     * other callbacks are empty or return null.
     */
    public class MyJavaScriptInterface implements NewsDetailJSCallback {

        @Override
        public String getTitle() {
            return bean.getTitle();
        }

        @Override
        public String getBrief() {
            return bean.getBrief();
        }

        @Override
        public String getBody() {
            String data = bean.getContent();

            // Each paragraph opens with eight non-breaking spaces as a first-line indent.
            data = data.replace("<p>", "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            int l = imgPaths.size();
            for (int i = 0; i < l; i++) {
                String img = "<div class='medias'><a onclick=\"window.news.openImageUrl('" + imgs.get(i) + "')\"><img class=\"medias-img\" id='pic_" + i + "' src='file:///android_asset/default_pic.png'  src_link='file://" + imgPaths.get(i) + "' /></a></div>";
                data = data.replace("<div m2o_mark=\"pic_" + i + "\" style=\"display:none\"></div>", img);
            }

            return data;
        }

        @Override
        public void openImageUrl(String url) {
            // The viewer asks for an image as wide as the screen and 9/14 as tall; with WIDTH 720
            // that is 720 by 462, because 6480 / 14 truncates to 462.
            url = Util.getImageUrlByWidthHeight(url, Variable.WIDTH, Variable.WIDTH * 9 / 14);
            Intent intent = new Intent(mContext, ImageViewerActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);

        }

        @Override
        public void openImageUrls(String url) {

        }

        @Override
        public void openVideoUrl(String url) {

        }

        @Override
        public void goToLink(String url) {

        }

        @Override
        public String getTime() {
            return null;
        }

        @Override
        public String getSource() {
            return null;
        }

    }

    /**
     * Created on the main thread, so handleMessage and getData run there too.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            getData();
            super.handleMessage(msg);
        }

    };

    @Override
    public void left2Right() {

    }

}
