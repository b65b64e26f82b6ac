/*
 * Shows a swipeable, zoomable gallery of images passed in intent extras, caching each download on
 * disk. onCreate collects the URLs from the "urls" extra (array or list) or a single "url" extra,
 * and finishes at once when there are none. It then hands them to MyPhotoAdapter and keeps the
 * "n/total" label in step with the selected page. For each page the adapter strips any query
 * string and names a cache file by the md5 of the URL plus its extension. It shows that file at
 * once, or downloads it first while updating a progress bar, then shows GIFs in a GifView and
 * other files in a zoomable PhotoView. A tap closes the viewer, and a long press opens a two-item
 * menu acting on the cached path or the URL.
 */
package com.zenbefen.android.main.pub_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.ProgressView;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.zenbefen.android.widget.fimg.zoom.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.MyViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ImageViewerActivity extends Activity {

	private MyViewPager viewpager;
	private String[] urls;
	private TextView tv_index;
	private String url;
	private Animation animation;
	private FinalHttp fhp;
	private View image_viewer_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("urls");
		// The callers by the action "<package>.viewimgs" send "urls" as a list.
		if (urls == null && getIntent().getStringArrayListExtra("urls") != null) {
			urls = getIntent().getStringArrayListExtra("urls").toArray(new String[0]);
		}
		int position = getIntent().getIntExtra("position", 0);
		url = getIntent().getStringExtra("url");
		// The single "url" extra is used only when no list came in; with neither, the activity
		// closes before any layout is set.
		if (urls == null || urls.length == 0) {
			if (TextUtils.isEmpty(url)) {
				finish();
				return;
			} else {
				urls = new String[] { url };
			}
		}
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		image_viewer_layout = LayoutInflater.from(this).inflate(R.layout.image_viewer_layout, null);
		setContentView(image_viewer_layout);
		viewpager = (MyViewPager) findViewById(R.id.viewpager);
		tv_index = (TextView) findViewById(R.id.tv_index);
		animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		fhp = Util.getFinalHttp();
		viewpager.setAdapter(new MyPhotoAdapter());

		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages are zero-based, so page 0 of 5 reads "1/5".
				tv_index.setText(position + 1 + "/" + urls.length);
			}
		});
		// Set here as well because setCurrentItem does not fire onPageSelected when the pager is
		// already on that page, as with the default position 0.
		tv_index.setText(position + 1 + "/" + urls.length);
		viewpager.setCurrentItem(position);
	}

	public class MyPhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object returned by instantiateItem is the page view itself, so identity is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Util.log("url:" + urls[position]);
			// Appending "" turns a null entry into the text "null" instead of throwing. Query
			// stripping cuts at the last "?": "h/p.jpg?w=1" becomes "h/p.jpg".
			String tUrl = urls[position] + "";
			if (tUrl.contains("?")) {
				tUrl = tUrl.substring(0, tUrl.lastIndexOf("?"));
			}
			final String picUrl = tUrl;
			View view = getLayoutInflater().inflate(R.layout.image_viewer_item, null);
			view.setOnClickListener(onclickListener);
			final ProgressView progressView = (ProgressView) view.findViewById(R.id.progressView);
			final PhotoView image_viewer_img = (PhotoView) view.findViewById(R.id.image_viewer_img);
			final GifView image_viewer_gif = (GifView) view.findViewById(R.id.image_viewer_gif);
			try {
				File dir = new File(Variable.FILE_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The type is the text after the last "."; "x/pic.gif" gives "gif". With no dot
				// after the last "/", the type is empty.
				String tType = picUrl.substring(picUrl.lastIndexOf(".") + 1);
				final String picType = tType.contains("/") ? "" : tType;
				// Example: "h/p.png" maps to md5 of that URL plus ".png", so every page with the
				// same URL reuses one file. A URL with no extension gives a name ending in ".".
				final File file = new File(Variable.FILE_PATH, Util.md5(picUrl) + "." + picType);
				// An existing file is shown without any network call.
				if (file.exists()) {
					progressView.setVisibility(View.GONE);
					initFile(picType, file.getPath(), picUrl, image_viewer_img, image_viewer_gif);
				} else {
					fhp.download(picUrl, file.getPath(), new AjaxCallBack<File>() {

						@Override
						public void onLoading(long count, long current) {
							// Multiplying before dividing keeps the percentage from truncating to
							// 0: 500 of 2000 bytes gives 50000 / 2000 = 25.
							progressView.setProgress((int) (current * 100 / count));

						}

						@Override
						public void onSuccess(File t, String url) {
							progressView.setVisibility(View.GONE);
							initFile(picType, t.getPath(), picUrl, image_viewer_img, image_viewer_gif);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							Toast.makeText(getApplicationContext(), "图片下载失败", 1000).show();
							progressView.setVisibility(View.GONE);
						}
					});
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "图片下载失败", 1000).show();
				progressView.setVisibility(View.GONE);
			}

			((ViewPager) container).addView(view, 0);
			return view;
		}

		private void initFile(String picType, final String path, final String picUrl, final PhotoView image_viewer_img,
				final GifView image_viewer_gif) {
			// Only the exact lowercase "gif" takes this branch; "GIF" goes to the PhotoView path.
			if ("gif".equals(picType)) {
				image_viewer_gif.setVisibility(View.VISIBLE);
				try {
					image_viewer_gif.setGifImage(new FileInputStream(path));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the stream cannot be opened, the same path is decoded as a still bitmap.
					image_viewer_gif.setImageBitmap(BitmapFactory.decodeFile(path));
				}
			} else {
				image_viewer_img.setVisibility(View.VISIBLE);
				// The local file is passed to ImageLoader as a file URI built from the cached
				// path.
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)) + "", image_viewer_img,
						ImageOption.def_trans);
			}
			// One listener is shared by both views, so the menu works whichever one is visible. It
			// captures the cached path and the query-stripped URL.
			View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);
					String[] items = { "下载图片", "复制图片地址" };
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// The first item only reports the cached path and passes it to
								// Util.updateGallery. The file stays where the download put it.
								CustomToast.showToast(ImageViewerActivity.this, "图片已保存到 " + path);
								Util.updateGallery(ImageViewerActivity.this, path);
								break;
							case 1:
								try {
									ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									// picUrl has had its query string removed, so the copied
									// address lacks it.
									cmb.setText((picUrl + "").trim());
									CustomToast.showToast(ImageViewerActivity.this, "图片地址已复制");
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
					return true;
				}
			};
			image_viewer_gif.setOnLongClickListener(longClickListener);
			image_viewer_img.setOnLongClickListener(longClickListener);
			image_viewer_gif.setOnClickListener(onclickListener);
			// PhotoView taps arrive through its attacher's view-tap listener rather than an
			// OnClickListener.
			image_viewer_img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Shared by each page's root view and the GIF view, so a tap on either closes the viewer.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void finish() {
		if (!isLoadSuccess) {
			deleteFailureFile();
		}
		super.finish();
	}

	private void deleteFailureFile() {
	}

	private boolean isLoadSuccess;
}
