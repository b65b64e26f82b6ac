/*
 * Shows one photo set: the id and module sign come from the launching intent, and the detail JSON
 * is fetched 200 ms after creation. The JSON is parsed into a PhotosBean that feeds a pager, with
 * one zoomable image per page. ConfigureUtils.contentDetailStyle chooses the controls: style 2
 * uses a footer button bar and a comment view in the action bar, while any other style uses
 * action-bar menu icons. Each page selection runs setData, which keeps postion, picUrl and
 * content_url in step with the visible image. The share, download and favourite actions read those
 * fields. onResume refreshes the favourite icon and the comment badge.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.PhotosBean;
import com.zenbefen.android.main.comment.CommentCountProcessor;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.favor.FavoriteUtil;
import com.zenbefen.android.main.pub_module.PhotoViewPager;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewHideListener;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewShowListener;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class PhotosDetailActivity extends BaseSimpleActivity {
	private PhotoViewPager mPager;
	private TextView mTitle,mIndex,mBrief;
	/**
	 * Content id from the "id" extra; it is used as the favourite key, the comment "cmid" and the
	 * detail query parameter.
	 */
	private String id;
	private PhotosBean photosBean;
	private DisplayImageOptions options;
	/**
	 * picUrl is the URL of the currently selected image and stays empty until data arrives.
	 * content_url first holds the request URL, and setData then replaces it with the bean's
	 * content URL for sharing.
	 */
	private String picUrl = "",content_url="";
	/**
	 * Mirrors whether this id is stored as a "tuji" favourite; it is passed to
	 * FavoriteUtil.handlerFavor to decide between adding and removing.
	 */
	private boolean isFavor = false;
	/**
	 * Only assigned outside style 2 when favouriting is enabled, so it is null otherwise and every
	 * use checks for that.
	 */
	private ImageView mFavorBtn;
	private String sign;
	private ModuleData moduleData;
	
	/**
	 * Menu ids handed to actionBar.addMenu and switched on in onMenuClick.
	 */
	private final int MENU_DOWNLOAD = 1;
	private final int MENU_FAVER = 2;
	private final int MENU_SHARE = 3;
	private final int MENU_COMMENTS = 4;
	private ImageView mNoDataBg;

	private LinearLayout mContentLayout;
	private LinearLayout footerLayout;
	private FrameLayout footerLayout01, footerLayout02, footerLayout03,
			footerLayout04;
	private ImageView footerShareBtn, footerCommentBtn,
			footerFavorBtn, footerDownloadBtn;
	private Animation anim_top_in, anim_top_out, anim_bottom_in,
			anim_bottom_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before getViews, because every findViewById call there depends on
		// it.
		setContentView(R.layout.photo_detail, false);
		Intent it = getIntent();
		id = it.getStringExtra("id");
		sign = it.getStringExtra("extra");
		// moduleData is resolved from the sign once and forwarded to the comment list opened from
		// the action-bar menu.
		moduleData = ConfigureUtils.getSignData(sign);
		getViews();
		layout.setBackgroundColor(Color.BLACK);
		actionBar.setBackgroundResource(R.drawable.photo_bg_header_2x);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setDividerColor(0);

		// In style 2, footer slot 03 (favourite) and slot 01 (share) are hidden when favouriting
		// is off or no share platform is configured; otherwise the same conditions decide whether
		// menu icons are added.
		if (ConfigureUtils.contentDetailStyle == 2) {
			footerLayout.setVisibility(View.VISIBLE);
			if (ConfigureUtils.isCanFaver()) {
				footerLayout03.setVisibility(View.VISIBLE);
			} else {
				footerLayout03.setVisibility(View.GONE);
			}
			if (ConfigureUtils.share_plat != null
					&& ConfigureUtils.share_plat.size() > 0) {
				footerLayout01.setVisibility(View.VISIBLE);
			} else {
				footerLayout01.setVisibility(View.GONE);
			}

			// 修改actionbar中的评论布局
			View view = getLayoutInflater().inflate(
					R.layout.header_comment_layout, null);
			// The inflated header view is registered under MENU_COMMENTS, and onResume later fills
			// the comment_list_count view inside it.
			actionBar.addMenu(MENU_COMMENTS, view);
		} else {
			footerLayout.setVisibility(View.GONE);
			actionBar.addMenu(MENU_DOWNLOAD, R.drawable.photo_download_selector);
			if(ConfigureUtils.isCanFaver()){
				mFavorBtn = (ImageView)actionBar.addMenu(MENU_FAVER, R.drawable.nav_favor_2x);
			}
			if(ConfigureUtils.share_plat!=null&&ConfigureUtils.share_plat.size() > 0){
				actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
			}
			actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
		}


		setListeners();

		options = ImageOption.create(R.drawable.default_logo_loading_400);
		
		// The request runs 200 ms later on the main-thread Handler, after the views and listeners
		// above exist, so setDataToView can use them.
		new Handler().postDelayed(new Runnable() {
			
			
			@Override
			public void run() {
				loadData();
			}
		}, 200);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Id -2 closes the screen.
		case -2:
			finish();
			break;
		case MENU_FAVER:
			faver();
			break;
		case MENU_DOWNLOAD:
			download();
			break;
		case MENU_SHARE:
			// Nothing is shared until the detail has loaded; the share text is the title followed
			// by the client name.
			if(photosBean!=null){
				String content = photosBean.getTitle() + ConfigureUtils.getShareClientName();
				new AuthUtils().share(PhotosDetailActivity.this, photosBean.getTitle(), content, content_url, picUrl,"");
			}
			break;
		case MENU_COMMENTS:
			// Without an id there is nothing to comment on, so the tap is ignored.
			if (!TextUtils.isEmpty(id)) {
				Intent it = new Intent(this, CommentListActivity.class);
				it.putExtra("cmid", id);
				it.putExtra(Variable.MODULE_DATE,moduleData);
				startActivity(it);
			}
			break;

		default:
			break;
		}
	}
	
	private void faver(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("module_id", "tuji");
		// Before the bean exists the tap does nothing. A bean with no image list or an empty title
		// only produces the failure toast.
		if(photosBean!=null){
			if(photosBean.getImgs()!=null&&!TextUtils.isEmpty(photosBean.getTitle())){
				map.put("title", photosBean.getTitle());
				if(photosBean.getImgs()!=null&&photosBean.getImgs().size()>0&&!TextUtils.isEmpty(photosBean.getTitle())){
					map.put("count", photosBean.getImgs().size()+"");
					int l = photosBean.getImgs().size();
					// The pic keys follow image positions 0 to 2, not the count of usable URLs.
					// For example, urls [a, "", c, d] give pic1=a and pic3=c, then stop, with no
					// pic2. If position 2 is empty, the loop keeps going but adds nothing more.
					for(int i=0;i<l;i++){
						ImageData imageData = photosBean.getImgs().get(i);
						if(imageData!=null&&!TextUtils.isEmpty(imageData.url)){
							if(i == 0){
								map.put("pic1", imageData.url);
							}else if(i == 1){
								map.put("pic2", imageData.url);
							}else if(i == 2){
								map.put("pic3", imageData.url);
								break;
							}
						}
					}
				}
				// FavoriteUtil decides from isFavor whether to add or remove; the callbacks update
				// the icon for the active style, the flag and the toast.
				FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {
					@Override
					public void removeFavorite() {
						if (ConfigureUtils.contentDetailStyle == 2) {
							footerFavorBtn
									.setImageResource(R.drawable.tabbar_icon_favor_white_2x);
						} else {
							if (mFavorBtn != null) {
								mFavorBtn
										.setImageResource(R.drawable.nav_favor_2x);
							}
						}
						isFavor = false;
						CustomToast.showToast(mActivity, R.string.remove_favor_success);
					}

					@Override
					public void addFavorite() {
						if (ConfigureUtils.contentDetailStyle == 2) {
							footerFavorBtn
									.setImageResource(R.drawable.tabbar_icon_favor_selected_2x);
						} else {
							if (mFavorBtn != null) {
								mFavorBtn
										.setImageResource(R.drawable.nav_favor_selected_2x);
							}
						}

						isFavor = true;
						CustomToast.showToast(mActivity, R.string.add_favor_success);
					}
				});
			}else{
				CustomToast.showToast(mActivity, R.string.add_favor_fail);
			}
		}
	}
	
	private void download(){
		try {
			// picUrl is non-empty only after setData has run, which happens after loadData has
			// ensured fh exists.
			if (!TextUtils.isEmpty(picUrl)) {
				final String path = Variable.FILE_PATH;
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The file name is the MD5 of the image URL plus ".png", so the same image always
				// maps to the same file, and an existing file is reported instead of being
				// downloaded again.
				File filePic = new File(path + Util.md5(picUrl) + ".png");
				if (filePic.exists()) {
					CustomToast.showToast(mActivity, "图片已保存到"+filePic.getAbsolutePath());
				} else {
					CustomToast.showToast(mActivity, "正在下载...");
					fh.download(picUrl, path + Util.md5(picUrl) + ".png",
							new AjaxCallBack<File>() {

								@Override
								public void onSuccess(File t) {
									CustomToast.showToast(mActivity, "图片已保存到"+t.getAbsolutePath());
									// After saving, the media gallery is told about the new file
									// so it shows up there.
									Util.updateGallery(mContext,
											path + Util.md5(picUrl) + ".png");
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									CustomToast.showToast(mActivity, R.string.download_fail);
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Image loading is stopped before the activity is torn down, so that pending loads do not
		// target destroyed views.
		loader.stop();
		super.onDestroy();
	}

	@Override
	protected void left2Right() {
		// The inherited left-to-right handling runs only while the first photo is shown; on later
		// pages it is ignored.
		if (postion == 0) {
			super.left2Right();
		}
	}

	/**
	 * Index of the selected page, written by setData and read by left2Right.
	 */
	private int postion = 0;

	private void getViews() {
		mPager = (PhotoViewPager) findViewById(R.id.photo_pager);
		mContentLayout = (LinearLayout)findViewById(R.id.text_layout);
		mTitle = (TextView) findViewById(R.id.photo_pager_title);
		mIndex = (TextView) findViewById(R.id.photo_pager_index);
		mBrief = (TextView) findViewById(R.id.photo_pager_description);
		mNoDataBg = (ImageView)findViewById(R.id.photo_detail_no_data_bg);
		
		footerLayout = (LinearLayout) findViewById(R.id.detail_footer);
		footerLayout01 = (FrameLayout) findViewById(R.id.detail_footer_layout_01);
		footerLayout02 = (FrameLayout) findViewById(R.id.detail_footer_layout_02);
		footerLayout03 = (FrameLayout) findViewById(R.id.detail_footer_layout_03);
		footerLayout04 = (FrameLayout) findViewById(R.id.detail_footer_layout_04);

		footerShareBtn = (ImageView) findViewById(R.id.detail_footer_btn_01);
		footerCommentBtn = (ImageView) findViewById(R.id.detail_footer_btn_02);
		footerFavorBtn = (ImageView) findViewById(R.id.detail_footer_btn_03);
		footerDownloadBtn = (ImageView) findViewById(R.id.detail_footer_btn_04);

		// The four animations are loaded once and reused every time a page's show or hide listener
		// toggles the surrounding chrome.
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
		anim_bottom_in = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_out);
	}

	private void setListeners() {
		// Each page change goes through setData, which refreshes the labels, picUrl and postion.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setData(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		footerShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photosBean != null) {
					String content = photosBean.getTitle()
							+ ConfigureUtils.getShareClientName();
					new AuthUtils().share(PhotosDetailActivity.this,
							photosBean.getTitle(), content, content_url,
							picUrl, "");
				}
			}
		});

		footerCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(id)) {
					Intent it = new Intent(PhotosDetailActivity.this,
							CommentListActivity.class);
					it.putExtra("cmid", id);
					startActivity(it);
				}
			}
		});
		
		footerFavorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faver();
			}
		});

		footerDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
	}

	private void loadData() {
		// The configured detail_url gets the id appended; with id "42" the suffix is "&id=42".
		content_url = ConfigureUtils.getModuleDataUrl("moduleapi_tuji",
				"detail_url", "") + "&id=" + id;
		if (fh == null) {
			fh = Util.getFinalHttp();
		}
		fh.get(content_url, new AjaxCallBack<String>() {
	
			@Override
			public void onSuccess(String t, String url) {
				// Only responses accepted by ValidateHelper are parsed. A parse or view error is
				// printed and also skips the cache save.
				if (ValidateHelper.isValidData(PhotosDetailActivity.this,t)) {
					try {
						photosBean = JsonUtil.getPhotosBean(t);
						if (photosBean != null) {
							setDataToView();
						}
						// The raw JSON is saved against its URL even when parsing gave a null
						// bean.
						Util.save(fdb, DBDetailBean.class, t, url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// Network failures only show an error message, and the no-data background stays
				// visible.
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}
	
	private void setDataToView() {
		// The placeholder shown before loading is removed once a bean is available.
		mNoDataBg.setVisibility(View.GONE);
		mPager.setAdapter(new PhotoPagerAdapter());
		// Page 0's labels are filled directly rather than through the page-change listener, which
		// is not relied on for the page that is already current.
		setData(0);
		mPager.setCurrentItem(0);
	}

	private void setData(int i) {
		postion = i;
		// i must be a valid index. An empty image list throws here, and loadData's catch absorbs
		// the exception.
		ImageData imageData = photosBean.getImgs().get(i);
		picUrl = imageData.url;
		mTitle.setText(ConvertUtils.outFirstNotEmpty(photosBean.getTitle()));
		mBrief.setText(ConvertUtils.outFirstNotEmpty(imageData.content));
		content_url = photosBean.getContent_url();
		// The counter is 1-based; for example, i=2 with five images shows "3/5".
		mIndex.setText((i + 1) + "/" + photosBean.getImgs().size());
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count always follows the loaded bean, so the adapter is set only after
			// photosBean is non-null.
			return photosBean.getImgs().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// A fresh page view is inflated for every position; destroyItem removes it again.
			final View view = getLayoutInflater().inflate(
					R.layout.photo_pager, null);
			final PhotoView img = (PhotoView) view
					.findViewById(R.id.photo_pager_img);
			final ProgressBar loading = (ProgressBar) view
					.findViewById(R.id.progressBar);
			ImageData bean = photosBean.getImgs().get(position);
			// The URL is sized to Variable.WIDTH before loading, and the page's progress bar is
			// visible from load start until success or failure.
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.url, Variable.WIDTH), img, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}

					});

			// A show event re-enables the action bar and reveals the footer and text layout. The
			// bottom animation targets the footer in style 2 and the text layout otherwise.
			img.setOnImageViewShowListener(new OnImageViewShowListener() {

				@Override
				public void show() {
					enabledActionBar(true);
					footerLayout.setVisibility(View.VISIBLE);
					mContentLayout.setVisibility(View.VISIBLE);
					actionBar.startAnimation(anim_top_in);
					if (ConfigureUtils.contentDetailStyle == 2) {
						footerLayout.startAnimation(anim_bottom_in);
					}else{
						mContentLayout.startAnimation(anim_bottom_in);
					}
				}
			});

			// A hide event reverses the show listener, disabling the action bar and hiding both
			// bottom areas with the matching out animations.
			img.setOnImageViewHideListener(new OnImageViewHideListener() {

				@Override
				public void hide() {
					enabledActionBar(false);
					footerLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.GONE);
					actionBar.startAnimation(anim_top_out);
					if (ConfigureUtils.contentDetailStyle == 2) {
						footerLayout.startAnimation(anim_bottom_out);
					}else{
						mContentLayout.startAnimation(anim_bottom_out);
					}
				}
			});

			((ViewPager) collection).addView(view, 0);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed and recreate it whenever
			// the data set is reported changed.
			return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept, so pages are rebuilt from photosBean when needed.
			return null;
		}
	}

	/**
	 * The favourite state is re-read on every resume, so a change made elsewhere shows up here.
	 * The action-bar button or, in style 2, the footer button is updated.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {
			@Override
			public void isFavorite() {
				if (mFavorBtn != null) {
					if (FavoriteUtil.isFavor(fdb,id,"tuji")) {
						mFavorBtn
								.setImageResource(R.drawable.nav_favor_selected_2x);
						isFavor = true;
					} else {
						mFavorBtn
								.setImageResource(R.drawable.nav_favor_2x);
						isFavor = false;
					}
				} else if (ConfigureUtils.contentDetailStyle == 2) {
					// This branch runs only when no action-bar favourite button exists. Outside
					// style 2 with favouriting off, neither branch changes isFavor.
					isFavor = FavoriteUtil.isFavor(fdb, id, "tuji");
					footerFavorBtn.setImageResource(isFavor ? R.drawable.tabbar_icon_favor_selected_2x : R.drawable.tabbar_icon_favor_white_2x);
				}
			}
		});
		
		CommentCountProcessor processor = new CommentCountProcessor();
		// The count arrives as a message; only what == 2000 with a positive arg1 reveals the
		// badge, so a zero count leaves it untouched.
		processor.getCommentCount(mContext, id, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 2000){
					if(msg.arg1>0){
						TextView commentCount = (TextView)findViewById(R.id.comment_list_count);
						commentCount.setVisibility(View.VISIBLE);
						commentCount.setText(String.valueOf(msg.arg1));
					}
				}
			}
			
		});
	}
}
