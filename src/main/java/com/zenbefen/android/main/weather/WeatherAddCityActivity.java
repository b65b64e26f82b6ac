/*
 * Lets the user search for a city and add it to the saved weather cities. A city-list request is
 * sent at startup with empty keywords and again on every text change, and each successful response
 * replaces the list shown. Tapping a row hands the name to WeatherProcessor.addCity. A result of 1
 * sends the name back to the launching screen under "city_name" with RESULT_OK and closes; -1
 * shows an already-added toast, and any other result shows a failure toast.
 */
package com.zenbefen.android.main.weather;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;

import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class WeatherAddCityActivity extends BaseSimpleActivity{
	private ModuleData moduleData;
	private ListView mListView;
	private EditText mEditText;
	private List<String> city_list;
	private LayoutInflater mInflater;
	
	private CityAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_add_city_layout);
		// The module data sent by the caller is used here only to colour the navigation bar.
		moduleData = (ModuleData)getIntent().getSerializableExtra(Variable.MODULE_DATE);
		initView();
		setListener();
		// Empty keywords give the first list before the user types anything.
		loadData("");
	}
	
	private void initView(){
		mInflater = getLayoutInflater();
		mListView = (ListView)findViewById(R.id.listView);
		mEditText = (EditText)findViewById(R.id.editText);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitle("添加天气城市");
	}
	
	private void setListener(){
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke sends its own request, and whichever response succeeds rebuilds
				// the list.
				loadData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void loadData(String keywords){
		try{
			// Keywords are URL-encoded as UTF-8 so that Chinese names and spaces survive in the
			// query string; encode declares a checked exception, which is why the call sits in a
			// try block.
			String url = ConfigureUtils.getWeatherCityUrl(URLEncoder.encode(keywords, "utf-8"));
			fh.get(url,new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					// Every success builds a new list and a new adapter rather than updating the
					// old one.
					city_list = JsonUtil.getCityNameList(t);
					adapter = new CityAdapter(city_list);
					mListView.setAdapter(adapter);
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
				}
			});
		}catch(Exception e){
			
		}
	}
	
	 private class CityAdapter extends BaseAdapter{
		 
		 /**
		  * This list is the one passed in at construction, shadowing the activity field of the
		  * same name.
		  */
		 private List<String> city_list;
		 
		 public CityAdapter(List<String> city_list){
			 this.city_list = city_list;
		 }
			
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
				// The listener is attached again on every bind, so a recycled row always acts on
				// its current position.
				converView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkCity(city_list.get(position));
					}
				});
				
				return converView;
			}
			
			class ViewHolder{
				TextView mCityName;
			}

	 }
	 
	 /**
	  * Adding is a synchronous call that returns a status code: 1 for added, -1 for already
	  * present, anything else for failure.
	  */
	 private void checkCity(String city_name) {
		WeatherProcessor processor = new WeatherProcessor();
		int res = processor.addCity(city_name);
		if (res == 1) {
			// The launching intent is reused as the result data; WeatherCityActivity reads the
			// "city_name" extra from it.
			Intent intent = getIntent();
			intent.putExtra("city_name", city_name);
			this.setResult(RESULT_OK, intent);
			finish();
		} else if (res == -1) {
			CustomToast.makeText(this, "此城市已添加过", 2000).show();
		}else {
			CustomToast.makeText(this, "添加失败", 2000).show();
		}
	}
	 

}
