/*
 * Contract for choosing which rule id a decision uses, given the flow context.
 */
package com.obmerex.shuffle.rule.chamption.interfaces;

import com.obmerex.shuffle.rule.chamption.RuleFlowContext;

public interface OpStrategy {

	/**
	 * 获取本次决策所使用的规则ID
	 * @return
	 */
	public String getDecsRule(RuleFlowContext context);
}
