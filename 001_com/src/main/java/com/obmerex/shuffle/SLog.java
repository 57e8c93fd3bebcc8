/*
 * Prints tagged messages: debug ones to standard output only when enabled, errors always to
 * standard error.
 */
package com.obmerex.shuffle;

import com.obmerex.shuffle.rule.RuleBase;

public class SLog {

	/**
	 * Copied once at class load, so later changes to the rule base flag are ignored.
	 */
	static boolean debug = RuleBase.getInstance().debug;

	public static void debug(Object s) {
		if (debug) {
			System.out.println("【Shuffle debug】" + s);
		}
	}

	public static void error(Object s) {
		System.err.println("【Shuffle Error】" + s);
	}
}
