/*
 * Reads a decision-flow XML file into a DecisionFlowNode graph by passing over the position
 * elements twice. The first pass creates every PositionNode and indexes it by id. The second pass
 * can then resolve condition targets that point to any position, earlier or later, and turns each
 * position's children into an ordered action list and an ordered exit-condition list. The start
 * position comes from the root attribute, or else from the first position. Structural errors are
 * raised as SAXException, the same type the parser throws, so callers handle one exception kind
 * for a bad file.
 */
package com.obmerex.shuffle.upgrade.decisionflow;

import com.obmerex.shuffle.upgrade.decisionflow.basic.ConditionNode;
import com.obmerex.shuffle.upgrade.decisionflow.basic.DecisionFlowNode;
import com.obmerex.shuffle.upgrade.decisionflow.basic.FormulaNode;
import com.obmerex.shuffle.upgrade.decisionflow.basic.NextFlowNode;
import com.obmerex.shuffle.upgrade.decisionflow.basic.PositionNode;
import com.obmerex.shuffle.upgrade.decisionflow.basic.RuleNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 决策流文件解析. 文件格式:
 * <pre>
 * &lt;decisionflow id name desc sysid ext root="起始位置节点id(缺省为第一个position)"&gt;
 *   &lt;position id desc x y&gt;
 *     &lt;rule ruleSetId ruleId sysid/&gt;          执行节点, 按顺序执行
 *     &lt;formula content/&gt;
 *     &lt;nextflow id desc sysid/&gt;
 *     &lt;condition content desc target="目标位置节点id"/&gt;  出口条件, 按顺序检测
 *   &lt;/position&gt;
 * &lt;/decisionflow&gt;
 * </pre>
 */
public class DecisionFlowUtil {

	/**
	 * 解析一个决策流文件
	 * 
	 * @param filePath 文件路径
	 * @return 决策流节点
	 */
	public static DecisionFlowNode parstTheFile(String filePath)
			throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// A parse error or missing file propagates as SAXException or IOException before any flow
		// object is built.
		Document doc = db.parse(new File(filePath));
		Element root = doc.getDocumentElement();
		// Only the element name is checked here; unknown attributes on the root are ignored.
		if (!"decisionflow".equals(root.getNodeName())) {
			throw new SAXException("决策流文件" + filePath + "的根节点不是decisionflow");
		}

		// DOM getAttribute returns an empty string, not null, for an absent attribute, so every
		// field set below is at worst "".
		DecisionFlowNode flow = new DecisionFlowNode(root.getAttribute("id"), root.getAttribute("name"));
		flow.setDesc(root.getAttribute("desc"));
		flow.setSysid(root.getAttribute("sysid"));
		flow.setExt(root.getAttribute("ext"));

		// 先建立所有位置节点, 出口条件可指向其后的位置节点
		List<Element> positionElements = children(root, "position");
		// Keyed by the id attribute; a later position with a duplicate id replaces the earlier
		// entry.
		Map<String, PositionNode> positions = new HashMap<String, PositionNode>();
		for (Element e : positionElements) {
			// Missing coordinates become 0 through parseFloat; a non-numeric value such as "abc"
			// throws NumberFormatException.
			PositionNode position = new PositionNode(parseFloat(e.getAttribute("x")), parseFloat(e.getAttribute("y")));
			position.setId(e.getAttribute("id"));
			position.setDesc(e.getAttribute("desc"));
			positions.put(position.getId(), position);
		}

		// Second pass: every position already exists, so a condition may target a position
		// declared after it.
		for (Element e : positionElements) {
			PositionNode position = positions.get(e.getAttribute("id"));
			// The basic Node type is written fully qualified because org.w3c.dom.Node is imported
			// under the same simple name.
			List<com.obmerex.shuffle.upgrade.decisionflow.basic.Node> actions = new ArrayList<com.obmerex.shuffle.upgrade.decisionflow.basic.Node>();
			List<com.obmerex.shuffle.upgrade.decisionflow.basic.Node> links = new ArrayList<com.obmerex.shuffle.upgrade.decisionflow.basic.Node>();
			// Children come back in document order, so the order of rule, formula and nextflow
			// elements is the execution order, and the order of condition elements is the order of
			// checking.
			for (Element child : children(e, null)) {
				String name = child.getNodeName();
				if ("rule".equals(name)) {
					actions.add(new RuleNode(child.getAttribute("ruleSetId"), child.getAttribute("ruleId"),
							child.getAttribute("sysid")));
				} else if ("formula".equals(name)) {
					actions.add(new FormulaNode(child.getAttribute("content")));
				} else if ("nextflow".equals(name)) {
					actions.add(new NextFlowNode(child.getAttribute("id"), child.getAttribute("desc"),
							child.getAttribute("sysid")));
				} else if ("condition".equals(name)) {
					ConditionNode condition = new ConditionNode(child.getAttribute("content"), child.getAttribute("desc"));
					// An absent target attribute looks up "" and fails the same way as an unknown
					// id.
					PositionNode target = positions.get(child.getAttribute("target"));
					if (target == null) {
						throw new SAXException("决策流" + flow.getId() + "的出口条件指向不存在的位置节点"
								+ child.getAttribute("target"));
					}
					condition.setTarget(target);
					links.add(condition);
				} else {
					// Any element other than the four known names rejects the whole file instead
					// of being skipped.
					throw new SAXException("决策流" + flow.getId() + "中有无法识别的节点" + name);
				}
			}
			position.setActions(actions);
			position.setLinks(links);
		}

		// An empty string here means the attribute was omitted, which selects the default start
		// position below.
		String rootId = root.getAttribute("root");
		if (rootId.length() > 0) {
			if (!positions.containsKey(rootId)) {
				throw new SAXException("决策流" + flow.getId() + "的起始位置节点" + rootId + "不存在");
			}
			flow.setRootNode(positions.get(rootId));
		} else if (!positionElements.isEmpty()) {
			// With no root attribute the first position in document order becomes the start; a
			// file with no positions leaves the root node unset.
			flow.setRootNode(positions.get(positionElements.get(0).getAttribute("id")));
		}
		return flow;
	}

	/**
	 * 取直接子元素, name为null时取全部
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		// Only direct children are scanned, so nested elements deeper down are not returned; text
		// and comment nodes are skipped by the type check.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(node.getNodeName()))) {
				list.add((Element) node);
			}
		}
		return list;
	}

	private static float parseFloat(String value) {
		// An empty attribute maps to 0f, for example x="" gives 0 and x="12.5" gives 12.5.
		return value.length() == 0 ? 0f : Float.parseFloat(value);
	}
}
