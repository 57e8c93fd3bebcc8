/*
 * Builds a RuleSet from a rule XML document. The path overload asks each configured
 * RuleStreamFilter for a stream, falls back to reading the path as a local file, and hands the
 * stream to the stream overload; it closes that stream itself. The stream overload decrypts first
 * when the file id maps to CYRULE. It then copies the root attributes and registers the declared
 * parameters. Next it passes each rule-like element kind to its own parser in a fixed order, and
 * all kinds share one list of used ids. It ends with sortOrder. One DocumentBuilder, made in the
 * constructor, is reused by every call on the instance.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.RuleSetUtils;
import com.obmerex.shuffle.upgrade.rule.parser.AssignSheetParser;
import com.obmerex.shuffle.upgrade.rule.parser.CheckSheetParser;
import com.obmerex.shuffle.upgrade.rule.parser.KeyValuePair;
import com.obmerex.shuffle.upgrade.rule.parser.ResultSheetParser;
import com.obmerex.shuffle.upgrade.rule.parser.RuleFlowParser;
import com.obmerex.shuffle.upgrade.rule.parser.RuleFreeParser;
import com.obmerex.shuffle.upgrade.rule.parser.RuleSheetParser;
import com.obmerex.shuffle.upgrade.rule.parser.RuleTableParser;
import com.obmerex.shuffle.util.EncryptUtils;
import com.obmerex.shuffle.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 规则引擎的XML装载类
 */
public class UpgradeRuleSetLoader {
	private static final Log log = LogFactory.getLog(UpgradeRuleSetLoader.class);

	/**
	 * Set only in the constructor; if factory setup throws, the exception is just printed and this
	 * stays null for the life of the loader.
	 */
	private DocumentBuilder db;

	/** 构造方法 **/
	public UpgradeRuleSetLoader() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This is a Xerces-specific feature name; a factory that does not recognise any of
			// these features throws from setFeature, which lands in the catch below before db is
			// assigned.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db = dbf.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters are tried in configured order and the first non-null stream wins; a filter that
	 * throws is logged at info level and the next one is tried. Any failure, including parse
	 * errors from the stream overload, is rethrown as an IOException naming the path.
	 */
	public RuleSet addFromURL(RuleBase rb, String urlpath) throws IOException {
		RuleSet ruleset = null;
		InputStream is = null;
		try {
			List<RuleStreamFilter> filters = PropertiesLoader.getInstance().getRuleStreamFilters();
			if (filters != null && !filters.isEmpty()) {
				for (RuleStreamFilter filter : filters) {
					try {
						is = filter.translate(urlpath);
					} catch (Throwable e) {
						log.info(e);
					}
					if (is != null) {// 成功获得规则文件时跳出
						break;
					}
				}
			}

			// 如果规则流数据转换失败，则使用原始文件作为输入流
			if (is == null) {
				// The fallback treats urlpath as a filesystem path, not as a URL.
				File file = new File(urlpath);
				is = new FileInputStream(file);
			}
			ruleset = addFromURL(rb, is, urlpath);
		} catch (Exception e) {
			throw new IOException("读取文件：" + urlpath + " 时出现异常，请检查改文件格式是否正确", e);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return ruleset;
	}

	/**
	 * The caller owns the stream and this method does not close it. fileId both selects the
	 * decoding through RuleSetType.of and is stored as the rule set's filepath.
	 */
	public RuleSet addFromURL(RuleBase rb, InputStream is, String fileId) throws Exception {
		RuleSet ruleset = null;
		Rule rule = null;
		String ruleid = null;
		Element ruleElement = null;
		RuleSetType ruleType = RuleSetType.of(fileId);
		Document doc;
		if (ruleType == RuleSetType.CYRULE) {
			doc = db.parse(EncryptUtils.wrapDecrypt(is));
		} else {
			doc = db.parse(is);
		}

		Element root = doc.getDocumentElement();
		// -------------基本属性-----------------------------
		String rulesetid = root.getAttribute("id").toUpperCase();
		ruleset = new RuleSet(rulesetid);
		ruleset.filepath = fileId;
		ruleset.ids = root.getAttribute("id");
		ruleset.name = root.getAttribute("name");
		ruleset.desc = root.getAttribute("desc");
		ruleset.levels = root.getAttribute("levels");
		ruleset.type = root.getAttribute("type");
		ruleset.appsign = root.getAttribute("appsign");
		ruleset.version = root.getAttribute("version");
		ruleset.classname = RuleSetUtils.getRuleSetClassName(rulesetid);
		// hasAttribute is checked so that a missing expiryDate becomes null rather than the empty
		// string getAttribute would return.
		if (root.hasAttribute("expiryDate")) {
			ruleset.expiryDate = root.getAttribute("expiryDate");
		} else {
			ruleset.expiryDate = null;
		}

		// ----------parameters节点-----------
		NodeList nl = root.getElementsByTagName("parameters");
		if (nl.getLength() > 0) {
			Element params = (Element) nl.item(0);
			NodeList paramList = params.getChildNodes();
			for (int i = 0; i < paramList.getLength(); i++) {
				if (!(paramList.item(i) instanceof Element)) {
					continue;
				}
				Element node = (Element) paramList.item(i);
				String nodeName = node.getNodeName();
				if ("input".equals(nodeName) || "output".equals(nodeName) || "temp".equals(nodeName) || "derived".equals(nodeName)) {
					String name = node.getAttribute("name");
					String alias = node.getAttribute("alias");
					String type = node.getAttribute("type");
					// A parameter whose name or alias is already a key in paramMap is skipped with
					// a warning, so the first declaration wins.
					if (!ruleset.paramMap.containsKey(name) && !ruleset.paramMap.containsKey(alias)) {
						RulesParameter newParam = new RulesParameter(name, alias, type, nodeName);
						// 读取子节点options
						NodeList valueList = node.getElementsByTagName("value");
						if (valueList.getLength() > 0) {
							List<KeyValuePair> options = new ArrayList<KeyValuePair>(valueList.getLength());
							for (int j = 0; j < valueList.getLength(); j++) {
								Element vlEl = (Element) valueList.item(j);
								String value = vlEl.getTextContent();
								if (StringUtils.isNotBlank(value)) {
									int idx = value.indexOf(':');
									if (idx >= 0) {
										options.add(new KeyValuePair(value.substring(0, idx), value.substring(idx + 1)));
									} else {
										options.add(new KeyValuePair(value, value));
									}
								}
							}
							newParam.options = options;
						}
						ruleset.addParameter(name, newParam);
					} else {
						log.info("【警告】重复的本地变量：" + name + "(" + alias + ");");
					}
				}
			}
		}

		// ---------rule节点---------------
		Element rcElement = (Element) root.getElementsByTagName("ruleConstant").item(0);
		if (rcElement == null) {
			rcElement = doc.createElement("ruleConstant");
		}
		nl = root.getElementsByTagName("rule");
		// Shared by all the element kinds below, so an id already taken by an earlier kind (rule,
		// then rule-table, rule-sheet, rule-flow, check-sheet, assign-sheet, result-sheet) causes
		// a later element to be logged and skipped.
		List<String> rulenameMap = new ArrayList<String>();
		for (int i = 0; i < nl.getLength(); i++) {
			ruleElement = (Element) nl.item(i);
			ruleid = ruleElement.getAttribute("id");
			if (rulenameMap.contains(ruleid)) {
				log.info("【警告】重复的规则名称：" + ruleid + ";");
			} else {
				rulenameMap.add(ruleid);
				// A rule's constants element is found by using the rule id as a tag name inside
				// ruleConstant; item(0) is null when there is no match, and the parser receives
				// that null.
				Element rcEle = (Element) rcElement.getElementsByTagName(ruleid).item(0);
				RuleFreeParser parser = new RuleFreeParser();
				rule = parser.parseElement(ruleElement, rcEle, ruleset);
				ruleset.addRule(rule);
			} // 排除掉重复的规则
		}

		// --------rule-table节点--------------
		nl = root.getElementsByTagName("rule-table");
		for (int i = 0; i < nl.getLength(); i++) {
			ruleElement = (Element) nl.item(i);
			ruleid = ruleElement.getAttribute("id");
			if (rulenameMap.contains(ruleid)) {
				log.info("【警告】重复的规则名称：" + ruleid + ";");
			} else {
				rulenameMap.add(ruleid);
				Element rcEle = (Element) rcElement.getElementsByTagName(ruleid).item(0);
				RuleTableParser parser = new RuleTableParser();
				Rule ruleTable = parser.parseElement(ruleElement, rcEle, ruleset);
				ruleset.addRule(ruleTable);
			} // 排除掉重复的规则
		}

		// --------rule-sheet节点--------------
		nl = root.getElementsByTagName("rule-sheet");
		for (int i = 0; i < nl.getLength(); i++) {
			ruleElement = (Element) nl.item(i);
			ruleid = ruleElement.getAttribute("id");
			if (rulenameMap.contains(ruleid)) {
				log.info("【警告】重复的规则名称：" + ruleid + ";");
			} else {
				rulenameMap.add(ruleid);
				Element rcEle = (Element) rcElement.getElementsByTagName(ruleid).item(0);
				RuleSheetParser parser = new RuleSheetParser();
				rule = parser.parseElement(ruleElement, rcEle, ruleset);
				ruleset.addRule(rule);
			} // 排除掉重复的规则
		}

		// -------rule-flow节点----------
		nl = root.getElementsByTagName("rule-flow");
		for (int i = 0; i < nl.getLength(); i++) {
			ruleElement = (Element) nl.item(i);
			ruleid = ruleElement.getAttribute("id");
			if (rulenameMap.contains(ruleid)) {
				log.info("【警告】重复的规则流名称：" + ruleid + ";");
			} else {
				rulenameMap.add(ruleid);
				Element rcEle = (Element) rcElement.getElementsByTagName(ruleid).item(0);
				RuleFlowParser parser = new RuleFlowParser();
				rule = parser.parseElement(ruleElement, rcEle, ruleset);
				ruleset.addRule(rule);
			}
		}

		// 判断表解析
		// ---------check-sheet节点---------------
		nl = root.getElementsByTagName("check-sheet");
		for (int i = 0; i < nl.getLength(); i++) {
			ruleElement = (Element) nl.item(i);
			ruleid = ruleElement.getAttribute("id");
			if (rulenameMap.contains(ruleid)) {
				log.info("【警告】重复的规则流名称：" + ruleid + ";");
			} else {
				rulenameMap.add(ruleid);
				Element rcEle = (Element) rcElement.getElementsByTagName(ruleid).item(0);
				CheckSheetParser parser = new CheckSheetParser();
				rule = parser.parseElement(ruleElement, rcEle, ruleset);
				ruleset.addRule(rule);
			} // 排除掉重复的规则
		}

		// ---------assign-sheet节点---------------
		nl = root.getElementsByTagName("assign-sheet");
		for (int i = 0; i < nl.getLength(); i++) {
			ruleElement = (Element) nl.item(i);
			ruleid = ruleElement.getAttribute("id");
			if (rulenameMap.contains(ruleid)) {
				log.info("【警告】重复的规则流名称：" + ruleid + ";");
			} else {
				rulenameMap.add(ruleid);
				Element rcEle = (Element) rcElement.getElementsByTagName(ruleid).item(0);
				AssignSheetParser parser = new AssignSheetParser();
				rule = parser.parseElement(ruleElement, rcEle, ruleset);
				ruleset.addRule(rule);
			} // 排除掉重复的规则
		}

		// ---------result-sheet节点---------------
		nl = root.getElementsByTagName("result-sheet");
		for (int i = 0; i < nl.getLength(); i++) {
			ruleElement = (Element) nl.item(i);
			ruleid = ruleElement.getAttribute("id");
			if (rulenameMap.contains(ruleid)) {
				log.info("【警告】重复的规则流名称：" + ruleid + ";");
			} else {
				rulenameMap.add(ruleid);
				Element rcEle = (Element) rcElement.getElementsByTagName(ruleid).item(0);
				ResultSheetParser parser = new ResultSheetParser();
				rule = parser.parseElement(ruleElement, rcEle, ruleset);
				ruleset.addRule(rule);
			} // 排除掉重复的规则
		}

		// This runs after every kind is parsed, so it also orders child rules that parsers add to
		// the rule set themselves, such as the chunk rules AssignSheetParser registers.
		ruleset.sortOrder();
		return ruleset;
	}
}
