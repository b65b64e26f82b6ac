/*
 * Converts JSON arrays into submission tags and submission records. getSubmitTag maps four keys
 * per element and lets any JSON error escape to the caller. getSubmitList maps many plain fields
 * per element, then fills the index picture, avatar, picture lists, video and photo flag in
 * separate try blocks. A failure in one of those blocks therefore leaves the others intact.
 * Picture URLs are concatenations of host, dir and path/name keys, and the key spelling differs
 * between blocks.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ConvertUtils;
import android.text.TextUtils;

import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.bean.SubmitBean;
import com.zenbefen.android.main.bean.SubmitTagBean;
import com.zenbefen.android.main.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitJsonUtil {
    /**
     * Throws on input that is not an array of objects, and returns no partial list.
     */
    public static ArrayList<SubmitTagBean> getSubmitTag(String jsonData) throws Exception {
        ArrayList<SubmitTagBean> list = new ArrayList<SubmitTagBean>();
        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            SubmitTagBean submitTagBean = new SubmitTagBean();
            JSONObject json = jsonArray.getJSONObject(i);

            submitTagBean.setDataId(JsonUtil.parseJsonBykey(json, "id"));
            submitTagBean.setBrief(JsonUtil.parseJsonBykey(json, "brief"));
            submitTagBean.setName(JsonUtil.parseJsonBykey(json, "name"));
            submitTagBean.setPy(JsonUtil.parseJsonBykey(json, "py"));

            list.add(submitTagBean);
        }
        return list;
    }

    /**
     * A JSONException stops the loop, and the items parsed before it are returned. If item 3 is
     * not an object, items 0 to 2 come back.
     */
    public static ArrayList<SubmitBean> getSubmitList(String jsonData) {
        ArrayList<SubmitBean> list = new ArrayList<SubmitBean>();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                SubmitBean submitBean = new SubmitBean();
                JSONObject json = jsonArray.getJSONObject(i);
                submitBean.setId(JsonUtil.parseJsonBykey(json, "id"));
                submitBean.setModule_id(JsonUtil.parseJsonBykey(json, "module_id"));
                submitBean.setUserName(JsonUtil.parseJsonBykey(json, "user_name"));
                submitBean.setCreate_time(JsonUtil.parseJsonBykey(json, "create_time"));
                submitBean.setName(JsonUtil.parseJsonBykey(json, "name"));
                submitBean.setTitle(JsonUtil.parseJsonBykey(json, "title"));
                submitBean.setBrief(JsonUtil.parseJsonBykey(json, "brief"));
                submitBean.setAudit(JsonUtil.parseJsonBykey(json, "audit"));
                submitBean.setOpinion(JsonUtil.parseJsonBykey(json, "opinion"));
                submitBean.setText(JsonUtil.parseJsonBykey(json, "text"));
                submitBean.setDuration(JsonUtil.parseJsonBykey(json, "duration"));
                submitBean.setDname(JsonUtil.parseJsonBykey(json, "dname"));
                submitBean.setZt_text(JsonUtil.parseJsonBykey(json, "zt_text"));

                submitBean.setClient(JsonUtil.parseJsonBykey(json, "client"));
                submitBean.setPj(JsonUtil.parseJsonBykey(json, "pj"));
                submitBean.setSj_dept(JsonUtil.parseJsonBykey(json, "sj_dept"));
                JSONObject app_pic_json = null;
                try {
                    // This block reads "file_path" and "file_name" with underscores, while the
                    // avatar block reads "filepath" and "filename".
                    app_pic_json = json.getJSONObject("indexpic");
                    if (app_pic_json != null) {
                        String indexPic = JsonUtil.parseJsonBykey(app_pic_json, "host") + JsonUtil.parseJsonBykey(app_pic_json, "dir")
                                + JsonUtil.parseJsonBykey(app_pic_json, "file_path") + JsonUtil.parseJsonBykey(app_pic_json, "file_name");
                        submitBean.setIndexPic(indexPic);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The avatar is read from its string form, and any failure explicitly stores a
                    // null avatar.
                    JSONObject img_obj = new JSONObject(JsonUtil.parseJsonBykey(json, "avatar"));
                    ImageData imageData = new ImageData();
                    imageData.url = (JsonUtil.parseJsonBykey(img_obj, "host") + JsonUtil.parseJsonBykey(img_obj, "dir")
                            + JsonUtil.parseJsonBykey(img_obj, "filepath") + JsonUtil.parseJsonBykey(img_obj, "filename"));
                    imageData.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img_obj, "imgheight"), 0);
                    imageData.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img_obj, "imgwidth"), 0);
                    submitBean.setAvatarUrl(imageData);
                } catch (Exception e) {
                    submitBean.setAvatarUrl(null);
                }
                try {
                    // Every "pic" entry is added, even when its URL concatenates to an empty
                    // string, again using underscore keys.
                    if (!Util.isEmpty(JsonUtil.parseJsonBykey(json, "pic"))) {
                        JSONArray app_pic = json.getJSONArray("pic");
                        ArrayList<String> param_list = new ArrayList<String>();
                        for (int j = 0; j < app_pic.length(); j++) {

                            JSONObject param_obj = app_pic.getJSONObject(j);
                            String param = JsonUtil.parseJsonBykey(param_obj, "host") + JsonUtil.parseJsonBykey(param_obj, "dir")
                                    + JsonUtil.parseJsonBykey(param_obj, "file_path") + JsonUtil.parseJsonBykey(param_obj, "file_name");
                            param_list.add(param);
                        }
                        submitBean.setPicList(param_list);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Entries whose URL is empty are skipped. Three entries with one empty URL
                    // give a list of two.
                    if (!Util.isEmpty(JsonUtil.parseJsonBykey(json, "pics"))) {
                        JSONArray app_pic = json.getJSONArray("pics");
                        ArrayList<String> param_list = new ArrayList<String>();
                        for (int j = 0; j < app_pic.length(); j++) {

                            JSONObject param_obj = app_pic.getJSONObject(j);
                            String param = JsonUtil.parseJsonBykey(param_obj, "host") + JsonUtil.parseJsonBykey(param_obj, "dir")
                                    + JsonUtil.parseJsonBykey(param_obj, "filepath") + JsonUtil.parseJsonBykey(param_obj, "filename");
                            if (!TextUtils.isEmpty(param)) {
                                param_list.add(param);
                            }
                        }
                        submitBean.setPicsList(param_list);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only the first element of "video_url" is used. A missing key or an empty
                    // array ends in the catch, leaving the video source unset.
                    JSONArray arr = json.getJSONArray("video_url");
                    JSONObject video_obj = arr.getJSONObject(0);
                    if (video_obj != null) {
                        submitBean.setVideoSource(JsonUtil.parseJsonBykey(video_obj, "m3u8"));
                        submitBean.setIs_audio(JsonUtil.parseJsonBykey(video_obj, "is_audio"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                submitBean.setVideolog(JsonUtil.parseJsonBykey(json, "videolog"));
                // The photo flag is set to "1" when "pics" is a non-empty array, otherwise left
                // unset. It counts entries, not URLs, so one entry with all-empty parts sets "1"
                // while picsList stays empty.
                try {
                    if (!Util.isEmpty(JsonUtil.parseJsonBykey(json, "pics"))) {
                        JSONArray app_pic = json.getJSONArray("pics");
                        if (app_pic != null && app_pic.length() > 0) {
                            submitBean.setPhotolog("1");

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The share data is built from the whole item object.
                submitBean.setShareMap(JsonUtil.getShareMap(json));

                list.add(submitBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;

    }
}
