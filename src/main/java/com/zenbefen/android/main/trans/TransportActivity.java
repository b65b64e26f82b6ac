/*
 * Shows one transport search screen. The launching intent's "index" and "name" extras choose the
 * fragment placed into common_layout and give it its title. An index of exactly "airport" or
 * "coach" picks those fragments, and any other value, null included, picks the train fragment.
 * onNewIntent repeats the same read-and-replace on a reused instance.
 */
package com.zenbefen.android.main.trans;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleFragment;

public class TransportActivity extends BaseActivity {

	private String index;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index=getIntent().getStringExtra("index");
		name=getIntent().getStringExtra("name");
		setContentView(R.layout.common_activity_layout);
		changeBaseFragment();
	}

	private void changeBaseFragment() {
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();

		BaseSimpleFragment detailFragment;
		if(TextUtils.equals(index, "airport")) {
			detailFragment=new TransportAirportFragment(name);
		}else if(TextUtils.equals(index, "coach")) {
			detailFragment=new TransportCoachFragment(name);
		}else {
			detailFragment = new TransportTrainFragment(name);
		}
		// replace removes whatever fragment already sits in the container, so a call from
		// onNewIntent swaps the screen rather than stacking a second fragment over it.
		ft.replace(R.id.common_layout, detailFragment);
		ft.commit();
	}

	/**
	 * Keeps the new intent, re-reads index and name through getIntent() and swaps the fragment.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		index=getIntent().getStringExtra("index");
		name=getIntent().getStringExtra("name");
		changeBaseFragment();
	}
}
