/*
 * Rule kinds, each with a lookup code and a display name.
 */
package com.obmerex.shuffle.rule;

public enum RuleType {
	TREE("ruletree","决策树"),
	TABLE("ruletable","评分卡"),
	FLOW("ruleflow","规则流"),
	FREE("rulefree","自由规则"),
	SHEET("rulesheet","决策表"),
	CHECKSHEET("checkSheet","判断型决策表"),
	RULEFORMULA("ruleFormula","表达式"),
	ASSIGNSHEET("assignSheet","赋值型决策表");
	
	private String code;
	private String name;
	private RuleType(String code,String name){
		this.code = code;
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	/**
	 * Matches the code ignoring case, so "RULETREE" gives TREE; an unknown or null code gives
	 * null.
	 */
	public static RuleType of(String code){
		for (RuleType type :RuleType.values()){
			if(type.getCode().equalsIgnoreCase(code))
				return type;
		}
		return null;
	}
}
