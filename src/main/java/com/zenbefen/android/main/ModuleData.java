/*
 * Carries one module's configuration: identity values (module_id, sign, ui), request addresses,
 * and many list, title, card and column style settings, most stored as strings exactly as set.
 * Apart from getColumnUrl, which builds a request address from module_id and column_id through
 * ConfigureUtils.getApi, every member is a plain field or accessor. Instances travel as
 * Serializable intent extras and fragment arguments, as in MainTabActivity and ModuleActivity.
 */
package com.zenbefen.android.main;

import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.io.Serializable;

/**
 * Serializable lets instances go into Intent extras and Bundles; every non-static field is
 * written, since none is transient.
 */
public class ModuleData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes;
	 * changing it makes them fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1049932338927976726L;
	/**
	 * Looked up in the tab menu by MainTabActivity and passed as the third argument to
	 * ConfigureUtils.getApi in getColumnUrl.
	 */
	private String module_id;// 唯一标识 对应标签ID
	private String name;// 中文名称
	private String english_name;// 英文名
	/**
	 * Used as the key of the child fragment cache in MainTabActivity. The value "qrScanList" has its
	 * own path there when no fragment exists.
	 */
	private String ui;// ui
	private String url;// 请求地址
	/**
	 * Appended unchanged as the fid parameter in getColumnUrl.
	 */
	private String column_id;// 栏目id
	/**
	 * Held as an int, unlike the string colours further down.
	 */
	private int listBackground;// 列表背景色
	private String navBarTitle;// 标题文字
	private String navBarBackground;// 标题背景颜色
	private boolean openColumn;// 是否开启栏目
	private boolean is_sub;// 是否是子Pannel
	private int icon_bg;// 图标背景
	private boolean showSlide;// 是否显示幻灯片
	/**
	 * Its accessors are spelled getShowviews and setShowviews, with a lower-case v.
	 */
	private String showViews;// 文章详情展示方式
	/**
	 * From here to buttonBgColor, colours, line counts, sizes, spacing and visibility flags are
	 * all strings; this class stores them as set and never parses or checks them.
	 */
	private String titleColor;// 标题颜色
	private String titleLines;// 标题行数
	private String briefColor;// 简介颜色
	private String briefLines;// 简介行数
	private String itemHeight;// 每个条目高度
	private String dividerColor;// 分割线颜色
	private String titleBgColor;// 标题背景色
	private String titleBgAlpha;// 标题背景透明度
	/**
	 * Slide values are ints and read 0 when never set.
	 */
	private int slidePicCount;// 幻灯片图片数量
	private int slideHeight;// 幻灯片高度
	private String titleTextSize;// 标题字体大小
	private String briefTextSize;// 简介字体大小
	private String briefTextLeading;// 简介行间距
	private String titleTextLeading;// 标题行间距
	private String authorTextColor;// 作者字体颜色
	private String authorTextSize;// 作者字体大小
	private String sourceTextColor;// 来源颜色
	private String sourceTextSize;// 来源字体大小
	private String authorVisible;// 作者是否显示
	private String sourceVisible;// 来源是否显示
	private String buttonBgColor;// 按钮背景色
	/**
	 * Deprecated together with both accessors, yet still serialized like any other field.
	 */
	@Deprecated
	private boolean is_outlink;
	private String module_type;
	/**
	 * The only field of a project class type; ModuleBean must itself be serializable when an
	 * instance is written, or writing fails with NotSerializableException.
	 */
	private ModuleBean moduleBean;
	/**
	 * Compared in MainTabActivity to decide cache reuse, used by ModuleActivity to look up
	 * configured data, and tracked in ConfigureUtils.mSecondModuleIds while a ModuleActivity shows
	 * it.
	 */
	private String sign;// 一级标签
	/**
	 * Public, yet also reachable through getWebUrl and setWebUrl.
	 */
	public String webUrl;// 自定义模块webUrl地址
	private String icon;
	private String shouldShowNavLogo;
	private String shouldShowSlideTitle;
	private String linkUrl;
	/**
	 * Kept as ints rather than booleans; this class gives no meaning to their values.
	 */
	private int isOpenShare;
	private int isOpenComment;
	private int need_contribute_login;// 投稿的时候是否需要登录
	private int contributeListStyle;// 投稿能看到的列表样式
	private int listpicshow;// 图片在内容左侧还是右侧显示
	private String showOrderFunctions;// 关注模块的展示方式。
	/**
	 * Card spacing and colour are ints; cardCornerIsRound is the one boolean of this group.
	 */
	private int card_horizontal_space;// 部件水平间距
	private int card_vertical_space;// 部件垂直间距
	private int card_color;// 部件背景色
	private boolean cardCornerIsRound;// 部件圆角显示
	/**
	 * Column settings mix types: font size and both alphas are floats, height and spacing ints,
	 * colours and columnNeedAver strings.
	 */
	private int columnHeight;// 栏目高度
	private float columnFontSize;// 字体大小
	private String columnFontColor;// 字体颜色
	private String columnCheckedBackgroundColor;// 选中栏目背景颜色
	private int columnSpace;// 栏目之间的间距
	private String columnNeedAver;// 是否等分
	private float columnBackgroundColorAlpha;// 栏目背景颜色的透明度
	private float columnCheckedBackgroundColorAlpha;// 选中栏目背景颜色的透明度
	private String columnBackgroundColor;// 栏目背景颜色

	/**
	 * Built by plain concatenation: if getApi returns base?a=1 and column_id is 7, the result is
	 * base?a=1&fid=7; a null column_id becomes the text null.
	 */
	public String getColumnUrl() {
		return ConfigureUtils.getApi("publish", "column_url", module_id) + "&fid=" + column_id;
	}

	/**
	 * Declared after getColumnUrl but an ordinary serialized field, reading 0.0f when never set.
	 */
	private float columnUnderLineHeight;

	/**
	 * Returns the held instance itself, so changes made through it show up here.
	 */
	public ModuleBean getModuleBean() {
		return moduleBean;
	}

	public void setModuleBean(ModuleBean moduleBean) {
		this.moduleBean = moduleBean;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnglish_name() {
		return english_name;
	}

	public void setEnglish_name(String english_name) {
		this.english_name = english_name;
	}

	public String getUi() {
		return ui;
	}

	public void setUi(String ui) {
		this.ui = ui;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getListBackground() {
		return listBackground;
	}

	public void setListBackground(int listBackground) {
		this.listBackground = listBackground;
	}

	public String getNavBarTitle() {
		return navBarTitle;
	}

	public void setNavBarTitle(String navBarTitle) {
		this.navBarTitle = navBarTitle;
	}

	public String getNavBarBackground() {
		return navBarBackground;
	}

	public void setNavBarBackground(String navBarBackground) {
		this.navBarBackground = navBarBackground;
	}

	public boolean isOpenColumn() {
		return openColumn;
	}

	public void setOpenColumn(boolean openColumn) {
		this.openColumn = openColumn;
	}

	/**
	 * The field name is_sub gives this accessor the doubled prefix isIs_sub.
	 */
	public boolean isIs_sub() {
		return is_sub;
	}

	public void setIs_sub(boolean is_sub) {
		this.is_sub = is_sub;
	}

	public int getIcon_bg() {
		return icon_bg;
	}

	public void setIcon_bg(int icon_bg) {
		this.icon_bg = icon_bg;
	}

	/**
	 * Deprecated accessor pair for is_outlink.
	 */
	@Deprecated
	public boolean isIs_outlink() {
		return is_outlink;
	}

	@Deprecated
	public void setIs_outlink(boolean is_outlink) {
		this.is_outlink = is_outlink;
	}

	public String getModule_type() {
		return module_type;
	}

	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}

	public boolean isShowSlide() {
		return showSlide;
	}

	public void setShowSlide(boolean showSlide) {
		this.showSlide = showSlide;
	}

	/**
	 * Maps to the showViews field despite the different spelling.
	 */
	public String getShowviews() {
		return showViews;
	}

	public void setShowviews(String showviews) {
		this.showViews = showviews;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getTitleLines() {
		return titleLines;
	}

	public void setTitleLines(String titleLines) {
		this.titleLines = titleLines;
	}

	public String getBriefColor() {
		return briefColor;
	}

	public void setBriefColor(String briefColor) {
		this.briefColor = briefColor;
	}

	public String getBriefLines() {
		return briefLines;
	}

	public void setBriefLines(String briefLines) {
		this.briefLines = briefLines;
	}

	public boolean isCardCornerIsRound() {
		return cardCornerIsRound;
	}

	public void setCardCornerIsRound(boolean cardCornerIsRound) {
		this.cardCornerIsRound = cardCornerIsRound;
	}

	public String getDividerColor() {
		return dividerColor;
	}

	public void setDividerColor(String dividerColor) {
		this.dividerColor = dividerColor;
	}

	public String getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(String itemHeight) {
		this.itemHeight = itemHeight;
	}

	public String getTitleBgColor() {
		return titleBgColor;
	}

	public void setTitleBgColor(String titleBgColor) {
		this.titleBgColor = titleBgColor;
	}

	public String getTitleBgAlpha() {
		return titleBgAlpha;
	}

	public void setTitleBgAlpha(String titleBgAlpha) {
		this.titleBgAlpha = titleBgAlpha;
	}

	public int getSlidePicCount() {
		return slidePicCount;
	}

	public void setSlidePicCount(int slidePicCount) {
		this.slidePicCount = slidePicCount;
	}

	public int getSlideHeight() {
		return slideHeight;
	}

	public void setSlideHeight(int slideHeight) {
		this.slideHeight = slideHeight;
	}

	public String getTitleTextSize() {
		return titleTextSize;
	}

	public void setTitleTextSize(String titleTextSize) {
		this.titleTextSize = titleTextSize;
	}

	public String getBriefTextSize() {
		return briefTextSize;
	}

	public void setBriefTextSize(String briefTextSize) {
		this.briefTextSize = briefTextSize;
	}

	public String getBriefTextLeading() {
		return briefTextLeading;
	}

	public void setBriefTextLeading(String briefTextLeading) {
		this.briefTextLeading = briefTextLeading;
	}

	public String getTitleTextLeading() {
		return titleTextLeading;
	}

	public void setTitleTextLeading(String titleTextLeading) {
		this.titleTextLeading = titleTextLeading;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getAuthorTextColor() {
		return authorTextColor;
	}

	public void setAuthorTextColor(String authorTextColor) {
		this.authorTextColor = authorTextColor;
	}

	public String getAuthorTextSize() {
		return authorTextSize;
	}

	public void setAuthorTextSize(String authorTextSize) {
		this.authorTextSize = authorTextSize;
	}

	public String getSourceTextColor() {
		return sourceTextColor;
	}

	public void setSourceTextColor(String sourceTextColor) {
		this.sourceTextColor = sourceTextColor;
	}

	public String getSourceTextSize() {
		return sourceTextSize;
	}

	public void setSourceTextSize(String sourceTextSize) {
		this.sourceTextSize = sourceTextSize;
	}

	public String getAuthorVisible() {
		return authorVisible;
	}

	public void setAuthorVisible(String authorVisible) {
		this.authorVisible = authorVisible;
	}

	public String getSourceVisible() {
		return sourceVisible;
	}

	public void setSourceVisible(String sourceVisible) {
		this.sourceVisible = sourceVisible;
	}

	public String getButtonBgColor() {
		return buttonBgColor;
	}

	public void setButtonBgColor(String buttonBgColor) {
		this.buttonBgColor = buttonBgColor;
	}

	/**
	 * Read by MainTabActivity and ModuleActivity as shown in the overview; it may be null if never
	 * set.
	 */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getShouldShowNavLogo() {
		return shouldShowNavLogo;
	}

	public void setShouldShowNavLogo(String shouldShowNavLogo) {
		this.shouldShowNavLogo = shouldShowNavLogo;
	}

	public String getShouldShowSlideTitle() {
		return shouldShowSlideTitle;
	}

	public void setShouldShowSlideTitle(String shouldShowSlideTitle) {
		this.shouldShowSlideTitle = shouldShowSlideTitle;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getIsOpenShare() {
		return isOpenShare;
	}

	public void setIsOpenShare(int isOpenShare) {
		this.isOpenShare = isOpenShare;
	}

	public int getIsOpenComment() {
		return isOpenComment;
	}

	public void setIsOpenComment(int isOpenComment) {
		this.isOpenComment = isOpenComment;
	}

	public int getNeed_contribute_login() {
		return need_contribute_login;
	}

	public void setNeed_contribute_login(int need_contribute_login) {
		this.need_contribute_login = need_contribute_login;
	}

	public int getContributeListStyle() {
		return contributeListStyle;
	}

	public void setContributeListStyle(int contributeListStyle) {
		this.contributeListStyle = contributeListStyle;
	}

	public int getListpicshow() {
		return listpicshow;
	}

	public void setListpicshow(int listpicshow) {
		this.listpicshow = listpicshow;
	}

	public int getCard_horizontal_space() {
		return card_horizontal_space;
	}

	public void setCard_horizontal_space(int card_horizontal_space) {
		this.card_horizontal_space = card_horizontal_space;
	}

	public int getCard_vertical_space() {
		return card_vertical_space;
	}

	public void setCard_vertical_space(int card_vertical_space) {
		this.card_vertical_space = card_vertical_space;
	}

	public int getCard_color() {
		return card_color;
	}

	public void setCard_color(int card_color) {
		this.card_color = card_color;
	}

	public String getShowOrderFunctions() {
		return showOrderFunctions;
	}

	public void setShowOrderFunctions(String showOrderFunctions) {
		this.showOrderFunctions = showOrderFunctions;
	}

	public int getColumnHeight() {
		return columnHeight;
	}

	public void setColumnHeight(int columnHeight) {
		this.columnHeight = columnHeight;
	}

	public float getColumnFontSize() {
		return columnFontSize;
	}

	public void setColumnFontSize(float columnFontSize) {
		this.columnFontSize = columnFontSize;
	}

	public String getColumnFontColor() {
		return columnFontColor;
	}

	public void setColumnFontColor(String columnFontColor) {
		this.columnFontColor = columnFontColor;
	}

	public String getColumnCheckedBackgroundColor() {
		return columnCheckedBackgroundColor;
	}

	public void setColumnCheckedBackgroundColor(String columnCheckedBackgroundColor) {
		this.columnCheckedBackgroundColor = columnCheckedBackgroundColor;
	}

	public int getColumnSpace() {
		return columnSpace;
	}

	public void setColumnSpace(int columnSpace) {
		this.columnSpace = columnSpace;
	}

	public String getColumnNeedAver() {
		return columnNeedAver;
	}

	public void setColumnNeedAver(String columnNeedAver) {
		this.columnNeedAver = columnNeedAver;
	}

	public float getColumnBackgroundColorAlpha() {
		return columnBackgroundColorAlpha;
	}

	public void setColumnBackgroundColorAlpha(float columnBackgroundColorAlpha) {
		this.columnBackgroundColorAlpha = columnBackgroundColorAlpha;
	}

	public float getColumnCheckedBackgroundColorAlpha() {
		return columnCheckedBackgroundColorAlpha;
	}

	public void setColumnCheckedBackgroundColorAlpha(float columnCheckedBackgroundColorAlpha) {
		this.columnCheckedBackgroundColorAlpha = columnCheckedBackgroundColorAlpha;
	}

	public String getColumnBackgroundColor() {
		return columnBackgroundColor;
	}

	public void setColumnBackgroundColor(String columnBackgroundColor) {
		this.columnBackgroundColor = columnBackgroundColor;
	}

	/**
	 * Underline height accessor pair; the value is stored with no range check.
	 */
	public float getColumnUnderLineHeight() {
		return columnUnderLineHeight;
	}

	public void setColumnUnderLineHeight(float columnUnderLineHeight) {
		this.columnUnderLineHeight = columnUnderLineHeight;
	}
}
