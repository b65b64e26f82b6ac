/*
 * Shows a video item's detail page: reads the "id" intent extra and builds an action bar with
 * optional favorite and share buttons plus a comments button. After a 200 ms delay it loads the
 * detail JSON from the network, or from a local copy keyed by the request URL when offline or when
 * the request fails. Responses are cached, then parsed into the bean field, which the menu
 * handlers, the play listener and faver all read. Loading, failure and content views are toggled
 * to show each stage, and every onResume syncs the favorite icon and flag from the database.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.FavorBean;
import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.favor.FavoriteUtil;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.vov.vitamio.LibsChecker;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;

public class VideoDetailActivity extends BaseSimpleActivity {

	/**
	 * Loading and failure views; together with scrollView they are switched to show whether data
	 * is pending, failed or displayed.
	 */
	private View mRequestLayout;
	private View mFailLoadLayout;

	private ScrollView scrollView;

	private TextView mContentTv;
	private TextView mTitleTv;
	private TextView mSourceTv;
	private TextView mTimeTv;

	private ImageView mPreviewImg;
	private ImageView mPlayImg;

	private DisplayImageOptions options;

	private ImageView favorImageView;
	/**
	 * Mirrors whether this id is stored as a favorite under module "vod"; isFavor() sets it from
	 * the database and faver() flips it.
	 */
	private boolean isFavor = false;

	/**
	 * Menu ids given to actionBar.addMenu and matched again in onMenuClick.
	 */
	private final int MENU_FAVER = 2;
	private final int MENU_SHARE = 3;
	private final int MENU_COMMENTS = 4;

	/**
	 * Identifies the item as the favorite data id, the comment "cmid" and the id parameter of the
	 * detail URL.
	 */
	String id = "";
	String title = "";
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// When the library check fails, onCreate returns before any layout is set or data is
		// loaded.
		if(!LibsChecker.checkVitamioLibs(this)){
			return ;
		}
		options = ImageOption.def_50;
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		if(ConfigureUtils.isCanFaver()){
			// favorImageView stays null unless favoriting is enabled, which is why isFavor()
			// checks it before use.
			favorImageView = (ImageView)actionBar.addMenu(MENU_FAVER, R.drawable.nav_favor_2x);
		}
		if(ConfigureUtils.share_plat!=null && ConfigureUtils.share_plat.size()>0){
			actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
		}
		actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

		View convertView = getLayoutInflater().inflate(R.layout.news_vod_detail_layout, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		Intent it = getIntent();
		// A missing intent or empty id closes the activity before any view lookup or request.
		if (it == null) {
			finish();
			return;
		}

		id = it.getStringExtra("id");
		if (TextUtils.isEmpty(id)) {
			finish();
			return;
		}

		initViews();
		setListeners();

		// Loading is posted 200 ms later on the main-thread handler; initViews and setListeners
		// must already have run because every load path touches those views.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}, 200);

	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// -2 is handled as the back action.
		case -2:
			finish();
			break;
		case MENU_SHARE:
			// Sharing needs a loaded bean with a title; the first material URL is used as the
			// image, or null when there is none.
			if(bean != null && !TextUtils.isEmpty(bean.getTitle())){
				String[] imgUrls = bean.getMaterial();
				String content = bean.getTitle()+ConfigureUtils.getShareClientName();
				String imgUrl = (imgUrls != null && imgUrls.length > 0) ? imgUrls[0] : null;
				new AuthUtils().share(this, bean.getTitle(), content, bean.getContent_url(), imgUrl, "");
			}
			break;
		case MENU_COMMENTS:
			// Comments open only after the detail has loaded, passing the item id as "cmid".
			if(bean != null){
				Intent it = new Intent(mContext, CommentListActivity.class);
				it.putExtra("cmid", id);
				startActivity(it);
			}
			break;
		case MENU_FAVER:
			faver();
			break;
		default:
			break;
		}
	}

	private void faver(){
		// Removal runs unconditionally, while adding a favorite requires both a title and an index
		// picture; otherwise only the failure toast appears and the flag stays false.
		if(isFavor){
			FavoriteUtil.removeFavor(fdb, id, "vod");
			favorImageView.setImageResource(R.drawable.favor_selector);
			isFavor = false;
			CustomToast.showToast(mActivity, R.string.remove_favor_success);
		}else{
			if(bean != null && !TextUtils.isEmpty(bean.getTitle()) && !TextUtils.isEmpty(bean.getIndexpic())){
				FavorBean favorBean = new FavorBean();
				// Save time is stored as epoch milliseconds in string form.
				favorBean.setSave_time(System.currentTimeMillis()+"");
				favorBean.setTitle(bean.getTitle());
				favorBean.setPic1(bean.getIndexpic());
				favorBean.setModule_id("vod");
				favorBean.setData_id(id);
				FavoriteUtil.addFavor(fdb, favorBean);
				favorImageView.setImageResource(R.drawable.favor_selector_selected);
				isFavor = true;
				CustomToast.showToast(mActivity, R.string.add_favor_success);
			}else{
				CustomToast.showToast(mActivity, R.string.add_favor_fail);
			}
		}
	}

	private void initViews() {
		mRequestLayout = findViewById(R.id.request_layout);
		mFailLoadLayout = findViewById(R.id.loading_failure_layout);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		mTitleTv = (TextView) findViewById(R.id.content_title_tv);
		mSourceTv = (TextView) findViewById(R.id.content_source_tv);
		mTimeTv = (TextView) findViewById(R.id.content_time_tv);

		mPreviewImg = (ImageView) findViewById(R.id.content_vod_preview);
		mPlayImg = (ImageView) findViewById(R.id.content_vod_play);

		mContentTv = (TextView) findViewById(R.id.content_tv);

	}

	private void setListeners() {
		// Retry goes straight to the network instead of loadData, so connectivity is not rechecked
		// first.
		mFailLoadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mFailLoadLayout.setVisibility(View.GONE);
				getDataFromNet();
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the video URL, item id, the content URL under key "cotnent_url" and the
				// title to the player.
				Intent it = new Intent(mContext,VideoPlayerActivity.class);
				it.putExtra("url", bean.getVideo_url());
				it.putExtra("id", id);
				it.putExtra("cotnent_url", bean.getContent_url());
				it.putExtra("title", bean.getTitle());
				startActivity(it);

			}
		};

		mPlayImg.setOnClickListener(clickListener);	
		mPreviewImg.setOnClickListener(clickListener);


	}
	
	private void isFavor(){
		if (favorImageView != null) {
			if(FavoriteUtil.isFavor(fdb, id, "vod")){
				favorImageView.setImageResource(R.drawable.favor_selector_selected);
				isFavor = true;
			}else{
				favorImageView.setImageResource(R.drawable.favor_selector);
				isFavor = false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume so the icon and flag follow the database after returning from
		// another screen.
		isFavor();
	}

	private void loadData() {
		// Connected devices request the network; otherwise the cached copy is used.
		if (Util.isConnected()) {
			getDataFromNet();
			return;
		}
		getDataFromDB();
	}

	private NewsDetailBean bean;

	/**
	 * Treats time as epoch seconds and multiplies by 1000 for Date; for example "60" becomes 60000
	 * ms and is formatted as yyyy-MM-dd HH:mm in the device time zone. Non-numeric input throws,
	 * which the caller swallows.
	 */
	public String getTime(String time){
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(new Date(Long.parseLong(time)*1000));
	}

	private void adapterData(String data) {
		try {

			// A null parse result shows the failure view and hides the content.
			bean = JsonUtil.getNewsDetailContent(data);
			if (bean == null) {
				mRequestLayout.setVisibility(View.GONE);
				mFailLoadLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			} else {
				int w = Variable.WIDTH;
				// The preview is sized to three quarters of the screen width, for example 720 wide
				// gives 540 high, and the same size is requested in the image URL.
				int h = (int) (w * 0.75);

				FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(
						Variable.WIDTH, h);
				title = bean.getTitle();
				mTitleTv.setText(title);
				try {
					mTimeTv.setText(getTime(bean.getPublish_time()));
				} catch (Exception e) {
				}
				// Empty, "null", "-1" and "0" sources are all treated as no source and shown
				// blank.
				if(!TextUtils.isEmpty(bean.getSource()) && !TextUtils.equals("null", bean.getSource()) && !TextUtils.equals("-1", bean.getSource()) && !TextUtils.equals("0", bean.getSource())){
					mSourceTv.setText(bean.getSource());
				}else{
					mSourceTv.setText("");
				}
				// Renders the HTML content, falling back to the brief when the content is empty.
				mContentTv.setText(Html
						.fromHtml(TextUtils.isEmpty(bean.getContent())?bean.getBrief():bean.getContent()));
				framelp.gravity = Gravity.CENTER;
				mPreviewImg.setLayoutParams(framelp);

				loader.displayImage(
						Util.getImageUrlByWidthHeight(bean.getIndexpic(), w, h),
						mPreviewImg, options, new AnimateFirstDisplayListener());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDataFromNet() {
		// The same URL string is the cache key read back in getDataFromDB, so both must be built
		// identically.
		String url = ConfigureUtils.getApi("publish", "detail_url", "") + "&id="
				+ id;
		log(url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				mRequestLayout.setVisibility(View.VISIBLE);
				mFailLoadLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t, String url) {
				// Invalid data closes the activity; valid data is cached under the request URL
				// before it is parsed.
				if (!ValidateHelper.isValidData(mActivity, t)) {
					finish();
				} else {
					mRequestLayout.setVisibility(View.GONE);
					mFailLoadLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					Util.save(fdb, DBDetailBean.class, t, url);
					adapterData(t);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// On failure the cached copy is tried unless the activity is already finishing.
				if (!VideoDetailActivity.this.isFinishing())
					getDataFromDB();
			}
		});

	}

	private void getDataFromDB() {

		// The no-connection toast appears on every use of this path, including after a network
		// failure while connected.
		CustomToast.showToast(mActivity, R.string.no_connection);

		mRequestLayout.setVisibility(View.VISIBLE);
		mFailLoadLayout.setVisibility(View.GONE);

		String url = ConfigureUtils.getApi("publish", "detail_url", "") + "&id="
				+ id;
		// This local bean is only the cached row; the bean field is set through adapterData.
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				url);
		if (bean != null && !TextUtils.isEmpty(bean.getData())) {
			mRequestLayout.setVisibility(View.GONE);
			mFailLoadLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			adapterData(bean.getData());
		} else {
			mRequestLayout.setVisibility(View.GONE);
			mFailLoadLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);

		}

	}

}
