/*
 * Builds its list once in onCreate from the Serializable extra. It keeps mProvinceList both as the
 * adapter's data and as the lookup for a tapped row, and it ends on a tap or on menu id -2.
 */
package com.zenbefen.android.main.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.WeizhangBaseBean;
import com.zenbefen.android.main.bean.WeizhangBaseBean.ProvinceBean;
import com.zenbefen.android.main.bean.WeizhangBaseList;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.ArrayList;

/**
 * Picks the plate's area abbreviation. Lists the provinces of the weizhang_get_base data that
 * WeiZhangAddActivity passes under "ABBR" and returns the tapped province_name to it with RESULT_OK
 * under "AbbrName".
 */
public class WeiZhangAbbrActivity extends BaseSimpleActivity {

	public static final String ABBR = "ABBR";
	public static final String ABBR_NAME = "AbbrName";
	private ListView mListView;
	private ArrayList<ProvinceBean> mProvinceList = new ArrayList<ProvinceBean>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list_layout);
		// Adds this screen to the static menuList kept on WeiZhangAddActivity.
		WeiZhangAddActivity.menuList.add(this);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("地区缩写");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

		// The cast is unchecked at runtime; a missing extra, result or province list leaves
		// mProvinceList empty, so the list shows no rows rather than failing.
		WeizhangBaseList<WeizhangBaseBean> baseBean = (WeizhangBaseList<WeizhangBaseBean>) getIntent()
				.getSerializableExtra(ABBR);
		if (baseBean != null && baseBean.getResult() != null && baseBean.getResult().getProvince() != null) {
			mProvinceList.addAll(baseBean.getResult().getProvince());
		}
		mListView = (ListView) findViewById(R.id.weizhang_select_list);
		// The adapter is given this same list object, so a tapped position indexes the same
		// province that the row shows.
		mListView.setAdapter(new WeiZhangProvinceActivity.ListAdapter(mProvinceList));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				it.putExtra(ABBR_NAME, mProvinceList.get(position).getProvince_name());
				// RESULT_OK with AbbrName carrying province_name is what the caller reads; leaving
				// through menu id -2 sets no result at all.
				setResult(RESULT_OK, it);
				left2Right();
			}
		});
	}

	@Override
	public void onMenuClick(int mid, final View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
		}
	}
}
