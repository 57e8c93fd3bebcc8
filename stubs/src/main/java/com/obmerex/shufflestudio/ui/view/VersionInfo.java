/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 规则集的一个历史版本，即sf_ruleSetVersion表的一行。
 */
package com.obmerex.shufflestudio.ui.view;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String version;

	private String versionDesc;

	private String pubInfo;

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getPubInfo() {
		return pubInfo;
	}

	public void setPubInfo(String pubInfo) {
		this.pubInfo = pubInfo;
	}
}
