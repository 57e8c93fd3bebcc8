/*
 * A guarded branch of a decision flow: an IF expression plus the one node it leads to. The owning
 * PositionNode first calls check to evaluate the expression against the run's data, and only when
 * that is true calls execute. execute simply runs the target and never evaluates the condition
 * itself. Parameter collection and copying are delegated to the target.
 */
package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.decisionflow.ConditionNodeException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;

import java.util.Map;

/**
 * 决策流IF表达式节点
 *
 */
public class ConditionNode extends Node {
	private static final long serialVersionUID = 1L;
	// 条件节点的描述信息，供编辑器用
	private String desc;
	// 记录IF表达式的值
	private String content;

	// 对应的规则节点或位置节点
	private Node target;

	/**
	 * 默认构造函数
	 */
	public ConditionNode() {}

	/**
	 * 构造函数
	 * 
	 * @param content
	 *          IF表达式
	 * @param desc
	 *          节点描述
	 */
	public ConditionNode(String content, String desc) {
		this.desc = desc;
		this.content = content;
	}

	/**
	 * 执行IF条件节点所指向的目标节点
	 * 
	 * @param paramMap
	 *          参数列表
	 * @param resourceMap
	 *          执行环境数据
	 * @param inputMap
	 *          传入的数据
	 */
	@Override
	public void execute(Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap, Map<String, Object> inputMap)
			throws Exception {
		// 条件节点后必然有规则节点或位置节点，执行这一个节点即可
		if (target != null) {
			target.execute(paramMap, resourceMap, inputMap);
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
		if (target != null)
			target.getParamters(list);
	}

	/**
	 * 检测IF条件满足与否，出错时交给异常处理器并返回false
	 * 
	 * @param paramMap
	 *          参数列表
	 * @param resourceMap
	 *          执行环境数据
	 * @param inputMap
	 *          传入的数据
	 * @return boolean值
	 */
	public boolean check(Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap, Map<String, Object> inputMap) throws Exception{
		try{
			// The expression is parsed and analyzed again on every check, with nothing cached
			// between calls.
			TreeUnit unit = new TreeUnit();
			unit.parse(this.content, 0);
			Statment statment = unit.analyze();
			// retBoolValue turns the statement's result into the boolean that decides whether this
			// branch is taken.
			return (FormulaDefiner.retBoolValue(statment.getValue(inputMap, paramMap, resourceMap)));
		} catch (ShuffleException e){
			ConditionNodeException ne = new ConditionNodeException("SF30102");
			ne.setNodeDesc(desc);
			ne.setFlowId((String) resourceMap.get("_flowId"));
			ne.setContent("执行决策流条件表达式节点【" + this.desc + "】时出错");
			ne.setTarget(e);
			ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get("异常处理器");
			handler.handleException(ne);
			return false;
		}
	}

	/**
	 * 复制本节点的一份全新拷贝。返回复制的节点引用
	 * 
	 * @return 本节点的一份拷贝
	 */
	@Override
	public Node copy() {
		ConditionNode node = new ConditionNode(this.content, this.desc);
		// This is a deep copy: the target subtree is copied as well, so the copy shares no node
		// objects with this one.
		if (this.target != null)
			node.setTarget(this.target.copy());
		return node;
	}

	// set和get方法
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Sets the IF expression text that check parses.
	 */
	public void setContent(String ruleId) {
		this.content = ruleId;
	}

	public Node getTarget() {
		return target;
	}

	public void setTarget(Node node) {
		this.target = node;
	}

	
}
