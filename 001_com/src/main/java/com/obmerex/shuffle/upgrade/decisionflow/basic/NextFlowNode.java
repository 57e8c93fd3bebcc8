/*
 * A step that runs another loaded decision flow inside the current run. The target is looked up by
 * ID in DecisionFlowManager at the moment the step executes or parameters are collected. It runs
 * with the same parameter, resource and input maps, so its results land in the caller's data.
 */
package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.exception.decisionflow.NextFlowNodeException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.Map;

/**
 * 决策流跳转节点，执行另一个决策流
 * 
 */
public class NextFlowNode extends Node {
	private static final long serialVersionUID = 1L;

	private String desc;

	private String id;

	private String sysid;

	/**
	 * 默认构造函数
	 */
	public NextFlowNode() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param id
	 *          决策流ID
	 */
	public NextFlowNode(String id) {
		this.id = id;
	}

	/**
	 * 构造函数,复制操作需要
	 * 
	 * @param id
	 *          目标决策流ID
	 * @param desc
	 *          节点描述
	 * @param sysid
	 *          子系统号
	 */
	public NextFlowNode(String id, String desc, String sysid) {
		this.id = id;
		this.desc = desc;
		this.sysid = sysid;
	}

	/**
	 * 执行过程
	 * 
	 * @param paramMap
	 *          参数列表
	 * @param resourceMap
	 *          执行环境数据
	 * @param inputMap
	 *          数据Map
	 */
	@Override
	public void execute(Map<String, RulesParameter> paramMap,
			Map<Object, Object> resourceMap, Map<String, Object> inputMap)
			throws Exception {
		DecisionFlowNode nextNode = DecisionFlowManager.getInstance()
				.getDecisionFlow(id);

		// Saved so that the finally block can restore the calling flow's ID.
		String _flowId = (String) resourceMap.get("_flowId");

		try {
			// 执行前替换flowId,执行后改回去
			resourceMap.put("_flowId", id);

			// While the sub-flow runs, _flowId names it, so errors raised inside are tagged with
			// the sub-flow's ID.
			nextNode.execute(paramMap, resourceMap, inputMap);

		} catch (Exception e) {
			NextFlowNodeException ne = new NextFlowNodeException("SF30104");
			ne.setTarget(e);
			ne.setNextFlowId(id);
			ne.setFlowId(_flowId);
			ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap
					.get("异常处理器");
			handler.handleException(ne);
		} finally {
			// Runs on success and on failure alike, so later steps of the calling flow report
			// under its own ID.
			resourceMap.put("_flowId", _flowId);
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
		DecisionFlowNode nextNode = DecisionFlowManager.getInstance()
				.getDecisionFlow(id);
		// Merges the target flow's parameters into the same map the caller is filling.
		nextNode.getParamters(list);
	}

	/*
	 * 复制本节点的一份，返回复制的节点引用
	 * 
	 * @return 本节点的一份拷贝
	 */
	@Override
	public Node copy() {
		// The copy keeps only the target's ID; the target flow itself is not copied.
		NextFlowNode node = new NextFlowNode(id, desc, sysid);
		return node;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getSysid() {
		return sysid;
	}
}
