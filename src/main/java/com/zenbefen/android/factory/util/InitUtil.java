/*
 * Runs app start-up from init: each step fills static fields in Variable, many backed by
 * SharedPreferenceService, and some start network requests or location lookups whose results
 * arrive later in listeners. Order in init matters where one step reads what another wrote:
 * initMobile_client sends Variable.LAT and LNG as they stand when it runs, while initLocation
 * updates them only when its listener is called. initUser restores the saved login from the local
 * database and clears it if the server rejects the token. Most failures are caught and logged so
 * start-up goes on.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.util.file.SharedPreferenceService;
import com.zenbefen.android.factory.variable.Variable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.reflect.ClassUtils;

public class InitUtil {

    public static void init(Context c) {

        // getDir creates the private directory when missing; the trailing slash lets callers
        // append a file name directly.
        Variable.AD_PATH = c.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + "/";


        // This one preference service is passed to every step that reads or writes stored values.
        SharedPreferenceService sf = SharedPreferenceService.getInstance(c);

        SystemPropertyUtil.initSystemProperties(c, sf);

        ScreenUtil.initScreenProperties(c);

        initAppUpdate(c, sf);

        initLocation(c, sf);

        //Push初始化
        PushUtil.initPush(c, sf);

        //用户初始化
        initUser(c);
        //友盟参数初始化
        initUmeng(c);

        //思路统计上传数据
        initMobile_client(c, sf);

        initUserAgent(c);

        // 初始化一些别的全局变量
        initVariableParams(c, sf);
    }

    private static void initUserAgent(Context c) {
    }

    /******
     * 初始化mobile_client
     *****/
    public static void initMobile_client(Context c, SharedPreferenceService sf) {

        // Sends one device report as URL parameters: each value is UTF-8 encoded in its own try
        // block, so a value that fails to load or encode only drops its key. insta counts reports:
        // it is read, incremented and sent, so the first report carries 1, and it is stored back
        // after the request is issued.
        int insta = sf.get("insta", 0);
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("system", Util.enCodeUtf8(Util.getSystem()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("program_name", Util.enCodeUtf8(Util.getProgramName(c)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("types", Util.enCodeUtf8(Util.getTypes()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("debug", Util.enCodeUtf8(Util.getDebug()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("program_version", Util.enCodeUtf8(Util.getVersionName(c)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("device_token", Util.enCodeUtf8(Util.getDeviceToken(c)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("long", Util.enCodeUtf8(Variable.LNG));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            map.put("lat", Util.enCodeUtf8(Variable.LAT));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("imei", Util.enCodeUtf8(Util.getIMEI(c)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("iccid", Util.enCodeUtf8(Util.getICCID(c)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            insta += 1;
            map.put("insta", Util.enCodeUtf8(String.valueOf(insta)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            map.put("phone_num", Util.enCodeUtf8(Util.getPhoneNum(c)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {

            // appid and appkey are attached in one of three ways. Example with base u: u becomes
            // u?appid=A&appkey=K, u? becomes u?appid=A&appkey=K, and u?x=1 becomes
            // u?x=1&appid=A&appkey=K.
            String url = ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "device_info_url", "");
            if (url.contains("?")) {
                if (url.substring((url.length() - 1)).equals("?")) {
                    url = url + "appid=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "android_appid", "") +
                            "&appkey=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "android_appkey", "");
                } else {
                    url = url + "&appid=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "android_appid", "") +
                            "&appkey=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "android_appkey", "");
                }
            } else {
                url = url + "?appid=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "android_appid", "") +
                        "&appkey=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "android_appkey", "");
            }

            // Every collected entry is added as &key=value; HashMap iteration order is
            // unspecified, so parameter order may differ between runs.
            StringBuilder urlsb = new StringBuilder(url);
            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                urlsb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
            DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(c);
            // Both listeners only log; the response changes no state.
            mDataRequestUtil.request(urlsb.toString(), new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    LogUtil.i("初始化mobili_client success : " + response);
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    LogUtil.e("初始化mobili_client error : " + error);
                }
            });
            // Reached only when nothing above threw, so a failure while building or issuing the
            // request leaves the stored count unchanged and the next run sends the same number
            // again.
            sf.put("insta", insta);
        } catch (Exception e) {
            LogUtil.e("初始化mobili_client error : " + e);
        }
    }

    public static boolean isValidTagAndAlias(String s) {
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }


    public static void initLocation(Context c, final SharedPreferenceService sf) {

        // Success stores the coordinates both in Variable and in preferences under latitude and
        // longitude; failure changes nothing.
        LocationUtil.getLocation(c, true, new CurrentLocationListener() {
            @Override
            public void onReceiveLocationSuccess(String latitude, String longitude) {
                super.onReceiveLocationSuccess(latitude, longitude);
                Variable.LAT = latitude;
                Variable.LNG = longitude;
                sf.put("latitude", latitude);
                sf.put("longitude", longitude);
            }

            @Override
            public void onReceiveLocationFail() {
                super.onReceiveLocationFail();
            }

            @Override
            public void onGetAccurateLocation(List<String> addresses, String province, String city, String district, String street) {
                super.onGetAccurateLocation(addresses, province, city, district, street);
                Variable.LOCATION_PROVINCE_NAME = province;
                Variable.LOCATION_CITY_NAME = city;
                Variable.LOCATION_DISTRICT_NAME = district;
                // A null street becomes the empty string; province, city and district are stored
                // as given.
                Variable.LOCATION_STREET = street == null ? "" : street;

                // Builds a short address from the first entry by deleting every occurrence of the
                // province, city and district names. Example: ProvCityDistMain St with Prov, City
                // and Dist gives Main St. A non-null list must hold at least one entry, and
                // province, city and district must be non-null for contains.
                String s = addresses != null ? addresses.get(0) : "";
                if (s.contains(province)) {
                    s = s.replace(province, "");
                }
                if (s.contains(city)) {
                    s = s.replace(city, "");
                }
                if (s.contains(district)) {
                    s = s.replace(district, "");
                }
                Variable.LOCATION_ADDRESS = s;
            }
        });
    }

    private static void initAppUpdate(Context c, SharedPreferenceService sf) {
        // The stored name defaults to 0.0.0, so a fresh install counts as a first open; afterwards
        // IS_FIRST_OPEN is true only on the first launch after the version name changes, because
        // the new name is saved at once.
        String versionName = sf.get("APP_VERSION_NAME", "0.0.0");
        if (!versionName.equals(Variable.APP_VERSION_NAME)) {
            Variable.IS_FIRST_OPEN = true;
            sf.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
        } else {
            Variable.IS_FIRST_OPEN = false;
        }

    }

    private static void initUmeng(final Context c) {
        // RECOMMENDAPPS_OPEN simply mirrors the boolean returned by the helper.
        if (UmengUtil.openUmeng(c)) {
            Variable.RECOMMENDAPPS_OPEN = true;
        } else {
            Variable.RECOMMENDAPPS_OPEN = false;
        }
    }

    private static void initUser(final Context c) {
        try {
            // On a database version increase the listener adds the listed columns to the UserBean
            // table; create must succeed before any user can be read.
            final FinalDb fdb = FinalDb.create(c, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener() {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "nick_name", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "isSign", "Varcher(10)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "digital", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "digitalname", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "graname", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "nextgraderate", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "nextgrade", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "credit1", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "credit2", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class),
                            "copywriting_credit", "Varcher(20)");
                }
            });
            List<UserBean> users = fdb.findAll(UserBean.class);
            // Only the first stored UserBean is used to restore the session globals.
            if (users != null && users.size() > 0) {
                UserBean bean = users.get(0);
                Variable.SETTING_USER_NAME = bean.getNick_name();
                Variable.SETTING_USER_TOKEN = bean.getAccess_token();
                Variable.SETTING_USER_ID = bean.getMember_id();
                Variable.SETTING_USER_AVATAR = bean.getAvatar();
                Variable.SETTING_USER_TYPE = bean.getType();
                Variable.SETTING_USER_MOBILE = bean.getMobile();
                Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
            }

            // With a saved token the server is asked for member info; no error listener is passed,
            // so a network failure keeps the saved session.
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member");
                DataRequestUtil mDataRequestUtil = DataRequestUtil
                        .getInstance(c);

                mDataRequestUtil.request(url,
                        new DataRequestUtil.SuccessResponseListener() {

                            @Override
                            public void successResponse(String response) {
                                if (!TextUtils.isEmpty(response)) {
                                    // A body mentioning ErrorCode or ErrorText counts as a
                                    // rejected token: all stored users are deleted and each
                                    // session global is reset to empty.
                                    if (response.contains("ErrorCode") || response.contains("ErrorText")) {
                                        fdb.deleteByWhere(UserBean.class, null);
                                        Variable.SETTING_USER_NAME = "";
                                        Variable.SETTING_USER_TOKEN = "";
                                        Variable.SETTING_USER_ID = "";
                                        Variable.SETTING_USER_AVATAR = "";
                                        Variable.SETTING_USER_TYPE = "";
                                        Variable.SETTING_USER_MOBILE = "";
                                        Variable.IS_EXIST_PASSWORD = "";
                                    }
                                }
                            }
                        }, null);
            }
        } catch (Exception e) {
            // Any exception from database setup or the request is printed and start-up continues
            // without a restored user.
            e.printStackTrace();
        }
    }

    private static void initVariableParams(Context c, SharedPreferenceService sf) {
        // Defaults to false when the preference was never set.
        Variable.NO_WIFI_NO_PIC = sf.get("No_Wifi_No_Pic", false);
    }
}
