/*
 * A Rule, identified by an id and optionally attached to a parent RuleSet, that carries a
 * checkRule flag.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;

/**
 * 增加sheet规则
 */
public class NewSheetRule extends Rule {
	private static final long serialVersionUID = 1L;
	/**
	 * Both constructors overwrite this default.
	 */
	private boolean checkRule=false;
	
	public NewSheetRule(String id,boolean checkRule){
		super(id);
		this.checkRule=checkRule;
	}
	
	public NewSheetRule(String id,boolean checkRule,RuleSet parentSet){
		super(id, parentSet);
		this.checkRule=checkRule;
	}
	
	public boolean isCheckRule() {
		return checkRule;
	}
	public void setCheckRule(boolean checkRule) {
		this.checkRule = checkRule;
	}
	
	
}
