/*
 * Lists the saved favourites, newest first, with a thumbnail and a title per row. onResume
 * rebuilds the shared list from the store through loadFavor, and the adapter reads that same list,
 * so a row position always indexes list. A tap hands the row's ids to ConfigureUtils.gotoDetail.
 * The delete icon goes through confirmRemove, which removes the row from the store and reloads.
 */
package com.zenbefen.android.main.favor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.FavorBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the favourites the detail screens saved through FavoriteUtil. A tap opens the item
 * through ConfigureUtils.gotoDetail with its data_id and module_id; the delete icon removes it
 * after a confirmation. The list is read again on every resume, since a detail screen may have
 * changed it.
 */
public class FavoriteActivity extends BaseSimpleActivity {

	private ListView mListView;
	private TextView mEmptyView;
	private FavorAdapter adapter;
	/**
	 * The adapter and the click listener both index this list; it is cleared and refilled in
	 * place, never replaced, so the adapter keeps seeing it.
	 */
	private List<FavorBean> list = new ArrayList<FavorBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.setTitle("我的收藏");
		setContentView(R.layout.favorite_activity);
		mListView = (ListView) findViewById(R.id.favorite_list);
		mEmptyView = (TextView) findViewById(R.id.favorite_empty);
		adapter = new FavorAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavorBean bean = list.get(position);
				// The last argument is passed empty.
				ConfigureUtils.gotoDetail(mContext, bean.getData_id(), bean.getTitle(), bean.getModule_id(), "");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFavor();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// -2 finishes the screen; any other menu id is ignored.
		case -2:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Newest first: the store returns the rows in save_time order.
	 */
	private void loadFavor() {
		list.clear();
		// With fdb null the list stays empty and the empty text shows.
		if (fdb != null) {
			List<FavorBean> favors = FavoriteUtil.getFavorList(fdb);
			if (favors != null) {
				for (FavorBean bean : favors) {
					// Inserting each row at index 0 reverses the order: rows A, B, C from the
					// store become C, B, A.
					list.add(0, bean);
				}
			}
		}
		// Notified after the refill so the list redraws with the new rows.
		adapter.notifyDataSetChanged();
		mEmptyView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void confirmRemove(final FavorBean bean) {
		new AlertDialog.Builder(mContext).setMessage("确定删除该收藏?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by data_id and module_id, then reloads so that the rows and the
						// empty text match the store.
						FavoriteUtil.removeFavor(fdb, bean.getData_id(), bean.getModule_id());
						dialog.dismiss();
						showToast(R.string.remove_favor_success);
						loadFavor();
					}
				}).create().show();
	}

	class FavorAdapter extends BaseAdapter {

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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused; the holder keeps the child views, so findViewById
			// runs only on inflate.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.favorite_item_img);
				holder.title = (TextView) convertView.findViewById(R.id.favorite_item_title);
				holder.delete = (ImageView) convertView.findViewById(R.id.favorite_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FavorBean bean = list.get(position);
			holder.title.setText(bean.getTitle());
			// With no pic1 the image is hidden, so a recycled row does not show a picture here.
			if (!TextUtils.isEmpty(bean.getPic1())) {
				holder.img.setVisibility(View.VISIBLE);
				// Asks for the picture sized to 80 by 60 dip.
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getPic1(), Util.toDip(80), Util.toDip(60)),
						holder.img, ImageOption.def_50);
			} else {
				holder.img.setVisibility(View.GONE);
			}
			// Set on every bind, so a recycled row deletes the item it now shows.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemove(bean);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView title;
			ImageView delete;
		}
	}
}
