/*
 * Checks a remote update endpoint for a newer app version, offers it in a dialog and downloads the
 * APK. checkUpdate shows a toast and starts a thread that calls update(activity, false, callback).
 * update fetches ConfigureUtils.getUpdateUrl() through FinalHttp, and on success hands the body to
 * check, which parses a ResultBean and compares version_code with the installed version. When the
 * server version is newer, check shows MyDialog, whose confirm button calls the private
 * update(context, url, name) to enqueue a DownloadManager request. Every outcome is reported
 * through ICheckOver.onFinish(needupdate, msg).
 */
package com.zenbefen.android.main.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.zenbefen.android.main.bean.ResultBean;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.file.SharedPreferenceService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {

    /**
     * 检查更新
     *
     * @param activity
     */
    public static void checkUpdate(final Activity activity) {
        CustomToast.showToast(activity, "正在检查...");
        // Created on the calling thread, which must have a Looper, so the result can be posted
        // back there to show the Toast.
        final Handler handler = new Handler();
        new Thread() {
            public void run() {
                // onlyInWiFi is false, so a manual check runs on any network type.
                UpdateUtil.update(activity, false, new ICheckOver() {
                    @Override
                    public void onFinish(final boolean needupdate, final String msg) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Only "no update" and failure messages are toasted; when an
                                // update exists, the dialog has already been shown.
                                if (!needupdate) {
                                    Toast.makeText(activity, msg, 2000).show();
                                }
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * 检查版本信息,只有onlyInWiFi为false、无网络信息或者当前为wifi网络的情况下才会检查更新
     *
     * @param activity
     * @param onlyInWiFi 是否只有在wifi网络中自动检查更新
     */
    public static void update(final Activity activity, boolean onlyInWiFi, final ICheckOver checkOver) {
        //检测网络类型
        ConnectivityManager mConnectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // Skips only when onlyInWiFi is set and an active non-WiFi network exists; with no active
        // network (info null) the request still goes out.
        if (onlyInWiFi && (null != info && ConnectivityManager.TYPE_WIFI != info.getType())) {
            return;
        }

        try {
            FinalHttp fh = Util.getFinalHttp();
            String serverurl = ConfigureUtils.getUpdateUrl();
            Util.logt("UpdateUtil", serverurl);
            fh.get(serverurl,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String content, String respUrl) {
                            // A finished or null activity drops the response, and checkOver is not
                            // called in that case.
                            if (null == activity || activity.isFinishing()) {
                                return;
                            }

	                        /*返回的数据*/
                            UpdateUtil.check(activity, content, checkOver);
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            if (null == activity || activity.isFinishing()) {
                                return;
                            }

                            if (null != checkOver) {
                                checkOver.onFinish(false, strMsg);
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while setting up the request are reported through the callback
            // with the exception message.
            e.printStackTrace();
            if (null != checkOver) {
                checkOver.onFinish(false, e.getMessage());
            }
        }
    }

    private static void check(final Activity activity, String content, ICheckOver checkOver) {
        Util.logt("UpdateUtil", content);
        ResultBean rb = new ResultBean(content);
        // Any non-zero result code reports the server's msg with needupdate false.
        if (0 != rb.code) {
            if (null != checkOver) {
                checkOver.onFinish(false, rb.msg);
            }
        } else if (0 == rb.code) {
            try {
                JSONObject json = new JSONObject(rb.data);
                // A missing or non-numeric version_code converts to 0. Example: a server value of
                // 12 against installed 11 opens the dialog, while 11 reports the already-latest
                // message.
                int newVersionCode = ConvertUtils.toInt(JsonUtil.parseJsonBykey(json, "version_code"), 0);
                final String versionName = JsonUtil.parseJsonBykey(json, "version_name");
                final String url = JsonUtil.parseJsonBykey(json, "download_url");
                Util.log(url);
                if (newVersionCode > Util.getVersionCode(activity)) {
                    MyDialog myDialog = new MyDialog(activity);
                    // The second button gets a null listener, so "下次再说" only closes the dialog.
                    myDialog.show("发现新版本", "有新版本:" + versionName, new String[]{"更新", "下次再说"}, new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            try {
                                update(activity, url, versionName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                    // Reports true with an empty message; checkUpdate therefore shows nothing
                    // more.
                    if (null != checkOver) {
                        checkOver.onFinish(true, "");
                    }
                } else {
                    if (null != checkOver) {
                        checkOver.onFinish(false, "已是最新版本");
                    }

                }
            } catch (JSONException e) {
                String msg = e.getMessage();
                // When the raw body is "[]", rb.data does not parse as an object, and this is
                // reported as already up to date instead of the parse error text.
                if ("[]".equals(content)) {
                    msg = "已是最新版本";
                }
                if (null != checkOver) {
                    checkOver.onFinish(false, msg);
                }
            }
        }
    }

    /**
     * 更新新版<br/>
     */
    private static void update(final Activity context, String url, String fileName) {
        // Requires external storage because the APK goes to the app's external files directory.
        if (!Util.hasStorage()) {
            Toast.makeText(context, "未检测到存储卡", Toast.LENGTH_LONG).show();
            return;
        }

        //处理转义字符
        Uri downloadUrl = null;
        try {
            downloadUrl = Uri.parse(Uri.encode(url, ":/?#[]@!$&'()*+,;=%"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (null == downloadUrl) {
            CustomToast.makeText(context, "下载地址解析出错", 2000).show();
            return;
        }


        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(downloadUrl);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setShowRunningNotification(true);
            // The file is named app_name_versionName_millis.apk in the Downloads subfolder; the
            // timestamp keeps repeated downloads from colliding.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, ConfigureUtils.app_name + "_" + fileName + "_" + System.currentTimeMillis() + ".apk");
            // The returned download id is stored under the key "dwid" in SharedPreferenceService.
            long id = downloadManager.enqueue(request);
            //存储id
            SharedPreferenceService.getInstance(context).put("dwid", id);
            // Returning here skips the browser fallback below, which runs only when
            // DownloadManager setup or enqueue threw.
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //DownloadManager不可用时，交给系统打开下载地址
            Intent intent = new Intent(Intent.ACTION_VIEW, downloadUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * needupdate is true only when the update dialog was shown; otherwise msg carries the reason.
     */
    public interface ICheckOver {
        void onFinish(boolean needupdate, String msg);
    }
}
