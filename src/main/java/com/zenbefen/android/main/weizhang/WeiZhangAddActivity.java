/*
 * Collects a vehicle's details and, once they pass validation, opens WeiZhangRecordActivity with
 * them as intent extras. Starting values come from module config keys. Base data (province names
 * and vehicle types) is loaded from the fdb cache and then refreshed over HTTP. Per-city
 * parameters fetched for the current city code decide which of the engine-number and
 * identification-number fields show, and how long each must be. Photo, area and vehicle-type
 * choices arrive through onActivityResult. A city choice arrives as a GET_CITYBEAN broadcast,
 * which also triggers a new parameter fetch.
 */
package com.zenbefen.android.main.weizhang;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.WeiZhangCityBean;
import com.zenbefen.android.main.bean.WeiZhangCityParamsBean;
import com.zenbefen.android.main.bean.WeizhangBaseBean;
import com.zenbefen.android.main.bean.WeizhangBaseList;
import com.zenbefen.android.main.common.HandlerImage;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JSONUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 模块名称： 车辆信息添加
 */
public class WeiZhangAddActivity extends BaseSimpleActivity implements
		View.OnClickListener {

	/**
	 * Request codes matched in onActivityResult: the two image codes set filepath, ABBR_CODE sets
	 * the area text, and TYPE_CODE sets cartype.
	 */
	private static final int IMAGE_CAPTURE_CODE = 11;// 拍照
	private static final int IMAGE_CODE = 21;// 从相册获取
	private static final int ABBR_CODE = 31;// 地区缩写
	private static final int TYPE_CODE = 41;// 车辆类型

	/**
	 * BASEDATE is the fdb key for the cached base-data JSON; DESTORYACTBR is the broadcast action
	 * that finishes this activity.
	 */
	public static String BASEDATE = "BASEDATE";
	public static String DESTORYACTBR = "DESTORYACTBR";

	private LayoutInflater mInflater;
	/**
	 * Shared across instances; go2addActivity finishes every non-null entry in it.
	 */
	public static ArrayList<BaseSimpleActivity> menuList = new ArrayList<BaseSimpleActivity>();

	private View mContentView;
	private TextView mPhoto, mCity, mArea, mCarType;
	private ImageView mCityArr;
	private EditText mCarNum, mEngNum, mVinNum, mNote;
	private Button mSubmitBut;
	private LinearLayout mVinLayout, mEngLayout;
	private Cursor cursor;
	/**
	 * Set just before the camera intent is launched and copied into filepath when
	 * IMAGE_CAPTURE_CODE returns RESULT_OK.
	 */
	private static String imgPath;
	private WeizhangBaseList<WeizhangBaseBean> mBaseBean;
	private WeizhangBaseList<WeiZhangCityParamsBean> mBaseCityBean;
	private ArrayList<String> mCityList = new ArrayList<String>();
	private Map<String, String> mCityMap = new HashMap<String, String>();
	private WeizhangBaseBean.HpzlBean mHpzlBean;
	private WeiZhangCityBean mCityBean;
	private String filepath = "";// 图片
	/**
	 * City code, initially from config key city_license; GetCityBR replaces it, and it is sent as
	 * the city query parameter and the "city" extra.
	 */
	private String city = ConfigureUtils.readString("api/moduleapi_"
			+ WeiZhangFragment.moduleData.getSign() + "/city_license", "");// 城市编号
	/**
	 * Replaced by the chosen HpzlBean id when a TYPE_CODE result arrives.
	 */
	private String cartype = "02";// 车辆类型，默认02，用于数据提交
	private String car_province = ConfigureUtils.readString("api/moduleapi_"
			+ WeiZhangFragment.moduleData.getSign() + "/city_alias", "");// 车辆信息
	private String carno = "";
	private String engno = "";
	private String vinno = "";
	private String note = "";

	/**
	 * onlyCity:限制查询城市范围，0不限制，1不能选择其它城市，使用默认城市如果为0进入城市选择页面
	 * onlyCar:限制车辆所属地区:0不限制，1不能选择，如果为0，进入地区简称选择页面
	 * select_city:默认显示的城市名称
	 * city_sign:车牌号输入框的默认前缀
	 **/
	private String onlyCity = ConfigureUtils.readString("api/moduleapi_"
			+ WeiZhangFragment.moduleData.getSign() + "/fix_city", "");
	/**
	 * "1" makes onClick refuse the area picker; only "0" gets black text, so another value such as
	 * "" shows grey text yet still opens the picker.
	 */
	private String onlyCar = ConfigureUtils.readString("api/moduleapi_"
			+ WeiZhangFragment.moduleData.getSign() + "/fix_car_license", "");
	private String city_name = ConfigureUtils
			.readString("api/moduleapi_"
					+ WeiZhangFragment.moduleData.getSign() + "/select_city",
					"");// 城市的名称
	private String city_sign = ConfigureUtils.readString("api/moduleapi_"
			+ WeiZhangFragment.moduleData.getSign() + "/city_sign", "");// 城市的简写

	/**
	 * 发动机号和车架号配置数据
	 */
	private String chassisNumLimit = ConfigureUtils.readString("api/moduleapi_"
			+ WeiZhangFragment.moduleData.getSign() + "/chassisNumLimit", ""); // 车架号限制位数
	private String engineNumLimit = ConfigureUtils.readString("api/moduleapi_"
			+ WeiZhangFragment.moduleData.getSign() + "/engineNumLimit", ""); // 发动机号限制位数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must be bound in initView before setListener attaches click handlers to them.
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		mContentView = mInflater.inflate(R.layout.weizhang_addlayout, null);
		setContentView(mContentView);
		initActionBar();
		initView();

		setListener();
		initBR();
	}

	private void initView() {
		mPhoto = (TextView) findViewById(R.id.car_photo_editText);
		mCity = (TextView) findViewById(R.id.car_city_tv);
		mCityArr = (ImageView) findViewById(R.id.car_city_arraw);
		mArea = (TextView) findViewById(R.id.car_area_editText);
		mCarType = (TextView) findViewById(R.id.car_style_tv);
		mCarNum = (EditText) findViewById(R.id.car_num_editText);
		mEngNum = (EditText) findViewById(R.id.eng_num_editText);
		mVinNum = (EditText) findViewById(R.id.vin_num_editText);
		mVinLayout = (LinearLayout) findViewById(R.id.vin_num_layout);
		mEngLayout = (LinearLayout) findViewById(R.id.eng_num_layout);
		mNote = (EditText) findViewById(R.id.car_nick_editText);
		mSubmitBut = (Button) findViewById(R.id.car_add_button);
		if (!TextUtils.isEmpty(WeiZhangFragment.moduleData.getButtonBgColor())) {
			mSubmitBut.setBackgroundColor(ConfigureUtils
					.parseColor(WeiZhangFragment.moduleData.getButtonBgColor()));
		}
		// Only "0" shows the arrow; the city tap itself is blocked only when onlyCity is "1".
		if ("0".equals(onlyCity)) {
			mCityArr.setVisibility(View.VISIBLE);
			mCity.setTextColor(Color.BLACK);
		} else {
			mCityArr.setVisibility(View.INVISIBLE);
			mCity.setTextColor(this.getResources().getColor(R.color.weizhang_text));
		}
		if ("0".equals(onlyCar)) {
			mArea.setTextColor(Color.BLACK);
		} else {
			mArea.setTextColor(this.getResources().getColor(R.color.weizhang_text));
		}

		mCity.setText(city_name);
		mArea.setText(car_province);
		mCarNum.setText(city_sign);
		// Places the cursor after the configured plate prefix so typing continues from it.
		mCarNum.setSelection(city_sign.length());
		// Applies the config limits first; getCityParamsDate may replace them later when its reply
		// arrives.
		setInputType();
		// The cached base data fills mBaseBean and mCityList at once, so the area picker has data
		// before the network refresh returns.
		getDataFromDB();
		getDateFromDate();
		getCityParamsDate();
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("添加信息");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:// 返回
			left2Right();
			break;
		default:
			break;
		}
	}

	private void setListener() {
		mPhoto.setOnClickListener(this);
		mSubmitBut.setOnClickListener(this);
		mCarType.setOnClickListener(this);
		mArea.setOnClickListener(this);
		mCity.setOnClickListener(this);
	}

	private void getDataFromDB() {
		// A missing row leaves mBaseBean unset, and a parse error is only printed.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, BASEDATE);
		try {
			if (null != bean) {
				mBaseBean = JSONUtils.fromJson(bean.getData(),
						new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
						});
				mCityList.clear();
				// Collects one province name per entry, in server order.
				for (int i = 0; i < mBaseBean.getResult().getProvince().size(); i++) {
					mCityList.add(mBaseBean.getResult().getProvince().get(i)
							.getProvince_name());
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从网络上获取地区的缩写表
	private void getDateFromDate() {
		// Requests the base data; a parsed reply replaces mBaseBean and the cache.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ WeiZhangFragment.moduleData.getSign(), "weizhang_get_base",
				"");
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					mBaseBean = JSONUtils.fromJson(t,
							new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
							});
					if (null != mBaseBean) {
						// Stores the raw response text, not the parsed object, so getDataFromDB
						// can parse it the same way next time.
						Util.save(fdb, DBListBean.class, t, BASEDATE);
						mCityList.clear();
						for (int i = 0; i < mBaseBean.getResult().getProvince()
								.size(); i++) {
							mCityList.add(mBaseBean.getResult().getProvince()
									.get(i).getProvince_name());
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Failure is ignored; whatever was loaded from the cache stays in use.
			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		});
	}
	private void getCityParamsDate() {
		// The current city code is appended as a query parameter; GetCityBR calls this again after
		// each city change.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ WeiZhangFragment.moduleData.getSign(), "weizhang_get_params", "")+"&city="+city;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					mBaseCityBean = JSONUtils.fromJson(t,
							new TypeToken<WeizhangBaseList<WeiZhangCityParamsBean>>() {
							});
					if (null != mBaseCityBean&&null!=mBaseCityBean.getResult()) {
						// Classa "0" hides the identification field (limit "0"). Otherwise classno
						// "0" means the full number (limit "-1"), and a value such as "6" asks for
						// the last 6 characters (limit "6").
						if("0".equals(mBaseCityBean.getResult().getClassa())){
							mVinLayout.setVisibility(View.GONE);
							chassisNumLimit="0";
						}else{
							mVinLayout.setVisibility(View.VISIBLE);
							if("0".equals(mBaseCityBean.getResult().getClassno())){
								mVinNum.setHint("请输入车辆识别号");
								chassisNumLimit="-1";
							}else{
								chassisNumLimit=mBaseCityBean.getResult().getClassno();
								mVinNum.setHint("请输入车辆识别号后"+chassisNumLimit+"位");
							}
						}
						
						// Same mapping for the engine field, using engine and engineno.
						if("0".equals(mBaseCityBean.getResult().getEngine())){
							mEngLayout.setVisibility(View.GONE);
							engineNumLimit="0";
						}else{
							mEngLayout.setVisibility(View.VISIBLE);
							if("0".equals(mBaseCityBean.getResult().getEngineno())){
								mEngNum.setHint("请输入发动机号");
								engineNumLimit="-1";
							}else{
								engineNumLimit=mBaseCityBean.getResult().getEngineno();
								mEngNum.setHint("请输入发动机号后"+engineNumLimit+"位");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		});
	}
	/**
	 * 根据车架号，发动机号，填写不同的提示信息
	 */
	private void setInputType() {
		// Visibility and hint are decided separately, so "0" sets a hint on a hidden field.
		if ("0".equals(chassisNumLimit)) { // 数据中没有车架号需求的，隐藏这一项
			mVinLayout.setVisibility(View.GONE);
		} else { // "-1" 代表全部车架号
			mVinLayout.setVisibility(View.VISIBLE);
		}
		if ("-1".equals(chassisNumLimit)) { // 需要输入全部车架号
			mVinNum.setHint("请输入车辆识别号");
		} else { // 需要填写的车架号位数
			mVinNum.setHint("请输入车辆识别号后" + chassisNumLimit + "位");
		}

		if ("0".equals(engineNumLimit)) { // 数据中没有发动机号需求的，隐藏这一项
			mEngLayout.setVisibility(View.GONE);
		} else {
			mEngLayout.setVisibility(View.VISIBLE);
		}

		if ("-1".equals(engineNumLimit)) { // 需要输入全部发动机号
			mEngNum.setHint("请输入发动机号");
		} else { // 需要填写的发动机号位数
			mEngNum.setHint("请输入发动机号后" + engineNumLimit + "位");
		}

	}

	private void saveInfo() {
		// Matches one or more ASCII letters or digits only; spaces and any other character fail.
		String pattern="^[A-Za-z0-9]+$";
		car_province = mArea.getText() + "";
		carno = mCarNum.getText() + "";
		engno = mEngNum.getText() + "";
		vinno = mVinNum.getText() + "";
		note = mNote.getText() + "";

		// The checks run in order and only the first failure shows a toast; getCarRecord runs only
		// when every check passes.
		if (TextUtils.isEmpty(car_province) || TextUtils.isEmpty(city)
				|| TextUtils.isEmpty(carno)) {

			showToast("请完善信息");

		}else if(!carno.matches(pattern)){
			
			showToast("车牌号只能由数字和字母组成");
			
		}else if (!"0".equals(engineNumLimit)//不等于0，需要输入发动机号
				&&TextUtils.isEmpty(engno)) { // 有输入要求的前提下，是否完整完成
			showToast("请完善发动机号信息");
		} else if (!"0".equals(engineNumLimit)&&!engno.matches(pattern)) { // 有输入要求的前提下，是否完整完成
			showToast("发动机号只能由数字和字母组成");
		}else if (!"0".equals(engineNumLimit)&&!"-1".equals(engineNumLimit)&&!(engno.length()+"").equals(engineNumLimit)) {
			showToast("请正确填写" + engineNumLimit + "位发动机号");
		} else if (!"0".equals(chassisNumLimit)
				&&TextUtils.isEmpty(vinno)) {// 有输入要求的前提下，是否完整完成
			showToast("请完善车辆识别号信息");
		}else if (!"0".equals(chassisNumLimit)&&!vinno.matches(pattern)) {
			showToast("车辆识别号只能由数字和字母组成");
		}else if (!"0".equals(chassisNumLimit)&&!"-1".equals(chassisNumLimit)&&!(vinno.length()+"").equals(chassisNumLimit)) {
			showToast("请正确填写" + chassisNumLimit + "位车辆识别号");
		} else {
			getCarRecord();
		}
	}

	/**
	 * 点击提交，查询违章记录
	 */
	private void getCarRecord() {
		// Extra keys: hpzl carries cartype, hphm the plate, and classno the identification number.
		Intent mIntent = new Intent(mContext, WeiZhangRecordActivity.class);
		mIntent.putExtra("filepath", filepath);
		mIntent.putExtra("city", city);
		mIntent.putExtra("hpzl", cartype);
		mIntent.putExtra("hphm", carno);
		mIntent.putExtra("engineno", engno);
		mIntent.putExtra("car_province", car_province);
		mIntent.putExtra("classno", vinno);
		mIntent.putExtra("note", note);
		startActivity(mIntent);
	}

	private void showPicPicker() {
		MMAlert.showAlert(mContext, "选择图片",
				getResources().getStringArray(R.array.select_img_item), null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Item 0 launches the camera, and item 1 launches the gallery.
						switch (whichButton) {
						case 0:
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// The photo path is the storage directory plus a yyyyMMdd_HHmmss
							// timestamp and ".jpg", and the camera is told to write the photo
							// there.
							imgPath = StorageUtils
									.getPath(MainApplication.getInstance());
							String filename = new SimpleDateFormat(
									"yyyyMMdd_HHmmss").format(new Date());
							imgPath += filename;
							imgPath += ".jpg";
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(imgPath)));
							startActivityForResult(intent, IMAGE_CAPTURE_CODE);
							break;
						case 1:
							Intent intent1 = new Intent();
							intent1.setAction(Intent.ACTION_PICK);
							intent1.setType("image/*");
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent1, IMAGE_CODE);
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		// Non-OK results skip the switch, but the filepath display below still runs.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				filepath = imgPath;
				HandlerImage.getSmallBitmap(filepath);
				break;
			case IMAGE_CODE:
				if (data == null)
					break;
				if (data.getData() != null) {

					try {
						Uri uri = data.getData();
						String[] filePath = { MediaStore.Images.Media.DATA };
						// Queries the DATA column to turn the gallery content URI into a file
						// path; the cursor is closed in finally even if the lookup throws.
						cursor = cr.query(uri, filePath, null, null, null);
						cursor.moveToFirst();
						filepath = cursor.getString(cursor
								.getColumnIndex(filePath[0]));

						HandlerImage.getSmallBitmap(filepath);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != cursor) {
							cursor.close();
						}
					}

				} else {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				}
				break;
			case ABBR_CODE:
				if (data == null)
					break;
				// A missing or empty AbbrName leaves the area text unchanged.
				String abbrName = data.getStringExtra("AbbrName");
				if (!TextUtils.isEmpty(abbrName)) {
					mArea.setText(abbrName);
				}
				break;
			case TYPE_CODE:
				if (data == null)
					break;
				// The CARTYPE extra supplies both the label shown and the id submitted as hpzl.
				mHpzlBean = (WeizhangBaseBean.HpzlBean) data
						.getSerializableExtra("CARTYPE");
				if (null != mHpzlBean) {
					mCarType.setText(mHpzlBean.getCar());
					cartype = mHpzlBean.getId();
				}
				break;
			default:
				break;
			}
		}
		// Runs after every result, so the last chosen path stays shown even when a later pick is
		// cancelled.
		if (!TextUtils.isEmpty(filepath)) {
			// 显示图片路径
			mPhoto.setText(filepath);
		}
	}

	private GetCityBR mGetCityBR;
	private DestoryActivityBR mDestoryActivityBR;

	/**
	 * The same filter object is reused, so the second receiver is registered for both actions;
	 * each receiver checks the action itself and ignores the other.
	 */
	private void initBR() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GET_CITYBEAN");
		mGetCityBR = new GetCityBR();
		this.registerReceiver(mGetCityBR, intentFilter);
		intentFilter.addAction(DESTORYACTBR);
		mDestoryActivityBR = new DestoryActivityBR();
		this.registerReceiver(mDestoryActivityBR, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers registered in initBR.
		this.unregisterReceiver(mGetCityBR);
		this.unregisterReceiver(mDestoryActivityBR);
	}

	private class GetCityBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates the shown name and city code, then refetches the city parameters so the
			// field rules follow the new city.
			if (intent.getAction().equals("GET_CITYBEAN")) {
				mCityBean = (WeiZhangCityBean) intent.getSerializableExtra("CITY");
				mCity.setText(mCityBean.getCity_name());// 修改款的文字
				city = mCityBean.getCity_code();//修改城市传递过来的数据
				getCityParamsDate();
			}
		}
	}

	/**
	 * 收到广播后关闭当前页面
	 */
	private class DestoryActivityBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DESTORYACTBR)) {
				finish();
			}
		}
	}
	/**
	 * 结束 违章查询 模块启动栈的所有activity
	 */
	public static void go2addActivity() {
		// Finishes each non-null activity in menuList.
		for (Activity a : menuList) {
			if (a != null) {
				a.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_photo_editText:
			showPicPicker();
			break;
		// The city picker is started without a result code, because the chosen city comes back
		// through the GET_CITYBEAN broadcast.
		case R.id.car_city_tv:
			if ("1".equals(onlyCity)) {//如果城市固定，则屏蔽跳转
				showToast("目前还未支持其他城市查询");
			} else {
				Intent mIntent = new Intent(mContext,
						WeiZhangProvinceActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.car_style_tv:
			Intent mIntent1 = new Intent(mContext, WeiZhangTypeActivity.class);
			startActivityForResult(mIntent1, TYPE_CODE);
			break;
		case R.id.car_area_editText:
			if ("1".equals(onlyCar)) {
				showToast("目前还未支持其他地区车辆查询");
			} else {
				Intent mIntent3 = new Intent(mContext,
						WeiZhangAbbrActivity.class);
				// Passes the current base data, cached or fetched, to the abbreviation picker.
				mIntent3.putExtra("ABBR", mBaseBean);
				startActivityForResult(mIntent3, ABBR_CODE);
			}

			break;
		case R.id.car_add_button:
			saveInfo();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter and D-pad centre are consumed here by returning true, so they never reach the
		// focused view; every other key is handled normally.
		boolean flag;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		default:
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
