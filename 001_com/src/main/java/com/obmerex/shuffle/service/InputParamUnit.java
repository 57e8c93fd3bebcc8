/*
 * Serializable request for fireTargetRule: the rule set id, the rule id and the name/value
 * parameter array. It only holds these values and validates none of them.
 */
package com.obmerex.shuffle.service;

import java.io.Serializable;

public class InputParamUnit implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String ruleSetId;
	private String ruleId;
	private ParamUnit[] params;

	public void setRuleSetId(String ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	public String getRuleSetId() {
		return ruleSetId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setParams(ParamUnit[] params) {
		this.params = params;
	}

	public ParamUnit[] getParams() {
		return params;
	}
}
