/*
 * Holds the process-wide registry of champion/challenger strategies and rule-flow contexts behind
 * a lazily created singleton. loadFile swaps in an empty strategy map and, under the same lock,
 * has the nested parser read an XML file and register one ChamptionStrategy per strategy element
 * through addStrategy. Strategy reads and writes share that lock, and until loadFile has run they
 * do nothing or return null. Rule contexts live in a separate map keyed by a joined rule set, rule
 * and node id.
 */
package com.obmerex.shuffle.rule.chamption;

import com.obmerex.shuffle.rule.chamption.util.ChamptionConfigField;
import com.obmerex.shuffle.rule.chamption.util.ChamptionStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 *         控制类
 */
public class ChamptionManager {
	private static final Log log = LogFactory.getLog(ChamptionManager.class);
	private final Object lock = new Object();
	/**
	 * Null until loadFile runs, which is how addStrategy, removeStrategy and the getters detect
	 * that nothing is loaded.
	 */
	private Map<String, ChamptionStrategy> strategyList = null;

	private Map<String, RuleFlowContext> contextMap = null;

	private static ChamptionManager instance = null;

	public static synchronized ChamptionManager getInstance() {
		if (instance == null)
			instance = new ChamptionManager();
		return instance;
	}

	public void loadFile(String fileName) {
		synchronized (lock) {
			// A fresh map discards every strategy from an earlier load or added by hand. Holding
			// the lock through parsing keeps readers from seeing a half-filled map, and the
			// parser's calls to addStrategy re-enter this monitor on the same thread.
			strategyList = new ConcurrentHashMap<String, ChamptionStrategy>();
			ChamptionUtil.parse(fileName);
		}
	}

	private ChamptionManager() {
		contextMap = new HashMap<String, RuleFlowContext>();
	}

	public void addRuleContext(String id, RuleFlowContext context) {
		contextMap.put(id, context);
	}

	public void addRuleContext(String ruleSetId, String ruleId, String nodeId, RuleFlowContext context) {
		// The key is the three ids joined by underscores, e.g. "rs1", "r2", "n3" gives
		// "rs1_r2_n3", so the one-argument getRuleContext also finds the context under that
		// string.
		contextMap.put(ruleSetId + "_" + ruleId + "_" + nodeId, context);
	}

	public RuleFlowContext getRuleContext(String ruleSetId, String ruleId, String nodeId) {
		return (RuleFlowContext) contextMap.get(ruleSetId + "_" + ruleId + "_" + nodeId);
	}

	public RuleFlowContext getRuleContext(String id) {
		return (RuleFlowContext) contextMap.get(id);
	}

	public void addStrategy(ChamptionStrategy strategy) {
		synchronized (lock) {
			if (strategyList == null)
				return;
			strategyList.put(strategy.getId(), strategy);
		}
	}

	public void removeStrategy(String id) {
		synchronized (lock) {
			if (strategyList == null)
				return;
			strategyList.remove(id);
		}
	}

	public ChamptionStrategy getStrategyCopy(String id) {
		synchronized (lock) {
			if (strategyList == null || !strategyList.containsKey(id))
				return null;
			// Returns the result of copy() on the stored strategy rather than the stored instance;
			// null when nothing is loaded or the id is absent.
			return (ChamptionStrategy) strategyList.get(id).copy();
		}
	}

	public ChamptionStrategy getStrategy(String id) {
		synchronized (lock) {
			if (strategyList == null)
				return null;
			return (ChamptionStrategy) strategyList.get(id);
		}
	}

	public Map<String, ChamptionStrategy> getStrategyList() {
		// Returns the map object itself, or null before the first loadFile.
		return strategyList;
	}

	/**
	 * Turns the XML file into strategies: each strategy child of the root carries id, class, desc,
	 * sysid and name attributes, its field children carry id, desc, default, required and
	 * datatype, and each field's option children supply option text.
	 */
	static private class ChamptionUtil {

		public static void parse(String fileName) {
			if (fileName == null) {
				log.error("冠军挑战者配置文件未设置！");
				return;
			}
			if (log.isDebugEnabled())
				log.debug("开始解析冠军决策文件" + fileName);
			File file = new File(fileName);
			if (!file.exists()) {
				log.error("找不到" + fileName + "无法解析相应策略");
			}
			try {
				Document doc = loadXMLDocument(fileName);
				Element element = doc.getDocumentElement();
				NodeList nodeList = element.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					// Element names match case-insensitively; whitespace text nodes are named
					// #text and so are skipped.
					if (node.getNodeName().equalsIgnoreCase("strategy")) {
						ChamptionStrategy strategy = new ChamptionStrategy();
						String _id = getNodeAttributeValue("id", node);
						String _class = getNodeAttributeValue("class", node);
						String _desc = getNodeAttributeValue("desc", node);
						String _sysid = getNodeAttributeValue("sysid", node);
						String _name = getNodeAttributeValue("name", node);
						if (log.isInfoEnabled())
							log.info("正在解析冠军决策" + _name + "(" + _id + ")");
						strategy.setId(_id);
						strategy.setClassName(_class);
						strategy.setDesc(_desc);
						strategy.setName(_name);
						strategy.setSysid(_sysid);

						NodeList childList = node.getChildNodes();
						if (childList != null) {
							List<ChamptionConfigField> list = new ArrayList<ChamptionConfigField>();
							for (int j = 0; j < childList.getLength(); j++) {
								Node childNode = childList.item(j);
								if (childNode.getNodeName().equalsIgnoreCase("field")) {
									String childId = getNodeAttributeValue("id", childNode);
									String desc = getNodeAttributeValue("desc", childNode);
									String defaultvalue = getNodeAttributeValue("default", childNode);
									String required = getNodeAttributeValue("required", childNode);
									String type = getNodeAttributeValue("datatype", childNode);
									// Boolean.valueOf is true only for "true" in any case, so a
									// missing or other required value gives false.
									Boolean fRequired = Boolean.valueOf(required);
									ChamptionConfigField config = new ChamptionConfigField();
									config.setId(childId);
									config.setDesc(desc);
									config.setDataType(type);
									// An absent or empty default leaves the field without a
									// default.
									if (defaultvalue != null && !defaultvalue.equals(""))
										config.setDefault(defaultvalue);
									config.setRequired(fRequired);
									// option
									NodeList optionNodeList = childNode.getChildNodes();
									if (optionNodeList != null) {
										for (int k = 0; k < optionNodeList.getLength(); k++) {
											Node optionNode = optionNodeList.item(k);
											if (optionNode.getNodeName().equalsIgnoreCase("option")) {
												String opString = optionNode.getTextContent();
												if (opString != null) {
													// Blank options are dropped; non-blank ones are kept
													// untrimmed.
													if (opString.trim().length() != 0)
														config.addOption(opString);
												}
											}
										}
									}
									list.add(config);
								}
							}

							strategy.setFieldList(list);
							// Registers into the map just created by loadFile; a repeated id
							// replaces the earlier strategy.
							instance.addStrategy(strategy);
						}
					}
				}
			} catch (Exception e) {
				// Any failure ends parsing here; strategies registered before it stay in the map.
				log.error("解析冠军挑战者配置文件[" + fileName + "]异常！");
				e.printStackTrace();
			}
		}

		/**
		 * Builds a DOM parser with external entities, external DTD loading, XInclude and entity
		 * expansion turned off. An unsupported feature is only printed, and if no builder can be
		 * made it returns null, so parse fails on getDocumentElement and lands in its catch.
		 */
		protected static Document loadXMLDocument(String fileName) throws Exception {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = null;
			Document doc = null;
			try {
				db = dbf.newDocumentBuilder(); // according to the
				// factory
				// instance to
				// build a parser
				// instance
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			if (db != null) {
				doc = db.parse(fileName);
			}
			return doc;
		}

		/**
		 * Returns null when the node or name is null, when the node has no attribute map (as for
		 * non-element nodes), or when the attribute is absent.
		 */
		public static String getNodeAttributeValue(String attrName, Node node) {
			String valueStr = null;
			Node attrNode = null;
			NamedNodeMap attrs = null;

			if (node == null || attrName == null) {
				return null;
			}
			attrs = node.getAttributes();
			if (attrs == null) {
				return null;
			}

			attrNode = attrs.getNamedItem(attrName);
			if (attrNode != null) {
				valueStr = attrNode.getNodeValue();
			}
			return valueStr;
		}

	}
}
