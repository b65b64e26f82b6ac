/*
 * Helpers for handling other apps: an install check that lists only non-system packages, launch,
 * install and uninstall through system intents, and APK downloads through FinalHttp whose results
 * arrive in asynchronous callbacks shown as toasts. downloadAndInstall writes to a .tmp file,
 * renames it to .apk on success and then calls InstallApp. The static isLoading flag is shared by
 * every call of downloadAndInstall: progress callbacks set it, and while it is true a new call
 * does nothing.
 */
package com.zenbefen.android.factory.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class HandlerWebAppUtil {


    //获取手机安装的App
    private static List<String> getInstalledPackages(Context mContext) {
        // Flag 0 asks for no extra package details; only the flags of each package's
        // applicationInfo are read.
        List<String> list = new ArrayList<String>();
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            // A package is kept only when its FLAG_SYSTEM bit is clear, so system apps never
            // appear in the result.
            PackageInfo packageInfo = packages.get(i);
            //去除系统应用的包名
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.add(packageInfo.packageName);
            }
        }
        return list;

    }


    //判断App是否安装
    public static boolean getAppState(String packageName, Context mContext) {
        // A linear search over getInstalledPackages, so this returns false for a system app even
        // when it is installed; the whole package list is fetched again on each call.
        List<String> packagesList = getInstalledPackages(mContext);
        for (String string : packagesList) {
            if (TextUtils.equals(packageName, string)) {
                return true;
            }
        }
        return false;
    }


    //打开App程序
    public static void openApp(Context mContext, String packageName, String mainActivity) {
        try {
            // A non-empty activity class name starts that exact component; otherwise the package's
            // default launch intent is used.
            if (!TextUtils.isEmpty(mainActivity)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, mainActivity));
                mContext.startActivity(intent);
            } else {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);//这里即是该应用的 清单文件中 的 package="......."
                mContext.startActivity(intent);

            }
        } catch (Exception e) {
            // Any exception from either path, for instance when the component or launch target
            // cannot be found, ends in this toast instead of propagating.
            Toast.makeText(mContext, "无法启动程序", Toast.LENGTH_LONG).show();
        }

    }

    //安装App
    public static void InstallApp(Context mContext, String downLoadPath) {
        // A file URI with the APK MIME type lets the system installer open the file at
        // downLoadPath.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //安装包的放置路径
        intent.setDataAndType(Uri.fromFile(new File(downLoadPath)), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }


    //卸载App
    public static void uninstallApp(Context mContext, String packageName) {
        // ACTION_DELETE takes its target as a package: URI, for example package:com.example.app.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        mContext.startActivity(uninstallIntent);
    }


    //下载App
    //url为app下载地址
    public static String download(final Context mContext, String url, final String downLoadDir) {
        // Returns the planned path at once, before the asynchronous download finishes, so the file
        // may not exist yet; downLoadDir must end with a separator because the name is appended
        // directly.
        FinalHttp fh = new FinalHttp();
        String apkname = getApkName(url);
        final String filepath = downLoadDir + apkname;

        if (!new File(downLoadDir).exists()) {
            new File(downLoadDir).mkdirs();
        }

        File f = new File(filepath);
        // An existing file is reported and not downloaded again; its path is still returned.
        if (f.exists()) {
            Toast.makeText(mContext, "文件已存在", Toast.LENGTH_LONG).show();
        } else {
            fh.download(url, filepath, new AjaxCallBack<File>() {
                @Override
                public void onSuccess(File t, String url) {
                    Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
                    System.out.println("strMsg:" + strMsg);
                }
            });
        }
        return filepath;
    }

    /**
     * Takes the text after the last slash up to the last dot, if that dot lies after the slash.
     * For a/b/app.apk this gives app; for host.com/app the only dot is before the slash, so the
     * whole tail app is kept. Empty or null input gives null.
     */
    public static String getApkName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length());
        }
    }


    static boolean isLoading = false;

    public static void downloadAndInstall(final Context mContext, String url, final String downLoadDir) {
        FinalHttp fh = new FinalHttp();

        // Falls back to /sdcard/ when no directory is given.
        final String apkdir = TextUtils.isEmpty(downLoadDir) ? "/sdcard/" : downLoadDir;

        // Same rule as getApkName, but url must be non-null here. Example: a url ending in
        // /app.apk with directory /sdcard/ gives /sdcard/app, downloaded to /sdcard/app.tmp and
        // installed from /sdcard/app.apk.
        String apkname = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length());
        final String filepath = apkdir + apkname;

        if (!new File(apkdir).exists()) {
            new File(apkdir).mkdirs();
        }
        if (isLoading == false) {
            // A leftover temp file from an earlier attempt is removed so the new download starts
            // from nothing.
            File tmpFile = new File(filepath + ".tmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            File f = new File(filepath + ".apk");
            // An already finished .apk is installed directly without downloading.
            if (f.exists()) {
                Toast.makeText(mContext, "文件已存在", Toast.LENGTH_LONG).show();
                InstallApp(mContext, filepath + ".apk");
            } else {
                fh.download(url, filepath + ".tmp", new AjaxCallBack<File>() {
                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                        // The flag stays true while bytes remain and turns false once current
                        // reaches count, which lets new calls through again.
                        if (current < count) {
                            isLoading = true;
                        } else {
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onSuccess(File t, String url) {
                        Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                        // Renaming to .apk is what later calls take as a finished download.
                        t.renameTo(new File(filepath + ".apk"));
                        InstallApp(mContext, filepath + ".apk");
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg, String url) {
                        Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
                        // Resets the flag so a later call can retry.
                        isLoading = false;
                        System.out.println("strMsg:" + strMsg);
                    }
                });
            }
        }
    }

}
