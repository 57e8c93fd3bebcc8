package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.io.Serializable;
import java.util.Map;

/**
 * 决策流基本节点
 * 
 * @see PositionNode
 * @see ConditionNode
 * @see DecisionFlowNode
 * @see FormulaNode
 * @see RuleNode
 * 
 */
public abstract class Node implements Serializable {
	/**
	 * Base type of every flow node. copy must return a tree that shares no nodes with the
	 * original, and getParamters adds entries to the given map.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 执行本节点的动作
	 * 
	 * @param paramMap
	 *          参数列表
	 * @param resourceMap
	 *          执行环境数据
	 * @param inputMap
	 *          数据Map
	 */
	public abstract void execute(Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap, Map<String, Object> inputMap) throws Exception;

	/**
	 * 获得决策流的参数列表
	 * 
	 * @param list
	 *          参数列表
	 */
	public abstract void getParamters(Map<String, RulesParameter> list);

	/**
	 * 复制本节点的一份，返回复制的节点引用
	 * 
	 * @return 本节点的一份拷贝
	 */
	public abstract Node copy();
}
