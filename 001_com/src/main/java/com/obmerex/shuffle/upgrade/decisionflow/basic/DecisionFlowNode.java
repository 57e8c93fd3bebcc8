/*
 * Root of one decision flow, holding its identity, the file it was loaded from and a single child
 * node that carries the actual steps. Execution, parameter collection and copying are all passed
 * down to that child. The ID is the key DecisionFlowManager stores the flow under.
 */
package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.exception.decisionflow.FlowException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.Map;

/**
 * 决策流根节点
 * 
 * @see Node
 */
public class DecisionFlowNode extends Node {

	private static final long serialVersionUID = 1L;

	// 决策流描述
	private String desc;

	// 决策流ID
	private String id;

	// 决策流名称
	private String name;

	// 承载的子系统号
	private String sysid;

	// 扩展信息
	private String ext;

	// 文件绝对路径
	private String filepath;

	// 孩子节点
	private Node root;

	/**
	 * 默认构造函数
	 */
	public DecisionFlowNode() {

	}

	/**
	 * 构造方法
	 * 
	 * @param id
	 *          决策流ID
	 */
	public DecisionFlowNode(String id) {
		this.id = id;
	}

	/**
	 * 构造函数
	 * 
	 * @param id
	 *          决策流ID
	 * @param name
	 *          决策流的名称
	 */
	public DecisionFlowNode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * 执行根节点,如果在执行过程中报FlowException，交给异常处理器
	 * 
	 * @param paramMap
	 *          参数列表
	 * @param resourceMap
	 *          执行环境数据
	 * @param inputMap
	 *          数据Map
	 */
	@Override
	public void execute(Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap, Map<String, Object> inputMap)
			throws Exception {
		if (root != null) {
			try {
				// Only FlowException is caught here, stamped with this flow's ID and passed to the
				// handler. Any other exception propagates to the caller, such as
				// DecisionFlowManager.fireTargetFlow or a NextFlowNode.
				root.execute(paramMap, resourceMap, inputMap);
			} catch (FlowException e) {
				e.setFlowId(id);
				ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get("异常处理器");
				handler.handleException(e);
			}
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
		if (root != null)
			root.getParamters(list);
	}

	/*
	 * 复制本节点及其子节点的结构,返回复制的节点引用
	 */
	@Override
	public Node copy() {
		// Scalar fields are copied as they are, and the child tree is rebuilt through each node's
		// own copy method.
		DecisionFlowNode node = new DecisionFlowNode(id, name);
		node.setDesc(desc);
		node.setSysid(sysid);
		node.setExt(ext);
		node.setFilePath(filepath);
		if (root != null)
			node.setRootNode(root.copy());
		return node;
	}

	public void setRootNode(Node node) {
		this.root = node;
	}

	public Node getRootNode() {
		return root;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getExt() {
		return ext;
	}

	/**
	 * DecisionFlowManager.loadSingleFile sets this to the canonical file path, and
	 * deleteDecisionFlow deletes the file at this path.
	 */
	public void setFilePath(String path) {
		this.filepath = path;
	}

	public String getFilePath() {
		return this.filepath;
	}
}
