/*
 * Shows one on-demand audio column: its title, description and preview image, plus a
 * pull-to-refresh, load-more list of its programs, and drives AudioService by sending it intents
 * with a "state" extra. The program list is first filled from the cache keyed by the request URL,
 * then refreshed from the network; each later page is appended with an offset equal to the number
 * of items already loaded. The field play mirrors the playback state and is written by the
 * handler, by the three broadcast receivers and, on resume, by shared preferences. The playing
 * column id and list position are saved to preferences so the highlight can be restored when the
 * same column is shown again.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.VodBean;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodAudioDetailsActivity extends BaseSimpleActivity{

	private LinearLayout mLayout;
	private TextView mDescription;
	private ImageView mPreview;
	private XListView mListView;
	/**
	 * Replaced as a whole by setData and extended by getMoreData; its size is the paging offset.
	 */
	private java.util.ArrayList<java.io.Serializable> items;
	private MyAdapter adapter; 
	
	private String id_2;
	private String name;
	private String imgUrl;
	private String content;
	private TextView mProgramText;
	private ImageView mPlayBtn;
	private SeekBar mSeekBar;
	/**
	 * Holds "play", "playing" or "pause" when set here, whatever state string the service
	 * broadcasts, or the saved preference; any other value means nothing has been chosen yet.
	 */
	private String play;
	/**
	 * Index into items of the program being played, -1 for none; restored from "vod_play_position"
	 * in onResume.
	 */
	private int nowPosition = -1;
	private MyProgressBroadCastReceiver receiver;
	private TelephoneBroadcastReceiver telReceiver;
	private MediaStateBroadcastReceiver stateReceiver;
	/**
	 * Used as Message.what codes for the handler below.
	 */
	private final static int STATE_PLAY = 0;
	private final static int STATE_PLAYING = 1;
	private final static int STATE_PAUSE = 2;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_PLAY:
				mSharedPreferenceService.put("vod_play_id", id_2);
				mSharedPreferenceService.put("vod_play_name", name);
				AudioService.MODE = "vod";
				Intent intent = new Intent(VodAudioDetailsActivity.this, AudioService.class);
				intent.putExtra("state", "play");
				// loadVideoHandler puts the program URL in msg.obj; appending "" turns it into a
				// String.
				intent.putExtra("url", msg.obj+"");
				VodAudioDetailsActivity.this.startService(intent);
				mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
				play = "play";
				break;
			case STATE_PLAYING:
				Intent intent2 = new Intent(VodAudioDetailsActivity.this, AudioService.class);
				intent2.putExtra("state", "playing");
				VodAudioDetailsActivity.this.startService(intent2);
				mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
				play = "playing";
				break;
			case STATE_PAUSE:
				Intent intent3 = new Intent(VodAudioDetailsActivity.this, AudioService.class);
				intent3.putExtra("state", "pause");
				VodAudioDetailsActivity.this.startService(intent3);
				mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
				play = "pause";
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.vod_bc_detail, null);
		setContentView(mLayout);
		// The column id must be read before getTitle and getDataFromDB, which build their URLs
		// from it.
		id_2 = bundle.getString("id");
		// Views are looked up before setListeners attaches handlers to them.
		getViews();
		setListeners();
		getTitle(id_2);
		getDataFromDB();
		// Registered in onCreate and released in onDestroy, so call notices are received for as
		// long as the activity exists, even while it is stopped.
		telReceiver = new TelephoneBroadcastReceiver();
		IntentFilter filter = new IntentFilter(getPackageName() + ".telephone");
		registerReceiver(telReceiver, filter);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		}
	}
	
	@Override
	public void left2Right() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads state from preferences so changes made while the activity was hidden are
		// reflected in the button.
		play = mSharedPreferenceService.get("audio_play_state", "");
		nowPosition = mSharedPreferenceService.get("vod_play_position", -1);
		// Both "play" and "playing" show the pause icon; every other value shows the play icon.
		if ("play".equals(play) || "playing".equals(play)) {
			mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
		}else if ("pause".equals(play)) {
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
		}else {
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        receiver = new MyProgressBroadCastReceiver();
        // The progress and state receivers are registered in onStart, while the telephone receiver
        // is registered in onCreate.
        IntentFilter filter = new IntentFilter(
                getPackageName() + ".progress");
        registerReceiver(receiver, filter);
        stateReceiver = new MediaStateBroadcastReceiver();
        IntentFilter f = new IntentFilter(getPackageName() + ".media.state");
        registerReceiver(stateReceiver, f);
	}
	
	@Override
	protected void onDestroy() {
		if (receiver != null)
			unregisterReceiver(receiver);
		if (telReceiver != null) unregisterReceiver(telReceiver);
        if (stateReceiver != null)
            unregisterReceiver(stateReceiver);
		// Leaving while the service still plays only shows a toast; playback is not stopped here.
		if (AudioService.playing) {
			showToast("后台播放中，请注意流量!", 0);
		}
		super.onDestroy();
	}
	
	public void getViews() {
		initBaseViews();
		mPlayBtn = (ImageView) findViewById(R.id.footer_left_btn);
		mSeekBar = (SeekBar) findViewById(R.id.footer_seekbar);
		mProgramText = (TextView) findViewById(R.id.vod_bc_program_name);
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(0, 0);
		mPreview = (ImageView) findViewById(R.id.vod_bc_detail_preview);
		mDescription = (TextView) findViewById(R.id.vod_bc_detail_description);
	}
	
	public void setListeners() {
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles between pause and resume; with no program chosen yet it only
				// shows a toast.
				if ("play".equals(play) || "playing".equals(play)) {
					handler.sendEmptyMessage(STATE_PAUSE);
				}else if ("pause".equals(play)) {
					handler.sendEmptyMessage(STATE_PLAYING);
				}else {
					showToast("请选择要播放的节目", 0);
				}
			}
		});
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends the 0–100 progress value as "seekBarPosition", the same percent scale that
				// MyProgressBroadCastReceiver writes.
				mSeekBar.setProgress(seekBar.getProgress());
				Intent intent = new Intent(getPackageName() + ".seekBar");
				intent.putExtra("seekBarPosition", seekBar.getProgress());
				sendBroadcast(intent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {}
		});
		
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getData();
			}
			
			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position is shifted by 2 to reach items, so tapping position 2 selects
				// items[0].
				int i = position - 2;
				VodBean bean = (VodBean) items.get(i);
				loadVideoHandler(bean.getVideo());
				mProgramText.setText("正在播放：" + bean.getTitle() + " " + bean.getPublish_time());
				// The "now playing" text is stored so it can be read back outside this activity.
				mSharedPreferenceService.put("vod_play_program", mProgramText.getText().toString());
				//更改数据刷新界面
				adapter.setSelectedItem(i);
				// Invalidating redraws all rows so the highlight moves to the tapped program.
				adapter.notifyDataSetInvalidated();
				
				//保存当前选中列表的位置
				nowPosition = i;
				mSharedPreferenceService.put("vod_play_position", nowPosition);
			}
		});
		
		// Tapping the failure view hides it, shows the loading view and retries the request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}
	
	/************************************************************************
	 * 处理播放请求
	 * @param url
	 ************************************************************************/
	private void loadVideoHandler(String url) {
		// Offline, nothing is sent to the service; an empty URL is silently ignored.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection, 100);
			return;
		}
		
		if (!TextUtils.isEmpty(url)) {
			Message msg = new Message();
			msg.what = STATE_PLAY;
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}
	
	/************************************************************************
	 * 获取标题
	 ************************************************************************/
	private void getTitle(String id) {
		// Reads the first element of the returned array; "null" strings are skipped so the title
		// and description keep their defaults.
		String url = ConfigureUtils.getUrl(api_data, "column") + "&id=" + id;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				try {
					JSONArray arr = new JSONArray(t);
					JSONObject obj = arr.getJSONObject(0);
					name = JsonUtil.parseJsonBykey(obj, "name");
					if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, "null")) {
						actionBar.setTitle(name);
						mSharedPreferenceService.put("vod_play_name", name);
					}
					content = JsonUtil.parseJsonBykey(obj, "content");
					if (!TextUtils.isEmpty(content) && !TextUtils.equals(content, "null")) {
						mDescription.setText(content);
					}
					JSONObject temp = obj.getJSONObject("icon");
					temp = temp.getJSONObject("icon_1");
					temp = temp.getJSONObject("default");
					// The preview URL joins host, dir, filepath and filename, then is requested at
					// 90×60; any parse error is swallowed, leaving the fields already set in
					// place.
					imgUrl = JsonUtil.parseJsonBykey(temp, "host") + JsonUtil.parseJsonBykey(temp, "dir")
							+ JsonUtil.parseJsonBykey(temp, "filepath") + JsonUtil.parseJsonBykey(temp, "filename");
					ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(imgUrl, 90, 60), mPreview);
				} catch (Exception e) {}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
			}
		});
	}
	
	private void getDataFromDB() {
		// The cache key is the request URL, so getData below saves under the same key; cached rows
		// show at once and are then refreshed from the network.
		String url = ConfigureUtils.getUrl(api_data, "vod") + "&column_id=" + id_2;
		DBListBean lb = (DBListBean)Util.find(fdb, DBListBean.class, url);
		if (lb != null) {
			mRequestLayout.setVisibility(View.GONE);
			setData(lb.getData(), lb.getSave_time());
		}
		getData();
	}
	
	private void getData() {
		final String url = ConfigureUtils.getUrl(api_data, "vod") + "&column_id=" + id_2;
		// Offline only adds a toast; the request is still sent and its error callback handles the
		// failure.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection, 100);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// The raw response is cached before parsing, with the current time as its save
				// time.
				Util.save(fdb, DBListBean.class, t, url);
				setData(t, System.currentTimeMillis() + "");
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection, 100);
				}
				// The failure view appears only when no rows are already on screen.
				if (items == null || items.size() <= 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getMoreData() {
		if (!Util.isConnected()) {
			mListView.stopLoadMore();
			showToast(R.string.no_connection, 100);
		}else {
			// For example, with 20 items loaded, the next page is requested with &offset=20.
			String url = ConfigureUtils.getUrl(api_data, "vod") + "&column_id=" + id_2 + "&offset=" + items.size();
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				
				@Override
				public void successResponse(String t) {
					mListView.stopLoadMore();
					ArrayList<Serializable> more = null;
					try {
						more = parseJsonData(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed parse or an empty page turns off pull-to-load-more.
					if (more != null && more.size() > 0) {
						items.addAll(more);
						adapter.notifyDataSetChanged();
					}else {
						mListView.setPullLoadEnable(false);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				
				@Override
				public void errorResponse(String error) {
					mListView.stopLoadMore();
					if (Util.isConnected()) {
						showToast(R.string.error_connection, 100);
					}
				}
			});
		}
	}
	
	private void setData(String data, String time) {
		// The time comes from the cache save time or from the network success handler.
		if (!TextUtils.isEmpty(time)) {
			mListView.setRefreshTime(time);
		}
		if (data != null) {
			try {
				// If parsing throws, items keeps its previous value and the adapter is rebuilt
				// from it.
				items = parseJsonData(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (items != null && items.size() > 0) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				adapter = new MyAdapter(items);
				mListView.setAdapter(adapter);
				// The saved highlight is restored only when this column matches the stored playing
				// column id.
				if (id_2.equals(mSharedPreferenceService.get("vod_play_id", ""))) {
					adapter.setSelectedItem(nowPosition);
					adapter.notifyDataSetInvalidated();
				}
			}
		}
	}
	
	/**
	 * Turns each element of the JSON array into a VodBean with id, title, publish time, audio URL
	 * and duration.
	 */
	private java.util.ArrayList<java.io.Serializable> parseJsonData(String data) throws Exception{
		java.util.ArrayList<java.io.Serializable> list = new java.util.ArrayList<java.io.Serializable>();
		JSONArray array = new JSONArray(data);
		JSONObject obj = null;
		int l = array.length();
		for (int i = 0; i < l; i++) {
			obj = array.getJSONObject(i);
			VodBean temp = new VodBean();
			temp.setId(JsonUtil.parseJsonBykey(obj, "id"));
			temp.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
			// Only the first ten characters of publish_time are kept; a shorter value throws and
			// aborts the whole parse.
			temp.setPublish_time(JsonUtil.parseJsonBykey(obj, "publish_time").substring(0, 10));
			try {
				// A missing video object is caught per item, so that item is still added but has
				// no URL or duration.
				JSONObject video = obj.getJSONObject("video");
				if (video != null) {
					// Unlike the preview URL, a "/" is inserted between dir and filepath.
					temp.setVideo(JsonUtil.parseJsonBykey(video, "host") + JsonUtil.parseJsonBykey(video, "dir") + "/"
							+ JsonUtil.parseJsonBykey(video, "filepath") + JsonUtil.parseJsonBykey(video, "filename"));
					temp.setDuration(JsonUtil.parseJsonBykey(video, "duration"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.add(temp);
		}
		return list;
	}
	
	/**
	 * Rows are drawn from the list passed in; selectedId is compared with the row position to pick
	 * the highlighted style.
	 */
	private class MyAdapter extends BaseAdapter{

		private java.util.ArrayList<java.io.Serializable> list;
		private int selectedId = -1;
		
		public MyAdapter(java.util.ArrayList<java.io.Serializable> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Item lookups go through items directly, so these return placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void setSelectedItem(int id) {
			selectedId = id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			ViewHolder holder = new ViewHolder();
			View view = getLayoutInflater().inflate(R.layout.vod_bc_detail_list_item, null);
			holder.mDate = (TextView) view.findViewById(R.id.item_date);
			holder.mName = (TextView) view.findViewById(R.id.item_name);
			holder.mTime = (TextView) view.findViewById(R.id.item_time);
			holder.mMark = (ImageView) view.findViewById(R.id.item_mark);
			holder.mLayout = (LinearLayout) view.findViewById(R.id.item_layout);
			VodBean bean = (VodBean) list.get(position);
			// Drops the first five characters of the ten-character publish time kept by
			// parseJsonData.
			holder.mDate.setText(bean.getPublish_time().substring(5));
			holder.mName.setText(bean.getTitle());
			// The selected row uses a blue background, white text and a playing label in place of
			// the duration.
			if (position == selectedId) {
				holder.mLayout.setBackgroundResource(0);
				holder.mLayout.setBackgroundColor(0xff4DA2CA);
				holder.mMark.setBackgroundColor(0xff3B9AC6);
				holder.mMark.setImageResource(R.drawable.vod_icon_play_s_white_2x);
				holder.mDate.setTextColor(0xffffffff);
				holder.mName.setTextColor(0xffffffff);
				holder.mTime.setTextColor(0xffffffff);
				holder.mTime.setText("播放中");
			}else {
				holder.mLayout.setBackgroundResource(R.drawable.live_list_item_selected_bg);
				holder.mMark.setBackgroundColor(0xFFFAFAFA);
				holder.mMark.setImageResource(R.drawable.vod_icon_play_s_2x);
				holder.mDate.setTextColor(0xff999999);
				holder.mName.setTextColor(0xff999999);
				holder.mTime.setTextColor(0xffDDDDDD);
				if (!TextUtils.isEmpty(bean.getDuration())) {
					// Duration is parsed as whole milliseconds and formatted by toTime; an empty
					// duration leaves the text unchanged.
					holder.mTime.setText(toTime(Integer.parseInt(bean.getDuration())));
				}
			}
			return view;
		}
	}
	
	static class ViewHolder{
		TextView mDate,mName,mTime;
		ImageView mMark;
		LinearLayout mLayout;
	}
	
	@SuppressLint("DefaultLocale")
	public String toTime(int time) {
        // Converts milliseconds to mm:ss with minutes taken modulo 60: 125000 gives 125 s, so
        // "02:05"; 3725000 gives 3725 s, minute 62 % 60 = 2, second 5, also "02:05".
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }
	
	private class MyProgressBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Percent played: position 30000 of total 120000 gives 25; a total of 0 is skipped so
            // there is no division by zero.
            long position = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);
            if (total > 0) {
                int progress = (int) (position * 100 / total);
                mSeekBar.setProgress(progress);
                mSeekBar.invalidate();
            }
        }
    }

	private class TelephoneBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the icon and play change here; no intent is sent to the service.
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
			play = "pause";
		}
	}
	
    private class MediaStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "pause" and "stop" show the play icon and "playing" shows the pause icon; other
            // values update play without changing the icon.
            play = intent.getStringExtra("state");
            if (play.equals("pause")) {
                mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
            }
            if (play.equals("playing")) {
                mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
            }
            if (play.equals("stop")) {
                mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
            }
        }
    }
}
