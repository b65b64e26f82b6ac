/*
 * Shows the user's saved weather cities and lets them add or delete one. city_list is loaded once
 * from WeatherProcessor.getCustomerCities in onCreate and is shared by the adapter. Menu id 1
 * opens WeatherAddCityActivity for a result, and on RESULT_OK the returned name is appended to the
 * list. A long press asks for confirmation, then calls delCity, and the row is removed from the
 * list only when that call returns 1.
 */
package com.zenbefen.android.main.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ButtonColorUtil;

import java.util.List;

public class WeatherCityActivity extends BaseSimpleActivity{
	private ModuleData moduleData;
	private List<String> city_list;
	private ListView mListView;
	private LayoutInflater mInflater;
	private WeatherProcessor weatherProcessor;
	
	private CityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_layout);
		weatherProcessor = new WeatherProcessor();
		moduleData = (ModuleData)getIntent().getSerializableExtra(Variable.MODULE_DATE);
		// The list must be loaded before initView, because setting the adapter makes getCount read
		// city_list.
		city_list = weatherProcessor.getCustomerCities();
		initView();
	}

	
	private void initView(){
		mInflater = getLayoutInflater();
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.addMenu(1, R.drawable.navbar_icon_add_selector);
		actionBar.setTitle("城市管理");
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		mListView = (ListView)findViewById(R.id.listView);
		adapter = new CityAdapter();
		mListView.setAdapter(adapter);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		// Id 1 matches the add icon registered in initView.
		if(1 == mid){
			Intent intent = new Intent(this, WeatherAddCityActivity.class);
			intent.putExtra(Variable.MODULE_DATE, moduleData);
			// The request code is not checked later; onActivityResult acts only on resultCode.
			startActivityForResult(intent, 0);
		}
		// The base handler still runs for every menu id, including 1.
		super.onMenuClick(mid, v);
	}
	
	 private class CityAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return city_list.size();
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
			public View getView(final int position, View converView, ViewGroup parent) {
				ViewHolder holder = null;
				if (converView == null) {
					holder = new ViewHolder();
					converView = mInflater.inflate(R.layout.weather_city_item_layout, null);
					holder.mCityName = (TextView) converView.findViewById(R.id.city_name);
					converView.setTag(holder);
				} else {
					holder = (ViewHolder) converView.getTag();
				}
				holder.mCityName.setText(city_list.get(position));
				// The listener is re-bound on each getView, so a recycled row deletes the city at
				// its current position.
				converView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(WeatherCityActivity.this);
						builder.setTitle("删除城市");
						builder.setMessage("确定删除  " + city_list.get(position) + " 天气?");
						builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteCityWeather(city_list.get(position),position);
							}

						});
						builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						builder.create().show();
						// Returning false reports the long press as not consumed.
						return false;
					}
				});
				
				return converView;
			}
			
			class ViewHolder{
				TextView mCityName;
			}

	 }
		 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 if(resultCode == RESULT_OK){
			 String city_name = data.getStringExtra("city_name");
			 // The name is appended locally without re-reading storage, because the add screen
			 // already stored it through addCity.
			 city_list.add(city_name);
			 adapter.notifyDataSetChanged();
		 }
	}
	 
	 private void deleteCityWeather(String city_name,int pos) {
		if (weatherProcessor.delCity(city_name) == 1) {
			// remove(Object) deletes the first entry equal to the name found at pos.
			city_list.remove(city_list.get(pos));
			adapter.notifyDataSetChanged();
		}
	}

}
