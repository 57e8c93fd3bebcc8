/*
 * A rule kind whose Java source comes from compiling pseudo code.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.complier.PseudoCodeComplier;

public class RuleSheet extends Rule {

	private static final long serialVersionUID = 1L;
	public String out_result = "OUT_决策结果";
	

	public RuleSheet(String ruleId, RuleSet ruleSet) {
		super(ruleId, ruleSet);
	}
	public RuleSheet(String ruleId) {
		super(ruleId);
	}
	
	/**
	 * Compiles the rule passed in, not this instance, with a new PseudoCodeComplier on each call.
	 */
	public StringBuilder parseRuleSheet(Rule rule) throws ComplieException {
        PseudoCodeComplier compiler = new PseudoCodeComplier();
        return compiler.parsePseudoCode(rule);
    }

}
