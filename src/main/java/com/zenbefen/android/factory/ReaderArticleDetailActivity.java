/*
 * Shows one magazine article from the local database in a WebView and lets the reader step to the
 * previous or next article and pick a font size. After onCreate returns, a Handler message
 * triggers getData. getData loads the article row and its image rows by id and issue id, then
 * loads the bundled readpage.html and calls the page's getBody function. The page pulls title,
 * brief and body through the "news" JavaScript bridge. getBody swaps image placeholders for
 * tap-to-view images. onPageFinished restores the saved font size and switches each image from its
 * placeholder to the local file. Font choices are stored in the local database under the MYFONTURL
 * key as "1" for big, "2" for middle and "3" for small.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.ReadArticleDetailBean;
import com.zenbefen.android.main.bean.ReadArticleImageBean;
import com.zenbefen.android.main.interfaces.NewsDetailJSCallback;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.common.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:杂志详情页
 * 
 */

@SuppressLint("InflateParams")
public class ReaderArticleDetailActivity extends BaseSimpleActivity{

	private WebView mContent;
	private ImageView mForwardBtn;
	private ImageView mNextBtn;
	private ImageView mShareBtn;
	
	private ReadArticleDetailBean bean;
	/**
	 * Article id from the launch bundle. getData and the image lookup use it as the row key.
	 */
	private String id_2;
	private String issue_id;
	/**
	 * Neighbour ids read from the article row. "0" here and "-1" in next_id mean there is no
	 * article on that side.
	 */
	private String pre_id;
	private String next_id;
	private String title;
	private String img_url = "";
	private String name;
	private String year;
	private String issue;
	
	private PopupWindow fontPopupWindow;
	private View popView;
	private RadioGroup fontRadioGroup;
	private RadioButton smallRadioButton;
	private RadioButton middleRadioButton;
	private RadioButton bigRadioButton;
	/**
	 * Follows the stored codes: 1 big, 2 middle (the default), 3 small. The bridge reports it to
	 * the page.
	 */
	private int fontSize = 2;
	/**
	 * Key of the database row that stores the font choice, not a URL.
	 */
	public static final String MYFONTURL="readFontUrl";

	private String LOCAL_PATH = "file:///android_asset/";
	private ArrayList<String> imgs = new ArrayList<String>();
	private ArrayList<String> imgPaths = new ArrayList<String>();
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			getData();
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_article_detail);
		actionBar.setTitle("杂志详情");
		getViews();
		setListeners();
		
		id_2 = bundle.getString("id");
		issue_id = bundle.getString("issue_id");
		setName(bundle.getString("name"));
		setYear(bundle.getString("year"));
		setIssue(bundle.getString("issue"));

		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onMenuClick(int id, View v) {
		// Only menu id -2 is handled: it closes the screen. Any other id is ignored.
		switch (id) {
		case -2:
			finish();
			break;

		default:
			break;
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void getViews(){
		popView = getLayoutInflater().inflate(R.layout.font_select_layout, null);
		fontRadioGroup = (RadioGroup) popView.findViewById(R.id.font_radiogroup);
		smallRadioButton = (RadioButton) popView.findViewById(R.id.font_small_rb);
		middleRadioButton = (RadioButton) popView.findViewById(R.id.font_normal_rb);
		bigRadioButton = (RadioButton) popView.findViewById(R.id.font_big_rb);
		
		// Size is given in density-independent units, 210 by 47, multiplied by Variable.DESITY to
		// get pixels.
		fontPopupWindow=new PopupWindow(popView, (int)(Variable.DESITY*210),(int)(Variable.DESITY*47));
		fontPopupWindow.setContentView(popView);
		fontPopupWindow.setOutsideTouchable(true);
		// The transparent background, together with outside-touchable and focusable, lets a touch
		// outside the popup or the back key dismiss it.
		fontPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		fontPopupWindow.setFocusable(true);
		
		mForwardBtn = (ImageView) findViewById(R.id.read_forward_btn);
		mNextBtn = (ImageView) findViewById(R.id.read_next_btn);
		mShareBtn = (ImageView) findViewById(R.id.read_share_btn);
		
		mContent = (WebView) findViewById(R.id.article_detial_content);
		mContent.getSettings().setDefaultTextEncodingName("utf-8");
		mContent.getSettings().setJavaScriptEnabled(true);
		// Exposes the bridge to page scripts as window.news. The image markup built in getBody
		// calls window.news.openImageUrl.
		mContent.addJavascriptInterface(new MyJavaScriptInterface(),"news");
	}
	
	private void setListeners(){
		mForwardBtn.setOnClickListener(new OnClickEffectiveListener(){
			public void onClickEffective(View v){
				// On the first article this shows a toast. Otherwise it opens this screen for
				// pre_id in the same issue, slides in from the left and finishes the current one,
				// so the back stack does not grow while paging.
				if("0".equals(pre_id)){
					showToast("已是第一篇" , 0);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("id", pre_id);
					bundle.putString("issue_id", issue_id);
					Go2Util.goTo(mContext, Go2Util.join(sign, "ReaderArticleDetail",
							null), "", "", bundle);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					finish();
				}
			}
		});
		
		mNextBtn.setOnClickListener(new OnClickEffectiveListener(){
			public void onClickEffective(View v){
				if("-1".equals(next_id)){
					showToast("已是最后一篇" , 0);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("id", next_id);
					bundle.putString("issue_id", issue_id);
					Go2Util.goTo(mContext, Go2Util.join(sign, "ReaderArticleDetail",
							null), "", "", bundle);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					finish();
				}
			}
		});
		
		// Despite the field name, this button toggles the font size popup. It stays inactive until
		// getData has loaded an article with a non-empty title.
		mShareBtn.setOnClickListener(new OnClickEffectiveListener(){
			public void onClickEffective(View v){
				if(bean == null || TextUtils.isEmpty(bean.getTitle())){
					return;
				}else{
					if(fontPopupWindow.isShowing()){
						fontPopupWindow.dismiss();
					} else {
						fontPopupWindow.showAsDropDown(mShareBtn, -10, 5);
					}
				}
			}
		});
		
		mContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				getTextSize();
				// Runs after every page load. It restores the font size, then copies each img's
				// src_link attribute into src, so images built by getBody go from the placeholder
				// asset to their local file.
				mContent.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    var imgSrc = objs[i].getAttribute(\"src_link\");     if(imgSrc){objs[i].setAttribute(\"src\",imgSrc);}}})()");
			}
		});
		
		fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice calls the matching page function and stores its code. Small saves
				// "3" and big saves "1"; any other checked id, including middle, saves "2".
				if (checkedId == R.id.font_small_rb) {
					mContent.loadUrl("javascript:showSmallSize()");
					Util.save(fdb, DBDetailBean.class, "3", MYFONTURL);
				}else if (checkedId == R.id.font_big_rb) {
					mContent.loadUrl("javascript:showBigSize()");
					Util.save(fdb, DBDetailBean.class, "1", MYFONTURL);
				}else {
					mContent.loadUrl("javascript:showMidSize()");
					Util.save(fdb, DBDetailBean.class, "2", MYFONTURL);
				}
				
				if(fontPopupWindow != null){
					fontPopupWindow.dismiss();
				}
			}
		});
	}
	
	private void getTextSize() {
		DBDetailBean dbDetailBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, MYFONTURL);

		// With no stored row it only marks middle as checked and sends no script, leaving the page
		// at its own default size.
		if(dbDetailBean==null){
			fontSize = 2;//默认中号字体
			middleRadioButton.setChecked(true);
		}else{
			// Values other than "1", "2" or "3" match none of these checks, so fontSize and the
			// page keep their current state.
			if(dbDetailBean.getData().equals("1")){
				fontSize = 1;
				bigRadioButton.setChecked(true);
				mContent.loadUrl("javascript:showBigSize()");
			}
			if(dbDetailBean.getData().equals("2")){
				fontSize = 2;
				middleRadioButton.setChecked(true);
				mContent.loadUrl("javascript:showMidSize()");
			}
			if (dbDetailBean.getData().equals("3")) {
				fontSize = 3;
				smallRadioButton.setChecked(true);
				mContent.loadUrl("javascript:showSmallSize()");
			}
		}
	}
	
	private void getData(){

		// Both ids are escaped and quoted through quoteSql. Only the first matching row is used;
		// if none matches, the WebView is never loaded.
		List<ReadArticleDetailBean> list = fdb.findAllByWhere(ReadArticleDetailBean.class, "dataId="+quoteSql(id_2)+" and issueId="+quoteSql(issue_id));
		if(list == null || list.isEmpty()){
			return;
		}
		bean = list.get(0);
		setTitle(bean.getTitle());
		// A sort name that is null or the literal text "null" leaves the default action bar title
		// in place.
		if(bean.getSortName() != null && !"null".equals(bean.getSortName())){
			actionBar.setTitle(bean.getSortName());
		}
		pre_id = bean.getPreId();
		next_id = bean.getNextId();
		// Image rows are matched on the article id alone. indexPic and imgPath are appended in
		// pairs, so imgs and imgPaths stay the same length and share indexes.
		List<ReadArticleImageBean> listImgs = fdb.findAllByWhere(ReadArticleImageBean.class, "aid="+quoteSql(id_2));//根据主ID找到图片列表
		if(listImgs.size() > 0){
			for(ReadArticleImageBean im : listImgs){
				imgs.add(im.getIndexPic());
				imgPaths.add(im.getImgPath());
			}
			setImg_url(imgs.get(0));
		}

		try {
			// Loads the bundled page, then issues a call to the page's getBody function.
			mContent.loadUrl(LOCAL_PATH + "readpage.html");
			mContent.loadUrl("javascript:getBody()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String quoteSql(String value) {
		// String.valueOf turns a null id into the text null, so a missing extra still produces a
		// quoted literal instead of breaking the query.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	@Override
	public void left2Right() {
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public class MyJavaScriptInterface implements NewsDetailJSCallback{

		@JavascriptInterface
		public String getTitle() {
			// getTitle, getBrief and getBody all read bean, which getData sets before the page is
			// loaded.
			return bean.getTitle();
		}

		@JavascriptInterface
		public String getSource() {
			return null;
		}

		@JavascriptInterface
		public String getTime() {
			return null;
		}

		@JavascriptInterface
		public String getBrief() {
			return bean.getBrief();
		}

		public int getTextSize() {
			return fontSize;
		}
		
		
		@Override
		@JavascriptInterface
		public String getBody(){
			// Adds eight non-breaking spaces after every opening paragraph tag to indent each
			// paragraph.
			String body = bean.getContent().replace("<p>", "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			int count = imgPaths.size();
			String replace = null, img_replace2;
			for(int i = 0;i<count;i++){
				img_replace2 = "<div class='medias'><a onclick=\"window.news.openImageUrl('"+imgs.get(i)+"')\"><img class=\"medias-img\" id='pic_"+i+"' src='file:///android_asset/default_pic.png'  src_link='file://"+imgPaths.get(i)+"' /></a></div>";

				replace = "<div m2o_mark=\"pic_"+i+"\" style=\"display:none\"></div>";

				body = body.replace(replace, img_replace2);
			}
			return body;
		}
		
		@JavascriptInterface
		public void openImageUrl(String paramString) {
			// Opens the image viewer with the tapped URL under "url", inside a bundle stored as
			// the "extra" extra.
			Intent intent = new Intent(mContext, ImageViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", paramString);
			intent.putExtra("extra", bundle);
			startActivity(intent);
		}

		@JavascriptInterface
		public void openImageUrls(String paramString) {
		}

		@JavascriptInterface
		public void goToLink(String paramString) {
		}

		@JavascriptInterface
		public void openVideoUrl(String paramString) {
		}
	}
}
