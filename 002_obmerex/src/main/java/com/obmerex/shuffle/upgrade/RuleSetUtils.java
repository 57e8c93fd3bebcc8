package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.rule.RuleBase;

/**
 * 规则集实体工具类<br>
 *
 */
public class RuleSetUtils {
	private RuleSetUtils() {
	};

	/**
	 * The id is upper-cased under a fixed package, e.g. "rs01" gives "com.obmerex.shuffle.RS01". This
	 * must match the class name UpgradeClassGenerator emits.
	 */
	public static String getRuleSetClassName(String ruleSetId) {
		return "com.obmerex.shuffle." + ruleSetId.toUpperCase();
	}

	public static Class<?> getRuleSetClass(String ruleSetId) throws ClassNotFoundException {
		return RuleBase.getInstance().getClassLoader().loadClass(getRuleSetClassName(ruleSetId));
	}

}
