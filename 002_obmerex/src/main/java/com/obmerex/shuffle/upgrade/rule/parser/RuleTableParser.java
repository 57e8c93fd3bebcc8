/*
 * Turns a scoring table into a parent RuleTable plus one private child rule per tabitem. The
 * parent's consequence sets the total output variable to 0 when it is null. It then calls each
 * child in turn and adds that child's itemname_score to the total. Each child's consequence resets
 * its item score to 0 and then tests the item's formulas as a nested if/else chain. The first
 * formula that matches sets the score to weight*(value); when none matches, the optional default
 * times the weight is used. childrenTotal persists on the parser instance, so child ids keep
 * increasing across tables parsed by the same parser.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.rule.RuleTable;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RuleTableParser extends AbstractRuleParser {
	private int childrenTotal = 0;

	@Override
	protected void doParseElement(Element ruleElement, Rule rule, RuleSet ruleSet)
			throws ShuffleException {
		RuleTable ruleTable = (RuleTable) rule;
		// The total's variable name comes from out_score when that attribute is non-empty;
		// otherwise RuleTable's own value is kept.
		String out_score = ruleElement.getAttribute("out_score").trim();
		if (out_score != null && !out_score.equals(""))
			ruleTable.out_score = out_score;
		ruleTable.conditions.add("true");
		NodeList nlTabItem = ruleElement.getElementsByTagName("tabitem");

		StringBuffer buffer = new StringBuffer();
		buffer.append("如果").append(newline);
		buffer.append("1=1").append(newline);
		buffer.append("那么{").append(newline);
		// 如果总得分为空，默认为0
		buffer.append("如果").append(newline);
		// With out_score total this emits true=@isNull($total) and then $total := 0;
		buffer.append("true=@isNull($" + ruleTable.out_score + ")").append(newline);
		buffer.append("那么{").append(newline);
		String outScore = "$" + ruleTable.out_score;
		buffer.append(outScore).append(" := 0;").append(newline);
		buffer.append("}").append(newline);

		for (int j = 0; j < nlTabItem.getLength(); j++) {
			Element tabitemElement = (Element) nlTabItem.item(j);
			String itemname = tabitemElement.getAttribute("name");
			RuleTable copyTable = copy(ruleTable);
			// A child's out_score is the item name, and its score variable is that name plus
			// _score.
			copyTable.out_score = itemname;
			buffer.append("@规则调用('").append(copyTable.id).append("');").append(newline);
			// For item age this appends $total := $total + $age_score;
			buffer.append(outScore).append(" := ").append(outScore).append(" + $").append(itemname)
					.append("_score;").append(newline);
			ruleSet.addRule(copyTable);
			ruleTable.rules.add(copyTable);

			this.createRuleTableCode(tabitemElement, copyTable, ruleSet);
		}
		buffer.append("}");
		ruleTable.consequence = buffer.toString();
	}

	private void createRuleTableCode(Element tabitemElement, Rule ruleTable, RuleSet ruleSet)
			throws ShuffleException {
		String itemname = tabitemElement.getAttribute("name");
		String itemscore = itemname + "_score";
		StringBuffer buffer = new StringBuffer();
		buffer.append("如果").append(newline);
		buffer.append("1=1").append(newline);
		buffer.append("那么{").append(newline);
		RulesParameter itemScoreField = ruleSet.paramMap.get(itemscore);
		// The score variable is declared as a DECIMAL output parameter only if the rule set has
		// none by that name, so repeated items reuse a single declaration.
		if (itemScoreField == null) {
			RulesParameter newParam = new RulesParameter(itemscore, null, "DECIMAL", "output");
			ruleSet.addParameter(itemscore, newParam);
		}
		String type = tabitemElement.getAttribute("type").toUpperCase();
		String weight = tabitemElement.getAttribute("weight");
		if (weight == null || weight.equals(""))
			weight = "1";
		String defaultvalue = tabitemElement.getAttribute("default");
		// 初始化为0
		buffer.append("\t$").append(itemscore).append(" := 0;").append(newline);
		NodeList nlFormula = tabitemElement.getElementsByTagName("formula");
		Element formulaElement = null;
		String formula = null;
		String score = null;
		int nItem = 0;
		for (int k = 0; k < nlFormula.getLength(); k++) {
			formulaElement = (Element) nlFormula.item(k);
			formula = formulaElement.getAttribute("key").trim();
			// Strips semicolons, with whitespace, from both ends; for example ;a|b; becomes a|b.
			while (formula.startsWith(";"))
				formula = formula.substring(1).trim();
			while (formula.endsWith(";"))
				formula = formula.substring(0, formula.length() - 1).trim();
			score = formulaElement.getAttribute("value");

			// Blank formulas emit nothing and are not counted in nItem, which keeps the closing
			// braces below balanced.
			if (formula != null && formula.length() > 0) {
				nItem++;
				buffer.append("如果").append(newline);
				if ("LIST".equals(type)) {
					// A LIST formula is split on | or ; into allowed values, and a part of the
					// form code:label compares against the text after the colon. With item sex,
					// M|F gives (($sex = 'M') or ($sex = 'F')).
					String[] conditions = formula.split("[\\|;]");
					int len = conditions.length;
					if (len > 0) {
						buffer.append("(");
						for (int m = 0; m < len; m++) {
							String tempStr = conditions[m];
							if (tempStr.trim().equals(""))
								continue;

							int index = tempStr.indexOf(':');
							if (index > -1) {
								buffer.append("(");
								String value = tempStr.substring(index + 1);
								buffer.append("$" + itemname + " = '" + value + "'");
								buffer.append(")");
							} else {
								buffer.append("(");
								buffer.append("$" + itemname + " = '" + tempStr + "'");
								buffer.append(")");
							}
							if (m < len - 1)
								buffer.append(" or ");
						}
						buffer.append(")");
					}
				} else {
					// A formula containing $IN< is split the same way, with each part rendered
					// through numberType and the parts joined with or.
					if (formula.indexOf("$IN<") > -1) {
						String[] conditions = formula.split("[\\|;]");
						int len = conditions.length;
						if (len > 0) {
							buffer.append("(");
							for (int m = 0; m < len; m++) {
								String tempStr = conditions[m];
								if (tempStr.trim().equals(""))
									continue;

								buffer.append("(");
								buffer.append(numberType(itemname, tempStr));
								buffer.append(")");
								if (m < len - 1)
									buffer.append(" or ");
							}
							buffer.append(")");
						}
					} else {
						// Any other formula is rendered by TableCellUtils using the item's
						// declared parameter from the rule set.
						buffer.append(TableCellUtils
								.translateCheckCell(ruleSet.paramMap.get(itemname), formula));
						buffer.append(newline);
					}
				}
				buffer.append(newline);
				buffer.append("那么{").append(newline);
				// With weight 2 and value 10 this emits $age_score := 2*(10);
				buffer.append("$" + itemscore + " := " + weight + "*(" + score + ");")
						.append(newline);
				buffer.append("}");
				// Each matched formula leaves its 否则 open, so the next formula is tested only if
				// this one failed.
				buffer.append("否则{").append(newline);
			}
		}
		// The default lands inside the innermost 否则, so it applies only when no formula matched.
		// With weight 2 and default 5 it emits $age_score := 2 * 5;
		if (defaultvalue != null && !"".equals(defaultvalue.trim())) {
			buffer.append("\t$").append(itemscore).append(" := ").append(weight).append(" * ")
					.append(defaultvalue).append(";").append(newline);
		}
		// Closes one 否则 block per counted formula. With two formulas the structure is if c1 {s1}
		// else { if c2 {s2} else { default } }.
		for (int k = 0; k < nItem; k++) {
			buffer.append("}").append(newline);
		}

		buffer.append("}").append(newline);
		ruleTable.consequence = buffer.toString();
	}

	@Override
	protected Rule getNewRule(String ruleId) {
		return new RuleTable(ruleId);
	}

	/**
	 * Creates a private child whose id and name are the parent's plus $_ and the next counter
	 * value, for example table1$_2. Its fields share the parent's objects, including the
	 * conditions list, and extScript is left null.
	 */
	private RuleTable copy(RuleTable ruleTable) {
		if (ruleTable == null) return null;
		int nextId = this.getNextChildren();
		RuleTable rule = new RuleTable(ruleTable.id + "$_" + nextId, ruleTable.ruleSet);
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
		rule.out_score = ruleTable.out_score;
		rule.modifier = "private";
		return rule;
	}

	private int getNextChildren() {
		childrenTotal++;
		return childrenTotal;
	}

}
