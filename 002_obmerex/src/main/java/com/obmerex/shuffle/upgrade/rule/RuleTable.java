/*
 * Builds the Java source of a rule-table method. It uses the same header, run-status-2 guard,
 * extension checks and init script as a flow, then appends the rule's consequence text as the
 * body.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.complier.PseudoCodeComplier;

public class RuleTable extends Rule {

	private static final long serialVersionUID = 1L;
	/**
	 * Public default name; nothing in this class reads it.
	 */
	public String out_score = "OUT_得分";

	public RuleTable(String name, RuleSet ruleSet) {
		super(name, ruleSet);
		this.ruleSet = ruleSet;
	}

	public RuleTable(String name) {
		super(name);
	}

	public StringBuffer parseRuleTable() throws ComplieException {
		StringBuffer javaBuffer = new StringBuffer();
		javaBuffer.append(
				"public static boolean " + id + "(java.util.Map paramMap, java.util.Map resourceMap, java.util.Map valueMap) throws Exception{");
		javaBuffer.append(newline);
		if (runStatus == 2) {
			javaBuffer.append("if(true){");
			javaBuffer.append(newline);
			javaBuffer.append("System.out.println(\"规则[" + id + "]处于停用状态，无法调用!\");");
			javaBuffer.append(newline);
			javaBuffer.append("return false;");
			javaBuffer.append(newline);
			javaBuffer.append("}");
			javaBuffer.append(newline);
		}
		if (extClassName != null && extClassName.length() > 0) {
			String exts[] = extClassName.split(";");
			for (int k = 0; k < exts.length; k++) {
				javaBuffer.append("if(com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory.getInstance().invokeExt(\""
						+ exts[k]
						+ "\",paramMap, resourceMap, valueMap)==null)return false;");
				javaBuffer.append(newline);
			}
		}
		// 初始化脚本
		if (extScript != null && extScript.trim().length() > 0) {
			PseudoCodeComplier outcomplier = new PseudoCodeComplier();
			javaBuffer.append(outcomplier.parsePseudoCode(extScript));
			javaBuffer.append(newline);
		}
		// The consequence is pasted verbatim and no return is appended, so every path in it must
		// end in a return for the boolean method to compile. No newline follows the closing brace.
		javaBuffer.append(consequence);
		javaBuffer.append(newline);
		javaBuffer.append("}");
		return javaBuffer;
	}
}
