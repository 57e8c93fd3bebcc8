/*
 * Abstract base for strategies that keeps a rule list and a config map in fields, leaving init and
 * rule selection to subclasses.
 */
package com.obmerex.shuffle.rule.chamption.interfaces;

import java.awt.List;
import java.util.Map;

/**
 * 冠挑决策策略抽象类
 * 
 * 
 */

public abstract class AbstractStrategy implements OpStrategy {

	private List ruleList;
	private Map configMap;

	public abstract void init(List ruleList, Map configMap);

	public abstract String getDecsRule(Map configMap);

	public void setRuleList(List list) {
		ruleList = list;
	}

	public List getRuleList() {
		return this.ruleList;
	}

	public void setConfigMap(Map hm) {
		configMap = hm;
	}

	public Map getConfigMap() {
		return this.configMap;
	}
}
