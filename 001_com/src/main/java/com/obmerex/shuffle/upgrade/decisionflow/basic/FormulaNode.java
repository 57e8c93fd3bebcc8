/*
 * A step of a decision flow that evaluates one expression for its effect. execute parses and runs
 * the expression against the run's maps and discards the result. Failures are reported to the
 * shared exception handler so the flow continues.
 */
package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.decisionflow.FormulaNodeException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.Map;

/**
 * 决策流表达式节点
 * 
 * 
 */
public class FormulaNode extends Node {

	private static final long serialVersionUID = 1L;

	// 表达式的内容
	private String content;

	/**
	 * 默认构造函数
	 */
	public FormulaNode() {
	}

	/**
	 * 构造函数
	 * 
	 * @param content
	 *          表达式的内容
	 */
	public FormulaNode(String content) {
		this.content = content;
	}

	/**
	 * 执行本表达式节点的公式
	 * 
	 * @param paramMap
	 *          参数列表
	 * @param resourceMap
	 *          执行环境数据
	 * @param inputMap
	 *          数据
	 */
	@Override
	public void execute(Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap, Map<String, Object> inputMap) throws Exception {
		// Every semicolon is removed before parsing; for example, "a=1;" becomes "a=1".
		String content = this.content.replace(";", "");
		try {
			TreeUnit unit = new TreeUnit();
			unit.parse(content, 0);
			Statment statment = unit.analyze();
			// The returned value is not used; only what evaluating the statement does to the maps
			// counts.
			statment.getValue(inputMap, paramMap, resourceMap);
		} catch (ShuffleException e) {
			FormulaNodeException ne = new FormulaNodeException("SF30101");
			ne.setFormula(content);
			ne.setFlowId((String) resourceMap.get("_flowId"));
			ne.setContent("执行决策流表达式节点【" + content + "】时出错");
			ne.setTarget(e);
			ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get("异常处理器");
			handler.handleException(ne);
		}
	}

	/**
	 * 获得决策流的参数列表
	 * 
	 * @param list
	 *          参数列表
	 */
	@Override
	public void getParamters(Map<String, RulesParameter> list) {
	}

	// 一系列set和get方法

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/*
	 * 复制本节点的一份，返回复制的节点引用
	 * 
	 * @return 本节点的一份拷贝
	 */
	@Override
	public Node copy() {
		// Only the expression text is copied.
		return new FormulaNode(this.content);
	}
}
