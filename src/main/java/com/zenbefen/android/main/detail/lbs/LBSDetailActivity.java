/*
 * Shows the detail page for one place, fetched by the id in the launching intent. onCreate starts
 * a location lookup, sets up the action bar and layout, binds views and listeners, then calls
 * getData. getData sends the id and the coordinates held in Variable, caches a valid response
 * under its url and falls back to that cache on failure. Either way the JSON goes to setData,
 * which calls parseData to fill the string fields, then shows or hides each row and builds extra
 * field rows. The click handlers read those same fields, so they act on whatever the last parse
 * stored.
 */
package com.zenbefen.android.main.detail.lbs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.LBSFieldBean;
import com.zenbefen.android.main.bean.LBSIndexpicBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.LBSJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.VerticalScrollView;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBSDetailActivity extends BaseSimpleActivity {
	
	/**
	 * Taken from the "id" intent extra in onCreate; it goes into the request url and is passed as
	 * "cid" to the comment list.
	 */
	private String id = "";
	private String sort_id = "";
	private String title = "";
	private String sort_name = "";
	private String baidu_longitude = "";
	private String baidu_latitude = "";
	private String address = "";
	/**
	 * Phone numbers in response order: the first is shown in the row and all are offered in the
	 * call chooser. It stays null if no response has yet held a readable "tel" array.
	 */
	private String tels[];
	private String stime = "";
	private String etime = "";
	private String content = "";
	/**
	 * Image urls built by parseData. The first feeds the header picture and the share call; when
	 * the response has none, setData may put the sort's stored picture here instead.
	 */
	private ArrayList<String> imgs;
	
	private List<LBSFieldBean> fields;
	private String distance = "";
	/**
	 * Filled by setData, not parseData, from the field whose key is "catalog[rjxf]".
	 */
	private String per_capita = "";
	
	private String GPS_longitude = "";
	private String GPS_latitude = "";

	/**
	 * Ids passed to onMenuClick; there the case -2 finishes the activity.
	 */
	private final int MENU_SHARE = 3;
	private final int MENU_COMMENTS = 4;
	
	private VerticalScrollView mContentLayout;
	/**
	 * Shown while a request is running and hidden by both request callbacks; the retry handler
	 * shows it again.
	 */
	private LinearLayout mRequsetLayout;
	private LinearLayout mFailedLayout;
	
	private TextView mTitle;
	private TextView mSortName;
	private TextView mPerCapita;
	private TextView mDistance;
	private TextView mAddress;
	private TextView mTel;
	private TextView mBrief;
	private TextView mTime;
	private ImageView mIndexPic;
	
	private RelativeLayout mAddressLayout;
	private RelativeLayout mTelLayout;
	private LinearLayout mBriefLayout;
	private LinearLayout mTimeLayout;
	private LinearLayout mExpandLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Started before the layout is built; on success the coordinates go to Variable and shared
		// preferences for later requests.
		location();
		
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.addMenu(MENU_COMMENTS, R.drawable.comment_selector);
		
		View convertView = getLayoutInflater().inflate(R.layout.lbs_detail, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		getViews();
		setListeners();
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.setTitle("详情");
		// Read after the views are bound but before getData, which puts it into the url.
		id = getIntent().getStringExtra("id");
		getData();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			finish();
			break;

		case MENU_SHARE:
			// Joins title, sort name and address with commas, e.g. "Cafe,Food,Main St。"; the first
			// image url is shared, or an empty string when there are none.
			String content = title + "," + sort_name + "," + address + "。";
			new AuthUtils().share(LBSDetailActivity.this, title, content, "", imgs != null && imgs.size() > 0 ? imgs.get(0) : "", "");
			break;
			
		case MENU_COMMENTS:
			Intent it = new Intent(mContext, CommentListActivity.class);
			it.putExtra("cid", id);
			it.putExtra("content_title", title);
			it.putExtra("mod_uniqueid", "lbs");
			it.putExtra("app_uniqueid", "lbs");
			startActivity(it);
			break;
		default:
			break;
		}
	}

	private void location() {

		LocationUtil.getLocation(this, true, new CurrentLocationListener() {
			
			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				// getData reads Variable.LAT and Variable.LNG when it builds the url, so only a
				// result that has arrived by then is sent.
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				
				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longitude);
			}
			
			@Override
			public void onGetAccurateLocation(List<String> addresses, String cityName) {
			}

			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}
		});
	}
	
	public void getViews(){
		
		mContentLayout = (VerticalScrollView) findViewById(R.id.lbs_detail_layout);

		mTitle = (TextView) findViewById(R.id.lbs_detail_title);
		mSortName = (TextView) findViewById(R.id.lbs_detail_sort_name);
		mPerCapita = (TextView) findViewById(R.id.lbs_detail_per_capita);
		mDistance = (TextView) findViewById(R.id.lbs_detail_distance);
		mAddress = (TextView) findViewById(R.id.lbs_detail_address);
		mTel = (TextView) findViewById(R.id.lbs_detail_call);
		mBrief = (TextView) findViewById(R.id.lbs_detail_brief);
		mTime = (TextView) findViewById(R.id.lbs_detail_time);
		mIndexPic = (ImageView) findViewById(R.id.lbs_detail_indexpic);
		
		mAddressLayout = (RelativeLayout) findViewById(R.id.lbs_detail_address_layout);
		mTelLayout = (RelativeLayout) findViewById(R.id.lbs_detail_call_layout);
		mBriefLayout = (LinearLayout) findViewById(R.id.lbs_detail_brief_layout);
		mTimeLayout = (LinearLayout) findViewById(R.id.lbs_detail_time_layout);
		mExpandLayout = (LinearLayout) findViewById(R.id.lbs_detail_expand_layout);
		
		mRequsetLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
	}
	
	public void setListeners(){
		mAddressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Navigation needs both baidu coordinates; if either is empty the tap is ignored.
				if (Util.isEmpty(baidu_longitude) || Util.isEmpty(baidu_latitude)) {
					return;
				}
				Intent intent = new Intent(LBSDetailActivity.this, LBSNavActivity.class);
				intent.putExtra("lng", baidu_longitude);
				intent.putExtra("lat", baidu_latitude);
				intent.putExtra("name", title);
				startActivity(intent);
			}
		});
		
		mTelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog lists every number in tels. With two numbers, indexes 0 and 1 dial
				// and index 2 is out of range and does nothing. ACTION_CALL places the call
				// directly rather than opening the dialer.
				MMAlert.showAlert(mContext, "选择电话", tels, null, new MMAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// the last button is the cancel entry
						if (whichButton < tels.length) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tels[whichButton]));
							startActivity(intent);
						}
					}
				});
			}
		});
		
		// Retry: shows the request view, hides the failure and content views, and reruns getData
		// with the same id.
		mFailedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mRequsetLayout.setVisibility(View.VISIBLE);
                mFailedLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.GONE);
                getData();
            }
        });
		
		mIndexPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The image viewer is reached through an action made of the package name plus
				// ".viewimgs". No position is passed, so it gets only the url list.
				Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
				intent.putStringArrayListExtra("urls", imgs);
				startActivity(intent);
			}
		});
	}
	
	private void getData(){
		// Offline only triggers a toast; the request is still sent, so onFailure can still show a
		// cached copy.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// Ends like "&id=12&local_baidu_longitude=<LNG>&local_baidu_latitude=<LAT>"; the values
		// are appended as they are.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_lbs", "lbs_detail", "") + "&id=" + id + "&local_baidu_longitude=" + Variable.LNG + "&local_baidu_latitude=" + Variable.LAT;
		Log.d("wuxi", "url = " + url);
		
		fh.get(url, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t, String strUrl) {
				mRequsetLayout.setVisibility(View.GONE);
				// Only data accepted by Util.isValidData is saved and shown. It is saved under the
				// full url, coordinates included.
				if (Util.isValidData(t)) {
					Util.save(fdb, DBListBean.class, t, strUrl);
					setData(t);
				} else {
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String strUrl) {
				mRequsetLayout.setVisibility(View.GONE);
				// The error toast is limited to the connected case, because the offline case was
				// already reported in getData.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// fall back to the cached response for this url
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, strUrl);
				
				if (bean != null) {
					setData(bean.getData());
				}else {
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void parseData(String json){
		try {
			// The response is a JSON array and only its first object is read. Any exception in the
			// outer block silently stops parsing. The fields set so far keep their new values, and
			// the content view is not made visible here.
			JSONArray arr = new JSONArray(json);
			JSONObject obj = arr.getJSONObject(0);
			title = JsonUtil.parseJsonBykey(obj, "title");
			stime = JsonUtil.parseJsonBykey(obj, "stime");
			etime = JsonUtil.parseJsonBykey(obj, "etime");
			baidu_longitude = JsonUtil.parseJsonBykey(obj, "baidu_longitude");
			baidu_latitude = JsonUtil.parseJsonBykey(obj, "baidu_latitude");
			GPS_latitude = JsonUtil.parseJsonBykey(obj, "GPS_latitude");
			GPS_longitude = JsonUtil.parseJsonBykey(obj, "GPS_longitude");
			address = JsonUtil.parseJsonBykey(obj, "address");
			sort_name = JsonUtil.parseJsonBykey(obj, "sort_name");
			content = JsonUtil.parseJsonBykey(obj, "content");
			distance = JsonUtil.parseJsonBykey(obj, "distance");
			sort_id = JsonUtil.parseJsonBykey(obj, "sort_id");
			// A nested try, so a missing or malformed "tel" array doesn't stop the image and field
			// parsing; tels then keeps its previous value.
			try {
				JSONArray j = obj.getJSONArray("tel");
				tels = new String[j.length()];
				for (int i = 0, len = j.length(); i < len; i++) {
					JSONObject telObj = j.getJSONObject(i);
					tels[i] = JsonUtil.parseJsonBykey(telObj, "tel");
				}
			} catch (Exception e) {
			}
			try {
				JSONArray j = obj.getJSONArray("images");
				imgs = new ArrayList<String>();
				for (int i = 0, len = j.length(); i < len; i++) {
					JSONObject imgObj = j.getJSONObject(i);
					// The four parts are concatenated with no separator, e.g. host "h/", dir "d/",
					// filepath "p/", filename "a.jpg" gives "h/d/p/a.jpg".
					String img = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
					imgs.add(img);
				}
			} catch (Exception e) {
			}
			
			// The "field" value is read as a string and handed to LBSJsonParse.
			fields = LBSJsonParse.getFieldData(JsonUtil.parseJsonBykey(obj, "field"));
			
			// Reached only when every step above completed without throwing.
			mContentLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	
	private void setData(String json){
		parseData(json);

		// Title and sort name are set only when non-empty, so an empty value leaves the previous
		// text in place. The rows below instead switch between visible and gone.
		if (!Util.isEmpty(title)) {
			mTitle.setText(title);
		}
		
		if (!Util.isEmpty(sort_name)) {
			StringBuilder sb = new StringBuilder();
			// Html.fromHtml renders the label and value in grey; &nbsp; gives a non-breaking space
			// after the colon.
			sb.append("<font color='#9b9b9b'>").append("分类名").append(":&nbsp;").append(sort_name).append("</font>");
			mSortName.setText(Html.fromHtml(sb.toString()));
		}
		
		if (!Util.isEmpty(distance)) {
			
			mDistance.setVisibility(View.VISIBLE);
			mDistance.setText(distance);
		}else {
			mDistance.setVisibility(View.GONE);
		}
		
		if (fields != null && fields.size() > 0) {
			
			// Cleared first, so a second setData call (cache then network, or a retry) does not
			// stack duplicate rows.
			mExpandLayout.removeAllViews();
			
			for (final LBSFieldBean bean : fields) {
				// Image fields with at least one url get a row of 90x60dp thumbnails, each with a
				// 5dp right margin.
				if (bean.getType().equals("img") && bean.getImgs() != null && bean.getImgs().size() > 0) {
					View view = getLayoutInflater().inflate(R.layout.lbs_detail_expand_img_layout, null);
					TextView title_view = (TextView) view.findViewById(R.id.lbs_detail_expand_img_layout_title);
					LinearLayout container = (LinearLayout) view.findViewById(R.id.lbs_detail_expand_img_layout_container);
					title_view.setText(bean.getZh_name());
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(mContext, 90), Util.dip2px(mContext, 60));
					params.rightMargin = Util.dip2px(mContext, 5);
					
					container.removeAllViews();
					for (int i = 0, size = bean.getImgs().size(); i < size; i++) {
						ImageView image_view = new ImageView(mContext);
						image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						loader.displayImage(bean.getImgs().get(i), image_view, ImageOption.def_50);
						container.addView(image_view, params);
						// the tag holds the image's position for the viewer
						image_view.setTag(i);
						image_view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
								intent.putStringArrayListExtra("urls", bean.getImgs());
								// The tag is read back as a string and parsed, so the viewer opens
								// at the tapped thumbnail.
								intent.putExtra("position", Integer.parseInt(arg0.getTag() + ""));
								startActivity(intent);
							}
						});
					}
					
					mExpandLayout.addView(view);
				}else {
					// The per-capita field is also shown as an ordinary text row below.
					if (bean.getField().equals("catalog[rjxf]")) {
						per_capita = bean.getSelected();
					}
					
					View view = getLayoutInflater().inflate(R.layout.lbs_detail_expand_text_layout, null);
					TextView title_view = (TextView) view.findViewById(R.id.lbs_detail_expand_text_layout_title);
					TextView brief_view = (TextView) view.findViewById(R.id.lbs_detail_expand_text_layout_brief);
					
					// The row is already inflated, but it is skipped before being added when its
					// name or value is empty.
					if (Util.isEmpty(bean.getZh_name()) || Util.isEmpty(bean.getSelected())) {
						continue;
					}
					
					title_view.setText(bean.getZh_name());
					brief_view.setText(bean.getSelected());
					
					mExpandLayout.addView(view);
				}
			}
		}
		
		if (!Util.isEmpty(per_capita)) {
			mPerCapita.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			// The label and colon are grey, and the value is in a second colour.
			sb.append("<font color='#9b9b9b'>").append("人&nbsp;&nbsp;&nbsp;&nbsp;均").append(":&nbsp;").append("</font>")
			.append("<font color='#ecaa46'>").append(per_capita).append("</font>");
			mPerCapita.setText(Html.fromHtml(sb.toString()));
		}else {
			mPerCapita.setVisibility(View.GONE);
		}
		
		if (!Util.isEmpty(address)) {
			mAddressLayout.setVisibility(View.VISIBLE);
			mAddress.setText(address);
		}else {
			mAddressLayout.setVisibility(View.GONE);
		}
		
		// The phone row needs a first number that is non-empty; the other numbers appear only in
		// the chooser.
		if (tels != null && tels.length > 0 && !TextUtils.isEmpty(tels[0])) {
			mTelLayout.setVisibility(View.VISIBLE);
			mTel.setText(tels[0]);
		}else {
			mTelLayout.setVisibility(View.GONE);
		}

		if (!Util.isEmpty(content)) {
			mBriefLayout.setVisibility(View.VISIBLE);
			mBrief.setText(content);
		}else {
			mBriefLayout.setVisibility(View.GONE);
		}
		
		// Needs both times and shows them as "stime-etime", e.g. "09:00-21:00".
		if (!Util.isEmpty(stime) && !Util.isEmpty(etime)) {
			mTimeLayout.setVisibility(View.VISIBLE);
			mTime.setText(stime + "-" + etime);
		}else {
			mTimeLayout.setVisibility(View.GONE);
		}
		
		if (imgs != null && imgs.size() > 0) {
			mIndexPic.setVisibility(View.VISIBLE);
			loader.displayImage(imgs.get(0), mIndexPic, ImageOption.def_50);
		}else {
			// no images of its own: use the stored picture of its sort
			List<LBSIndexpicBean> list = fdb.findAllByWhere(LBSIndexpicBean.class, "sort_id='" + String.valueOf(sort_id).replace("'", "''") + "'");
			Log.d("wuxi", "size = " + list.size());
			if (list.size() > 0) {
				Log.d("wuxi", "img_url = " + list.get(0).getImg_url());
				imgs = new ArrayList<String>();
				mIndexPic.setVisibility(View.VISIBLE);
				loader.displayImage(list.get(0).getImg_url(), mIndexPic, ImageOption.def_50);
				imgs.add(list.get(0).getImg_url());
			}
		}
	}
	
}
