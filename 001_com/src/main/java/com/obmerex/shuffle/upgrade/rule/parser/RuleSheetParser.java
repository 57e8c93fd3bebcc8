/*
 * Turns a decision-sheet rule element into generated rule text. The tabitem rows are split into
 * batches of at most MAX_FUNCTION_SHEET_ITEM rows. For each batch, a private child RuleSheet is
 * copied from the parent, added to the rule set and given its own consequence by
 * createRuleSheetCode. The parent's consequence becomes an always-true block that calls the
 * children in document order with @规则调用. Child ids come from childrenTotal, which belongs to the
 * parser instance and keeps counting across every rule it parses.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.rule.RuleSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RuleSheetParser extends AbstractRuleParser {
	/**
	 * 规则分割成子规则时，用于判断子规则中决策表项数目的上限。
	 */
	private static final int MAX_FUNCTION_SHEET_ITEM = 10;
	/**
	 * 在一个规则中，按步骤生成的子规则的个数，为了便于生成子规则ID，加以设定
	 */
	private int childrenTotal = 0;

	@Override
	protected Rule getNewRule(String ruleId) {
		return new RuleSheet(ruleId);

	}

	@Override
	protected void doParseElement(Element ruleElement, Rule rule,
			RuleSet ruleSet) {
		RuleSheet ruleSheet = (RuleSheet) rule;

		String out_result = ruleElement.getAttribute("out_result").trim();
		if (out_result != null && !out_result.equals("")) {
			ruleSheet.out_result = out_result;
		}

		// Added before any copy is made; copy assigns this same conditions reference to each
		// child, so the children share this list.
		ruleSheet.conditions.add("true");

		StringBuffer buffer = new StringBuffer();
		buffer.append("如果").append(newline);
		buffer.append("(1=1)").append(newline);
		buffer.append("那么{").append(newline);
		NodeList nlTabItem = ruleElement.getElementsByTagName("tabitem");// 获取所有的行信息
		Element tabitemElement = null;
		List<Element> tabItems = new ArrayList<Element>();
		// 决策表条目按批分组，每组生成一个子规则
		// 每生成一个子规则，就会在父规则中调用一个
		for (int j = 0; j < nlTabItem.getLength(); j++) {
			tabitemElement = (Element) nlTabItem.item(j);

			// The size check runs before the add, so each full batch holds MAX_FUNCTION_SHEET_ITEM
			// rows: 25 rows give children of 10, 10 and 5.
			if (tabItems.size() >= MAX_FUNCTION_SHEET_ITEM) {
				// A full batch is flushed before the current row is added: the child is copied,
				// registered and filled with code, and only then named in the parent's call list,
				// so the calls follow row order.
				RuleSheet copySheet = copy(ruleSheet);
				ruleSet.addRule(copySheet);
				createRuleSheetCode(tabItems, copySheet, ruleSet);
				buffer.append("@规则调用('").append(copySheet.id).append("');").append(
						newline);
				tabItems.clear();
			}
			tabItems.add(tabitemElement);
		}
		// Flushes the last partial batch; with no tabitem rows no child is created and the parent
		// body holds only its braces.
		if (!tabItems.isEmpty()) {
			RuleSheet copySheet = copy(ruleSheet);
			ruleSet.addRule(copySheet);
			createRuleSheetCode(tabItems, copySheet, ruleSet);
			buffer.append("@规则调用('").append(copySheet.id).append("');").append(
					newline);
		}

		buffer.append("}");

		rule.consequence = buffer.toString();

	}

	/**
	 * Writes one always-true block into the child's consequence, with a nested if/then for every
	 * row in the batch whose action attribute is not blank; rows without an action emit nothing.
	 */
	private void createRuleSheetCode(List<Element> tabitemList, Rule ruleSheet,
			RuleSet ruleSet) {

		Element tabitemElement = null;

		NodeList nlFormula = null;
		Element formulaElement = null;

		StringBuffer buffer = new StringBuffer();

		buffer.append("如果").append(newline);
		buffer.append("(1=1)").append(newline);
		buffer.append("那么{").append(newline);

		String action = null;
		String type = null;

		String formulaName = null;
		String formulaValue = null;

		List<String> actionList = new ArrayList<String>();

		for (int i = 0; i < tabitemList.size(); i++) {
			tabitemElement = tabitemList.get(i);
			// Fresh for each row and keyed by the formula name, so a repeated name keeps only its
			// last exp; blank exps are skipped.
			Map<String, String> conditionMap = new HashMap<String, String>();
			Map<String, String> typeMap = new HashMap<String, String>();

			action = tabitemElement.getAttribute("action");
			if (action != null && !"".equals(action.trim())) {
				actionList.add(action);
			}

			nlFormula = tabitemElement.getElementsByTagName("formula");

			for (int k = 0; k < nlFormula.getLength(); k++) {

				formulaElement = (Element) nlFormula.item(k);

				type = formulaElement.getAttribute("type");
				formulaName = formulaElement.getAttribute("name");
				formulaValue = formulaElement.getAttribute("exp");

				if (formulaValue != null && !"".equals(formulaValue.trim())) {

					conditionMap.put(formulaName, formulaValue);
					typeMap.put(formulaName, type.toUpperCase());
				}

			}

			if (action != null && !"".equals(action.trim())) {
				buffer.append(newline);
				buffer.append("如果").append(newline);
				// HashMap order decides the order of the conditions, and conditionNum puts ' and '
				// between entries, so exps a>1 and b<2 give (a>1) and (b<2), or the reverse.
				if (!conditionMap.isEmpty()) {// 当有定义<formula>的时候才输出if
					int conditionNum = 0;
					String conditionValue;
					for (Iterator<String> condition = conditionMap.values()
							.iterator(); condition.hasNext();) {
						conditionNum++;
						conditionValue = condition.next();
						if (conditionValue != null
								&& conditionValue.trim().length() != 0) {
							buffer
									.append("(").append(conditionValue).append(
											")");
						}
						if (conditionNum < conditionMap.size()) {
							buffer.append(" and ");
						}
					}
				}
				else
				{
					// 否则就给出值恒为真的条件
					buffer.append("(1=1)");
				}
				buffer.append(newline).append("那么{").append(newline);
				action = action.trim();
				buffer.append(action).append(newline).append("}");
			}

		}
		buffer.append("}");

		ruleSheet.consequence = buffer.toString();

	}

	/**
	 * 创建子规则，复制父规则的属性，ID 为父规则ID加上 "$_" 和序号
	 * 
	 * @param ruleTable 父规则
	 * @return 新建的子规则，父规则为 null 时返回 null
	 */
	private RuleSheet copy(RuleSheet ruleTable) {
		if (ruleTable == null) {
			return null;
		}
		// The id is the parent id, '$_' and the next counter value: parent R1 gets R1$_3 when the
		// counter stood at 2.
		RuleSheet rule = new RuleSheet(ruleTable.id + "$_"
				+ getNextChildren(), ruleTable.ruleSet);
		rule.name = ruleTable.name;
		rule.desc = ruleTable.desc;
		rule.levels = ruleTable.levels;
		rule.type = ruleTable.type;
		rule.appsign = ruleTable.appsign;
		rule.ruletype = ruleTable.ruletype;
		rule.dbcolumns = ruleTable.dbcolumns;
		rule.conditions = ruleTable.conditions;
		rule.salience = ruleTable.salience;
		rule.isolation = ruleTable.isolation;
		rule.extClassName = ruleTable.extClassName;
		rule.extScript = ruleTable.extScript;
		rule.runStatus = ruleTable.runStatus;
		rule.version = ruleTable.version;
		rule.alertTarget = ruleTable.alertTarget;
		rule.alertType = ruleTable.alertType;
		rule.riskvalue = ruleTable.riskvalue;
		rule.ruleConstants = ruleTable.ruleConstants;
		rule.out_result = ruleTable.out_result;
		// 设为私有
		rule.modifier = "private";
		return rule;
	}

	private int getNextChildren() {
		// Pre-increment, so the first child made by a fresh parser gets 1.
		return ++childrenTotal;
	}

}
