/*
 * Turns one rule element into a Rule. parseElement creates the concrete Rule through getNewRule,
 * copies the attributes that every rule kind shares plus the constants from the rule's constants
 * element, and then calls doParseElement for kind-specific parsing. numberType converts a
 * semicolon-separated list of interval conditions into an expression string that subclasses can
 * use.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shuffle.rule.RuleSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractRuleParser implements RuleParser {
	// 换行
	protected static final String newline = System.getProperty("line.separator");

	public Rule parseElement(Element ruleElement, Element rcElement,
			RuleSet ruleSet) {
		// 所有类型的规则都有的属性
		String ruleid = ruleElement.getAttribute("id");
		Rule rule = getNewRule(ruleid);
		rule.name = ruleElement.getAttribute("name");
		rule.desc = ruleElement.getAttribute("desc");
		rule.levels = ruleElement.getAttribute("levels");
		rule.type = ruleElement.getAttribute("type");
		rule.appsign = ruleElement.getAttribute("appsign");
		rule.extClassName = ruleElement.getAttribute("extclassname");
		rule.extScript = ruleElement.getAttribute("extscript");
		rule.ruletype = ruleElement.getAttribute("ruletype");
        rule.version = ruleElement.getAttribute("version");
        rule.alertTarget=ruleElement.getAttribute("alertTarget");
        rule.alertType=ruleElement.getAttribute("alertType");
        rule.riskvalue=ruleElement.getAttribute("riskvalue");
		// runStatus and salience are set only when non-empty. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException, which the loader rethrows as an
		// IOException for the whole file.
		String runStatus = ruleElement.getAttribute("runStatus");
		if (runStatus != null && !runStatus.equals("")) {
			rule.runStatus = Integer.parseInt(runStatus);
		}
		String salience = ruleElement.getAttribute("salience");
		if (salience != null && !salience.equals("")) {
			rule.salience = Integer.parseInt(salience);
		}
		String isolation = ruleElement.getAttribute("isolation");
		// Only the exact value yes sets isolation to '1'; any other value leaves the Rule's
		// default.
		if (isolation != null && isolation.equals("yes")) {
			rule.isolation = '1';
		}

		if (rcElement != null) {
			// Every var descendant of the constants element becomes a RuleConstant, added in
			// document order.
			NodeList nlvar = rcElement.getElementsByTagName("var");
			if (nlvar != null && nlvar.getLength() > 0) {
				for (int n = 0; n < nlvar.getLength(); n++) {
					Element var = ((Element) nlvar.item(n));
					RuleConstant rc = new RuleConstant();
					rc.id = var.getAttribute("id");
					rc.name = var.getAttribute("name");
					rc.type = var.getAttribute("type");
					rc.value = var.getAttribute("value");
					rc.desc = var.getAttribute("desc");
					rule.ruleConstants.add(rc);
				}
			}
		}

		// 不同类型的规则的处理是不一样的
		doParseElement(ruleElement, rule, ruleSet);

		return rule;
	}

	/**
	 * 子类自己实现
	 * 
	 * @return
	 */
	protected abstract Rule getNewRule(String ruleId);

	/**
	 * 子类自己实现
	 * 
	 * @param ruleElement
	 * @param rule
	 * @param ruleSet
	 */
	protected abstract void doParseElement(Element ruleElement, Rule rule,
			RuleSet ruleSet);

	/**
	 * 处理数字类型的条件说明字符串
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	protected StringBuffer numberType(String name, String value) {
		StringBuffer buffer = new StringBuffer();
		String sL;
		String opL;
		String sR;
		String opR;
		// Each ;-separated part that contains < is read as low, operator, $IN, operator, high. For
		// example, 0<$IN<=100 becomes ((0<$name) and ($name<=100)). Parts without < are ignored.
		String[] conditions = value.split(";");
		int k = 0, len = conditions.length;
		for (k = 0; k < len; k++) {
			String formula = conditions[k].replace(" ", "");
			if (formula.indexOf("<") > -1) {
				sL = formula.substring(0, formula.indexOf("<"));
				opL = formula.substring(sL.length(),
						formula.indexOf("$IN"));
				opR = formula.substring(formula.indexOf("$IN") + 3, formula
						.indexOf("$IN") + 5);
				// The two characters after $IN are taken as the right operator, and anything other
				// than <= means a single <. For example, 0<=$IN<5 gives opR < and sR 5.
				if (opR.equals("<=")) {
					sR = formula.substring(formula.indexOf("$IN") + 5, formula
							.length());
				} else {
					opR = "<";
					sR = formula.substring(formula.indexOf("$IN") + 4, formula
							.length());
				}
				// An infinite bound drops its side of the interval: -∞<$IN<+∞ gives (1=1),
				// -∞<$IN<5 gives ($name<5), and 0<=$IN<+∞ gives (0<=$name). A bare ∞ also counts
				// as infinite on either side.
				if (sL.equals("-∞") && sR.equals("+∞")) {
					buffer.append("(1=1)");
				} else {
					if (sL.equals("-∞") || sL.equals("∞")) {
						buffer.append("($").append(name).append(opR)
								.append(sR).append(")");
					} else {
						if (sR.equals("+∞") || sR.equals("∞")) {
							buffer.append("(").append(sL).append(opL)
									.append("$").append(name).append(")");
						} else {
							buffer.append("(");
							buffer
									.append(
											new StringBuilder("(").append(sL)
											.append(opL).append("$")
													.append(name).append(")")
											.toString());
							buffer.append(" and ");
							buffer
									.append(
											new StringBuilder("($").append(name)
													.append(opR).append(
											sR).append(")").toString());
							buffer.append(")");
						}
					}
				}

				if (hasLaterCondition(conditions, k)) {
					// 每个条件完成后，判断还有没有下一个条件，如果有的话需要用or隔开
					buffer.append(" or ");
				}
			}
		}

		return buffer;
	}

	/**
	 * Returns true when any later part contains <, so no trailing or is appended after the last
	 * converted part.
	 */
	private static boolean hasLaterCondition(String[] conditions, int k) {
		for (int i = k + 1; i < conditions.length; i++) {
			if (conditions[i].indexOf("<") > -1) {
				return true;
			}
		}
		return false;
	}
}
