/*
 * Shows a magazine's issues in a cover-flow gallery, lets the user download one issue's article
 * list, article texts and images into the local database, and then opens them for reading.
 * onCreate posts GET_DATA_FROM_DB to the handler, which first shows the issue list cached under
 * its request URL and then refreshes it from the network with getData. Selecting a gallery item
 * posts SCROLL, and setData then records issueId and cover_url and sets the button through
 * checkButtonState; reaching the last item also posts LOAD_MORE, which fetches the next page by
 * offset. The main button either opens ReadArticleListActivity or starts DownloadTask, whose
 * markId names the issue being downloaded. The handler's CANCEL and RELOAD cases delete an issue's
 * stored rows and reset its download flag.
 */
package com.zenbefen.android.main.read;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.ReadArticleDetailBean;
import com.zenbefen.android.main.bean.ReadArticleImageBean;
import com.zenbefen.android.main.bean.ReadArticleListBean;
import com.zenbefen.android.main.bean.ReadMagazineBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.GalleryFlow;
import com.zenbefen.android.main.component.MyProgressBar;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMagazineActivity extends BaseSimpleActivity {

	/**
	 * Size of each gallery card in pixels: height is 53% of the screen height and width is 70% of
	 * that, so a 1280 px tall screen gives 678 x 474.
	 */
	private int width;
	private int height;

	private String id;
	private String name;
	private ArrayList<ReadMagazineBean> items;
	private MyAdapter adapter;
	private String url;
	private LinearLayout mFailedLayout;
	private LinearLayout mRequestLayout;
	private GalleryFlow mFlow;
	private TextView mButton;
	private MyProgressBar mProgressBar;
	private TextView mCover;
	private TextView mCoverText;
	private ImageView mReloadBtn;
	private ImageView mDeleteBtn;
	/**
	 * Decides what a click on mButton does and how changeButtonByState draws it; checkButtonState
	 * sets it from the selected issue's stored download flag.
	 */
	private int state;
	/**
	 * dataId of the issue selected in the gallery, set in setData; used as the key for the
	 * download flag and passed to DownloadTask.
	 */
	private String issueId;
	/**
	 * Issue passed to the latest DownloadTask, set at the start of its background work; setData
	 * compares the selected issue against it to decide whether the progress bar belongs on screen.
	 */
	private String markId;

	private static final int STATE_READ = 0;
	private static final int STATE_DOWNLOAD = 1;
	private static final int STATE_CANCEL = 2;

	private DisplayImageOptions options;
	/**
	 * Cover image URL of the selected issue; it is saved to local storage when a download starts.
	 */
	private String cover_url;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// StrictMode exists from API 9 on. The thread policy only logs disk and network access on
		// the main thread, but the VM policy kills the process when a leaked SQLite object is
		// detected.
		if(Build.VERSION.SDK_INT>8){  
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
                    .detectDiskReads()  
                    .detectDiskWrites()  
                    .detectNetwork()  
                    .penaltyLog()  
                    .build());  
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
                    .detectLeakedSqlLiteObjects()  
                    .penaltyLog()  
                    .penaltyDeath()  
                    .build());  
        }  
		super.onCreate(savedInstanceState);
		// Every gallery cover uses the same placeholder for loading, empty URL and failure, is
		// cached on disk, and is decoded as RGB_565, which takes two bytes per pixel instead of
		// four, then fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50)
				.showImageOnFail(R.drawable.default_logo_50)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		setContentView(R.layout.read_magazine);
		initActionBar();
		getViews();
		setListeners();
		// The first load runs 300 ms later through the handler, on the main thread; getDataFromDB
		// shows the cached list and then calls getData.
		handler.sendEmptyMessageDelayed(GET_DATA_FROM_DB, 300);
	}

	/**
	 * Created as a field of the activity, so its messages run on the main thread, and so do the
	 * database deletes and updates in each case.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_FROM_DB:
				getDataFromDB();
				break;
			case LOAD_MORE:
				getMoreData();
				break;
			case SCROLL:
				setData(msg.arg1);
				break;
			case GET_IMG:
				Bundle bundle = msg.getData();
				ReadMagazineBean bean = new ReadMagazineBean();
				// Saves the image named by the bundle's "img_url" and stores the returned local
				// path on the issue row whose dataId equals the bundle's "id". Prefixing with ""
				// turns a missing URL into the text "null".
				bean.setPicPath(saveImage(""+bundle.getString("img_url"), (int)(Variable.WIDTH*0.39), (int)(Variable.HEIGHT*0.29)));
				fdb.update(bean, "dataId=" + sqlValue(bundle.getString("id")));
				break;
			case CANCEL:
				// Removes the article list, detail and image rows stored for the issue in msg.obj
				// and sets its download flag back to "0". checkButtonState then rereads the row
				// for issueId, which the delete button passes as msg.obj.
				fdb.deleteByWhere(ReadArticleListBean.class, "issueId="
						+ sqlValue(msg.obj));
				fdb.deleteByWhere(ReadArticleDetailBean.class, "issueId="
						+ sqlValue(msg.obj));
				fdb.deleteByWhere(ReadArticleImageBean.class, "issueId="
						+ sqlValue(msg.obj));
				ReadMagazineBean bean_1 = new ReadMagazineBean();
				bean_1.setIsDownload("0");
				fdb.update(bean_1, "dataId=" + sqlValue(msg.obj));
				state = STATE_DOWNLOAD;
				checkButtonState();
				break;
			// Does the same cleanup as CANCEL and then starts a fresh DownloadTask for the
			// selected issue, so a reload is delete-then-download.
			case RELOAD:
				fdb.deleteByWhere(ReadArticleListBean.class, "issueId="
						+ sqlValue(msg.obj));
				fdb.deleteByWhere(ReadArticleDetailBean.class, "issueId="
						+ sqlValue(msg.obj));
				fdb.deleteByWhere(ReadArticleImageBean.class, "issueId="
						+ sqlValue(msg.obj));
				ReadMagazineBean bean_2 = new ReadMagazineBean();
				bean_2.setIsDownload("0");
				fdb.update(bean_2, "dataId=" + sqlValue(msg.obj));
				state = STATE_DOWNLOAD;
				checkButtonState();
				new DownloadTask().execute(issueId);
				break;
			}
			super.handleMessage(msg);
		};
	};

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle(name);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	/**
	 * Menu id -2 closes the screen; other ids are ignored.
	 */
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			finish();
			break;
		}
	}

	@Override
	public void left2Right() {

	}

	private void getViews() {
		// The button and progress bar below are sized from this card width; on a 1280 px tall
		// screen, height 678 leads to width 474.
		height = (int) (Variable.HEIGHT * 0.53);
		width = (int) (height * 0.7);

		mFlow = (GalleryFlow) findViewById(R.id.read_gallery);
		mButton = (TextView) findViewById(R.id.read_btn);
		mCover = (TextView) findViewById(R.id.read_cover);
		mCoverText = (TextView) findViewById(R.id.read_cover_text);
		mProgressBar = (MyProgressBar) findViewById(R.id.read_progress);
		mReloadBtn = (ImageView) findViewById(R.id.read_reload_btn);
		mDeleteBtn = (ImageView) findViewById(R.id.read_delete_btn);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mRequestLayout.setLayoutParams(new LinearLayout.LayoutParams(
				Variable.WIDTH, Variable.HEIGHT));
		mFailedLayout.setLayoutParams(new LinearLayout.LayoutParams(
				Variable.WIDTH, Variable.HEIGHT));

		// The button is 10 dp narrower than a card and 22% of the card width tall; at density 2
		// with width 474 that is 454 x 104 px.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				(width - dip2px(10)), (int)(width*0.22));
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonParams.topMargin = dip2px(15);
		
		// The progress bar has the button's width, is 6 dp tall and is centred under it.
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				(width - dip2px(10)),
				dip2px(6));
		progressParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressParams.topMargin = dip2px(15);
		
		mButton.setLayoutParams(buttonParams);
		mButton.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
		mProgressBar.setLayoutParams(progressParams);
	}

	private void setListeners() {
		// Selection is posted as SCROLL rather than handled here, and SCROLL is queued before
		// LOAD_MORE, so setData for the last item runs before the next page is requested.
		mFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = SCROLL;
				handler.sendMessage(msg);
				// With 10 loaded issues, selecting index 9 posts LOAD_MORE, and getMoreData then
				// asks for offset 10.
				if (position == items.size() - 1) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		mButton.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				if (state == STATE_READ) {
					Intent intent = new Intent(mContext,
							ReadArticleListActivity.class);
					intent.putExtra("issue_id", issueId);
					startActivity(intent);
				} else if (state == STATE_DOWNLOAD) {
					// Without a connection only a toast appears. Otherwise the article download
					// and the cover save run at the same time: the cover goes through saveImage on
					// a plain thread, and its path is written to the selected issue's row.
					if (!Util.isConnected()) {
						showToast(R.string.no_connection);
					} else {
						new DownloadTask().execute(issueId);
						new Thread(new Runnable() {

							@Override
							public void run() {
								ReadMagazineBean bean = new ReadMagazineBean();
								bean.setPicPath(saveImage(cover_url,
										(int) (Variable.WIDTH * 0.39),
										(int) (Variable.HEIGHT * 0.29)));
								if (fdb != null) {
									fdb.update(bean, "dataId=" + sqlValue(issueId));
								}
							}
						}).start();
					}

				}
			}
		});

		// Reload needs a connection because RELOAD starts a new download at once; delete below
		// works offline.
		mReloadBtn.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					Message msg = new Message();
					msg.what = RELOAD;
					msg.obj = issueId;
					handler.sendMessage(msg);
				}
			}
		});
		mDeleteBtn.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				Message msg = new Message();
				msg.what = CANCEL;
				msg.obj = issueId;
				handler.sendMessage(msg);
			}
		});
		// Tapping the failure screen shows the loading screen again and restarts the load from the
		// cache.
		mFailedLayout.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mFailedLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(GET_DATA_FROM_DB);
				
			}
		});
	}

	/**
	 * Downloads the image into the cache directory under the md5 of its url
	 * and returns the local path, or "" if nothing was stored.
	 */
	private String saveImage(String img_url, int width, int height) {
		String path = "";
		HttpURLConnection conn = null;
		FileOutputStream outputStream = null;
		try {
			File dir = new File(StorageUtils.getPath(MainApplication.getInstance()));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file is named by the md5 of the URL, so the same URL always maps to the same
			// file in the cache directory.
			File file = new File(dir, Util.md5(img_url));
			if (!file.exists()) {
				file.createNewFile();
			} else {
				if (file.length() > 0) {
					path = file.getAbsolutePath();
				}
			}
			outputStream = new FileOutputStream(file);
			URL url = new URL(img_url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(1000 * 60);
			conn.setRequestMethod("GET");
			// Only a 200 response is copied to the file and sets path; a request that throws falls
			// into the catch, and path keeps whatever value it had by then.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[2 * 1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					outputStream.write(buf, 0, len);
				}
				path = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The connection and the file stream are closed whether the download worked or not.
			if (conn != null) {
				conn.disconnect();
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	/**
	 * STATE_DOWNLOAD hides reload and delete with INVISIBLE, which keeps their space, and leaves
	 * the progress bar as it is, so a running download stays visible; STATE_READ hides the bar.
	 */
	private void changeButtonByState() {
		switch (state) {
		case STATE_READ:
			mButton.setText("点击阅读");
			mButton.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
			mProgressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
			break;
		case STATE_DOWNLOAD:
			mButton.setText("点击下载");
			mButton.setBackgroundResource(R.drawable.read_book_download_btn);
			mReloadBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Requires a stored row for issueId. parseJsonData saves a row for every listed issue that has
	 * none, so any issue shown in the gallery has one. A flag of "0" means download, and any other
	 * value means read.
	 */
	private void checkButtonState() {
		List<ReadMagazineBean> list = fdb.findAllByWhere(
				ReadMagazineBean.class, "dataId=" + sqlValue(issueId));
		if (list.get(0).getIsDownload().equals("0")) {
			state = STATE_DOWNLOAD;
			changeButtonByState();
		} else {
			state = STATE_READ;
			changeButtonByState();
		}
	}

	/**
	 * The response is saved with Util.save under this exact URL, which getDataFromDB builds the
	 * same way to find the cached copy. The request is sent even after the no-connection toast.
	 */
	private void getData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ ReadFragment.moduleData.getSign(), "issue", "");
		url += "&maga_id=" + id;

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				mRequestLayout.setVisibility(View.GONE);
				Util.save(fdb, DBListBean.class, t, url);
				try {
					items = parseJsonData(t);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A successful response with items replaces the adapter and jumps back to the
				// first issue, which also triggers SCROLL for index 0.
				if (items != null && items.size() > 0) {
					mFailedLayout.setVisibility(View.GONE);
					adapter = new MyAdapter(items);
					mFlow.setAdapter(adapter);
					mFlow.setSelection(0);
					mButton.setVisibility(View.VISIBLE);
					mFlow.setVisibility(View.VISIBLE);
				}
			}

			public void onFailure(Throwable t, String strMsg) {
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// The failure screen appears only when nothing is on show, so a cached list that
				// is already displayed stays put when the refresh fails. The error toast is shown
				// only when a connection exists, because the offline case already showed its own.
				if (items == null || items.size() <= 0) {
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			};
		});
	}

	private void getDataFromDB() {

		url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ ReadFragment.moduleData.getSign(), "issue", "");
		url += "&maga_id=" + id;
		
		// When a cached response exists it is shown at once; getData is still called afterwards
		// and replaces it with fresh data.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mRequestLayout.setVisibility(View.GONE);
			try {
				items = parseJsonData(bean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (items != null && items.size() > 0) {
				mFailedLayout.setVisibility(View.GONE);
				adapter = new MyAdapter(items);
				mFlow.setAdapter(adapter);
				mFlow.setSelection(0);
			}
		}
		getData();
	}

	private void getMoreData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			url = ConfigureUtils
					.getModuleDataUrl("moduleapi_" + ReadFragment.moduleData.getSign(),
							"issue", "");
			// The offset is the number of issues already loaded, so each page starts where the
			// last one ended.
			url += "&maga_id=" + id + "&offset=" + adapter.getCount();

			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					ArrayList<ReadMagazineBean> more = null;
					try {
						more = parseJsonData(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (more != null && more.size() > 0) {
						// The adapter was built on this same list object, so appending here and
						// notifying is enough to show the new page.
						items.addAll(more);
						adapter.notifyDataSetChanged();
					}
				}

				public void onFailure(Throwable t, String strMsg) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				};
			});
		}
	}

	/**
	 * index comes from the gallery selection. The progress bar is shown only when the selected
	 * issue is markId; checkButtonState then hides it again if that issue is already marked as
	 * downloaded.
	 */
	private void setData(int index) {
		if (items != null && items.size() > 0) {
			ReadMagazineBean bean = items.get(index);
			issueId = bean.getDataId();
			cover_url = bean.getIndexPic();
			if (!issueId.equals(markId)) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			checkButtonState();

			actionBar.setTitle(bean.getName());
		}
	}

	/**
	 * Expects a JSON array of issues. The cover URL joins host, dir, file_path and file_name.
	 * Every returned bean has flag "0", but a bean is saved only when no row with its dataId
	 * exists, so a stored row keeps its download flag. A parse error throws to the caller, which
	 * keeps the previous items.
	 */
	private ArrayList<ReadMagazineBean> parseJsonData(String data)
			throws Exception {
		ArrayList<ReadMagazineBean> list = new ArrayList<ReadMagazineBean>();

		JSONArray array = new JSONArray(data);
		int len = array.length();

		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			
			ReadMagazineBean bean = new ReadMagazineBean();
			bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
			bean.setIssue(JsonUtil.parseJsonBykey(obj, "issue"));
			bean.setYear(JsonUtil.parseJsonBykey(obj, "year"));
			bean.setPubDate(JsonUtil.parseJsonBykey(obj, "pub_date"));

			String imgUrl = JsonUtil.parseJsonBykey(obj, "host")
					+ JsonUtil.parseJsonBykey(obj, "dir")
					+ JsonUtil.parseJsonBykey(obj, "file_path")
					+ JsonUtil.parseJsonBykey(obj, "file_name");
			bean.setIndexPic(imgUrl);
			
			bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
			bean.setTotalIssue(JsonUtil.parseJsonBykey(obj, "total_issue"));
			bean.setIsDownload("0");
			list.add(bean);
			List<ReadMagazineBean> beans = fdb.findAllByWhere(
					ReadMagazineBean.class,
					"dataId=" + sqlValue(JsonUtil.parseJsonBykey(obj, "id")));
			if (beans.size() == 0) {
				fdb.save(bean);
			}
		}

		return list;
	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<ReadMagazineBean> list;
		private RelativeLayout.LayoutParams previewParams;
		private RelativeLayout.LayoutParams textParams;

		public MyAdapter(ArrayList<ReadMagazineBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new card is built on every call: a light grey box with the cover on top and a
			// label strip along its bottom.
			RelativeLayout layout = new RelativeLayout(mContext);
			ImageView preview = new ImageView(mContext);
			TextView text = new TextView(mContext);
			layout.addView(preview);
			layout.addView(text);
			layout.setBackgroundColor(0xFFFAFAFA);
			layout.setLayoutParams(new Gallery.LayoutParams(width, height));

			// The label strip takes a tenth of the card height.
			textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (height / 10));
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(0xFF999999);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			text.setLayoutParams(textParams);

			// The cover takes the card minus 10 dp of width, the label strip and a 5 dp top
			// margin; with 474 x 678 at density 2 that gives 454 x 601 px, and the image is
			// requested at that size.
			previewParams = new RelativeLayout.LayoutParams((width - dip2px(10)),
					(height - (height / 10) - dip2px(5)));
			previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			previewParams.topMargin = dip2px(5);
			preview.setLayoutParams(previewParams);
			preview.setScaleType(ImageView.ScaleType.FIT_XY);

			ReadMagazineBean bean = list.get(position);
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexPic(), 
					(width - dip2px(10)), (height - (height / 10) - dip2px(5))), preview, options);
			// The label joins the year, the issue number and the formatted publication date.
			text.setText(bean.getYear() + "年第" + bean.getIssue() + "期  "
					+ trans(bean.getPubDate()));
			return layout;
		}

		/** Turns a "yyyy-MM-dd" date into its Chinese year/month/day form. */
		private String trans(String s) {
			// A date with fewer than three dash-separated parts, or a null one, throws inside the
			// try, and the method returns "".
			String temp = "";
			try {
				String[] ss = s.split("-");
				temp = ss[0] + "年" + ss[1] + "月" + ss[2] + "日";
			} catch (Exception e) {
			}
			return temp;
		}

	}

	/**
	 * Downloads one issue, whose id is params[0], into three tables: article list rows, one detail
	 * row per article, and image rows from each detail's "material" array. Rows whose dataId
	 * already exists are skipped, so a rerun only adds what is missing. Any exception, including a
	 * missing "material" key, stops the whole task and returns false.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				markId = params[0];
				// The article list is requested with issue_id set to the issue id; its response
				// must be a JSON array.
				data = load("article_list", "issue_id", params[0]);
				array = new JSONArray(data);

				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					List<ReadArticleListBean> article_list = fdb
							.findAllByWhere(
									ReadArticleListBean.class,
									"dataId="
											+ sqlValue(JsonUtil.parseJsonBykey(obj, "id")));
					if (article_list.size() == 0) {
						ReadArticleListBean bean = new ReadArticleListBean();
						bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
						bean.setIssueId(JsonUtil.parseJsonBykey(obj,
								"issue_id"));
						bean.setOrderId(JsonUtil.parseJsonBykey(obj,
								"order_id"));
						bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
						bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
						bean.setSortName(JsonUtil.parseJsonBykey(obj,
								"sort_name"));

						String img_url = JsonUtil.parseJsonBykey(obj.getJSONObject("img_info"), "host")
								+ JsonUtil.parseJsonBykey(obj.getJSONObject("img_info"), "dir")
								+ JsonUtil.parseJsonBykey(obj.getJSONObject("img_info"), "filepath")
								+ JsonUtil.parseJsonBykey(obj.getJSONObject("img_info"), "filename");
						
						bean.setIndexPic(img_url);
						// Each new list row also gets its thumbnail saved locally, and the stored
						// path is whatever saveImage returned.
						bean.setPicPath(saveImage(img_url, 160, 100));
						fdb.save(bean);
					}

					String detail = load("article_detail", "id",
							JsonUtil.parseJsonBykey(obj, "id"));
					// The detail request returns an array, and only its first element is used.
					JSONObject json = new JSONArray(detail).getJSONObject(0);

					List<ReadArticleDetailBean> article_detail = fdb
							.findAllByWhere(ReadArticleDetailBean.class,
									"dataId="
											+ sqlValue(JsonUtil.parseJsonBykey(json,
													"id")));
					if (article_detail.size() == 0) {
						ReadArticleDetailBean details = new ReadArticleDetailBean();
						details.setDataId(JsonUtil.parseJsonBykey(json, "id"));
						details.setIssueId(JsonUtil.parseJsonBykey(json,
								"issue_id"));
						details.setTitle(JsonUtil.parseJsonBykey(json, "title"));
						details.setBrief(JsonUtil
								.parseJsonBykey(json, "brief"));
						details.setContent(JsonUtil.parseJsonBykey(json,
								"content"));
						details.setPreId(JsonUtil.parseJsonBykey(json, "pre_id"));
						details.setNextId(JsonUtil.parseJsonBykey(json,
								"next_id"));
						details.setSortName(JsonUtil
								.parseJsonBykey(json, "sort_name"));
						fdb.save(details);
					}

					JSONArray arr = json.getJSONArray("material");
					if (arr != null && arr.length() > 0) {
						for (int j = 0; j < arr.length(); j++) {
							JSONObject jsonObj = arr.getJSONObject(j);
							List<ReadArticleImageBean> article_image = fdb
									.findAllByWhere(
											ReadArticleImageBean.class,
											"dataId="
													+ sqlValue(JsonUtil.parseJsonBykey(
															jsonObj, "id")));
							if (article_image.size() == 0) {
								ReadArticleImageBean img = new ReadArticleImageBean();
								img.setDataId(JsonUtil.parseJsonBykey(jsonObj, "id"));
								img.setAid(JsonUtil.parseJsonBykey(jsonObj,
										"cid"));
								// Image rows take their issueId from the task parameter, not from
								// the JSON, so CANCEL and RELOAD can delete them by issue.
								img.setIssueId(params[0]);
								
								String imgUrl = JsonUtil.parseJsonBykey(jsonObj.getJSONObject("img_info"), "host")
										+JsonUtil.parseJsonBykey(jsonObj.getJSONObject("img_info"), "dir")
										+JsonUtil.parseJsonBykey(jsonObj.getJSONObject("img_info"), "filepath")
										+JsonUtil.parseJsonBykey(jsonObj.getJSONObject("img_info"), "filename");
								img.setIndexPic(imgUrl);
								img.setImgPath(saveImage(imgUrl,
										Variable.WIDTH,
										Variable.WIDTH * 9 / 14));
								fdb.save(img);
							}
						}
					}

					// Integer division: 3 articles add 33 each and end at 99, 7 add 14 each and
					// end at 98, and more than 100 articles add 0. progress is static, so its
					// value is shared by every task and every instance of this screen.
					progress += 100 / array.length();
					publishProgress(progress);
				}

			} catch (Exception e) {
				Util.log("lihua", "ReadMagazineActivity DownloadTask doInBackground e = "+e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the flag of markId becomes "1", and the button is refreshed for the
			// selected issue, which may differ from markId if the user scrolled away.
			if (result) {
				showToast(R.string.download_success);
				adapter.notifyDataSetChanged();
				ReadMagazineBean bean = new ReadMagazineBean();
				bean.setIsDownload("1");
				fdb.update(bean, "dataId=" + sqlValue(markId));
				checkButtonState();
				progress = 0;
				mButton.setClickable(true);
			} else {
				// Any failure shows the no-connection toast. The rows saved so far for markId are
				// removed, and its flag stays "0", so the next try starts from nothing.
				showToast(R.string.no_connection);
				mProgressBar.setVisibility(View.GONE);
				progress = 0;
				try {
					fdb.deleteByWhere(ReadArticleListBean.class, "issueId="
							+ sqlValue(markId));
					fdb.deleteByWhere(ReadArticleDetailBean.class, "issueId="
							+ sqlValue(markId));
					fdb.deleteByWhere(ReadArticleImageBean.class, "issueId="
							+ sqlValue(markId));
				} catch (Exception e) {
					Util.log("lihua", "ReadMagazineActivity DownloadTask onPostExecute e = "+e);
				}
				mButton.setClickable(true);
			}
			mProgressBar.setProgress(0);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The main button stays disabled until onPostExecute, so a second download cannot be
			// started from it.
			mButton.setClickable(false);
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressBar.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		/**
		 * Lines are joined without separators, which suits a JSON body. Connect and read each time
		 * out after 30 s, and a non-success status throws from getInputStream.
		 */
		private String loadUrl(String url) throws Exception {

			StringBuilder sb = new StringBuilder();
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setUseCaches(true);
			connection.setConnectTimeout(1000 * 30);
			connection.setReadTimeout(1000 * 30);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			while (true) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
			}
			return sb.toString();
		}

		/**
		 * Builds the module API URL for the action in name and adds indexId=id; for example,
		 * load("article_detail", "id", x) adds "&id=x".
		 */
		private String load(String name, String indexId, String id)
				throws Exception {

			String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
					+ ReadFragment.moduleData.getSign(), name, "");
			url += "&" + indexId + "=" + id;
			Util.log("杂志列表load-----", url);
			return loadUrl(url);
		}

	}

	/** Renders a value as a quoted SQL string literal. */
	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.0 + 0.5, so 15 px. A finishing
	 * activity gets 0.
	 */
	private int dip2px(float dipValue) {
		if (isFinishing()) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) (metrics.density * dipValue + 0.5f);
	}

	/**
	 * Message codes that the handler switches on.
	 */
	private static final int GET_DATA_FROM_DB = 0;
	private static final int LOAD_MORE = 1;
	private static final int SCROLL = 2;
	private static final int GET_IMG = 3;
	private static final int CANCEL = 4;
	private static final int RELOAD = 5;
	/**
	 * Working values of DownloadTask, written only from its background thread.
	 */
	private String data;
	private JSONArray array;
	private JSONObject obj;
	/**
	 * Download progress in percent; each download adds to it, and onPostExecute resets it to 0.
	 */
	private static int progress = 0;
}
