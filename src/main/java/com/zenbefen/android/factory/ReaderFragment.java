/*
 * Shows a paged grid of magazine covers, three per row, fetched from the configured "magazine" API
 * with an offset parameter. When the fragment starts and nothing has been shown yet, onLoadMore
 * runs as a refresh after 500 ms. A refresh first fills the grid from the response cached in fdb
 * under the same URL, then requests fresh data and caches the new response. ReadAdapter keeps the
 * flat list of ReadBean items and maps each list row to three consecutive items. It also reads
 * each item's new flag from fdb and clears it when a cover is tapped, before opening the
 * ReaderMagazine module.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.ReadBean;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.android.main.component.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReaderFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
	/**
	 * Page-size threshold: a page with at least this many items keeps pull-to-load enabled, and a
	 * shorter page ends paging.
	 */
	public static final int DETAULT_COUNT = 10;
	private RelativeLayout mContentView;
	private ListViewLayout listViewLayout;
	private ReadAdapter adapter;
	/**
	 * Set once successResponse handles a response; while it is false, onStart schedules a refresh,
	 * so a failed request is retried on the next start.
	 */
	private boolean dataIsInView = false;
	/**
	 * Holds only the most recently parsed page; the whole list lives in the adapter.
	 */
	ArrayList<ReadBean> readItems = null;
	private DisplayImageOptions options;

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Covers use the same placeholder while loading, for an empty URI and on failure; they are
		// cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel
		// instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50).showImageOnFail(R.drawable.default_logo_50)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Inflated without a parent, hence the lint suppression; the background colour comes from
		// the template's "globalBackground" entry and is white if that entry is absent.
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		initBaseViews(mContentView);
		// The request and failure layouts set up by initBaseViews are hidden, and the list layout
		// shows its own data and empty states.
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(5), Util.toDip(0));
		adapter = new ReadAdapter();
		listViewLayout.setAdapter(adapter);
		listViewLayout.setListLoadCall(this);
		listViewLayout.setEmptyText("无相关数据");
		// Paging stays off until a first page arrives; onLoadMore turns it back on when a page is
		// full.
		listViewLayout.getListView().setPullLoadEnable(false);
		// Inserting at index 0 places the list before the RelativeLayout's other children, so they
		// draw on top of it.
		mContentView.addView(listViewLayout, 0);
		
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			// The first refresh runs 500 ms later through a Handler on the current thread and uses
			// the list layout built in getContentView.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 500);
		}
		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}
	}

	@Override
	public void back() {
		super.back();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenbefen.android.factory.interfaces.DataLoadListener#onLoadMore(com.zenbefen
	 * .android.factory.interfaces.DataListView, boolean)
	 */
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		// The adapter comes from the list passed in, not from the field. getCount counts rows, so
		// the paging offset uses getItemTotal, which counts items.
		final ReadAdapter adapter = (ReadAdapter) xListLayout.getAdapter();
		int offset = 0;
		// Example: with 10 items loaded, loading more requests offset=10, while a refresh always
		// requests offset=0.
		if (!isRefresh) {
			offset = adapter.getItemTotal();
		}
		final String url = ConfigureUtils.getUrl(api_data, "magazine") + "&offset=" + offset;
		// The cached copy is shown only when refreshing an empty grid, so stored data appears
		// before the network answers without overwriting a list already on screen.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				try {
					readItems = JsonUtil.getReadBooklList(bean.getData(), fdb);
					adapter.clearData();
					adapter.appendData(readItems);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				try {
					if (ValidateHelper.isValidData(mActivity, t)) {
						// Only refresh responses are cached, keyed by the offset=0 URL that the
						// cache lookup above uses.
						if (isRefresh) {
							Util.save(fdb, DBListBean.class, t, url);
						}
						readItems = JsonUtil.getReadBooklList(t, fdb);
						// An empty page ends paging; the toast appears only when loading more, not
						// on a refresh.
						if (readItems.size() == 0) {
							if (!isRefresh) {
								CustomToast.showToast(mContext, "没有更多数据", 0);
							}
							listViewLayout.getListView().setPullLoadEnable(false);
						} else {
							// A refresh replaces the list; loading more appends to it.
							if (isRefresh) {
								adapter.clearData();
							}
							adapter.appendData(readItems);
							// Example: a page of 10 items keeps paging on, and a page of 7 turns
							// it off.
							listViewLayout.getListView().setPullLoadEnable(readItems.size() >= DETAULT_COUNT);
							listViewLayout.getListView().setRefreshTime(System.currentTimeMillis() + "");
						}
					}
				} catch (Exception e) {
				} finally {
					// Runs even when the response is invalid or parsing throws, so the list leaves
					// its loading state and onStart schedules no further automatic refresh.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Errors are only reported. dataIsInView stays false, so the next onStart tries
				// again, and cached items already shown stay in place.
				ValidateHelper.showFailureError(mActivity, error);
			}
		});

	}

	/**
	 * Grid adapter: items is a flat list of ReadBean, and list row n shows items 3n, 3n+1 and
	 * 3n+2.
	 */
	private class ReadAdapter extends DataListAdapter {
		private int width;
		private FrameLayout.LayoutParams params;

		/**
		 * Example: 7 items give (7 + 2) / 3 = 3 rows, the last holding one cover; 0 items give 0
		 * rows.
		 */
		@Override
		public int getCount() {
			// three items per row, rounded up
			return (items.size() + 2) / 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Counts items, not rows; onLoadMore uses it as the next offset.
		 */
		private int getItemTotal() {
			return items.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void appendData(ArrayList data) {
			// This is the only place that notifies the list, so callers that clear first rely on
			// it to redraw.
			items.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			// Does not notify the list by itself; every caller here follows it with appendData.
			items.clear();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated once and caches its nine views in a ViewHolder tag, and
			// recycled rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.read_list_item, null);
				holder.mLayout01 = (FrameLayout) convertView.findViewById(R.id.item_layout01);
				holder.mLayout02 = (FrameLayout) convertView.findViewById(R.id.item_layout02);
				holder.mLayout03 = (FrameLayout) convertView.findViewById(R.id.item_layout03);
				holder.mImage01 = (ImageView) convertView.findViewById(R.id.item_img01);
				holder.mImage02 = (ImageView) convertView.findViewById(R.id.item_img02);
				holder.mImage03 = (ImageView) convertView.findViewById(R.id.item_img03);
				holder.mLabel01 = (ImageView) convertView.findViewById(R.id.item_label01);
				holder.mLabel02 = (ImageView) convertView.findViewById(R.id.item_label02);
				holder.mLabel03 = (ImageView) convertView.findViewById(R.id.item_label03);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final int index01 = position * 3;
			final int index02 = position * 3 + 1;
			final int index03 = position * 3 + 2;
			// With an activity, the cell width is the screen width minus 56dp split three ways.
			// For example, if dip2px(56) gives 168 px on a 1080 px screen, (1080 - 168) / 3 = 304,
			// and the height width * 4 / 3 gives 405.
			if (getActivity() == null) {
				width = (Variable.WIDTH - 18) >> 0;
			} else {
				width = (Variable.WIDTH - Util.dip2px(56)) / 3 >> 0;
			}
			params = new FrameLayout.LayoutParams(width, width * 4 / 3);
			holder.mImage01.setLayoutParams(params);
			holder.mImage02.setLayoutParams(params);
			holder.mImage03.setLayoutParams(params);

			try {
				// position == items.size() / 3 selects the last row when the item count is not a
				// multiple of three; for example, 8 items give rows 0 to 2, and 8 / 3 = 2, so row
				// 2 holds items 6 and 7.
				if (position == items.size() / 3) {
					if (items.size() % 3 == 0) {
						ReadBean bean01 = (ReadBean) items.get(index01);
						ReadBean bean02 = (ReadBean) items.get(index02);
						ReadBean bean03 = (ReadBean) items.get(index03);
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean01.getIndexPic(), width, width * 4 / 3),
								holder.mImage01, options);
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean02.getIndexPic(), width, width * 4 / 3),
								holder.mImage02, options);
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean03.getIndexPic(), width, width * 4 / 3),
								holder.mImage03, options);
						if (isNewIssue(bean01.getDataId())) {
							holder.mLabel01.setVisibility(View.VISIBLE);
						} else {
							holder.mLabel01.setVisibility(View.GONE);
						}
						if (isNewIssue(bean02.getDataId())) {
							holder.mLabel02.setVisibility(View.VISIBLE);
						} else {
							holder.mLabel02.setVisibility(View.GONE);
						}
						if (isNewIssue(bean03.getDataId())) {
							holder.mLabel03.setVisibility(View.VISIBLE);
						} else {
							holder.mLabel03.setVisibility(View.GONE);
						}
						holder.mLayout02.setVisibility(View.VISIBLE);
						holder.mLayout03.setVisibility(View.VISIBLE);
					} else if (items.size() % 3 == 2) {
						ReadBean bean01 = (ReadBean) items.get(index01);
						ReadBean bean02 = (ReadBean) items.get(index02);
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean01.getIndexPic(), width, width * 4 / 3),
								holder.mImage01, options);
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean02.getIndexPic(), width, width * 4 / 3),
								holder.mImage02, options);
						if (isNewIssue(bean01.getDataId())) {
							holder.mLabel01.setVisibility(View.VISIBLE);
						} else {
							holder.mLabel01.setVisibility(View.GONE);
						}
						if (isNewIssue(bean02.getDataId())) {
							holder.mLabel02.setVisibility(View.VISIBLE);
						} else {
							holder.mLabel02.setVisibility(View.GONE);
						}
						if (position == items.size() / 3) {
							holder.mLayout03.setVisibility(View.INVISIBLE);
						} else {
							holder.mLayout03.setVisibility(View.VISIBLE);
						}
					} else {
						// With one item in the last row (for example, item 6 of 7), the other two
						// cells are made INVISIBLE for the same reason.
						ReadBean bean01 = (ReadBean) items.get(index01);
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean01.getIndexPic(), width, width * 4 / 3),
								holder.mImage01, options);
						if (isNewIssue(bean01.getDataId())) {
							holder.mLabel01.setVisibility(View.VISIBLE);
						} else {
							holder.mLabel01.setVisibility(View.GONE);
						}
						if (position == items.size() / 3) {
							holder.mLayout02.setVisibility(View.INVISIBLE);
							holder.mLayout03.setVisibility(View.INVISIBLE);
						} else {
							holder.mLayout02.setVisibility(View.VISIBLE);
							holder.mLayout03.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Any other row is full, so its second and third cells are made visible again
					// in case a recycled row had hidden them.
					ReadBean bean01 = (ReadBean) items.get(index01);
					ReadBean bean02 = (ReadBean) items.get(index02);
					ReadBean bean03 = (ReadBean) items.get(index03);
					ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean01.getIndexPic(), width, width * 4 / 3),
							holder.mImage01, options);
					ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean02.getIndexPic(), width, width * 4 / 3),
							holder.mImage02, options);
					ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean03.getIndexPic(), width, width * 4 / 3),
							holder.mImage03, options);
					if (isNewIssue(bean01.getDataId())) {
						holder.mLabel01.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel01.setVisibility(View.GONE);
					}
					if (isNewIssue(bean02.getDataId())) {
						holder.mLabel02.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel02.setVisibility(View.GONE);
					}
					if (isNewIssue(bean03.getDataId())) {
						holder.mLabel03.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel03.setVisibility(View.GONE);
					}
					holder.mLayout02.setVisibility(View.VISIBLE);
					holder.mLayout03.setVisibility(View.VISIBLE);
				}
				// Each listener captures its item index and reads items at click time, so it opens
				// whatever item is at that index then; a tap also clears that item's new flag in
				// fdb.
				holder.mLayout01.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String id = ((ReadBean) items.get(index01)).getDataId();
						String name = ((ReadBean) items.get(index01)).getName();
						goDetail(id, name);
						updateLabel(id);
					}
				});
				holder.mLayout02.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String id = ((ReadBean) items.get(index02)).getDataId();
						String name = ((ReadBean) items.get(index02)).getName();
						goDetail(id, name);
						updateLabel(id);
					}
				});
				holder.mLayout03.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String id = ((ReadBean) items.get(index03)).getDataId();
						String name = ((ReadBean) items.get(index03)).getName();
						goDetail(id, name);
						updateLabel(id);
					}
				});
			} catch (Exception e) {
			}
			return convertView;
		}

		/**
		 * The new label shows only when the first ReadBean stored in fdb with this dataId has
		 * isNew "1"; no match or any query error gives false. Single quotes in the id are doubled
		 * so the id stays inside the SQL string literal.
		 */
		private boolean isNewIssue(final String id) {
			boolean isNew = false;
			try {
				String label = ((ReadBean) fdb.findAllByWhere(ReadBean.class,
						"dataId='" + String.valueOf(id).replace("'", "''") + "'").get(0)).getIsNew();
				isNew = "1".equals(label);
			} catch (Exception e) {
			}
			return isNew;
		}

		/**
		 * Writes isNew "0" where dataId matches, so isNewIssue returns false for this id
		 * afterward; the visible label changes only when the row is bound again.
		 */
		private void updateLabel(final String id) {
			ReadBean rb = new ReadBean();
			rb.setIsNew("0");
			fdb.update(rb, "dataId='" + String.valueOf(id).replace("'", "''") + "'");

		}

		/**
		 * Passes the id and name as the id and title parameters to the ReaderMagazine module,
		 * joined with this fragment's sign.
		 */
		private void goDetail(String id, String name) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			map.put("title", name);
			Go2Util.goTo(mContext, Go2Util.join(sign, "ReaderMagazine", map), "", "", null);
		}
	}

	/**
	 * Holds one grid row's three cell layouts, cover images and new labels, which are looked up
	 * once per inflated row.
	 */
	static class ViewHolder {
		FrameLayout mLayout01;
		FrameLayout mLayout02;
		FrameLayout mLayout03;
		ImageView mImage01;
		ImageView mImage02;
		ImageView mImage03;
		ImageView mLabel01;
		ImageView mLabel02;
		ImageView mLabel03;
	}
}
