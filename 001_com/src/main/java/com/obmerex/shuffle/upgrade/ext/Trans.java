/*
 * Public-field transaction record; only id is set on construction, and ruleMap starts empty.
 */
package com.obmerex.shuffle.upgrade.ext;

import java.util.HashMap;
import java.util.Map;

public class Trans {
	public String id;

	public String name;

	public String desc; // 交易描述

	public String permission; // 交易权限

	public String ext;

	public Map ruleMap = new HashMap();// 规则队列

	public Trans(String id) {
		this.id = id;
	}
}
