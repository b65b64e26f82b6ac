/*
 * Maps a category key string ("live", "vod", "news", "special", "tuji", "newfeature") to three
 * things: whether it belongs to the shared footer navigation, a Chinese label for the module bar,
 * and a string resource id. Each method compares the key by exact, case-sensitive equals, and any
 * key it does not know falls through to a neutral default.
 */
package com.zenbefen.android.main.util;

import com.zenbefen.android.jmtv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleUtil {

    /**
     * 是否是公用底部导航的类别<br/>
     *
     * @param cat
     * @return
     */
    public static boolean isFooter(String cat) {
        // The list is rebuilt on every call; a null cat simply returns false because the list
        // holds no null.
        String items[] = new String[]{"live", "vod", "news", "special", "tuji"};
        List<String> footernav = new ArrayList<>(Arrays.asList(items));
        return footernav.contains(cat);
    }

    /**
     * 获取模块功能栏的文字<br/>
     *
     * @param cat
     * @return
     */
    public static String getModuleLabModuleText(String cat, boolean isHome) {
        // An unmatched key returns the empty string rather than null; cat must be non-null since
        // cat.equals is called directly.
        String moduleLabText = "";
        if (cat.equals("live")) {
            moduleLabText = "直播";
        } else if (cat.equals("vod")) {
            moduleLabText = "视频";
        } else if (cat.equals("special")) {
            moduleLabText = "专题";
        } else if (cat.equals("tuji")) {
            moduleLabText = "图集";
        } else if (cat.equals("newfeature")) {
            moduleLabText = "新功能";
        } else if (cat.equals("news") && isHome) {
            moduleLabText = "资讯";
        }
        return moduleLabText;
    }

    /**
     * 获取模块功能栏的文字<br/>
     *
     * @param cat
     * @return
     */
    public static String getModuleLabModuleText(String cat) {
        return getModuleLabModuleText(cat, false);
    }

    public static int getModuleLabText(String cat) {
        // 0 means no resource; "newfeature" and unknown keys return 0 here. "live" and "vod" share
        // the video text, and "special" and "news" share the all-text resource.
        int moduleLabText = 0;
        if (cat.equals("live")) {
            moduleLabText = R.string.module_lab_text_video;
        } else if (cat.equals("vod")) {
            moduleLabText = R.string.module_lab_text_video;
        } else if (cat.equals("special")) {
            moduleLabText = R.string.module_lab_text_alltext;
        } else if (cat.equals("tuji")) {
            moduleLabText = R.string.module_lab_text_photo;
        } else if (cat.equals("news")) {
            moduleLabText = R.string.module_lab_text_alltext;
        }
        return moduleLabText;
    }
}
