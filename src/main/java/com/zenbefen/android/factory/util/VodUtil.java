/*
 * Opens a video-on-demand detail or player screen for a VodDetailBean, choosing the target screen
 * from the module's configuration map. The bean's fields are flattened into string arguments
 * joined with the module's sign, while the bean and its share map travel in a Bundle, and Go2Util
 * performs the navigation.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ConfigureUtils;
import android.content.Context;
import android.os.Bundle;

import com.zenbefen.android.main.bean.VodDetailBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VodUtil {

	/**
	 * 获取跳转文件名称
	 */
	public static String getDetailName(Map<String, String> module_data) {
		String detailName = "VodDetails";
		// A vod_detail_type of 1 or 2 selects the second layout; 0, a missing value or any other
		// number keeps the default.
		int type = ConfigureUtils.getMultiNum(module_data, "attrs/vod_detail_type", 0);
		if (type == 1 || type == 2) {
			detailName = "VodDetailsTypeTwo";
		}
		return detailName;
	}

	/**
	 * 进入点播详情，此处根据配置文件进入到VodPlayDetailInfo，或者VideoPlayer/VodDetailsTypeTwoPlayer
	 */
	public static void goVodPlayDetail(Context mContext, VodDetailBean bean, Map<String, String> module_data) {
		String sign = ConfigureUtils.getMultiValue(module_data, "sign", "");
		Map<String, String> api_data = null;
		if (module_data != null) {
			api_data = ConfigureUtils.toMap(module_data.get("api"));
		}
		// With a null bean nothing happens, not even stopping the service.
		if (bean != null) {
			Util.stopService(mContext);

			Map<String, String> args = new HashMap<String, String>();
			args.put("id", bean.getId());
			args.put("url", bean.getVideo());
			args.put("title", bean.getTitle());
			args.put("pic_url", bean.getIndexpic());
			args.put("content_url", bean.getContent_url());
			args.put("is_audio", bean.getIs_audio());
			// Numbers become strings by concatenating an empty string, e.g. a width of 16 becomes
			// "16".
			args.put("ratio_width", bean.getRatioWidth() + "");
			args.put("ratio_height", bean.getRatioHeight() + "");
			args.put("column_id", bean.getColumn_id() + "");
			args.put("publish_time", bean.getPublish_time() + "");
			args.put("logo_url", bean.getLogo());
			args.put("bundle_id", bean.getBundle_id());
			args.put("module_id", bean.getModule_id());
			args.put("content_fromid", bean.getContent_fromid());

			Bundle bundle = new Bundle();
			bundle.putSerializable("share_map", (Serializable) bean.getShareMap());
			bundle.putSerializable("vod_bean",bean);
			// The detailAndList style in the module's api settings takes precedence over
			// vod_detail_type; otherwise the player class follows the same 1-or-2 rule as
			// getDetailName, and both branches pass the same outlink and "go/" setting.
			if (ConfigureUtils.getMultiValue(api_data, "vod_detail_style", "").equals("detailAndList")) {
				Go2Util.goTo(mContext, Go2Util.join(sign, "VodPlayDetailInfo", args), bean.getOutlink(),
						ConfigureUtils.getMultiValue(module_data, "go/" + VodUtil.getDetailName(module_data), ""), bundle);
			} else {
				String className = "VideoPlayer";
				int type = ConfigureUtils.getMultiNum(module_data, "attrs/vod_detail_type", 0);
				if (type == 1 || type == 2) {
					className = "VodDetailsTypeTwoPlayer";
				}
				Go2Util.goTo(mContext, Go2Util.join(sign, className, args), bean.getOutlink(),
						ConfigureUtils.getMultiValue(module_data, "go/" + VodUtil.getDetailName(module_data), ""), bundle);
			}
		}
	}
}
