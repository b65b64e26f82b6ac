/*
 * Screens raw server response strings before callers parse them. Empty-like bodies are rejected,
 * and bodies carrying error markers are parsed as JSON so their message can be toasted to the
 * user. The isValidData overloads look for the "error" and "msg" keys and use CustomToast.
 * isHogeValidData and getHogeValidData look for "ErrorText" and "ErrorCode" instead.
 * showFailureError chooses between a connectivity message and a given text when a request fails.
 */
package com.zenbefen.android.main.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.component.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 数据校验类，这里不仅包含数据的有效校验，而且还有比如isFinish一类的验证
 */
public class ValidateHelper {

    /**
     * 校验是否为有效数据，非法数据返回false并弹出提示信息
     *
     * @param activity
     * @param result
     * @return
     */
    public static boolean isValidData(Activity activity, String result) {
        if (null == activity || activity.isFinishing()) {
            return false;

        }

        // Appending "" turns a null result into "null", so the next check rejects it.
        String ret = result + "";
        ret = ret.trim();

        // Empty-like bodies return false silently, with no toast.
        if ("null".equals(ret) || "".equals(ret) || "\"\"".equals(ret) || "[]".equals(ret)) {
            return false;
        }

        // This is a substring test, so any body containing "error" anywhere is parsed. A body that
        // is not a JSON object throws, and the catch treats it as valid.
        if (ret.contains("error")) {//返回的是错误信息
            try {
                JSONObject json = new JSONObject(ret);
                String error = JsonUtil.parseJsonBykey(json, "error");
                String msg = JsonUtil.parseJsonBykey(json, "msg");
                Util.logt("ValidateHelper", "error:%0,msg%1", error, msg);
                // Prefers msg, then error, then a fixed unknown-error text.
                if (TextUtils.isEmpty(msg)) {
                    if (TextUtils.isEmpty(error)) {
                        CustomToast.showToast(activity, "未知异常");
                    } else {
                        CustomToast.showToast(activity, error);
                    }
                } else {
                    CustomToast.showToast(activity, msg);
                }
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }

        }
        return true;
    }

    /**
     * @param activity
     * @param result
     * @param defaultError
     * @return
     */
    public static boolean isValidData(Activity activity, String result, String defaultError) {
        // Unlike the two-argument form, "[]" is not rejected here and counts as valid.
        if (activity.isFinishing()) {
            return false;
        }

        String ret = result + "";
        ret = ret.trim();

        if ("null".equals(ret) || "".equals(ret) || "\"\"".equals(ret)) {
            return false;
        }

        if (ret.contains("error")) {//返回的是错误信息
            try {
                JSONObject json = new JSONObject(ret);
                String error = JsonUtil.parseJsonBykey(json, "error");
                String msg = JsonUtil.parseJsonBykey(json, "msg");
                Util.logt("ValidateHelper", "error:%0,msg%1", error, msg);
                if (TextUtils.isEmpty(msg)) {
                    if (TextUtils.isEmpty(error)) {
                        // defaultError replaces the fixed unknown-error text when both msg and
                        // error are empty.
                        CustomToast.showToast(activity, defaultError);
                    } else {
                        CustomToast.showToast(activity, error);
                    }
                } else {
                    CustomToast.showToast(activity, msg);
                }
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }

        }
        return true;
    }

    /**
     * 如果未连接网路，则提醒未连接网络，否则使用自定义提示
     *
     * @param msg 错误内容提示
     */
    public static void showFailureError(Activity activity, String msg) {
        if (null == activity || activity.isFinishing()) {
            return;

        }

        // With no connection, the connection-error resource is shown whatever msg says; an empty
        // msg also falls back to it.
        if (!Util.isConnected()) {
            CustomToast.showToast(activity, R.string.error_connection);
        } else if (TextUtils.isEmpty(msg)) {
            CustomToast.showToast(activity, R.string.error_connection);
        } else {
            CustomToast.showToast(activity, msg);
        }

    }

    public static boolean isHogeValidData(Context mContext, final String json,
                                          final String failure) {
        // A null context returns false without any toast.
        if (null != mContext) {
            if (TextUtils.isEmpty(json) || json.equals("[]")
                    || json.equals("\"\"") || json.equalsIgnoreCase("null")) {
                // Empty-like input shows failure and then falls through to the final return false.
                Toast.makeText(mContext, failure, Toast.LENGTH_SHORT).show();
            } else {
                if (json.contains("ErrorText") || json.contains("ErrorCode")) {
                    try {
                        JSONObject msg = new JSONObject(json);
                        String error = failure;
                        if (null != msg) {
                            final String message = JsonUtil.parseJsonBykey(msg, "ErrorText");
                            final String error_code = JsonUtil.parseJsonBykey(msg, "ErrorCode");
                            // The literal text "null" counts as absent, and ErrorText takes
                            // precedence over ErrorCode.
                            if (!TextUtils.isEmpty(message) && !TextUtils.equals(message, "null")) {
                                error = message;
                            } else if (!TextUtils.isEmpty(error_code) && !TextUtils.equals(error_code, "null")) {
                                error = error_code;
                            }
                        }
                        // "NO_ACCESS_TOKEN", in any case, is shown as a re-login prompt instead of
                        // the raw code.
                        Toast.makeText(mContext, error.equalsIgnoreCase("NO_ACCESS_TOKEN") ? "请重新登录" : error, Toast.LENGTH_SHORT).show();
                        return false;
                    } catch (JSONException e) {
                        // An unparsable body falls through to return true.
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isHogeValidData(Context mContext, final String json) {
        String failure = "数据异常，请稍后重试:(";
        if (null != mContext) {
            return isHogeValidData(mContext, json, failure);
        }
        return false;
    }

    /**
     * Returns null for empty-like input, or for an error body without usable text. It returns the
     * error text when present, and "success" otherwise, including for unparsable bodies. Example:
     * {"ErrorCode":"E1"} returns "E1".
     */
    public static String getHogeValidData(Context mContext, final String json) {
        if (null != mContext) {
            if (TextUtils.isEmpty(json) || json.equals("[]")
                    || json.equals("\"\"") || json.equalsIgnoreCase("null")) {
                return null;
            } else {
                if (json.contains("ErrorText") || json.contains("ErrorCode")) {
                    try {
                        JSONObject msg = new JSONObject(json);
                        if (null != msg) {
                            final String message = JsonUtil.parseJsonBykey(msg, "ErrorText");
                            final String error_code = JsonUtil.parseJsonBykey(msg, "ErrorCode");
                            if (!TextUtils.isEmpty(message) && !TextUtils.equals(message, "null")) {
                                return message;
                            } else if (!TextUtils.isEmpty(error_code) && !TextUtils.equals(error_code, "null")) {
                                return error_code;
                            }
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return "success";
            }
        }
        return null;
    }


}
