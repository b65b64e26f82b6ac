package com.zenbefen.android.factory.util;

import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.main.ModuleActivity;
import com.zenbefen.android.main.bean.ModuleBean;
import com.umeng.analytics.MobclickAgent;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no per-call state: every method is static and reads shared configuration, and
 * login_activities is the only field.
 */
public class Go2Util {

    /**
     * 跳转原则：
     * 先判断是否有外链
     * 如果是老的外链，解析
     * 如果是系统外链，启动外链
     * 如果是老的模块外链或内链，启动规定的画面
     */
    public static void goTo(Context mContext, String parentSign, String outLink, String oldOutLink, Bundle bundle) {
        String link = "";
        // A new-style outLink always wins; the legacy link is used only when outLink is empty, and
        // parentSign only when both are empty.
        if (TextUtils.isEmpty(outLink)) {
            if (!TextUtils.isEmpty(oldOutLink)) {
                String tempOutLink = oldOutLink;
                String temp = "";
                // temp is everything after the first "?" of parentSign, so its query can be
                // carried over to the legacy link; a trailing "?" leaves temp empty.
                if (parentSign.contains("?") && !parentSign.endsWith("?"))
                    temp = parentSign.substring(parentSign.indexOf("?") + 1);

                // Query merge with temp "id=5": "a?" becomes "a?id=5", "a?x=1" becomes
                // "a?x=1&id=5", and "a" becomes "a?id=5".
                if (tempOutLink.contains("?")) {
                    if (tempOutLink.endsWith("?"))
                        tempOutLink += temp;
                    else if (!TextUtils.isEmpty(temp))
                        tempOutLink += ("&" + temp);
                } else if (!TextUtils.isEmpty(temp))
                    tempOutLink += ("?" + temp);

                link = parseOldOutLink(tempOutLink);
            } else {
                link = parentSign;
            }
        } else {
            link = parseOldOutLink(outLink);
        }

        // An exact match is needed here, while the QR check below only tests the prefix.
        if (link.equals("RightSlideList")) {
            gotoRightSlideList(mContext);
            return;
        }

        if (link.startsWith("qrScanList")) {
            gotoEWM(mContext);
            return;
        }

        if (link.contains("ue://")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(link);
            intent.setData(content_url);
            mContext.startActivity(intent);
            return;
        }

        // tel: links first ask for confirmation; only the positive button opens the dialer, and
        // ACTION_DIAL just fills in the number without placing the call.
        if (link.startsWith("tel:")) {
            // Strips the four characters of "tel:" so that only the number is shown in the prompt.
            final String tel = link.substring(4);
            MMAlert.showAlert(
                    mContext,
                    "确认拨打" + tel + "?",
                    "拨打电话",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                            mContext.startActivity(it);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return;
        }

        if (link.startsWith("http://") || link.startsWith("https://")) {
            // The url and sign "web" go into the caller's bundle, which is either shown by the
            // webview screen or carried on to the WEB module below.
            if (bundle == null) bundle = new Bundle();
            bundle.putString("url", link);
            bundle.putString("sign", "web");

            // The in-app webview (action is package name plus ".webview") is used unless
            // parentSign names a WEB-type module and the template is not the tabbed one. In that
            // case link becomes parentSign, so the module screen opens through parseOutLink, with
            // the url still in the bundle.
            if (TextUtils.isEmpty(parentSign) || !isWebModule(parentSign) || ConfigureUtils.TEMP_TABBED.equals(ConfigureUtils.temp_name)) {

                // The analytics event is sent only for a plain sign with no query, and only under
                // the tabbed template.
                if (!TextUtils.isEmpty(parentSign) && !parentSign.contains("?") && ConfigureUtils.TEMP_TABBED.equals(ConfigureUtils.temp_name)) {
                    MobclickAgent.onEvent(mContext, parentSign);
                }

                Intent intent = new Intent(mContext.getPackageName() + ".webview");
                intent.putExtra("extra", bundle);
                // Starting an Activity from a non-Activity context such as a service or receiver
                // requires FLAG_ACTIVITY_NEW_TASK.
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
                return;
            } else {
                link = parentSign;
            }
        }
        parseOutLink(mContext, link, bundle);
    }

    /**
     * Reduces parentSign to its module id by dropping the query and then the path, so
     * "m12/Detail?id=3" becomes "m12". It then checks modulebean_list for that id with type name
     * WEB, ignoring case.
     */
    private static boolean isWebModule(String parentSign) {
        boolean result = false;
        String websign = "";
        if (parentSign.contains("?")) {
            String[] array = parentSign.split("\\?");
            websign = array[0];
        } else {
            websign = parentSign;
        }
        if (websign.contains("/")) {
            String[] array = websign.split("/");
            websign = array[0];
        }
        for (ModuleBean bean : ConfigureUtils.modulebean_list) {
            if (websign.equals(bean.getModule_id()) && "WEB".equalsIgnoreCase(bean.getType_name())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static void parseOutLink(Context mContext, String outLink, Bundle bundle) {
        if (outLink.contains("?")) {
            // The limit -1 keeps a trailing empty part, so "news?" gives ["news", ""] and array[1]
            // always exists. Anything after a second "?" is ignored.
            String[] array = outLink.split("\\?", -1);
            // With an empty query and no bundle, the two-argument parseModule is used, and a null
            // bundle travels on to the launch methods.
            if (TextUtils.isEmpty(array[1]) && bundle == null) {
                parseModule(mContext, array[0]);
            } else {
                parseModule(mContext, array[0], parseParams(array[1]), bundle);
            }
        } else {
            parseModule(mContext, outLink, null, bundle);
        }
    }

    public static void parseModule(Context mContext, String outLink) {
        // "news/" (empty second segment) starts the module using the whole string, slash included,
        // as its sign. "news/Detail" opens the Activity built from "Detail" with sign "news".
        // Segments after the second are ignored.
        if (outLink.contains("/")) {
            String[] array = outLink.split("/", -1);
            if (TextUtils.isEmpty(array[1])) {
                startModule(mContext, outLink, null);
            } else {
                startDetailActivity(mContext, array[0], array[1], null, null);
            }
        } else {
            startModule(mContext, outLink, null);
        }
    }

    /**
     * Same split as the two-argument form, but params are copied into the bundle as strings,
     * replacing any keys of the same name already there.
     */
    public static void parseModule(Context mContext, String outLink, Map<String, String> params, Bundle bundle) {
        if (outLink.contains("/")) {
            String[] array = outLink.split("/", -1);
            if (TextUtils.isEmpty(array[1])) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                if (params != null) {
                    for (String key : params.keySet()) {
                        bundle.putString(key, params.get(key));
                    }
                }
                startModule(mContext, outLink, bundle);
            } else {
                startDetailActivity(mContext, array[0], array[1], params, bundle);
            }
        } else {
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    bundle.putString(key, params.get(key));
                }
            }
            startModule(mContext, outLink, bundle);
        }
    }

    /**
     * Splits on "&" and then "=", keeping only pairs that have a value: "id=5&x=&y" gives {id=5}.
     * "a=b=c" maps a to b, and a later duplicate key replaces an earlier one. Any exception, such
     * as from a null param, returns null.
     */
    public static Map<String, String> parseParams(String param) {
        Map<String, String> params = null;
        try {
            params = new HashMap<String, String>();
            if (param.contains("&")) {
                String[] paramsArray = param.split("&");
                for (String s : paramsArray) {
                    String[] temp = s.split("=");
                    if (temp != null && temp.length > 1) {
                        params.put(temp[0], temp[1]);
                    }
                }
            } else {
                String[] temp = param.split("=");
                if (temp != null && temp.length > 1) {
                    params.put(temp[0], temp[1]);
                }
            }
        } catch (Exception e) {
            params = null;
        }
        return params;
    }

    /**
     * Second-level modules (attrs/moduleIsLevel2 true in app_datas for this sign) and push
     * launches open in ModuleActivity. Other modules are top level: a HomeEvent context switches
     * its child view directly; any other context starts the main Activity and then broadcasts the
     * clear-all action.
     */
    public static void startModule(Context mContext, String sign, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        // ispush is read before "sign" is written, and getBoolean gives false when the key is
        // absent.
        boolean ispush = bundle.getBoolean("ispush");
        bundle.putString("sign", sign);
        Map<String, String> moduleData = ConfigureUtils.app_datas.get(sign);

        String moduleIsLevel2 = ConfigureUtils.getMultiValue(moduleData, "attrs/moduleIsLevel2", "0");

        if (ConvertUtils.toBoolean(moduleIsLevel2) || ispush) {
            startExtraModule(mContext, bundle);
        } else {
            MobclickAgent.onEvent(mContext, sign);
            if (mContext instanceof HomeEvent) {
                ((HomeEvent) mContext).gotoChild(ConfigureUtils.getSignData(sign));
            } else {
                Intent intent = new Intent(mContext, ConfigureUtils.getMainActivity());
                intent.putExtra("extra", bundle);
                mContext.startActivity(intent);
                clearAllSecondActivity(mContext);
            }
        }
    }

    /**
     * Which screens react to this broadcast depends on the receivers registered for the action.
     */
    private static void clearAllSecondActivity(Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.zenbefen.android.app.clearall");
        mContext.sendBroadcast(intent);
    }

    public static void startExtraModule(Context mContext, Bundle bundle) {
        // The analytics event uses the bundle's "sign", so callers must have set it first, as
        // startModule does.
        MobclickAgent.onEvent(mContext, bundle.getString("sign"));

        Intent it = new Intent(mContext, ModuleActivity.class);
        it.putExtra("extra", bundle);
        if (!(mContext instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mContext.startActivity(it);
    }

    public static void startDetailActivity(Context mContext, String sign, String name, Map<String, String> params,
                                           Bundle bundle) {
        try {
            // getActivityName turns "Detail" into GENERAL_PACKAGE_NAME + "DetailActivity", which
            // is then looked up by reflection. Any exception while resolving or launching is only
            // logged, so the caller gets no sign that nothing opened.
            Class<? extends Activity> c = (Class<? extends Activity>) ReflectUtil.getClass(getActivityName(name));
            Intent intent = new Intent(mContext, c);
            if (bundle == null) {
                bundle = new Bundle();
            }
            // "sign" and then params are written over any same-named keys in the bundle passed in.
            bundle.putString("sign", sign);
            if (params != null) {
                for (String key : params.keySet()) {
                    bundle.putString(key, params.get(key));
                }
            }
            intent.putExtra("extra", bundle);
            if (!(mContext instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            Util.log("startDetailActivity", e.getMessage() + "");
        }
    }

    public static void startDetailActivityForResult(Context mContext, String sign, String name,
                                                    Map<String, String> params, Bundle bundle, int requestCode) {
        try {
            // mContext must be an Activity to get a result; any other context fails the cast
            // below, and the exception is only logged.
            Class<? extends Activity> c = (Class<? extends Activity>) ReflectUtil.getClass(getActivityName(name));
            Intent intent = new Intent(mContext, c);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("sign", sign);

            if (params != null) {
                for (String key : params.keySet()) {
                    bundle.putString(key, params.get(key));
                }
            }
            intent.putExtra("extra", bundle);

            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Util.log("startDetailActivityForResult", e.getMessage() + "");
        }
    }

    /**
     * Builds a link in the form parseOutLink reads back: "sign/className?k=v&...". With no
     * className and a non-null param, sign is first mapped through module_go. For example, "news"
     * with {id=5} gives the mapped name or "news", then "news?id=5".
     */
    public static String join(String sign, String className, Map<String, String> param) {
        String url = "";
        if (TextUtils.isEmpty(sign)) {
            return url;
        }
        // For signs other than news, vod and tuji, content_fromid is copied into id inside the
        // caller's own map.
        if (param != null && !Util.isEmpty(param.get("content_fromid")) && !TextUtils.equals("news", sign) && !TextUtils.equals("vod", sign) && !TextUtils.equals("tuji", sign)) {
            param.put("id", param.get("content_fromid"));
        }
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(className)) {
            sb.append(sign).append("/").append(className);
        } else {
            if (param != null) {
                String go = getConfigModuleGoMap().get(sign);
                sb.append(TextUtils.isEmpty(go) ? sign : go);
            } else {
                sb.append(sign);
            }
        }

        if (null != param) {
            sb.append("?");

            String value = null;
            for (String key : param.keySet()) {
                value = param.get(key);
                // Keys and values are appended as they are, in the map's iteration order.
                sb.append(key).append("=").append(value).append("&");
            }

            url = sb.toString();
            // Drops the trailing "&"; with an empty map it drops the lone "?", so "news?" becomes
            // "news".
            url = url.substring(0, url.length() - 1);
        } else {
            url = sb.toString();
        }

        return url;
    }

    /**
     * Web URLs and links without "#" are returned unchanged. "sign#" resolves to the module_go
     * entry for sign, up to its first "/". "sign#id" resolves to the mapped entry plus "?id=id".
     */
    public static String parseOldOutLink(String outLink) {
        String target = outLink;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            return target;
        }
        String outLinkbak = outLink;
        try {
            if (target.contains("#")) {
                if (target.endsWith("#")) {
                    target = target.replace("#", "");
                    target = getConfigModuleGoMap().get(target);
                    if (target.contains("/")) {
                        String[] array = target.split("/");
                        target = array[0];
                    }
                } else {
                    String[] array = target.split("#");
                    target = getConfigModuleGoMap().get(array[0]);
                    if (target != null)
                        target += "?id=" + array[1];
                }
            }
        } catch (Exception e) {
            // A missing map entry in the "sign#" branch makes target null and throws here; the
            // fallback below then handles it.
            LogUtil.e("e = " + e.getMessage());
        }
        // When lookup gives nothing, the raw link is rewritten instead: "news#" becomes "news" and
        // "news#7" becomes "news?id=7".
        if (TextUtils.isEmpty(target)) {
            if (outLinkbak.contains("#")) {
                if (outLinkbak.endsWith("#")) {
                    outLinkbak = outLinkbak.replace("#", "");
                } else {
                    String[] array = outLinkbak.split("#");
                    outLinkbak = array[0];
                    outLinkbak += "?id=" + array[1];
                }
            }
            target = outLinkbak;
        }

        return target;
    }

    /**
     * The module_go config string is parsed again on every call; nothing is cached.
     */
    private static Map<String, String> getConfigModuleGoMap() {
        String module_go = ConfigureUtils.config_map.get("module_go");
        return ConfigureUtils.toMap(module_go);
    }

    /**
     * Looks up the key "sign/childIndex", such as "list/2", in the button_go map of module
     * moduleId, passing "" as the default.
     */
    public static String parseConfigOutLink(String moduleId, String sign, int childIndex) {
        Map<String, String> config_module_go = getConfigButtonGoMap(moduleId);
        String go = ConfigureUtils.getMultiValue(config_module_go, sign + "/" + childIndex, "");
        return go;
    }

    private static Map<String, String> getConfigButtonGoMap(String moduleId) {
        Map<String, String> module_data = ConfigureUtils.app_datas.get(moduleId);
        String button_go = ConfigureUtils.getMultiValue(module_data, "button_go", "");
        Map<String, String> map = ConfigureUtils.toMap(button_go);
        return map;
    }

    /**
     * This and the next two methods add GENERAL_PACKAGE_NAME in front, and the type suffix where
     * there is one, so that ReflectUtil can find a class from a short name.
     */
    public static String getFragmentName(String subname) {
        return Variable.GENERAL_PACKAGE_NAME + subname + "Fragment";
    }

    public static String getActivityName(String subname) {
        return Variable.GENERAL_PACKAGE_NAME + subname + "Activity";
    }

    public static String getClassName(String subname) {
        return Variable.GENERAL_PACKAGE_NAME + subname;
    }

    public static void gotoEWM(Context mContext) {
        Intent intent = new Intent();
        intent.setAction(mContext.getPackageName() + ".STARTEWM");
        mContext.startActivity(intent);
    }

    private static void gotoRightSlideList(Context mContext) {
        Intent intent = new Intent();
        intent.setAction(mContext.getPackageName() + ".rightslide");
        mContext.startActivity(intent);
    }

    public static void goLoginActivity(Context mContext, String sign) {
        goLoginActivity(mContext, sign, null);
    }

    public static void goLoginActivity(Context mContext, String sign, Intent intent) {
        // Does nothing when a user token is already stored.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            if (intent == null) {
                intent = new Intent();
            }

            String clz_name = "";
            String userLoginType = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "userLoginType", "");
            if (!TextUtils.isEmpty(userLoginType)) {
                // A known userLoginType picks its screen from login_activities; an unknown one
                // falls back to "Login". Without that setting, userTemplateSet decides.
                clz_name = login_activities.get(userLoginType);
                if (TextUtils.isEmpty(clz_name)) {
                    clz_name = "Login";
                }
            } else {
                String userTemplateSet = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "userTemplateSet", "");
                if ("templateset2".equals(userTemplateSet)) {
                    clz_name = "LoginForWX";
                } else if ("templateset3".equals(userTemplateSet)) {
                    clz_name = "LoginForGZ";
                } else {
                    clz_name = "Login";
                }
            }

            // The screen is reached through goTo as "sign/LoginName", which ends in
            // startDetailActivity.
            goTo(mContext, join(sign, clz_name, null), "", "", null);
        }
    }

    /**
     * 跳转到用户中心
     */
    public static void goUserCenterActivity(Context mContext, String sign) {
        // Logged-out users are sent to login instead.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            Go2Util.goLoginActivity(mContext, sign);
        } else {
            String name = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "userCenterType", "");
            // Opens the first module in app_datas whose "ui" equals userCenterType, using that
            // module's own sign. If none matches, the value is taken as an Activity short name
            // under the given sign. With no userCenterType nothing happens.
            if (!TextUtils.isEmpty(name)) {
                Iterator<String> iterator = ConfigureUtils.app_datas.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Map<String, String> map = ConfigureUtils.app_datas.get(key);
                    if (name.equals(ConfigureUtils.getMultiValue(map, "ui", ""))) {
                        Go2Util.goTo(mContext, Go2Util.join(ConfigureUtils.getMultiValue(map, "sign", ""), "", null), "", "", null);
                        return;
                    }
                }
                Go2Util.startDetailActivity(mContext, sign, name, null, null);
            }
        }
    }

    /**
     * Maps userLoginType values to login Activity short names; the map is public and mutable.
     */
    public static Map<String, String> login_activities = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("login_ordinary", "Login");
            put("login_gz", "LoginForGZ");
            put("login_wx", "LoginForWX");
            put("login_eline", "ELogin");
        }
    };

    /**
     * 跳转评论界面
     */
    public static void goToComment(Context mContext, String sign, boolean toCreateComment, Bundle bundle) {
        //评论发表界面Activity统一为CreateComment
        String name = toCreateComment ? "CreateComment" : "CommentList";
        // A class that cannot be resolved (null) just skips the launch, and no NEW_TASK flag is
        // added here.
        Class<? extends Activity> c = (Class<? extends Activity>) ReflectUtil.getClass(getActivityName(name));
        if (c != null) {
            Intent intent = new Intent(mContext, c);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("sign", sign);
            intent.putExtra("extra", bundle);
            mContext.startActivity(intent);
        }
    }

    public static void goShareActivity(Context mContext, String sign, Bundle bundle, Map<String, String> map) {
        // Any exception while reading shareTypeForNew keeps "old". Only "new" selects ShareNew;
        // every other value selects Share.
        String shareStyle = "old";
        try {
            shareStyle = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "shareTypeForNew", "old");
        } catch (Exception e) {
        }
        Class<? extends Activity> c;
        if (TextUtils.equals("new", shareStyle)) {
            c = (Class<? extends Activity>) ReflectUtil.getClass(getActivityName("ShareNew"));
        } else {
            c = (Class<? extends Activity>) ReflectUtil.getClass(getActivityName("Share"));
        }
        if (c != null) {
            Intent intent = new Intent(mContext, c);
            if (bundle == null) {
                bundle = new Bundle();
            }
            // A non-empty map supplies content, title and content_url, replacing those keys in the
            // bundle.
            if (map != null && map.size() > 0) {
                bundle.putString("content", map.get("content"));
                bundle.putString("title", map.get("title"));
                bundle.putString("content_url", map.get("content_url"));
            }
            bundle.putString("sign", sign);
            intent.putExtra("extra", bundle);
            mContext.startActivity(intent);
        }
    }

    public static void goToForPush(Context mContext, String sign, String id, String outlink, boolean isFromActivity) {
        //1、当前的程序是否完全关闭，true则跳转到启动页，启动项初始化完成后，传入sign等参数，跳转到指定页面
        //2、不完全关闭，继续文章跳转

        boolean isAppClose = false;
        boolean isInit = true;

        //确定当前的这个app是否处于close状态
        if (null == ConfigureUtils.module_list) {
            isAppClose = true;
            try {
                ConfigureUtils.init();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed load makes an Activity caller simply finish below.
                isInit = false;
            }
        }

        //对上方的结果进行分析
        if (!isInit && isFromActivity) {
            ((Activity) mContext).finish();
            return;
        }


        Bundle bundle = new Bundle();
        bundle.putString("sign", sign);
        bundle.putString("id", id);
        bundle.putString("outLink", outlink);
        // ispush true makes startModule open the target in ModuleActivity instead of switching the
        // main screen.
        bundle.putBoolean("ispush", true);
        // On a cold start the welcome screen gets the push bundle under "extra".
        if (isAppClose) {
            go2Welcome(mContext, bundle);
        } else {
            Map<String, String> param = null;
            // On a warm start the id becomes a query: sign "news" with id "9" gives "news?id=9"
            // (or the module_go mapping). outlink still takes precedence inside goTo.
            if (!TextUtils.isEmpty(id)) {
                param = new HashMap<String, String>();
                param.put("id", id);
            }
            goTo(mContext, join(sign, "", param), outlink, null, bundle);
        }
        // The calling Activity closes after the launch has been requested.
        if (isFromActivity) {
            ((Activity) mContext).finish();
        }
    }

    private static void go2Welcome(Context mContext, Bundle bundle) {
        Intent it = new Intent();
        Class<? extends Activity> c = (Class<? extends Activity>) ReflectUtil.getClass("com.zenbefen.android.factory.welcome.WelcomeActivity");
        it.setClass(mContext, c);
        // NEW_TASK allows launching from a non-Activity context. CLEAR_TOP closes anything above
        // an existing WelcomeActivity in the task.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            it.putExtra("extra", bundle);
        }
        mContext.startActivity(it);
    }
}
