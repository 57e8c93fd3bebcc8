/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 规则集列表中的一项，即sf_ruleSetInfo表的一行。
 */
package com.obmerex.shufflestudio.ui.view;

import java.io.Serializable;

public class RuleSetInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String forder;

	private String info;

	private String checkOut;

	private String publishExtClass;

	public String desc;

	public String levels;

	public String type;

	public String appsign;

	public RuleSetInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setForder(String forder) {
		this.forder = forder;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getCheckOut() {
		return checkOut;
	}

	public void setCheckOut(String checkOut) {
		this.checkOut = checkOut;
	}

	public void setPublishExtClass(String publishExtClass) {
		this.publishExtClass = publishExtClass;
	}
}
