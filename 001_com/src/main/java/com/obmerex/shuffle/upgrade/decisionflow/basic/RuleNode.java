/*
 * A step of a decision flow that fires rules from a rule set. The constructor and setter store
 * ruleSetId in upper case. Each execution builds a new RuleSetInstance for the set and rule ID,
 * and uses the database connection from the run's resource map when one was supplied. Parameters
 * come from the rule set registered in RuleBase.
 */
package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.exception.decisionflow.RuleNodeException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.RuleSetInstance;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.sql.Connection;
import java.util.Map;

/**
 * 决策流规则节点
 * 
 */
public class RuleNode extends Node {

	private static final long serialVersionUID = 1L;

	// 规则目标规则集
	private String ruleSetId;

	// 目标规则ID
	private String ruleId;
	
	// 所属子系统
	private String sysid;

	/**
	 * 默认構造函数
	 */
	public RuleNode() {}

	/**
	 * 构造函数
	 * 
	 * @param ruleSetId
	 *          规则集ID
	 * @param ruleId
	 *          规则ID
	 * @param sysid
	 *          所属子系统
	 */
	public RuleNode(String ruleSetId, String ruleId, String sysid) {
		// Upper-casing here means that, for example, "creditSet" is stored and looked up as
		// "CREDITSET". A null set ID fails at this call.
		this.ruleSetId = ruleSetId.toUpperCase();
		this.ruleId = ruleId;
		this.sysid = sysid;
	}

	/**
	 * 执行动作
	 * 
	 * @param paramMap
	 *          参数列表
	 * @param resourceMap
	 *          执行环境数据
	 * @param inputMap
	 *          数据Map
	 */
	@Override
	public void execute(Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap, Map<String, Object> inputMap) throws Exception {
		RuleSetInstance instance = new RuleSetInstance(ruleSetId, ruleId);
		try {
			// _connection is present only when DecisionFlowManager.fireTargetFlow received a
			// non-null connection. Without it, the rules fire without a connection.
			Connection conn = (Connection) resourceMap.get("_connection");
			if (conn == null) {
				instance.fireTargetRules(inputMap);
			} else {
				instance.fireTargetRulesWithConnection(inputMap, conn);
			}
		} catch (Exception e) {
			RuleNodeException ne = new RuleNodeException("SF30103");
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			ne.setFlowId((String) resourceMap.get("_flowId"));
			ne.setContent("执行规则节点" + ruleSetId + ":" + ruleId + "时出错");
			ne.setTarget(e);
			ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get("异常处理器");
			handler.handleException(ne);
		}
	}

	/**
	 * 获得决策流的参数列表
	 * 
	 * @param list
	 *          參數列表
	 */
	@Override
	public void getParamters(Map<String, RulesParameter> list) {
		RuleSet rs = RuleBase.getInstance().getRuleSet(ruleSetId);
		if (rs != null) {
			// putAll overwrites equal keys, so when two rule sets share a parameter name, the set
			// visited later wins. A set not found in RuleBase adds nothing.
			list.putAll(rs.paramMap);
		}
	}

	/*
	 * 复制本节点的一份，返回复制的节点引用
	 */
	@Override
	public Node copy() {
		// ruleSetId is already upper case, so the constructor leaves it unchanged.
		RuleNode node = new RuleNode(ruleSetId, ruleId, sysid);
		return node;
	}

	// set和get方法

	public String getRuleSetId() {
		return ruleSetId;
	}

	public void setRuleSetId(String ruleSetId) {
		this.ruleSetId = ruleSetId.toUpperCase();
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	/**
	 * 设置规则节点所属子系统
	 * 
	 * @param sysid
	 */
	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	/**
	 * 获得规则节点所属子系统
	 * 
	 * @return
	 */
	public String getSysid() {
		return this.sysid;
	}
}
