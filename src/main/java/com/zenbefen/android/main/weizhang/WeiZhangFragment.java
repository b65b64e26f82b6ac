/*
 * Lists the vehicle records saved in the local FinalDb store and lets the user open, delete or add
 * them. Each onResume calls onRefresh, which posts getDataFromDB on the handler 300 ms later; that
 * method reloads every WeiZhangHistoryBean into dbRecordList, which the adapter reads directly,
 * and switches between the list and the empty view. The static moduleData, set in onCreate from
 * the "module" argument, drives the action bar, the button colors and the URL built by
 * WeiZhangCityActivity. Both add buttons start WeiZhangAddActivity. A row tap opens
 * WeiZhangRecordActivity with the record's fields, and a confirmed long press deletes records by
 * hphm and reloads.
 */
package com.zenbefen.android.main.weizhang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.WeiZhangHistoryBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class WeiZhangFragment extends BaseSimpleFragment implements
		IXListViewListener {

	/**
	 * Static so other screens such as WeiZhangCityActivity can read it; it holds the module of
	 * whichever instance of this fragment was created last.
	 */
	public static ModuleData moduleData;
	private FrameLayout mContentLayout;
	private RelativeLayout mEmptyView;
	/**
	 * Menu id for the right-hand info or settings button added in the tabbed template; onMenuClick
	 * routes it to rightClick.
	 */
	private final int MENU_INFO = 0x01;
	private WeatherView weather;
	private Button mAddCar;
	private LayoutInflater mInflater;
	private XListView mListView;
	private WeiZhangHistoryAdapter adapter;
	/**
	 * Runs the delayed reloads posted by onRefresh; its queue is cleared in onDestroyView.
	 */
	private Handler handler = new Handler();
	/**
	 * Owned by the fragment and shared by reference with the adapter; getDataFromDB clears and
	 * refills it in place rather than replacing it, so the adapter always reads the current rows.
	 */
	private List<WeiZhangHistoryBean> dbRecordList = new ArrayList<WeiZhangHistoryBean>();

	/**
	 * True until the first load, so the full-screen progress view is shown only once; later
	 * reloads go through the list's refresh header.
	 */
	private boolean isFrirse = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleData = (ModuleData) getArguments().getSerializable("module");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.weizhang_layout, null);
		// Kept because addFooter and the adapter's getView inflate with it later; initView must
		// run before setListener, since it looks up mAddCar.
		mInflater = inflater;
		initBaseViews();
		initView();
		setListener();
		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	protected void initActionBar() {
		// The action view and menus depend on the app template name; a template matching none of
		// these branches gets only the title and colors set below.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(1, R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(1, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)
				|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// In the tabbed template a module opened from the more list gets a back button, while
			// a top-level tab gets the info or settings menu plus a logo image as its action view.
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_settingselector);
				}
				ImageView img = new ImageView(mActivity);
				// Logo width is 35 dp scaled by navigate_magin_percent, and its height fills the
				// bar.
				img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35)
						* ConfigureUtils.navigate_magin_percent,
						ViewGroup.LayoutParams.MATCH_PARENT));
				img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}

		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
				moduleData.getNavBarTitle(), moduleData.getName()));
		// A module-specific nav-bar color, when set, overrides the app-wide one.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData
					.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			// With MainTabActivity as the main activity, modules from the more list go home, and
			// top-level tabs open WeatherActivity only when weather is enabled, available and the
			// weather view has loaded, otherwise nothing happens. With any other main activity, -2
			// always goes home.
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather
							&& ConfigureUtils.isHasWeather() && weather != null
							&& weather.isLoaded()) {
						getActivity().startActivity(
								new Intent(getActivity(), WeatherActivity.class));
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		}
	}

	private void initView() {
		mAddCar = (Button) mContentView.findViewById(R.id.weizhang_addbut);
		if (!TextUtils.isEmpty(moduleData.getButtonBgColor())) {
			mAddCar.setBackgroundColor(ConfigureUtils.parseColor(moduleData
					.getButtonBgColor()));
		}
		mContentLayout = (FrameLayout) mContentView
				.findViewById(R.id.content_layout);
		mEmptyView = (RelativeLayout) mContentView
				.findViewById(R.id.weizhang_emptylayout);
		mListView = (XListView) mContentView.findViewById(R.id.xlistview);
		mListView.init(0, 0);
		addFooter();
		mListView.setXListViewListener(this);
		mListView.showRefreshProgress((int) (Variable.DESITY * 60.0F));
		adapter = new WeiZhangHistoryAdapter(dbRecordList);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.showRefreshProgress((int) (Variable.DESITY * 60.0F));
		// Pull-to-load-more is off because each reload reads all records at once, and onLoadMore
		// is empty.
		mListView.setPullLoadEnable(false);

	}

	private void addFooter() {
		// The footer carries a second add button below the list rows, given the same module color
		// as the main button.
		View mFooterView = mInflater.inflate(R.layout.weizhang_listfooter, null);
		Button mAddCaBut = (Button) mFooterView
				.findViewById(R.id.weizhang_addbut);
		if (!TextUtils.isEmpty(moduleData.getButtonBgColor())) {
			mAddCaBut.setBackgroundColor(ConfigureUtils.parseColor(moduleData
					.getButtonBgColor()));
		}
		mListView.addFooterView(mFooterView);
		mAddCaBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, WeiZhangAddActivity.class));
			}
		});
	}

	private void setListener() {
		mAddCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, WeiZhangAddActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up database changes made while another screen was in
		// front.
		onRefresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any pending delayed reload so getDataFromDB does not run against views that have
		// been destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private void getDataFromDB() {
		if (isFrirse) {
			showProgressView(true, mContentLayout);
			isFrirse = false;
		}
		dbRecordList.clear();
		// Also assigns fdb, which deleteWeiZhangHistory relies on; a delete can only start from a
		// list row, and rows exist only after this has run.
		fdb = FinalDb.create(this.getActivity());
		// Records come back ordered by the time column.
		dbRecordList.addAll(fdb.findAll(WeiZhangHistoryBean.class, "time"));
		// With no records the empty view replaces the list, and notifyDataSetChanged is skipped
		// because the list is hidden.
		if (dbRecordList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			adapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		// Stamps the refresh header with the current time in milliseconds as text, then closes the
		// header.
		mListView.setRefreshTime(System.currentTimeMillis() + "");
		mListView.stopRefresh();
		showContentView(true, mContentLayout);
	}

	@Override
	public void onRefresh() {
		// The reload runs 300 ms later on the main thread; each call posts its own reload, so
		// several quick calls each reload the list.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getDataFromDB();
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Removes every stored record whose hphm equals carno, not only the tapped row, so all records
	 * with the same plate go together.
	 */
	private void deleteWeiZhangHistory(String carno) {
		ArrayList<WeiZhangHistoryBean> historylist = (ArrayList<WeiZhangHistoryBean>) fdb
				.findAll(WeiZhangHistoryBean.class);
		if (null != historylist && historylist.size() > 0) {
			for (WeiZhangHistoryBean b : historylist) {
				if (carno.equals(b.getHphm())) {
					fdb.delete(b);
				}
			}
		}
	}

	/**
	 * Reads the fragment's dbRecordList by reference; getItem returns the position itself rather
	 * than the record.
	 */
	private class WeiZhangHistoryAdapter extends BaseAdapter {

		private List<WeiZhangHistoryBean> dbRecordList;

		public WeiZhangHistoryAdapter(List<WeiZhangHistoryBean> dbRecordList) {
			this.dbRecordList = dbRecordList;
		}

		@Override
		public int getCount() {
			return dbRecordList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weizhang_list_item,
						null);
				holder.mPhoto = (ImageView) convertView
						.findViewById(R.id.weizhang_list_itemiv);
				holder.mCarNo = (TextView) convertView
						.findViewById(R.id.weizhang_list_itemname);
				holder.mInfo = (TextView) convertView
						.findViewById(R.id.weizhang_list_iteminfo);
				holder.mMoney = (TextView) convertView
						.findViewById(R.id.weizhang_list_itemmoney);
				holder.mFen = (TextView) convertView
						.findViewById(R.id.weizhang_list_itemfen);
				holder.mMark = (ImageView) convertView
						.findViewById(R.id.weizhang_list_itemmark);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			final WeiZhangHistoryBean bean = dbRecordList.get(position);
			// Clears the image first so a recycled row does not keep the previous record's photo
			// when this record has none or its file fails to decode.
			holder.mPhoto.setImageDrawable(null);
			if (!TextUtils.isEmpty(bean.getFilepath())
					&& !"null".equals(bean.getFilepath())) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at half width and height, a quarter of the pixels; the file is decoded
				// again on every getView call for this row.
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(bean.getFilepath(),
						options);
				if (bitmap != null)
					holder.mPhoto.setImageBitmap(bitmap);
			}
			// Shows the note when present, otherwise car_province followed by hphm; for example a
			// province "A" and hphm "123" show as "A123".
			if (TextUtils.isEmpty(bean.getNote()) | "null".equals(bean.getNote()))
				holder.mCarNo.setText(bean.getCar_province() + bean.getHphm());
			else
				holder.mCarNo.setText(bean.getNote());
			// getHtmlStr wraps the count in a font tag, so the number's color depends on whether
			// it is zero.
			Spanned sp = Html.fromHtml("未处理违章" + getHtmlStr(bean.getTotal())+"次");
			holder.mInfo.setText(sp);
			String total = bean.getTotal();
			String totalmoney = bean.getTotalmoney();
			String totalfen = bean.getTotalfen();
			// Empty, "null" or "0" amounts show as 0, and anything else gets a minus sign, so
			// "200" becomes "-200"; points follow the same rule just below.
			if (TextUtils.isEmpty(totalmoney) | "null".equals(totalmoney)
					| "0".equals(totalmoney)) {
				totalmoney = "0";
			} else {
				totalmoney = "-"+totalmoney;
			}
			if (TextUtils.isEmpty(totalfen) | "null".equals(totalfen)
					| "0".equals(totalfen)) {
				totalfen = "0";
			}else {
				totalfen = "-"+totalfen;
			}
			holder.mMoney.setText(totalmoney);
			holder.mFen.setText(totalfen);
			// The mark icon and the text colors depend on total alone, so a record with total 0
			// but a nonzero amount still gets the handled color.
			if (TextUtils.isEmpty(total) | "0".equals(total)
					| "null".equals(total)) {
				holder.mMark.setImageResource(R.drawable.icon_good2x);
				holder.mMoney.setTextColor(getResources().getColor(
						R.color.weizhang_handle));
				holder.mFen.setTextColor(getResources().getColor(
						R.color.weizhang_handle));
			} else {
				holder.mMark.setImageResource(R.drawable.icon_jinggao2x);
				holder.mMoney.setTextColor(getResources().getColor(
						R.color.weizhang_unhandle));
				holder.mFen.setTextColor(getResources().getColor(
						R.color.weizhang_unhandle));
			}

			// Listeners are set again on each getView so they capture the bean now bound to this
			// recycled view.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							WeiZhangRecordActivity.class);
					// Passes the record's stored fields one by one as extras rather than the bean
					// itself.
					mIntent.putExtra("filepath", bean.getFilepath());
					mIntent.putExtra("city", bean.getCity());
					mIntent.putExtra("hpzl", bean.getHpzl());
					mIntent.putExtra("hphm", bean.getHphm());
					mIntent.putExtra("engineno", bean.getEngineno());
					mIntent.putExtra("car_province", bean.getCar_province());
					mIntent.putExtra("classno", bean.getClassno());
					mIntent.putExtra("note", bean.getNote());
					mIntent.putExtra("last_date", bean.getLast_date());
					startActivity(mIntent);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("是否删除?")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											deleteWeiZhangHistory(bean
													.getHphm());
											// Calling onResume runs onRefresh again, so the list
											// reloads 300 ms after the delete; it also runs the
											// superclass onResume a second time.
											onResume();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
					// Returning true consumes the long press so the normal click does not also
					// fire.
					return true;
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView mPhoto;
			TextView mCarNo;
			TextView mInfo;
			TextView mMoney;
			TextView mFen;
			ImageView mMark;
		}
		
		/**
		 * Turns an empty or "null" count into "0", then wraps it in a font tag with one color for
		 * zero and another for any other value; for example "" becomes "0" in the zero color, and
		 * "3" gets the other color.
		 */
		private String getHtmlStr(String content) {
			if (TextUtils.isEmpty(content) | "null".equals(content))
				content = "0";
			if ("0".equals(content))
				content = "<font color=#9edfc0>" + content + "</font>";
			else
				content = "<font color=#ee6034>" + content + "</font>";
			return content;
		}

	}

}
