/*
 * Lets the user pick the home screen background from a grid made of a bundled default image
 * followed by image urls fetched from the server. initData requests the list, and showData builds
 * the item list with an empty first entry for the default, then installs the adapter and click
 * handling. A remote image has to be downloaded once and mapped from url to a local file through
 * ConfigureUtils before a tap can select it. The selected cell is remembered in _rectView so that
 * a new choice can clear the old highlight.
 */
package com.zenbefen.android.main.setting;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.BgItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @说明：背景管理类
 */
public class BgManagerActivity extends BaseSimpleActivity {

	private GridView gridView;
	private ProgressBar progressBar;
	private DisplayImageOptions options = ImageOption.def_50;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	/**
	 * Grid cell that currently shows the selection; set by clicks, or by the first selected cell
	 * the adapter draws.
	 */
	private BgItemView _rectView;
	private DataAdapter adapter;
	private List<String> bgUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bgmanager_layout);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitle("\u989c\u8272\u80cc\u666f\u7ba1\u7406");
		actionBar.showLoading();
		gridView = (GridView) findViewById(R.id.gridView);
		initData();
	}

	/**
	 * @说明 拉取网络数据
	 */
	private void initData() {
		String url = ConfigureUtils.getHomeBgUrl();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				actionBar.hideLoading();
				// The loading indicator is hidden first, then the response is dropped if the
				// activity is already finishing.
				if (isFinishing()) {
					return;
				}
				try {
					List<String> newBgs = JsonUtil.getHomeBg(t);
					showData(newBgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				actionBar.hideLoading();
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}

	/**
	 * @说明: 数据请求成功后，加载GridView
	 * @param newBgs
	 */
	private void showData(List<String> newBgs) {
		bgUrls = new ArrayList<String>();
		// Index 0 stands for the bundled default, so server urls start at index 1, and both the
		// click handler and the adapter treat position 0 specially.
		bgUrls.add("");// 加入默认背景
		bgUrls.addAll(newBgs);

		adapter = new DataAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final BgItemView itemView = (BgItemView) view;
				// Tapping the cell that is already selected does nothing.
				if (itemView.isSelect()) {
					return;
				}
				if (position == 0) {
					// An empty home background path means the default image is in use; getView
					// tests the same emptiness to select cell 0.
					ConfigureUtils.setHomeBackground("");
					if (_rectView != null) {
						_rectView.select(false);
					}
					itemView.select(true);
					_rectView = itemView;
					return;
				}
				final String url = bgUrls.get(position);
				File file = new File(Variable.FILE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				// A url counts as downloaded only if a mapping exists and its file is still on
				// disk; otherwise it is fetched first.
				String path = ConfigureUtils.findHomeBackground(url);
				// 当背景不存在 下载背景
				if (TextUtils.isEmpty(path) || !new File(path).exists()) {
					/**
					 * 本地不存在背景图片 下载后保存 url和路径的映射
					 */
					final String filePath = Variable.FILE_PATH
							+ System.currentTimeMillis() + ".png";
					// The file name comes from the current time in milliseconds. A finished
					// download is only marked as available, not selected, so the user must tap
					// again to apply it.
					itemView.showLoading();
					fh.download(url, filePath, new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File t, String url) {
							// This url-to-path mapping is what findHomeBackground reads on the
							// next tap and in getView.
							ConfigureUtils.mappingHomeBackground(url, filePath);
							itemView.hideLoading();
							itemView.setDownload(true);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							itemView.hideLoading();
							CustomToast.showToast(mActivity, strMsg);
						}
					});
					return;
				}
				/**
				 * 已下载背景
				 */
				ConfigureUtils.setHomeBackground(path);
				// Choosing a downloaded image stores its local path, not its url, as the home
				// background.
				if (_rectView != null) {
					_rectView.select(false);
				}
				itemView.select(true);
				_rectView = itemView;
			}
		});
	}

	/**
	 * @说明：数据适配器
	 * 
	 */
	private class DataAdapter extends BaseAdapter {
		/**
		 * Path of the active background, read when the adapter is built and again on each
		 * notifyDataSetChanged, and compared with each cell's path to mark the selected one.
		 */
		private String homePath = "";
		private Drawable defaultDrawable;

		public DataAdapter() {
			homePath = ConfigureUtils.getHomeBackground();
			try {
				// If the asset cannot be opened, the default cell is drawn without an image.
				defaultDrawable = new BitmapDrawable(getAssets().open(
						"metro_default_bg.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return bgUrls == null ? 0 : bgUrls.size();
		}

		@Override
		public void notifyDataSetChanged() {
			homePath = ConfigureUtils.getHomeBackground();
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new BgItemView(mContext, null);
			}
			BgItemView rectView = (BgItemView) convertView;
			String url = bgUrls.get(position);// 获取背景图片Url
			String path = ConfigureUtils.findHomeBackground(url);
			if (position == 0) {
				rectView.getImageView().setBackgroundDrawable(defaultDrawable);
				// Cell 0 is selected when no background path is stored, and it is always treated
				// as downloaded.
				rectView.select(TextUtils.isEmpty(homePath));
				rectView.setDownload(true);
			} else {
				File file = new File(path);
				// 本地不存在背景时显示网络图片
				if (TextUtils.isEmpty(path) || !file.exists()) {
					// When the image is not on disk yet, the remote image is shown as a preview
					// and the cell is unselected and marked as not downloaded.
					loader.displayImage(url, rectView.getImageView(), options,
							animateFirstDisplayListener);
					rectView.select(false);
					rectView.setDownload(false);
				} else {
					Uri uri = Uri.fromFile(file);
					loader.displayImage(uri.toString(), rectView.getImageView(),
							options, animateFirstDisplayListener);
					// A downloaded cell is selected when its local path equals the stored
					// background path.
					rectView.select(homePath.equals(path));
					rectView.setDownload(true);
				}
			}
			// Only the first selected cell that gets drawn is remembered, so a later click can
			// clear its highlight.
			if (rectView.isSelect() && _rectView == null) {
				_rectView = rectView;
			}
			return convertView;
		}
	}
}
