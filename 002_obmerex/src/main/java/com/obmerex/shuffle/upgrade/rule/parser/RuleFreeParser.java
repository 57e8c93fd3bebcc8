/*
 * Uses the rule element's first child node value as the rule's script unchanged, or an empty
 * string when the element has no children.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;

import org.w3c.dom.Element;

public class RuleFreeParser extends AbstractRuleParser {

	@Override
	protected void doParseElement(Element ruleElement, Rule rule, RuleSet ruleSet) {
		if (ruleElement.getFirstChild() != null) {
			rule.consequence = ruleElement.getFirstChild().getNodeValue();
		} else {
			rule.consequence = "";
		}
	}

	@Override
	protected Rule getNewRule(String ruleId) {
		return new Rule(ruleId);
	}

}
