/*
 * Contract for parsing one rule element, together with its constants element, into a Rule.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;

import org.w3c.dom.Element;

public interface RuleParser {
	public Rule parseElement(Element ruleElement, Element rcElement,RuleSet ruleSet) ;
}
