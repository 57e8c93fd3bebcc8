/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 应用分类（规则集所在目录），即sf_appClassify表的一行。
 */
package com.obmerex.shufflestudio.ui.view;

import java.io.Serializable;

public class AppClassify implements Serializable {

	private static final long serialVersionUID = 1L;

	private String forder;

	private String cnname;

	private String info;

	public AppClassify(String forder, String cnname) {
		this.forder = forder;
		this.cnname = cnname;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
