/*
 * Mutable holder for one transaction's settings, plus an ordered list of the rules it runs, each
 * rule stored as one joined string.
 */
package com.obmerex.shuffle.upgrade.trans;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易设置, 对应transDefine.xml中的一个trans节点
 */
public class TransConfig {

	private String id;
	private String name;
	private String desc;
	private String ext;
	private String sysid;

	// 交易中的规则, 按配置顺序, 每项为"规则集ID:规则ID"
	private final List<String> rules = new ArrayList<String>();

	/**
	 * 增加交易中的规则
	 * 
	 * @param ruleSetId 规则集ID
	 * @param ruleId 规则ID
	 */
	public void addRule(String ruleSetId, String ruleId) {
		// Example: addRule("R1", "age") appends R1:age; duplicates are kept, and call order is
		// list order.
		rules.add(ruleSetId + ":" + ruleId);
	}

	public List<String> getRules() {
		// The live list is returned, so changes made by callers alter this config.
		return rules;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}
}
