/*
 * Refreshes a local configures.xml. It makes sure the storage directory exists and deletes any
 * existing file. Then, only when ConfigureUtils.debug is 1 and configUrl is set, it downloads a
 * new copy on a background thread. The stream comes from getInputStream, and
 * FileUtil.write2SDFromInput writes it to disk.
 */
package com.zenbefen.android.main.util;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @Description: 从文件远程获取数据写入到文件中(本地下载功能)
 */
public class WriteConfigures {

    public static void downloadConfigures(final Context mContext) {
        final  String   dir=StorageUtils.getPath(mContext);
        File dirDir=new File(dir);
        if(!dirDir.exists()){
            dirDir.mkdirs();
        }
        // The path is joined without adding a separator, so it relies on getPath ending with one.
        final String file= StorageUtils.getPath(mContext)+"configures.xml";
        File target=new File(file);
        // The old file is deleted before the debug check, so when debug is not 1 it is removed and
        // not replaced.
        if(target.exists()){
            target.delete();
        }
        if (ConfigureUtils.debug==1 && !TextUtils.isEmpty(ConfigureUtils.configUrl)) {
            new Thread(new Runnable() {          //开启线程来发起网络请求
                public void run() {
                    try {
                        InputStream is = getInputStream(ConfigureUtils.configUrl);  //利用此url连接得到输入流
                        FileUtil fileutils = new FileUtil();
                        File resultFile = fileutils.write2SDFromInput(dir,"configures.xml", is);  //以下载到SD卡，并返回此文件
                        // A download counts as successful only when the file exists and is
                        // non-empty; the outcome is only printed to stdout.
                        if (resultFile != null && resultFile.exists() && resultFile.length()>0){
                            System.out.println("下载成功!\n保存在：" + resultFile.getAbsolutePath());  //将此文件的绝对路径输出
                        }else{
                            System.out.println("下载失败!" );
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.out.println("下载失败!" );
                    }
                }
            }).start();                                   //开启线程
        }
    }

    /**
     * Opens an HttpURLConnection and returns its stream. A malformed URL yields null, while other
     * IO errors propagate to the caller.
     */
    public static InputStream getInputStream(String path) throws IOException{
        InputStream is = null;
        try {
            URL url = new URL(path);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            is = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return is;
    }
}
