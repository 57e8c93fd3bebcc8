/*
 * Runs one position in a decision flow: first every action node in list order, then the first
 * outgoing condition whose check passes. execute and getParamters walk the same two lists, actions
 * before links, and copy rebuilds both lists by calling copy on each child, so the new node shares
 * no list with the original. A failure inside an action or inside the chosen link is wrapped with
 * code SF30105 and this node's desc, then given to the exception handler held in resourceMap. The
 * flow therefore goes on unless that handler throws.
 */
package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.exception.decisionflow.PositionNodeException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PositionNode extends Node {

	private static final long serialVersionUID = 1L;

	private float x;
	private float y;

	private String desc;
	private String id;

	/**
	 * Either list may stay null; every method checks for null and then skips that list.
	 */
	List<Node> execNodes = null; // 执行节点，类型可以为规则或决策流
	List<Node> linkNodes = null; // 出口条件节点

	public PositionNode() {
	}

	public PositionNode(String id) {
		this.id = id;
	}

	public PositionNode(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void execute(Map<String, RulesParameter> paramMap,
			Map<Object, Object> resourceMap,
			Map<String, Object> inputMap) throws Exception {
		if (execNodes != null) {
			for (int i = 0; i < execNodes.size(); i++) { // 按顺序执行所有执行节点
				try {
					execNodes.get(i).execute(paramMap, resourceMap, inputMap);
				} catch (Exception e) {
					PositionNodeException ne = new PositionNodeException("SF30105");
					ne.setTarget(e);
					ne.setNodeDesc(desc);
					ne.setContent("执行决策流位置节点【" + desc + "】时出错");
					ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap
							.get("异常处理器");
					handler.handleException(ne);
				}

			}
		}
		if (linkNodes != null) {
			for (int i = 0; i < linkNodes.size(); i++) { // 按顺序检测所有出口节点
				// Every link must be a ConditionNode or the cast throws ClassCastException; an
				// exception thrown by check is not caught here.
				ConditionNode node = (ConditionNode) linkNodes.get(i);
				if (node.check(paramMap, resourceMap, inputMap)) { // 若满足决策分支规则条件则执行之
					try {
						node.execute(paramMap, resourceMap, inputMap);
					} catch (Exception e) {
						PositionNodeException ne = new PositionNodeException("SF30105");
						ne.setTarget(e);
						ne.setNodeDesc(desc);
						ne.setContent("执行决策流位置节点【" + desc + "】时出错");
						ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap
								.get("异常处理器");
						handler.handleException(ne);
					}
					// Only the first passing condition runs: for links [a, b] where both pass,
					// only a executes.
					break;
				}
			}
		}
	}

	@Override
	public void getParamters(Map<String, RulesParameter> list) {
		// Children add their parameters into the same map, so a later child with the same name
		// replaces an earlier entry.
		if (execNodes != null) {
			for (int i = 0; i < execNodes.size(); i++) {
				execNodes.get(i).getParamters(list);
			}
		}
		if (linkNodes != null) {
			for (int i = 0; i < linkNodes.size(); i++) {
				linkNodes.get(i).getParamters(list);
			}
		}
	}

	@Override
	public Node copy() {
		PositionNode node = new PositionNode(x, y);
		node.setId(id);
		node.setDesc(desc);
		node.setActions(copyActions());
		node.setLinks(copyLinks());
		return node;
	}

	/**
	 * A null list gives null, so the copy keeps the same absent state as the original.
	 */
	private List<Node> copyActions() {
		List<Node> list = null;
		if (execNodes != null) {
			list = new ArrayList<Node>();
			for (int i = 0; i < execNodes.size(); i++) {
				list.add(execNodes.get(i).copy());
			}
		}
		return list;
	}

	private List<Node> copyLinks() {
		List<Node> list = null;
		if (linkNodes != null) {
			list = new ArrayList<Node>();
			for (int i = 0; i < linkNodes.size(); i++) {
				list.add(linkNodes.get(i).copy());
			}
		}
		return list;
	}

	public void setActions(List<Node> nodes) {
		execNodes = nodes;
	}

	public List<Node> getActions() {
		return execNodes;
	}

	public void setLinks(List<Node> nodes) {
		linkNodes = nodes;
	}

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
		return this.id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
