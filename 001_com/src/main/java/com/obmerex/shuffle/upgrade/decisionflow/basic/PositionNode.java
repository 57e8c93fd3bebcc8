/*
 * A step node of a decision flow that first runs a list of actions and then follows at most one
 * conditional branch. Actions run in list order; each failure is wrapped and handed to the run's
 * exception handler, and the remaining actions still run. The links are ConditionNodes tried in
 * order, and the first whose check is true is executed. Parameter collection walks both lists, and
 * copy rebuilds the node with copied lists.
 */
package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.exception.decisionflow.PositionNodeException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 决策流决策过程控制流节点
 *
 */
public class PositionNode extends Node {
	private static final long serialVersionUID = 1L;

	// 节点的位置坐标信息，供编辑器用
	private float x;
	private float y;

	// 位置节点的描述信息，供编辑器用
	private String desc;

	// 节点的ID信息，供编辑器用
	private String id;

	// 后继步骤的节点列表
	List<Node> execNodes = null;

	// 条件跳转的节点列表
	List<Node> linkNodes = null;

	/**
	 * 构造函数
	 */	
	public PositionNode() {
		
	}

	/**
	 * 构造函数
	 * 
	 * @param id
	 *          节点ID
	 */
	public PositionNode(String id) {
		this.id = id;
	}

	/**
	 * 构造函数
	 * 
	 * @param x
	 *          横坐标
	 * @param y
	 *          纵坐标
	 */
	public PositionNode(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 执行本位置节点
	 * 
	 * @param paramMap
	 *          参数列表
	 * @param resourceMap
	 *          执行环境数据
	 * @param inputMap
	 *          传递过来的数据
	 */
	@Override
	public void execute(Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap, Map<String, Object> inputMap)
			throws Exception {
		// 执行后继步骤的节点
		if (execNodes != null) {
			for (int i = 0; i < execNodes.size(); i++) {
				try {
					// The catch is per action, so one failing step does not stop the ones after
					// it.
					execNodes.get(i).execute(paramMap, resourceMap, inputMap);
				} catch (Exception e) {
					PositionNodeException ne = new PositionNodeException("SF30105");
					ne.setTarget(e);
					ne.setNodeDesc(desc);
					ne.setContent("执行决策流位置节点【" + desc + "】时出错");
					ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get("异常处理器");
					handler.handleException(ne);
				}
			}
		}

		// 执行第一个满足条件的条件转移
		if (linkNodes != null) {
			for (int i = 0; i < linkNodes.size(); i++) {
				// Each link is cast to ConditionNode, so the list must hold only such nodes.
				ConditionNode node = (ConditionNode) linkNodes.get(i);
				// check reports its own evaluation errors and returns false. A broken condition
				// therefore counts as not met, and the next link is tried.
				if (node.check(paramMap, resourceMap, inputMap)) {
					try {
						node.execute(paramMap, resourceMap, inputMap);
					} catch (Exception e) {
						PositionNodeException ne = new PositionNodeException("SF30105");
						ne.setTarget(e);
						ne.setNodeDesc(desc);
						ne.setContent("执行决策流位置节点【" + desc + "】时出错");
						ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get("异常处理器");
						handler.handleException(ne);
					}
					// Leaving after the first true condition means at most one branch runs, even
					// if several would match. When none match, nothing more happens.
					break;
				}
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
		if (execNodes != null) {
			for (int i = 0; i < execNodes.size(); i++) {
				execNodes.get(i).getParamters(list);
			}
		}

		if (linkNodes != null) {
			for (int i = 0; i < linkNodes.size(); i++) {
				// Includes each branch's target parameters, whether or not that branch would be
				// taken at run time.
				linkNodes.get(i).getParamters(list);
			}
		}
	}

	/**
	 * 复制本位置节点的一份，返回复制的位置节点的引用
	 * 
	 * @return 本位置节点的一份拷贝
	 */
	@Override
	public Node copy() {
		// x, y, id and desc are copied as values, and the two lists are rebuilt with a copy of
		// each node.
		PositionNode node = new PositionNode(x, y);
		node.setId(id);
		node.setDesc(desc);
		node.setActions(copyActions());
		node.setLinks(copyLinks());
		return node;
	}
	
	/**
	 * 复制本节点的所有后继执行节点。
	 * 
	 * @return
	 */
	private List<Node> copyActions(){
		// A null list stays null, so a list left unset on the original is also unset on the copy.
		List<Node> list = null;
		if (execNodes != null) {
			list = new ArrayList<Node>();
			for (int i = 0; i < execNodes.size(); i++) {
				list.add(((Node) execNodes.get(i)).copy());
			}
		}
		return list;
	}
	
	/**
	 * 复制本节点的所有条件跳转节点
	 * 
	 * @return
	 */
	private List<Node> copyLinks(){
		List<Node> list = null;
		if (linkNodes != null) {
			list = new ArrayList<Node>();
			for (int i = 0; i < linkNodes.size(); i++) {
				list.add(((Node) linkNodes.get(i)).copy());
			}
		}
		return list;
	}
	
	/**
	 * 设置本位置节点的执行节点列表的引用
	 * 
	 * @param nodes
	 *          传进的执行节点列表的引用
	 */
	public void setActions(List<Node> nodes) {
		// Stores the given list itself, so later changes the caller makes to it show up in this
		// node.
		this.execNodes = nodes;
	}

	/**
	 * 返回本位置节点的执行节点列表的引用
	 * 
	 * @return 本位置节点的执行节点列表的引用
	 */
	public List<Node> getActions() {
		return execNodes;
	}

	/**
	 * 设置本位置节点的IF条件链
	 * 
	 * @param nodes
	 *          传进的所有IF条件链
	 */
	public void setLinks(List<Node> nodes) {
		this.linkNodes = nodes;
	}

	/**
	 * 得到本位置节点的IF条件链
	 * 
	 * @return 本位置节点的IF条件链
	 */
	public List<Node> getLinks() {
		return linkNodes;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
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
}
