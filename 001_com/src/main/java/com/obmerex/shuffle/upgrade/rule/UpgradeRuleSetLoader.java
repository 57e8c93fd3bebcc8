/*
 * Loads a rule set from an XML rule file into a RuleSet, opening the source through configured
 * stream filters or else as a local file. The public addFromURL resolves and closes the stream.
 * The private overload then parses it with the DocumentBuilder built once in the constructor,
 * reads the set's attributes and parameters, and hands each rule, rule-table, rule-sheet and
 * rule-flow element to a new parser of the matching kind. Rule ids are checked across all four
 * kinds, so the first element parsed with a given id wins and later ones are skipped with a
 * warning.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.rule.parser.RuleFlowParser;
import com.obmerex.shuffle.upgrade.rule.parser.RuleFreeParser;
import com.obmerex.shuffle.upgrade.rule.parser.RuleSheetParser;
import com.obmerex.shuffle.upgrade.rule.parser.RuleTableParser;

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

public class UpgradeRuleSetLoader {
    private static final Log log = LogFactory.getLog(UpgradeRuleSetLoader.class);


    /**
     * Built once per loader and reused by every parse. It stays null if the constructor's
     * configuration throws, and addFromURL then fails with an IOException wrapping the resulting
     * NullPointerException.
     */
    private DocumentBuilder db;

    public UpgradeRuleSetLoader() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // 禁止解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            db = dbf.newDocumentBuilder();
        } catch (Exception e) {
            // The failure is only printed, so the loader is still constructed with db left null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed set with filepath set to urlpath, or null when the rule base already
     * holds a set with the same upper-cased id. Any failure while opening or parsing is rethrown
     * as an IOException that names the path.
     */
    public RuleSet addFromURL(RuleBase rb, String urlpath) throws IOException {
        RuleSet ruleset = null;
        InputStream is = null;
        try {
            // Filters are tried in order and the first one that returns a non-null stream is used.
            // A filter that throws is logged, and the next one is tried.
            List<RuleStreamFilter> filters = PropertiesLoader.getInstance().getRuleStreamFilters();
            if (filters != null && filters.size() > 0) {
                for (RuleStreamFilter filter : filters) {
                    try {
                        is = filter.translate(urlpath);
                    } catch (Throwable e) {
                        log.info(e);
                    }
                    if (is != null) {
                        break;
                    }
                }
            }
            // No filter supplied a stream, so urlpath is opened as a plain file path.
            if (is == null) {
                File file = new File(urlpath);
                is = new FileInputStream(file);
            }
            ruleset = addFromURL(rb, is);
        } catch (Exception e) {
            throw new IOException("读取文件：" + urlpath + " 时出现异常，请检查改文件格式是否正确", e);
        } finally {
            // The stream is closed here whether parsing succeeded or threw.
            if (is != null) {
                is.close();
            }
        }
        // filepath is not set when the result is null because the id was a duplicate.
        if (ruleset != null) {
            ruleset.filepath = urlpath;
        }
        return ruleset;
    }

    /**
     * The root id is upper-cased for the duplicate check, for the RuleSet id and for classname,
     * while ids keeps the id exactly as written.
     */
    private RuleSet addFromURL(RuleBase rb, InputStream is)
            throws Exception {
        RuleSet ruleset = null;
        Rule rule = null;
        String ruleid = null;
        Element ruleElement = null;
        Document doc = db.parse(is);
        Element root = doc.getDocumentElement();
        String rulesetid = root.getAttribute("id").toUpperCase();
        // rb is only queried here. A duplicate id makes the whole file yield null before any
        // parameter or rule is read.
        if (rb.isRuleSetExisted(rulesetid)) {
            log.info("【警告】重复的规则集名称：" + rulesetid + ";");
            return null;
        } else {
            ruleset = new RuleSet(rulesetid);
        }
        ruleset.ids = root.getAttribute("id");
        ruleset.name = root.getAttribute("name");
        ruleset.desc = root.getAttribute("desc");
        ruleset.levels = root.getAttribute("levels");
        ruleset.type = root.getAttribute("type");
        ruleset.appsign = root.getAttribute("appsign");
        ruleset.version = root.getAttribute("version");
        // Uses the upper-cased id, e.g. id "risk" gives "com.obmerex.shuffle.RISK".
        ruleset.classname = "com.obmerex.shuffle." + rulesetid;
        // getAttribute returns an empty string for a missing attribute, so the explicit null keeps
        // an absent expiryDate apart from an empty one.
        if (root.hasAttribute("expiryDate")) {
            ruleset.expiryDate = root.getAttribute("expiryDate");
        } else {
            ruleset.expiryDate = null;
        }

        // 读取规则集的参数设置
        NodeList nl = root.getElementsByTagName("parameters");
        // Only the first parameters element is read, and within it only the direct element
        // children named input, output, temp or derived.
        if (nl.getLength() > 0) {
            Element params = (Element) nl.item(0);
            NodeList paramList = params.getChildNodes();
            for (int i = 0; i < paramList.getLength(); i++) {
                if (paramList.item(i) instanceof Element) {
                    Element n = (Element) paramList.item(i);
                    String nodeName = n.getNodeName();
                    if ("input".equals(nodeName) || "output".equals(nodeName)
                            || "temp".equals(nodeName)
                            || "derived".equals(nodeName)) {
                        String name = n.getAttribute("name");
                        String alias = n.getAttribute("alias");
                        String type = n.getAttribute("type");
                        // The parameter is logged and skipped when its name or its alias is
                        // already a key of paramMap or of paramAliasMap, so the first declaration
                        // stays.
                        if (ruleset.paramMap.containsKey(name)
                                || ruleset.paramMap.containsKey(alias)) {
                            log.info("【警告】重复的本地变量：" + name + "(" + alias + ")"
                                    + ";");
                            continue;
                        }
                        if (ruleset.paramAliasMap.containsKey(name)
                                || ruleset.paramAliasMap.containsKey(alias)) {
                            log.info("【警告】重复的本地变量：" + name + "(" + alias + ")"
                                    + ";");
                            continue;
                        }
                        RulesParameter newParam = new RulesParameter(name,
                                alias, type, nodeName);
                        ruleset.addParameter(name, newParam);
                    }
                }
            }
        }

        // 读取所有的规则常量设置
        Element rcElement = (Element) (root.getElementsByTagName("ruleConstant")
                .item(0));
        // Without a ruleConstant element, an empty one is created and never added to the document.
        // Every constants lookup below then yields null.
        if (rcElement == null) {
            rcElement = doc.createElement("ruleConstant");
        }

        // 读取所有的规则
        nl = root.getElementsByTagName("rule");
        // Holds the ids seen so far across all four rule kinds. It is a list, so each check scans
        // every earlier id.
        List<String> rulenameMap = new ArrayList<String>();
        for (int i = 0; i < nl.getLength(); i++) {
            ruleElement = (Element) nl.item(i);
            ruleid = ruleElement.getAttribute("id");
            if (rulenameMap.contains(ruleid)) {
                log.info("【警告】重复的规则名称：" + ruleid + ";");
                continue;
            } else {
                rulenameMap.add(ruleid);
            }
            // A rule's constants sit under ruleConstant in an element whose tag name equals the
            // rule id. The result is null when there is no such element.
            Element rcEle = (Element) rcElement
                    .getElementsByTagName(ruleid).item(0);
            // A new parser is used per element, since parsers such as RuleFlowParser keep per-rule
            // state in fields.
            RuleFreeParser parser = new RuleFreeParser();
            rule = parser.parseElement(ruleElement, rcEle, ruleset);
            ruleset.addRule(rule);
        }
        // Tables are read after plain rules, so a table that reuses a rule id is the one skipped.
        // For example, rule r1 followed by rule-table r1 keeps only the rule.
        nl = root.getElementsByTagName("rule-table");
        for (int i = 0; i < nl.getLength(); i++) {
            ruleElement = (Element) nl.item(i);
            ruleid = ruleElement.getAttribute("id");
            if (rulenameMap.contains(ruleid)) {
                log.info("【警告】重复的规则名称：" + ruleid + ";");
                continue;
            } else {
                rulenameMap.add(ruleid);
            }
            Element rcEle = (Element) rcElement
                    .getElementsByTagName(ruleid).item(0);
            RuleTableParser parser = new RuleTableParser();
            Rule ruleTable = parser.parseElement(ruleElement, rcEle,
                    ruleset);
            ruleset.addRule(ruleTable);
        }
        nl = root.getElementsByTagName("rule-sheet");
        for (int i = 0; i < nl.getLength(); i++) {
            ruleElement = (Element) nl.item(i);
            ruleid = ruleElement.getAttribute("id");
            if (rulenameMap.contains(ruleid)) {
                log.info("【警告】重复的规则名称：" + ruleid + ";");
                continue;
            } else {
                rulenameMap.add(ruleid);
            }
            Element rcEle = (Element) rcElement
                    .getElementsByTagName(ruleid).item(0);
            RuleSheetParser parser = new RuleSheetParser();
            rule = parser.parseElement(ruleElement, rcEle, ruleset);
            ruleset.addRule(rule);
        }
        nl = root.getElementsByTagName("rule-flow");
        for (int i = 0; i < nl.getLength(); i++) {
            ruleElement = (Element) nl.item(i);
            ruleid = ruleElement.getAttribute("id");
            if (rulenameMap.contains(ruleid)) {
                log.info("【警告】重复的规则流名称：" + ruleid + ";");
                continue;
            } else {
                rulenameMap.add(ruleid);
            }
            Element rcEle = (Element) rcElement
                    .getElementsByTagName(ruleid).item(0);
            RuleFlowParser parser = new RuleFlowParser();
            rule = parser.parseElement(ruleElement, rcEle, ruleset);
            ruleset.addRule(rule);
        }

        ruleset.sortOrder();
        return ruleset;
    }

}
