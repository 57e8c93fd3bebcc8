package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;

import org.w3c.dom.Element;

/**
 * 规则解析器
 */
public interface RuleParser {
	/**
	 * 解析XML元素格式规则
	 * 
	 * @param rootNode
	 *            ruleset的根节点
	 * @param ruleNode
	 *            当前的规则节点
	 * @param ruleSet
	 *            规则所属的ruleset
	 * @throws ShuffleException
	 */
	public Rule parseElement(Element rootNode, Element ruleNode, RuleSet ruleSet) throws ShuffleException;
}
