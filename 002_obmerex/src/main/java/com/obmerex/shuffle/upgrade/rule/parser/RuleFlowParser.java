/*
 * Compiles a rule flow, an XML graph of node elements joined by link elements, into one script
 * string that becomes the RuleFlow's consequence. doParseElement indexes every node by its id,
 * picks the start node and calls generateNodeCode. That method walks the links depth-first and
 * nests each target's code inside an if/else chain keyed by the link's condition text. The fields
 * ruleElement, ruleFlow and pathNodes hold the current flow during this recursion and are reset at
 * the start of each doParseElement call. Champion nodes are also registered with ChamptionManager
 * as RuleFlowContext entries during the walk.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.rule.chamption.ChamptionManager;
import com.obmerex.shuffle.rule.chamption.RuleFlowContext;
import com.obmerex.shuffle.upgrade.rule.RuleFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RuleFlowParser extends AbstractRuleParser {
	private Element ruleElement = null;
	private RuleFlow ruleFlow = null;
	/**
	 * Nodes on the current path from the start node. generateNodeCode pushes a node before
	 * following its links and pops it afterwards, so a link to any node still on this list is
	 * reported as a cycle.
	 */
	private List<Element> pathNodes = new ArrayList<Element>();

	@Override
	protected Rule getNewRule(String ruleId) {
		return new RuleFlow(ruleId);
	}

	@Override
	protected void doParseElement(Element ruleElement, Rule rule, RuleSet ruleSet) {
		this.ruleElement = ruleElement;
		RuleFlow ruleFlow = (RuleFlow) rule;
		this.ruleFlow = ruleFlow;
		this.pathNodes.clear();
		ruleFlow.flowElement = ruleElement;
		Element startNode = null;
		// Maps each node's id attribute to its element; when ids repeat, the later node in
		// document order replaces the earlier one.
		Map<String, Element> fNodeMap = new HashMap<String, Element>();
		// getElementsByTagName searches all descendants, so node elements at any depth under the
		// flow element are indexed.
		NodeList nodeList = ruleElement.getElementsByTagName("node");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element fNode = (Element) nodeList.item(i);
			fNodeMap.put(fNode.getAttribute("id"), fNode);
			if ("true".equals(fNode.getAttribute("isStart")))// TODO::开始节点只能默认取第一个
				if (startNode == null)
					startNode = fNode;
		}
		if (startNode == null)
			throw new RuntimeException("规则集中" + ruleSet.ids + "规则流" + ruleFlow.id
					+ "的开始节点不存在，请检查");

		ruleFlow.consequence = generateNodeCode(fNodeMap, startNode, ruleSet).toString();

	}

	/**
	 * Returns the script for one node, followed by the if/else chain over its outgoing links,
	 * recursing into each link target. A node reachable along two different paths is not a cycle,
	 * so its code is emitted once per path.
	 */
	private StringBuffer generateNodeCode(Map<String, Element> fNodeMap, Element flowNode,
			RuleSet ruleSet) {
		StringBuffer nodeBuffer = new StringBuffer("");
		String nodeType = flowNode.getAttribute("nodetype");
		boolean isChamptionNode = false;
		String flowNodeId = flowNode.getAttribute("id");
		String flowid = this.ruleElement.getAttribute("id");
		// A context is built for every node, but it is registered with the manager only for
		// champion nodes.
		RuleFlowContext ruleContext = new RuleFlowContext(ruleSet.id, flowid, flowNodeId);
		// 如果是挑战者节点
		if (null != nodeType && nodeType.equals("champnode")) {
			isChamptionNode = true;
			String champtionId = flowNode.getAttribute("champtionid");
			ruleContext.setChamptionId(champtionId);
			String strategyid = flowNode.getAttribute("strategy");
			ruleContext.setStrategy(strategyid);
			// 将上下文信息存入缓存
			ChamptionManager champManager = ChamptionManager.getInstance();
			champManager.addRuleContext(ruleSet.id, flowid, flowNodeId, ruleContext);
		}
		// 解析此节点的配置
		NodeList configMapList = flowNode.getElementsByTagName("configmap");
		// Only the first configmap element is read, and field elements with the same id keep the
		// last value.
		if (null != configMapList && configMapList.getLength() > 0) {
			Element configMapNode = (Element) configMapList.item(0);
			NodeList fieldList = configMapNode.getElementsByTagName("field");
			if (null != fieldList && fieldList.getLength() > 0) {
				Map<String, String> configMap = new HashMap<String, String>();
				for (int i = 0; i < fieldList.getLength(); i++) {
					Element fieldNode = (Element) fieldList.item(i);
					String fieldId = fieldNode.getAttribute("id");
					String fieldValue = fieldNode.getAttribute("value");
					configMap.put(fieldId, fieldValue);
				}
				ruleContext.setConfigMap(configMap);
			}
		}

		NodeList nodeList = flowNode.getElementsByTagName("ref-rule");
		List<String> challengers = new ArrayList<String>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element refRule = (Element) nodeList.item(i);
			String refName = refRule.getAttribute("refId");
			// In a champion node the referenced rules are collected as challengers instead of
			// being called one by one, so the node emits a single champion call instead.
			if (isChamptionNode)
				challengers.add(refName);
			else
				nodeBuffer.append("@规则调用('").append(refName).append("');");

		}
		// 设置挑战者节点信息到缓存中
		if (isChamptionNode && null != ruleContext) {
			ruleContext.setChallengers(challengers);
			// With set id rs, flow f1 and node n2 this appends @冠军规则调用('rs','f1','n2');
			nodeBuffer.append("@冠军规则调用('").append(ruleSet.id).append("','").append(flowid)
					.append("','").append(flowNodeId).append("');");
		}

		nodeList = flowNode.getElementsByTagName("link");
		pathNodes.add(flowNode);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element link = (Element) nodeList.item(i);
			String target = link.getAttribute("target");
			// Every link target must exist in the node map; an unknown target aborts the whole
			// flow.
			if (!fNodeMap.containsKey(target))
				throw new RuntimeException("规则集" + ruleSet.ids + "中规则流" + ruleFlow.id + "的连线["
						+ link.getAttribute("desc") + "]的目标节点不存在");
			Element fNode = fNodeMap.get(target);
			if (pathNodes.contains(fNode))
				throw new RuntimeException("规则集" + ruleSet.ids + "中规则流" + ruleFlow.id + "的连线["
						+ link.getAttribute("desc") + "]的目标节点形成循环");
			// The condition is the trimmed text of the link's first child node, inserted verbatim
			// into the script.
			String condition = link.getFirstChild().getNodeValue().trim();
			nodeBuffer.append(newline);
			nodeBuffer.append("如果");
			nodeBuffer.append(newline);
			nodeBuffer.append(condition);
			nodeBuffer.append(newline);
			nodeBuffer.append("那么{");
			nodeBuffer.append(newline);
			nodeBuffer.append(generateNodeCode(fNodeMap, fNode, ruleSet));
			nodeBuffer.append(newline);
			// Each link leaves its 否则 branch open so the next link's test nests inside it. With
			// links c1 to A and c2 to B, the output reads 如果 c1 那么{A}否则{ 如果 c2 那么{B}否则{ } } once
			// the closing loop below has run.
			nodeBuffer.append("}否则{");
			nodeBuffer.append(newline);
		}
		// Pops this node once all its targets are generated, so another branch that reaches it
		// later is not flagged as a cycle.
		pathNodes.remove(pathNodes.size() - 1);
		// Closes the open 否则 blocks with one brace per link; a node without links adds none.
		for (int i = 0; i < nodeList.getLength(); i++) {
			nodeBuffer.append(newline);
			nodeBuffer.append("}");
		}

		return nodeBuffer;
	}
}
