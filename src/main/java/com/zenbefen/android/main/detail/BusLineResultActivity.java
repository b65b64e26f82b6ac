/*
 * Shows the stations of one bus line, one tab per direction, from the JSON string in the "data"
 * intent extra. setData takes the line name for the title and reads the comma-separated station
 * lists under keys "1" and "2" of "stations". For each list it adds a radio button and a pager
 * page. Each button's id equals its page index, so checking a button moves the pager, and
 * selecting a page checks its button and slides the cursor underline there. A page's adapter is
 * built by setPager the first time the page is selected, and mAdapterMap records which pages are
 * already filled.
 */
package com.zenbefen.android.main.detail;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.MyPagerAdapter;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BusLineResultActivity extends BaseSimpleActivity {

	private ViewPager mPager;
	private List<View> views = new ArrayList<View>();
	private RadioGroup mRadioGroup;
	/**
	 * Radio buttons in tab order; a button's position, its id and its pager index are the same
	 * number.
	 */
	private ArrayList<RadioButton> childs;
	private ImageView mCursorBtn;
	/**
	 * The "stations" object, kept so setPager can read a page's station list later.
	 */
	private JSONObject json;
	private Map<Integer, XListView> mListMap = new HashMap<Integer, XListView>();
	private Map<Integer, MyAdapter> mAdapterMap = new HashMap<Integer, MyAdapter>();
	private String data;
	/**
	 * Tab the cursor was last moved to, used as the start of the next slide.
	 */
	private int oldIndex = 0;
	private ModuleData moduleData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_line_result);
		actionBar.setActionView(R.drawable.back_selector);
		moduleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		getViews();
		setListeners();

		data = getIntent().getStringExtra("data");
		// Any parse failure in setData is swallowed, leaving the screen partly or not at all
		// built.
		try {
			setData();
		} catch (Exception e) {
		}
	}

	private void getViews() {
		mRadioGroup = (RadioGroup) findViewById(R.id.bus_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.bus_cursor);
		mCursorBtn.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		mPager = (ViewPager) findViewById(R.id.pager);
	}

	private void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId can be used as the page index only because setData sets each button's
				// id to its position.
				mPager.setCurrentItem(checkedId);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				scrollLine(arg0);
				childs.get(arg0).setChecked(true);
				// A page gets its adapter only on first selection; later selections reuse it.
				if (mAdapterMap.get(arg0) == null) {
					setPager(arg0);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void setData() throws Exception {
		Log.d("app_factory", "data = " + data);
		// Expects data.data to hold an object "0" with the line name and a "stations" object.
		JSONObject obj = new JSONObject(data).getJSONObject("data");
		JSONObject object = obj.getJSONObject("0");
		String name = JsonUtil.parseJsonBykey(object, "name");
		if (!TextUtils.isEmpty(name)) {
			actionBar.setTitle(name);
		}
		ArrayList<String[]> items = new ArrayList<String[]>();
		mRadioGroup.removeAllViews();
		childs = new ArrayList<RadioButton>();
		json = obj.getJSONObject("stations");

		// If reading or splitting key "1" throws, that direction is left out, so there may be one
		// or two tabs.
		try {
			String[] item = JsonUtil.parseJsonBykey(json, "1").split(",");
			items.add(item);
		} catch (Exception e) {
		}
		try {
			String[] item = JsonUtil.parseJsonBykey(json, "2").split(",");
			items.add(item);
		} catch (Exception e) {
		}

		int size = items.size();
		// Tabs split the screen width evenly, e.g. 1080 px and two lists gives 540 px each; with
		// no lists the division throws and setData stops.
		final int width = Variable.WIDTH / size;
		// The cursor is one tab wide and 3 dp high.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, dip2px(3));
		mCursorBtn.setLayoutParams(lp);

		int normal = Color.parseColor("#757575");
		int checked = ButtonColorUtil.getModuleMainColor(moduleData);

		// ColorStateList takes the first state set that matches, so checked buttons use the
		// module's main color and the empty set gives every other button gray.
		int[] colors = new int[] { checked, normal };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_checked };
		states[1] = new int[] {};
		ColorStateList selector = new ColorStateList(states, colors);

		for (int i = 0; i < size; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			rb.setTextColor(selector);
			mRadioGroup.addView(rb);
			childs.add(rb);
			rb.setId(i);
			int len = items.get(i).length;
			// The last station of a list is shown as its destination, e.g. "A,B,C" gives "开往  C".
			rb.setText("开往  " + items.get(i)[len - 1]);

			View view = getLayoutInflater().inflate(R.layout.bus_line_result_pager, null);
			XListView mListView = (XListView) view.findViewById(R.id.list_view);
			mListView.init(Util.toDip(35), 0);
			mListMap.put(i, mListView);
			views.add(view);
		}

		// 延迟选中第一个标签并移动下划线
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollLine(0);
				childs.get(0).setChecked(true);
			}
		}, 100);

		mPager.setAdapter(new MyPagerAdapter(views));
		json = obj.getJSONObject("stations");
		// Page 0 is filled here; other pages are filled when first selected.
		setPager(0);
	}

	private void setPager(int index) {
		try {
			XListView mListView = mListMap.get(index);
			// Page index 0 reads key "1" and page 1 reads key "2".
			String[] items = JsonUtil.parseJsonBykey(json, (index + 1) + "").split(",");
			MyAdapter adapter = new MyAdapter(items);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			mAdapterMap.put(index, adapter);
		} catch (Exception e) {
			Log.d("cz", "BusLineResultActivity setPager e = " + e);
		}
	}

	/**
	 * Lists one direction's station names, numbered from 1.
	 */
	private class MyAdapter extends BaseAdapter {
		private String[] list;

		public MyAdapter(String[] list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.length;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bus_line_result_list_item, null);
				holder.index = (TextView) convertView.findViewById(R.id.list_item_index);
				holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.index.setText(String.valueOf(position + 1));
			holder.name.setText(list[position]);
			return convertView;
		}

	}

	static class ViewHolder {
		TextView index;
		TextView name;
	}

	/**
	 * Overrides the base class's left2Right so it does nothing here.
	 */
	@Override
	public void left2Right() {
	}

	/**
	 * Rounds to the nearest pixel, e.g. density 1.5 and 3 dp gives 4.5 + 0.5 = 5 px.
	 */
	private int dip2px(float dipValue) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) (metrics.density * dipValue + 0.5f);
	}

	private void scrollLine(int index) {
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		// Slides the cursor from the old button's left edge to the new one's, e.g. 0 to 540 with
		// two 540 px tabs; fill-after keeps it at the end point.
		Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
		// Updated only after the old button has been read, so the next slide starts where this one
		// ends.
		oldIndex = index;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
}
