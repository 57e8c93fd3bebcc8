/*
 * Compiles a rule-flow element into nested conditional script and stores it as the flow's
 * consequence. doParseElement indexes the flow's node elements by id, picks the start node and
 * calls generateNodeCode. generateNodeCode recurses depth-first along links, emitting rule calls
 * for each node and wrapping each link's target in an if/else branch. Champion nodes also register
 * a RuleFlowContext with ChamptionManager. The fields hold state for one flow at a time.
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
	 * Holds the nodes on the current recursion path from the start node and is used to detect
	 * cycles. generateNodeCode pushes and pops it.
	 */
	private List<Element> pathNodes = new ArrayList<Element>();
	
	@Override
	protected Rule getNewRule(String ruleId) {
		return new RuleFlow(ruleId);
	}

	@Override
	protected void doParseElement(Element ruleElement, Rule rule,
			RuleSet ruleSet) {
		this.ruleElement = ruleElement;
		RuleFlow ruleFlow = (RuleFlow) rule;
		this.ruleFlow = ruleFlow;
		this.pathNodes.clear();

		ruleFlow.flowElement = ruleElement;

		// 找到所有的节点
		Element startNode = null;
		// A later node with a repeated id replaces the earlier one in the map. The start node is
		// the first node in document order with isStart set to true.
		Map<String, Element> fNodeMap = new HashMap<String, Element>();
		NodeList nodeList = ruleElement.getElementsByTagName("node");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element fNode = (Element) nodeList.item(i);
			fNodeMap.put(fNode.getAttribute("id"), fNode);
			if ("true".equals(fNode.getAttribute("isStart"))
					&& startNode == null) {
				startNode = fNode;
			}
		}
		if (startNode == null) {
			throw new RuntimeException("规则集中" + ruleSet.ids + "规则流"
					+ ruleFlow.id + "的开始节点不存在，请检查");
		}

		ruleFlow.consequence = generateNodeCode(fNodeMap, startNode, ruleSet)
				.toString();
	}

	private StringBuffer generateNodeCode(Map<String, Element> fNodeMap,
			Element fNode, RuleSet ruleSet) {
		StringBuffer nodeBuffer = new StringBuffer("");

		// 处理流程节点上面的，如果是冠军节点，则配置相关冠军规则
		String nodeType = fNode.getAttribute("nodetype");
		boolean isChamptionNode = false;
		
		String flowNodeId = fNode.getAttribute("id");
		String flowid = ruleElement.getAttribute("id");
		// A context is built for every node but is registered with ChamptionManager only for
		// champnode nodes, keyed by rule-set id, flow id and node id.
		RuleFlowContext ruleContext = new RuleFlowContext(ruleSet.id, flowid,
				flowNodeId);
		if (nodeType != null && nodeType.equals("champnode")) {
			// 这还是个冠军节点
			isChamptionNode = true;
			String champtionId = fNode.getAttribute("champtionid");
			ruleContext.setChamptionId(champtionId);
			String strategyid = fNode.getAttribute("strategy");
			ruleContext.setStrategy(strategyid);

			ChamptionManager champManager = ChamptionManager.getInstance();
			champManager.addRuleContext(ruleSet.id, flowid, flowNodeId,
					ruleContext);
		}

		// step1:查看是否存在 参数相关配置
		NodeList configMapList = fNode.getElementsByTagName("configmap");
		// Only the first configmap is read. Its field ids map to their string values, and a
		// repeated id keeps the last value.
		if (configMapList != null && configMapList.getLength() > 0) {
			Element configMapNode = (Element) configMapList.item(0);

			NodeList fieldList = configMapNode.getElementsByTagName("field");
			if (fieldList != null && fieldList.getLength() > 0) {
				Map<String, Object> configMap = new HashMap<String, Object>();
				for (int i = 0; i < fieldList.getLength(); i++) {
					Element fieldNode = (Element) fieldList.item(i);
					String fieldId = fieldNode.getAttribute("id");
					String fieldValue = fieldNode.getAttribute("value");
					configMap.put(fieldId, fieldValue);
				}
				
				ruleContext.setConfig(configMap);
			}
		}

		NodeList nodeList = fNode.getElementsByTagName("ref-rule");
		List<String> challengers = new ArrayList<String>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element refRule = (Element) nodeList.item(i);
			String refName = refRule.getAttribute("refId");
			// Plain nodes emit one @规则调用('refId'); per ref-rule, while champion nodes collect the
			// refIds as challengers instead.
			if (isChamptionNode) {
				challengers.add(refName);
				//此时的规则调用，直接调用冠军规则方法
			} else {
				nodeBuffer.append("@").append("规则调用").append("('").append(
						refName).append("');");
			}
			
		}

		//冠军处理规则，如果给规则调用方法，需要将列表放到上下文环境中去
		if (isChamptionNode && ruleContext != null) {
			// The challenger list goes on the registered context, and the script gets a single
			// 冠军规则调用 call carrying the same three keys used at registration.
			ruleContext.setChallengerList(challengers);
			nodeBuffer.append("@").append("冠军规则调用").append("('")
					.append(ruleSet.id)
					.append("','").append(flowid).append("','")
					.append(flowNodeId).append("');");
		}

		nodeList = fNode.getElementsByTagName("link");
		// The node is pushed before its links are followed and popped after. A node reached along
		// two branches is therefore allowed and its code is generated in each, but a link back to
		// a node on the current path is a cycle.
		pathNodes.add(fNode);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element link = (Element) nodeList.item(i);
			String target = link.getAttribute("target");
			if (!fNodeMap.containsKey(target)) {
				throw new RuntimeException("规则集" + ruleSet.ids + "中规则流"
						+ ruleFlow.id + "的连线[" + link.getAttribute("desc")
						+ "]的目标节点不存在");
			}
			Element fNode2 = fNodeMap.get(target);
			if (pathNodes.contains(fNode2)) {
				throw new RuntimeException("规则集" + ruleSet.ids + "中规则流"
						+ ruleFlow.id + "的连线[" + link.getAttribute("desc")
						+ "]的目标节点形成循环");
			}
			// The link's condition is the trimmed text of its first child node.
			String condition = link.getFirstChild().getNodeValue().trim();

			// Each link opens 如果 condition 那么{ target code }否则{ and the next link nests inside
			// that else, so links are tried in order and only the first true condition runs. For
			// example, links a and b give 如果 a 那么{A}否则{ 如果 b 那么{B}否则{ } }.
			nodeBuffer.append(newline);
			nodeBuffer.append("如果");
			nodeBuffer.append(newline);
			nodeBuffer.append(condition);
			nodeBuffer.append(newline);
			nodeBuffer.append("那么{");
			nodeBuffer.append(newline);
			nodeBuffer.append(generateNodeCode(fNodeMap, fNode2, ruleSet));
			nodeBuffer.append(newline);
			nodeBuffer.append("}否则{");

			nodeBuffer.append(newline);
		}
		pathNodes.remove(pathNodes.size() - 1);

		// Closes one else brace for each link opened above.
		for (int i = 0; i < nodeList.getLength(); i++) {
			nodeBuffer.append(newline);
			nodeBuffer.append("}");
		}
		return nodeBuffer;
	}

}
