/*
 * Runs the rule engine once: a working memory from RuleBase receives a single User and fires all
 * rules, then the elapsed milliseconds are printed.
 */
package com.obmerex.shuffle.test;

import com.obmerex.shuffle.WorkingMemory;
import com.obmerex.shuffle.rule.RuleBase;

import java.util.Date;

/*
 * 测试用例
 */

public class TestRuleEngine {
	public static void main(String[] args) throws Exception {
		WorkingMemory workingmemory = RuleBase.getInstance().newWorkingMemory();
		// Timing starts after the working memory exists, so it covers building and asserting the
		// User and firing the rules.
		long dst= new Date().getTime();
		User user = new User();
		user.setUsername("demo");
		user.setIDCard("000000190001010000");
		user.setAge(34);
		user.setSex("M");
		user.setIncome(13241324);
		user.setAssets(234123432L);
		user.setDegree(4);
		workingmemory.assertObject(user);
		workingmemory.fireAllRules();
		System.out.println("执行完毕，用时:" + (new Date().getTime() - dst) + "毫秒");
	}
}
