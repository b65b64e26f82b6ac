/*
 * Parses the JSON profile text returned by a third-party login into a nickname and an avatar URL,
 * choosing the layout by type. sina_weibo reads name and avatar_large from the top level, and
 * tencent_weibo reads nick and head from a nested data object. Any other type leaves both fields
 * null, and parse errors are only logged.
 */
package com.zenbefen.android.main.setting;

import com.zenbefen.android.main.util.JsonUtil;
import com.lib.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 解析用户信息
 */
public class UserInfo {
    private String nickName;
    private String avatarUrl;
    private String infoData;//用户信息
    private String type;
    private JSONObject object;

    public UserInfo(String infoData, String type) {
        this.infoData = infoData;
        this.type = type;
        try {
            MLog.log("info:%0", infoData);
            object = new JSONObject(infoData);
            if ("sina_weibo".equals(type))  //新浪
                parseBySina();
            else if ("tencent_weibo".equals(type)) //腾讯
                parseByTencent();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBySina() throws Exception {
        nickName = JsonUtil.parseJsonBykey(object, "name");
        avatarUrl = JsonUtil.parseJsonBykey(object, "avatar_large");
    }

    private void parseByTencent() {
        try {
            // If data is missing, the catch keeps the top-level object and the fields are read
            // from it instead.
            object = object.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nickName = JsonUtil.parseJsonBykey(object, "nick");
        // Appends /180 to the head value, so a head of x gives x/180.
        avatarUrl = JsonUtil.parseJsonBykey(object, "head") + "/180";		//拼出头像地址
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * For tencent_weibo this searches the inner data object, since object was replaced during
     * parsing.
     */
    public String getValue(String key) {
        return JsonUtil.parseJsonBykey(object, key);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
