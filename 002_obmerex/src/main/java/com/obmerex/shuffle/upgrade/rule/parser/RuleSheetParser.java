/*
 * Splits a rule sheet's tabitem elements into private child RuleSheets of at most ten items each.
 * Each child is registered both in the rule set and in the parent's rules list. The parent's
 * consequence calls the children in order inside an always-true condition. Each child's own
 * consequence holds one if block per tabitem that has an action, testing that item's formula
 * expressions joined with and. childrenTotal lives on the parser instance, so child ids keep
 * increasing across every rule parsed by the same parser.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.rule.RuleSheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RuleSheetParser extends AbstractRuleParser {
	private static final int MAX_FUNCTION_SHEET_ITEM = 10;
	private int childrenTotal = 0;

	@Override
	protected Rule getNewRule(String ruleId) {
		return new RuleSheet(ruleId);
	}

	@Override
	protected void doParseElement(Element ruleElement, Rule rule, RuleSet ruleSet) {
		RuleSheet ruleSheet = (RuleSheet) rule;
		// The rule's out_result is overridden only when the attribute is non-empty; otherwise
		// RuleSheet keeps its own value.
		String out_result = ruleElement.getAttribute("out_result").trim();
		if (out_result != null && !out_result.equals(""))
			ruleSheet.out_result = out_result;
		// copy assigns this same list to every child, so children also see the added true
		// condition.
		ruleSheet.conditions.add("true");

		StringBuffer buffer = new StringBuffer();
		buffer.append("如果");
		buffer.append(newline);
		buffer.append("(1=1)");
		buffer.append(newline);
		buffer.append("那么{").append(newline);
		NodeList nlTabItem = ruleElement.getElementsByTagName("tabitem");
		List<Element> tabItems = new ArrayList<Element>();
		for (int j = 0; j < nlTabItem.getLength(); j++) {
			Element tabitemElement = (Element) nlTabItem.item(j);
			// The size check runs before the add, so each full chunk holds MAX_FUNCTION_SHEET_ITEM
			// items. For example, 25 tabitems give chunks of 10, 10 and 5.
			if (tabItems.size() >= MAX_FUNCTION_SHEET_ITEM) {
				// Flushes the full chunk into a new child sheet before the current item starts the
				// next chunk.
				RuleSheet copySheet = copy(ruleSheet);
				ruleSet.addRule(copySheet);
				ruleSheet.rules.add(copySheet);
				this.createRuleSheetCode(tabItems, copySheet, ruleSet);
				buffer.append("@规则调用('").append(copySheet.id).append("');");
				buffer.append(newline);
				tabItems.clear();
			}
			tabItems.add(tabitemElement);
		}

		// Emits the remaining partial chunk. With no tabitems, no child is created and the
		// parent's body stays empty.
		if (!tabItems.isEmpty()) {
			RuleSheet copySheet = copy(ruleSheet);
			ruleSet.addRule(copySheet);
			ruleSheet.rules.add(copySheet);
			this.createRuleSheetCode(tabItems, copySheet, ruleSet);
			buffer.append("@规则调用('").append(copySheet.id).append("');");
			buffer.append(newline);
		}

		buffer.append("}");
		rule.consequence = buffer.toString();
	}

	@SuppressWarnings("unused")
	private void createRuleSheetCode(List<Element> tabitemList, Rule ruleSheet,
			RuleSet ruleSet) {
		Element tabitemElement = null;
		NodeList nlFormula = null;
		Element formulaElement = null;

		StringBuffer buffer = new StringBuffer();
		buffer.append("如果");
		buffer.append(newline);
		buffer.append("(1=1)");
		buffer.append(newline);
		buffer.append("那么{").append(newline);

		String action = null;
		String type = null;
		String formulaName = null;
		String formulaValue = null;

		List<String> actionList = new ArrayList<String>();

		int conditionNum = 0;

		for (int i = 0; i < tabitemList.size(); i++) {
			tabitemElement = tabitemList.get(i);
			Map<String, String> conditionMap = new HashMap<String, String>();
			Map<String, String> typeMap = new HashMap<String, String>();

			action = tabitemElement.getAttribute("action");
			// An item with a blank action emits no code, although its formulas are still read
			// below.
			if (action != null && !"".equals(action.trim()))
				actionList.add(action);

			nlFormula = tabitemElement.getElementsByTagName("formula");

			for (int k = 0; k < nlFormula.getLength(); k++) {
				formulaElement = (Element) nlFormula.item(k);

				type = formulaElement.getAttribute("type");
				formulaName = formulaElement.getAttribute("name");
				formulaValue = formulaElement.getAttribute("exp");

				// Formulas with a blank exp are ignored. When a name repeats, the later expression
				// replaces the earlier one in conditionMap.
				if (formulaValue != null && !"".equals(formulaValue.trim())) {
					conditionMap.put(formulaName, formulaValue);
					typeMap.put(formulaName, type.toUpperCase());
				}

			}
			if (action != null && !"".equals(action.trim())) {
				buffer.append(newline);
				buffer.append("如果");
				buffer.append(newline);
				if (!conditionMap.isEmpty()) {
					// The conditions follow the HashMap's iteration order, not document order.
					Collection<String> values = conditionMap.values();
					Iterator<String> condition = values.iterator();

					conditionNum = 0;
					while (condition.hasNext()) {
						conditionNum++;
						String conditionValue = condition.next();
						if (conditionValue != null && conditionValue.trim().length() != 0) {
							buffer.append("(");
							buffer.append(conditionValue);
							buffer.append(")");
						}

						// Separators go between entries only, so three conditions give (a) and (b)
						// and (c).
						if (conditionNum < conditionMap.size()) {
							buffer.append(" and ");
						}
					}

				} else {
					// An item with no usable formula always runs its action.
					buffer.append("(1=1)");
				}

				buffer.append(newline);
				buffer.append("那么{");
				buffer.append(newline);
				action = action.trim();
				buffer.append(action);
				buffer.append(newline);
				buffer.append("}");

			}
		}
		buffer.append("}");
		ruleSheet.consequence = buffer.toString();
	}

	/**
	 * Creates a private child named and identified as the parent's id or name plus $_ and the next
	 * counter value, for example sheet1$_3. Most fields are assigned by reference, so conditions
	 * and ruleConstants are the parent's own objects, while extScript is left null.
	 */
	private RuleSheet copy(RuleSheet ruleTable) {
		if (ruleTable == null) return null;
		int nextId = this.getNextChildren();
		RuleSheet rule = new RuleSheet(ruleTable.id + "$_" + nextId, ruleTable.ruleSet);
		rule.name = ruleTable.name + "$_" + nextId;
		rule.desc = ruleTable.desc;
		rule.levels = ruleTable.levels;
		rule.type = ruleTable.type;
		rule.appsign = ruleTable.appsign;
		rule.ruletype = ruleTable.ruletype;
		rule.conditions = ruleTable.conditions;
		rule.salience = ruleTable.salience;
		rule.isolation = ruleTable.isolation;
		rule.extClassName = ruleTable.extClassName;
		rule.extScript = null;
		rule.runStatus = ruleTable.runStatus;
		rule.version = ruleTable.version;
		rule.alertTarget = ruleTable.alertTarget;
		rule.alertType = ruleTable.alertType;
		rule.riskvalue = ruleTable.riskvalue;
		rule.ruleConstants = ruleTable.ruleConstants;
		rule.out_result = ruleTable.out_result;
		rule.modifier = "private";
		return rule;
	}

	private int getNextChildren() {
		childrenTotal++;
		return childrenTotal;
	}

}
