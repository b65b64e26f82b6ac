package com.zenbefen.android.factory.bean;

import com.zenbefen.android.main.bean.SpecialBean;
import com.zenbefen.android.main.bean.Summary;

import java.io.Serializable;
import java.util.List;

/**
 * A page of specials as SpecialListJsonUtil parses it: the specials and the slide pictures above
 * them.
 */
public class SpecialSlideBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<SpecialBean> list;
	private List<Summary> slideImgs;

	public List<SpecialBean> getList() {
		return list;
	}

	public void setList(List<SpecialBean> list) {
		this.list = list;
	}

	public List<Summary> getSlideImgs() {
		return slideImgs;
	}

	public void setSlideImgs(List<Summary> slideImgs) {
		this.slideImgs = slideImgs;
	}
}
