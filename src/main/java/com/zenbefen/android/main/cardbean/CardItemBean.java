package com.zenbefen.android.main.cardbean;

import java.io.Serializable;
import java.util.List;

public class CardItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String brief;
	private List<PicBean> childs_data;
	private String content_id;
	private String cssid;
	private PicBean indexpic;
	private String module_id;
	private String outlink;
	private String title;

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public List<PicBean> getChilds_data() {
		return childs_data;
	}

	public void setChilds_data(List<PicBean> childs_data) {
		this.childs_data = childs_data;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getCssid() {
		return cssid;
	}

	public void setCssid(String cssid) {
		this.cssid = cssid;
	}

	public PicBean getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(PicBean indexpic) {
		this.indexpic = indexpic;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
