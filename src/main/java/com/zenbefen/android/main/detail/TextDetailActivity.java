/*
 * Shows one news article inside a WebView. A detail request built from the intent's id returns
 * JSON, which is parsed into a NewsDetailBean and cached in the local database under the request
 * url, and that cached copy is shown when a later request fails. A background thread scans the
 * article HTML with Jsoup for m2o_mark placeholders and links, and fills per-placeholder maps for
 * image sets, videos and votes from the material JSON. The bundled page then calls back through
 * the "news" JavaScript interface, whose getBody swaps placeholders for generated HTML and queues
 * image urls that are downloaded one after another. ConfigureUtils.contentDetailStyle chooses
 * whether favourite, share, comment and font controls sit in a footer or in the action bar.
 */
package com.zenbefen.android.main.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.comment.CommentCountProcessor;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.favor.FavoriteUtil;
import com.zenbefen.android.main.interfaces.NewsDetailJSCallback;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ReadedUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TextDetailActivity extends BaseSimpleActivity{
	private ModuleData moduleData;
	private String sign,id;
	private WebView mWebView;
	private LinearLayout mFailureLayout,mRequestLayout,footerLayout;
	private FrameLayout footerLayout01,footerLayout03;
	private ImageView footerShareBtn,footerCommentBtn,footerFavorBtn,footerFontBtn;
	/**
	 * Menu ids passed to actionBar.addMenu and matched again in onMenuClick; comments use 4 in
	 * both the footer and the action-bar layouts.
	 */
	private final int MENU_FAVER = 2,MENU_SHARE = 3,MENU_COMMENTS = 4;
	private RadioGroup fontRadioGroup;
	private PopupWindow fontPopupWindow;
	private RadioButton smallRadioButton,middleRadioButton,bigRadioButton;
	private View popView,convertView;
	/**
	 * Placeholder names read from m2o_mark attributes, minus the pic_ ones, such as tuji_5,
	 * livmedia_7 or vote_9. The list is replaced on each showDataToView and walked in order by
	 * getBody.
	 */
	private List<String> columnList;
	/**
	 * The href of every a tag in the content, used by handleLink. Entries are only ever appended
	 * here, so a second load adds to what is already stored.
	 */
	private List<String> urlsList=new ArrayList<String>();
	/**
	 * For each tuji_ column, the full list of image urls in the set. getBody shows only element 0,
	 * while openImageUrls hands the whole list to the viewer.
	 */
	private Map<String, ArrayList<String>> tuji_listMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Video stream url per livmedia_ column; videoImgUrlMap holds the matching cover image url.
	 */
	private Map<String, String> videoUrlMap = new HashMap<String, String>();
	private Map<String, String> videoImgUrlMap = new HashMap<String, String>();
	/**
	 * Download state keyed by image url. getBody sets it to false when it queues an image, and
	 * LoadImageAsyncized sets it to true or false when the download ends. A tap opens a viewer or
	 * player only when the value is true.
	 */
	private Map<String, Boolean> isSuccessLoadImageMap = new HashMap<String, Boolean>();
	private ImageView favorImageView;
	private NewsDetailBean bean;
	public static final String MYFONTURL = "myFontUrl";
	private Animation anim;
	/**
	 * Caption per column, taken from the tuji brief, the video title or the vote describes. The
	 * JSON text "null" is stored as an empty string.
	 */
	private Map<String, String> mBriefMap = new HashMap<String, String>();
	/**
	 * Download queue built by getBody: content pictures first, then the first image of each set
	 * and each video cover, in column order. index points at the next entry to fetch.
	 */
	private List<String> urls = new ArrayList<String>();
	/**
	 * Base url for pages bundled in the app assets.
	 */
	private String LOCAL_PATH = "file:///android_asset/";

	/**
	 * Vote data keyed by column name: the title, the id cut from the column name, the type label
	 * and the option titles.
	 */
	private Map<String, String> mVoteTitleMap = new HashMap<String, String>();
	private Map<String, String> mVoteIDMap = new HashMap<String, String>();
	private Map<String, String> mVoteTypeMap = new HashMap<String, String>();
	private Map<String, ArrayList<String>> mVoteOptionsMap = new HashMap<String, ArrayList<String>>();

	private boolean isFavor = false;
	/**
	 * Position in urls of the next download; getBody resets it to 0.
	 */
	private int index = 0;
	/**
	 * Font choice handed to the page by the interface's getTextSize: 1 is big, 2 is middle (the
	 * default), 3 is small.
	 */
	private int fontSize = 2;
	/**
	 * Created during construction on the UI thread, so runnables posted from the parsing thread or
	 * the JavaScript bridge run on the UI thread.
	 */
	private Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static path must be set first, because getCacheFileName and LoadImageAsyncized build
		// every cache file name from it.
		path=StorageUtils.getPath(this);
		// extra carries the module sign, which is used to look up this module's colours and
		// settings.
		sign = getIntent().getStringExtra("extra");
		moduleData = ConfigureUtils.getSignData(sign);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		convertView = getLayoutInflater().inflate(R.layout.news_detail_layout, null);
		setContentView(convertView, false);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		id = getIntent().getStringExtra("id");
		initView();
		setListeners();
		// getTextSize runs after setListeners, so checking the stored button here also reaches the
		// radio-group listener, which saves the same value again.
		getTextSize();
		// Style 2 puts share, comment, favourite and font buttons in a footer. Any other style
		// hides the footer, so there is no font button, and adds favourite, share and comment as
		// action-bar menus.
		if (ConfigureUtils.contentDetailStyle == 2) {
			footerLayout.setVisibility(View.VISIBLE);
			if(ConfigureUtils.isCanFaver()){
				footerLayout03.setVisibility(View.VISIBLE);
			}else{
				footerLayout03.setVisibility(View.GONE);
			}
			// Sharing is offered only when at least one share platform is configured.
			if (ConfigureUtils.share_plat != null && ConfigureUtils.share_plat.size() > 0) {
				footerLayout01.setVisibility(View.VISIBLE);
			} else {
				footerLayout01.setVisibility(View.GONE);
			}
			View view = getLayoutInflater().inflate(R.layout.header_comment_layout, null);
			actionBar.addMenu(MENU_COMMENTS, view);

		} else {
			footerLayout.setVisibility(View.GONE);
			if (ConfigureUtils.isCanFaver()) {
				favorImageView = (ImageView) actionBar.addMenu(MENU_FAVER, R.drawable.nav_favor_2x);
			}
			if (ConfigureUtils.share_plat != null && ConfigureUtils.share_plat.size() > 0) {
				actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
			}
			actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
		}
		// The first load is delayed 200 ms after the views are set up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 200);

	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Id -2 closes the screen. The share and comment cases repeat the footer button logic,
		// except that the comment case here also passes the module data.
		switch (mid) {
		case -2:
			finish();
			break;
		case MENU_FAVER:
			faver();
			break;

		case MENU_SHARE:
			// Sharing needs a parsed bean with a title. The text is the title followed by the
			// client name, and the picture is the first material image, or null when there is
			// none.
			if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
				String[] imgUrls = bean.getMaterial();
				String content = bean.getTitle() + ConfigureUtils.getShareClientName();
				String s = null;
				if (imgUrls != null && imgUrls.length > 0) {
					s = imgUrls[0];
				}
				AuthUtils authUtils = new AuthUtils();
				authUtils.share(this, bean.getTitle(), content, bean.getContent_url(), s, "");
			}
			break;
		case MENU_COMMENTS:
			if (bean != null) {
				Intent it = new Intent(mContext, CommentListActivity.class);
				it.putExtra("cmid", id);
				it.putExtra(Variable.MODULE_DATE, moduleData);
				startActivity(it);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		id = intent.getStringExtra("id");
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}, 200);
		}
	}
	/**
	 * Builds the record FavoriteUtil stores: the id, module "news", the title and the index
	 * picture. isFavor decides whether FavoriteUtil adds or removes the record, and the callbacks
	 * flip the icon and the flag. Without a loaded title nothing is stored and a failure toast is
	 * shown.
	 */
	private void faver() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("module_id", "news");
		if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
			map.put("title", bean.getTitle());
			map.put("pic1", bean.getIndexpic());
			FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {
				@Override
				public void removeFavorite() {
					// The icon to update follows the same style switch as onCreate; favorImageView
					// is only assigned in the action-bar style.
					if (ConfigureUtils.contentDetailStyle == 2) {
						footerFavorBtn.setImageResource(R.drawable.footer_collection_bt_selected_bg);
					} else {
						favorImageView.setImageResource(R.drawable.favor_selector);
					}
					isFavor = false;
					CustomToast.showToast(mActivity, R.string.remove_favor_success);
				}
				@Override
				public void addFavorite() {
					if (ConfigureUtils.contentDetailStyle == 2) {
						footerFavorBtn.setImageResource(R.drawable.tabbar_icon_favor_selected_2x);
					} else {
						favorImageView.setImageResource(R.drawable.favor_selector_selected);
					}
					isFavor = true;
					CustomToast.showToast(mActivity, R.string.add_favor_success);
				}
			});
		} else {
			CustomToast.showToast(mActivity, R.string.add_favor_fail);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// A 500 ms fade-in that keeps its end state; onPageFinished plays it on the WebView.
		anim = new AlphaAnimation(0, 1);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(500);
		anim.setFillAfter(true);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		footerLayout = (LinearLayout) findViewById(R.id.detail_footer_layout);
		footerLayout01 = (FrameLayout) findViewById(R.id.detail_footer_layout_01);
		footerLayout03 = (FrameLayout) findViewById(R.id.detail_footer_layout_03);
		footerShareBtn = (ImageView) findViewById(R.id.detail_footer_btn_01);
		footerCommentBtn = (ImageView) findViewById(R.id.detail_footer_btn_02);
		footerFavorBtn = (ImageView) findViewById(R.id.detail_footer_btn_03);
		footerFontBtn = (ImageView) findViewById(R.id.detail_footer_btn_04);

		popView = getLayoutInflater().inflate(R.layout.font_select_layout, null);
		fontRadioGroup = (RadioGroup) popView.findViewById(R.id.font_radiogroup);
		smallRadioButton = (RadioButton) popView.findViewById(R.id.font_small_rb);
		middleRadioButton = (RadioButton) popView.findViewById(R.id.font_normal_rb);
		bigRadioButton = (RadioButton) popView.findViewById(R.id.font_big_rb);
		// The popup is 210 by 47 dp, converted with Variable.DESITY; a density of 2 gives 420 by
		// 94 pixels.
		fontPopupWindow = new PopupWindow(popView, (int) (210 * Variable.DESITY), (int) (47 * Variable.DESITY));
		fontPopupWindow.setContentView(popView);
		fontPopupWindow.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		fontPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		fontPopupWindow.setFocusable(true);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Registered under the name "news", which the generated HTML calls as
		// window.news.goToLink, openImageUrl and so on.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news");
	}

	private void setListeners() {
		// Tapping the failure view retries the load and shows the loading view again.
		mFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
				mRequestLayout.setVisibility(View.VISIBLE);
				mFailureLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
		});

		// When a page finishes loading, the WebView replaces the loading and failure views and
		// fades in.
		mWebView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				mWebView.setVisibility(View.VISIBLE);
				mRequestLayout.setVisibility(View.GONE);
				mFailureLayout.setVisibility(View.GONE);
				mWebView.startAnimation(anim);
			};
		});

		footerFavorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faver();
			}
		});

		footerShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
					String[] imgUrls = bean.getMaterial();
					String content = bean.getTitle() + ConfigureUtils.getShareClientName();
					String s = null;
					if (imgUrls != null && imgUrls.length > 0) {
						s = imgUrls[0];
					}
					AuthUtils authUtils = new AuthUtils();
					authUtils.share(TextDetailActivity.this, bean.getTitle(), content, bean.getContent_url(), s, "");
				}
			}
		});

		footerCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					Intent it = new Intent(mContext, CommentListActivity.class);
					it.putExtra("cmid", id);
					startActivity(it);
				}
			}
		});
		footerFontBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The font popup toggles only after an article with a title has loaded.
				if(bean != null && !TextUtils.isEmpty(bean.getTitle())){
					if (fontPopupWindow.isShowing()) {
						fontPopupWindow.dismiss();
					} else {
						fontPopupWindow.showAsDropDown(footerFontBtn, -10, 5);
					}
				}
			}
		});
		// Each choice runs the page's size function and stores a code under MYFONTURL (small 3,
		// middle 2, big 1), the same codes getTextSize reads back.
		fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.font_small_rb:
					mWebView.loadUrl("javascript:showSmallSize()");
					Util.save(fdb, DBDetailBean.class, "3", MYFONTURL);
					break;
				case R.id.font_normal_rb:
					mWebView.loadUrl("javascript:showMidSize()");
					Util.save(fdb, DBDetailBean.class, "2", MYFONTURL);
					break;
				case R.id.font_big_rb:
					mWebView.loadUrl("javascript:showBigSize()");
					Util.save(fdb, DBDetailBean.class, "1", MYFONTURL);
					break;
				}
				if (fontPopupWindow != null) {
					fontPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Reads the stored font code. No record means middle. Any code other than 1, 2 or 3 leaves
	 * fontSize and the buttons unchanged.
	 */
	private void getTextSize() {
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, MYFONTURL);
		if (bean == null) {
			fontSize = 2;
			middleRadioButton.setChecked(true);
		} else {
			if (bean.getData().equals("1")) {
				fontSize = 1;
				bigRadioButton.setChecked(true);
			}
			if (bean.getData().equals("2")) {
				fontSize = 2;
				middleRadioButton.setChecked(true);
			}
			if (bean.getData().equals("3")) {
				fontSize = 3;
				smallRadioButton.setChecked(true);
			}
		}
	}

	private void loadData() {
		// The id is appended as an &id= parameter to the module's configured detail url; this full
		// url is also the cache key for the reply.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_news", "detail_url", "") + "&id=" + id;
		// The HTTP client is created on first use and reused afterwards.
		if (fh == null) {
			fh = Util.getFinalHttp();
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(String t, String url) {
				// A reply that fails validation closes the screen.
				if (!ValidateHelper.isValidData(mActivity, t)) {
					finish();
					return;
				}
				if (isSuccessLoadImageMap == null) {
					return;
				}
				showDataToView(t);
				// The reply is saved after it is shown, keyed by the request url, which onFailure
				// reads back.
				Util.save(fdb, DBDetailBean.class, t, url);
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// A failure that arrives after the screen started closing does nothing.
				if (isFinishing()) {
					return;
				}
				if (!Util.isConnected()) {
					CustomToast.showToast(mActivity, getResources().getString(R.string.no_connection));
				} else {
					CustomToast.showToast(mActivity, getResources().getString(R.string.error_connection));
				}
				// fall back to the cached response for this url
				DBDetailBean fBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
				// With no cached reply, only the failure view remains, and tapping it retries the
				// load.
				if (fBean != null) {
					showDataToView(fBean.getData());
				} else {
					mWebView.setVisibility(View.GONE);
					mRequestLayout.setVisibility(View.GONE);
					mFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void showDataToView(final String data) {
		// columnList is replaced before the thread starts. urlsList and the column maps keep
		// earlier entries and are only added to or overwritten per key.
		columnList = new ArrayList<String>();
		try {
			// The JSON is parsed and the article marked as read on the calling thread; only the
			// HTML and material scanning runs on the new thread.
			bean = JsonUtil.getNewsDetailContent(data);
			ReadedUtil.saveReaded(fdb, bean.getModule_id(), id);
			new Thread(){
				public void run() {
					try {

						Document newsContentDoc = Jsoup.parse(bean.getContent());
						Elements m2oMarks = newsContentDoc.getElementsByAttribute("m2o_mark");

						for (Element ele : m2oMarks) {
							Elements linkText = ele.select("[m2o_mark]");
							// pic_ marks are skipped here because getBody replaces them by
							// position from bean.getMaterial().
							if(linkText.attr("m2o_mark").contains("pic_")){
								continue;
							}
							columnList.add(linkText.attr("m2o_mark"));
						}
						Elements urls = Jsoup.parse(bean.getContent()).getElementsByTag("a");

						for(Element ele:urls){
							String href = ele.attr("href");
							urlsList.add(href);
						}
						String content_material_list = bean.getContent_material_list();
						JSONObject jsonobj = null;
						// The literal "[]" means there is no material. A parse error leaves
						// jsonobj null, so only the content, links and material pictures are
						// shown.
						if (!content_material_list.equals("[]")) {
							try {
								jsonobj = new JSONObject(content_material_list);
							} catch (Exception e) {

							}
						}

						if (jsonobj != null) {
							for (String column : columnList) {
								if (column.contains("tuji_")) {
									ArrayList<String> tuji_list = new ArrayList<String>();
									// Each tuji_ entry's img_src holds JSON array text, and each
									// element gives one image url.
									JSONObject tuji_obj = jsonobj.getJSONObject(column);
									JSONArray tuji_array = new JSONArray(tuji_obj.getString("img_src"));
									if(tuji_obj.getString("brief").equals("null")){
										mBriefMap.put(column, "");
									}else{
										mBriefMap.put(column, tuji_obj.getString("brief"));
									}
									for (int j = 0; j < tuji_array.length(); j++) {
										JSONObject img_obj = tuji_array.getJSONObject(j);
										// The url is host, dir, filepath and filename joined; host
										// "h/", dir "d/", filepath "p/" and filename "f.jpg" give
										// "h/d/p/f.jpg".
										String img_url = img_obj.getString("host") + img_obj.getString("dir") + img_obj.getString("filepath") + img_obj.getString("filename");
										tuji_list.add(img_url);
									}
									tuji_listMap.put(column, tuji_list);
								}
								if(column.contains("livmedia_")){
									JSONObject video_obj = jsonobj.getJSONObject(column);
									JSONObject index_pic_obj = video_obj.getJSONObject("indexpic");
									videoUrlMap.put(column, video_obj.getString("video_url"));
									// A failure reading the video title is caught here, so the
									// cover url below is still stored.
									try {
										if(video_obj.getString("title").equals("null")){
											mBriefMap.put(column, "");
										}else{
											mBriefMap.put(column, video_obj.getString("title"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									videoImgUrlMap.put(column, index_pic_obj.getString("host")+index_pic_obj.getString("dir")+index_pic_obj.getString("filepath")+index_pic_obj.getString("filename"));
									Log.d("app_factory", "videoImgUrl = "+videoImgUrlMap.get(column));
								}
								if(column.contains("vote_")){
									JSONObject vote_obj = jsonobj.getJSONObject(column);
									JSONArray options_arr = vote_obj.getJSONArray("option_title");
									if(vote_obj.getString("title").equals("null")){
										mVoteTitleMap.put(column, "");
									}else{
										mVoteTitleMap.put(column, vote_obj.getString("title"));
									}
									if(vote_obj.getString("describes").equals("null")){
										mBriefMap.put(column, "");
									}else{
										mBriefMap.put(column, vote_obj.getString("describes"));
									}
									try {
										// The vote id is the text after the first underscore, so
										// vote_9 gives 9. A name with nothing after the underscore
										// throws on index 1; that is caught and no id is stored.
										if(TextUtils.isEmpty(column.split("_")[1])){
											mVoteIDMap.put(column, "");
										}else{
											mVoteIDMap.put(column, column.split("_")[1]);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// option_type 1 and 2 map to the two labels shown in the vote
									// block, "null" maps to an empty label, and any other value
									// stores nothing.
									if(vote_obj.getString("option_type").equals("null")){
										mVoteTypeMap.put(column, "");
									}else{
										if(TextUtils.equals(vote_obj.getString("option_type"), "1")){
											mVoteTypeMap.put(column, "单选");
										}else if(TextUtils.equals(vote_obj.getString("option_type"), "2")){
											mVoteTypeMap.put(column, "多选");
										}
									}

									// Option titles are kept in JSON order, and getBody lists them
									// in that order.
									if (options_arr != null && options_arr.length() > 0) {
										ArrayList<String> list = new ArrayList<String>();
										for (int vi = 0, vl = options_arr.length(); vi < vl; vi++) {
											JSONObject option_obj = options_arr.getJSONObject(vi);
											String option = JsonUtil.parseJsonBykey(option_obj, "title");
											list.add(option);
										}
										mVoteOptionsMap.put(column, list);
									}
								}
							}
						}
						// The page load must happen on the UI thread, so it is posted to handler.
						// Any exception above is caught below and shows the failure view instead.
						handler.post(new Runnable() {

							@Override
							public void run() {
								inflateData();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						handler.post(new Runnable() {

							@Override
							public void run() {
								mWebView.setVisibility(View.GONE);
								mRequestLayout.setVisibility(View.GONE);
								mFailureLayout.setVisibility(View.VISIBLE);
							}
						});
					}
				};
			}.start();
		} catch (Exception e) {
			// A reply that cannot be parsed into the bean is only logged here, so the loading view
			// stays up.
			e.printStackTrace();
		}
	}
	
	private void inflateData(){
		try {
			// Only the bundled page and a call to its getBody script are loaded here; the article
			// HTML is served by the interface's getBody method.
			mWebView.loadUrl(LOCAL_PATH+"newspage.html");
			mWebView.loadUrl("javascript:getBody()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// turns the content's links into calls to the "news" JavaScript interface
	private String handleLink(String data){
		// Each stored href becomes an onclick that calls goToLink with the escaped url, plus a
		// link colour. For example, href="x" turns into onclick="window.news.goToLink('x')"
		// followed by the style. Only href attributes that exactly match a stored url in double
		// quotes are replaced.
		if(urlsList != null){
			for (String url : urlsList) {
				data = data.replace("href=\""+url+"\"", "onclick=\"window.news.goToLink('"+escapeJs(url)+"')\" style=\"color:rgb(79, 148, 205)\";");
			}
			return data;
		}
		return data;
	}

	// encodes a value as text inside HTML content or a quoted attribute
	private static String escapeHtml(String value) {
		// String.valueOf turns null into the text "null", so a missing value prints as that word.
		// For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// encodes a value for a quoted JavaScript string, also usable inside an HTML attribute
	private static String escapeJs(String value) {
		// The result holds no quote, angle bracket or ampersand character. For example, it's
		// becomes it\x27s, a backslash is doubled, and a newline becomes backslash-n.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\x27"); break;
			case '"': sb.append("\\x22"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '&': sb.append("\\x26"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The page's JavaScript calls these methods through window.news. They read the bean and the
	 * maps filled by showDataToView, so they depend on a finished load. WebView runs them off the
	 * UI thread, which is why reloadImage posts its work to handler.
	 */
	public class MyJavaScriptInterface implements NewsDetailJSCallback {
		public MyJavaScriptInterface() {

		}

		@JavascriptInterface
		public String getBrief() {
			return null;
		}

		@JavascriptInterface
		public String getTitle() {
			return bean.getTitle();

		}

		@JavascriptInterface
		public String getSource() {
			return bean.getSource();
		}

		@JavascriptInterface
		public String getTime() {
			// publish_time is in seconds and is multiplied by 1000, so "90" becomes 90000 ms. The
			// result is formatted as year-month-day hour:minute in the device's default time zone.
			String timeStampString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(bean.getPublish_time()) * 1000));
			return timeStampString;
		}

		@JavascriptInterface
		public int getTextSize() {
			return fontSize;
		}

		@JavascriptInterface
		public String getBody() {
			// Resets the download queue, so each call rebuilds it and downloading starts again
			// from its first entry.
			urls.clear();
			index = 0;
			String data = bean.getContent();
			
			data = handleLink(data);
			
			String[] matericalpic = bean.getMaterial();
			if (matericalpic != null && matericalpic.length > 0) {
				for (int i = 0, l = matericalpic.length; i < l; i++) {
					String picurl = matericalpic[i];
					// Each content picture is marked as not loaded, even a null one, before its
					// placeholder is replaced.
					isSuccessLoadImageMap.put(picurl, false);
					if(picurl == null){
						continue;
					}
					urls.add(picurl);
					// The image first shows a bundled placeholder. src_link holds the cache file
					// path and name holds the url, so a finished download can find the image by
					// name and copy src_link into src.
					String img = "<div class='medias'><img onclick=\"window.news.openImageUrl('" + escapeJs(picurl) + "')\" class=\"medias-img\" name='" + escapeHtml(picurl) + "' src='file:///android_asset/default_pic.png'   src_link='file://" + escapeHtml(getCacheFileName(picurl)) + "' /></div>";
					// Pictures are matched by position: material i replaces the hidden div marked
					// pic_i, so the third entry replaces pic_2.
					data = data.replace("<div m2o_mark=\"pic_" + i + "\" style=\"display:none\"></div>", img);
				}
			}

			for (String column : columnList) {
				if(column.contains("tuji_")){
					// An image set shows its first image with a set badge and caption; a tap
					// passes the column name to openImageUrls.
					String img = "<div class='medias'><a onclick=\"window.news.openImageUrls('" + escapeJs(column) + "')\"><img class=\"medias-img\" name='" + escapeHtml(tuji_listMap.get(column).get(0)) + "' src='file:///android_asset/default_pic.png' src_link='file://"+escapeHtml(getCacheFileName(tuji_listMap.get(column).get(0)))+"' />" + "<img class='tuji' src='file:///android_asset/img_set_flag.png'/></a></div>" + "<div class='tCenter'>" + escapeHtml(mBriefMap.get(column)) + "</div>";
					data = data.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
					isSuccessLoadImageMap.put(tuji_listMap.get(column).get(0), false);
				}
				if(column.contains("livmedia_")){
					// A video shows its cover with a play badge and caption; a tap passes the
					// column name to openVideoUrl.
					String img = "<div class='medias'><a onclick=\"window.news.openVideoUrl('" + escapeJs(column) + "')\"><img class=\"medias-img\" name='"+escapeHtml(videoImgUrlMap.get(column))+"' src='file:///android_asset/default_pic.png' src_link='file://"+escapeHtml(getCacheFileName(videoImgUrlMap.get(column)))+"' />" + "<img class='play' src='file:///android_asset/video_set_flag.png'/></a></div>" + "<div class='tCenter'>" + escapeHtml(mBriefMap.get(column)) + "</div>";
					data = data.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
					isSuccessLoadImageMap.put(videoImgUrlMap.get(column), false);
				}
				if(column.contains("vote_")){
					
					// A vote block shows the type label, the title, an optional brief and numbered
					// options. Both buttons pass the same vote id, one to submitVote and one to
					// multivotesubmit.
					String img = "<div class='votes'><span class='votetype' style='margin-right:5px;'>" + escapeHtml(mVoteTypeMap.get(column)) + "</span>" + escapeHtml(mVoteTitleMap.get(column)) + "<br /><p style='font-size:14px;line-height:18px;'>" + (TextUtils.isEmpty(mBriefMap.get(column)) ? "" : escapeHtml(mBriefMap.get(column))) + "</p>";
					img += "<ul class='decimal'>";
					for (int i = 0, l = mVoteOptionsMap.get(column).size(); i < l; i++) {
						img += "<li>" + escapeHtml(mVoteOptionsMap.get(column).get(i)) + "</li>";
					}
					img += "<div class='btns'><a class='votebutton' style='margin-right:10px;' type='button' onclick=\"window.news.submitVote('"+escapeJs(mVoteIDMap.get(column))+"')\">投票</a>"+
								"<a class='votebutton' type='button' onclick=\"window.news.multivotesubmit('"+escapeJs(mVoteIDMap.get(column))+"')\">查看</a>"+
							"</div></div>";
					data = data.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
				}
			}
			// Covers are queued after the content pictures, so they are fetched only after every
			// picture; startLoadImage below begins with entry 0.
			for (String column : columnList) {
				if(column.contains("tuji_")){
					urls.add(tuji_listMap.get(column).get(0));
				}
				if(column.contains("livmedia_")){
					urls.add(videoImgUrlMap.get(column));
				}
			}
			startLoadImage();

			return data;
		}

		@JavascriptInterface
		public void submitVote(String id){
			// Opens the vote detail through the shared router, using the vote id.
			ConfigureUtils.gotoDetail(mContext, id, "", "vote", "");
		}

		@JavascriptInterface
		public void multivotesubmit(String id) {
			// Starts the vote screen through an action made of the package name plus ".vote",
			// passing isShow false and the id.
			Intent intent = new Intent(mContext.getPackageName()+".vote");
		    intent.putExtra("isShow", false);
		    intent.putExtra("id", id);
		    startActivity(intent);
		}

		@JavascriptInterface
		public void goToLink(String url){
			// Hands only the url to the router; handleLink writes the calls that reach this
			// method.
			ConfigureUtils.gotoDetail(mContext, null, null, null, url);
		}

		@JavascriptInterface
		public void openVideoUrl(String column) {
			String url = videoUrlMap.get(column);
			String imgUrl = videoImgUrlMap.get(column);
			// A video opens only after its cover has downloaded; before that, a tap retries the
			// cover. The broadcast service is stopped first, and an SDK above 10 selects
			// VideoPlayerActivity2.
			if (isSuccessLoadImageMap.get(imgUrl)) {
				Intent intent;
				stopService(new Intent(TextDetailActivity.this, BroadcastService.class));

				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(mContext, VideoPlayerActivity2.class);
				} else {
					intent = new Intent(mContext, VideoPlayerActivity.class);
				}
				intent.putExtra("url", url);
				intent.putExtra("title", bean.getTitle());
				startActivity(intent);
			} else {
				reloadImage(imgUrl);
			}
		}

		@JavascriptInterface
		public void openImageUrl(String url) {
			if(isSuccessLoadImageMap.get(url)){
				if (Util.hasStorage()) {
					String[] imgUrls = bean.getMaterial();
					// The viewer gets every material url plus the index of the tapped one, found
					// by text comparison. imgUrls[i]+"" turns a null entry into "null", so equals
					// never runs on null.
					int position = columnList.indexOf(url);
					for (int i = 0; i < imgUrls.length; i++) {
						if ((imgUrls[i]+"").equals(url)) {
							position = i;
							break;
						}
					}
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					intent.putExtra("urls", imgUrls);
					intent.putExtra("position", position);
					startActivity(intent);
				} else {
					CustomToast.showToast(mActivity, "未检测到存储卡,无法查看");
				}
			}else{
				reloadImage(url);
			}

		}

		@JavascriptInterface
		public void openImageUrls(String column) {
			// Whether the set can open is judged by its first image, the one shown in the page;
			// the viewer then receives every image in the set.
			String url = tuji_listMap.get(column).get(0);
			if(isSuccessLoadImageMap.get(url)){
				if (Util.hasStorage()) {
					ArrayList<String> urls = tuji_listMap.get(column);
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					String[] pics = new String[urls.size()];
					urls.toArray(pics);
					intent.putExtra("urls", pics);
					startActivity(intent);
				} else {
					CustomToast.showToast(mActivity, "未检测到存储卡,无法查看");
				}
			}else{
				reloadImage(url);
			}

		}
	}

	// shows the placeholder and downloads the image again on the UI thread
	private void reloadImage(final String imgUrl) {
		// Resets the element whose id is the url to the placeholder and starts a separate download
		// of that url. When that download finishes, it also calls startLoadImage.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('"+escapeJs(imgUrl)+"');   obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
				new LoadImageAsyncized().execute(imgUrl);
			}
		});
	}

	/**
	 * Cache directory from StorageUtils, set in onCreate. It is static because getCacheFileName is
	 * static.
	 */
	private static String path =null;

	// cached image file for a url, named by the url's md5
	public static String getCacheFileName(String imgUrl) {
		if (TextUtils.isEmpty(imgUrl)) {
			return "";
		}
		String imgName = path+Util.md5(imgUrl);
		// When external storage is not mounted, this returns the internal cache directory path
		// itself, with no file name appended.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			imgName = MainApplication.getInstance().getCacheDir().getPath();
		}
		return imgName;
	}


	// downloads one image into the cache directory, then moves on to the next queued url
	private class LoadImageAsyncized extends AsyncTask<String, Integer, String> {

		/**
		 * Remembers the url so onPostExecute can find the matching page images.
		 */
		String imgSrcUrl = null;

		@Override
		protected String doInBackground(String... arg0) {
			imgSrcUrl = arg0[0];
			Log.d("app_factory", "imgSrcUrl = "+imgSrcUrl);
			String imgUrl = imgSrcUrl;
			File file = null;
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			try {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The file is named by the url's md5 inside path, the same name getCacheFileName
				// builds, so src_link points at this file.
				file = new File(path, Util.md5(imgUrl));
				if (!file.exists()) {
					file.createNewFile();
				} else {
					// An existing non-empty file counts as cached and skips the network. A new or
					// empty file is downloaded.
					if (file.length() > 0) {
						return "Success";
					}
				}
				fos = new FileOutputStream(file);
				URL url = new URL(imgUrl);
				conn = (HttpURLConnection) url.openConnection();
				// Allows up to 60 seconds to connect.
				conn.setConnectTimeout(60 * 1000);
				conn.setRequestMethod("GET");
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					float length = conn.getContentLength();
					float count = 0.0f;
					byte[] buf = new byte[1024 * 2];
					int len = 0;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						// Progress is a percentage of the declared length; 1024 bytes of a
						// 4096-byte body gives 25. onProgressUpdate only calls super.
						int progress = (int) (100 * count / length);
						publishProgress(progress);
					}
				}
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception the file is deleted, so a partial file is never later treated
				// as cached.
				if (file != null) {
					file.delete();
				}
				return "Failure";
			} finally {
				// The connection and stream are closed whether the download succeeded or not.
				if (conn != null) {
					conn.disconnect();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// On success, every image named by the url takes its src_link as src and is marked
			// loaded. On failure, it shows a reload picture and stays unloaded, so the next tap
			// retries it.
			if (result.equals("Success")) {
				mWebView.loadUrl("javascript:(function(){var obj = document.getElementsByName('"+escapeJs(imgSrcUrl)+"');  for(var o in obj){var ob=obj[o];  var imgSrc = ob.getAttribute(\"src_link\");   if(imgSrc){ob.setAttribute(\"src\",imgSrc);}}})()"); 
				isSuccessLoadImageMap.put(imgSrcUrl, true);
			} else {
				isSuccessLoadImageMap.put(imgSrcUrl, false);
				mWebView.loadUrl("javascript:(function(){var obj = document.getElementsByName('"+escapeJs(imgSrcUrl)+"');   for(var o in obj){var ob=obj[o];  ob.setAttribute(\"src\",'file:///android_asset/big_reload_img.png');}})()");
			}
			// Starting the next entry here chains the queued downloads one after another.
			startLoadImage();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	private void startLoadImage(){
		// Does nothing when the queue is empty or index is past its end. An empty url at index
		// starts no task and leaves index where it is, so the chain stops at that entry.
		if (urls.size() > 0 && index <= urls.size() - 1) {
			String url = urls.get(index);
			if(!TextUtils.isEmpty(url)){
				new LoadImageAsyncized().execute(url);
				index++;
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the favourite flag and icon each time the screen returns, so changes made
		// elsewhere show up. In the action-bar style this happens only when a favourite menu was
		// added.
		FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {
			@Override
			public void isFavorite() {
				if (ConfigureUtils.contentDetailStyle == 2) {
					isFavor = FavoriteUtil.isFavor(fdb, id, "news");
					footerFavorBtn.setImageResource(isFavor ? R.drawable.tabbar_icon_favor_selected_2x : R.drawable.footer_collection_bt_selected_bg);
				} else if (favorImageView != null) {
					if (FavoriteUtil.isFavor(fdb, id, "news")) {
						favorImageView.setImageResource(R.drawable.favor_selector_selected);
						isFavor = true;
					} else {
						favorImageView.setImageResource(R.drawable.favor_selector);
						isFavor = false;
					}
				}
			}
		});
		CommentCountProcessor processor = new CommentCountProcessor();
		// A reply with what 2000 and a positive arg1 shows the count, so arg1 5 shows "5". Zero or
		// any other message leaves the label unchanged.
		processor.getCommentCount(mContext, id, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2000) {
					if (msg.arg1 > 0) {
						TextView commentCount = (TextView) findViewById(R.id.comment_list_count);
						commentCount.setVisibility(View.VISIBLE);
						commentCount.setText(String.valueOf(msg.arg1));
					}
				}
			}
		});
	}

}
