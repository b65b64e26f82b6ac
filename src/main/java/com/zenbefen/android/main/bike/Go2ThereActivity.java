package com.zenbefen.android.main.bike;

import android.os.Bundle;

import com.zenbefen.android.main.detail.lbs.LBSNavActivity;

/**
 * "去这里" for a bike station: the route from the user's position to the station on the map. The
 * LBS navigation screen does this work; the bike screens pass the longitude as "log" where that
 * screen reads "lng", so it is copied over before the screen starts. "name" is the station name.
 */
public class Go2ThereActivity extends LBSNavActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("lng", getIntent().getStringExtra("log"));
		super.onCreate(savedInstanceState);
	}
}
