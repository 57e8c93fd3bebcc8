/*
 * Builds a RuleSet from one XML rule file. The root's name attribute names the set and its class
 * name. java:import and java:functions text fill the imports and functions. Each rule element
 * becomes a Rule with salience, isolation, parameters, conditions and consequence. The RuleBase
 * singleton is read to reject a set name already in ruleSets, and its rulenum counter rises once
 * per rule added. The DocumentBuilder made in the constructor is reused by each addFromURL call.
 */
package com.obmerex.shuffle.rule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 此类是用来将规则文件实例化到系统的，如果有多个规则文件到时候就会实例化成多个规则集合了
 */

public class RuleSetLoader {
	/**
	 * Stays null if newDocumentBuilder fails; addFromURL then throws NullPointerException inside
	 * its own try and returns null for every file.
	 */
	private DocumentBuilder db;

	/**
	 * 构造方法
	 */
	public RuleSetLoader() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		try {
			// All three features sit in one try, so if the parser rejects one, the ones after it
			// are not set; builder creation below still runs.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db = dbf.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据路径加载规则,如果文件中有错误,就直接跳过去了,增加容错能力
	 * 
	 * @param urlpath
	 *            规则集合到文件名绝对路径
	 * @return 注册成功到RuleSet
	 */
	@SuppressWarnings("unchecked")
	public RuleSet addFromURL(String urlpath) {
		RuleSet ruleset = null;
		try {
			// The argument is opened as a local file path, not fetched as a URL.
			Document doc = db.parse(new File(urlpath));
			// 读取RuleSet下面到内容
			Element root = doc.getDocumentElement();
			String rulesetname = root.getAttribute("name");
			// Only a clash with an already registered set is caught here; the method returns
			// before any RuleSet is created.
			if (RuleBase.getInstance().ruleSets.containsKey(rulesetname)) {
				System.out.println("【警告】重复的规则集名称："+rulesetname+";\u4f4d\u4e8e\u89c4\u5219\u6587\u4ef6\uff1a"+urlpath+"中.");
				return null;
			}
			ruleset = new RuleSet(rulesetname);
			ruleset.filepath = urlpath;
			// For example, set name credit12 gives com.obmerex.shuffle.credit12.
			ruleset.classname = "com.obmerex.shuffle."+rulesetname;
			//读取RuleSet的import
			NodeList nl = root.getElementsByTagName("java:import");
			for (int i = 0; i < nl.getLength(); i++) {
				// getElementsByTagName searches the whole subtree, so import elements anywhere
				// under the root count; an empty element has no first child, and the resulting
				// exception rejects the whole file.
				ruleset.addImport(nl.item(i).getFirstChild().getNodeValue());
			}
			//读取RuleSet的functions
			nl = root.getElementsByTagName("java:functions");
			if (nl.getLength() > 0) {
				ruleset.functions = nl.item(0).getFirstChild().getNodeValue();
			}
			//读取ruleset下的所有rule节点
			nl = root.getElementsByTagName("rule");
			//判断rule的名称是否重复
			Map rulenameMap = new HashMap();
			for (int i = 0; i < nl.getLength(); i++) {
				Element ruleElement = (Element) nl.item(i);
				String rulename = ruleElement.getAttribute("name");
				// The first rule with a given name wins; later ones with the same name are skipped
				// with a warning.
				if(rulenameMap.containsKey(rulename)){
					System.out.println("【警告】重复的规则名称："+rulename+";\u4f4d\u4e8e\u89c4\u5219\u6587\u4ef6\uff1a"+urlpath+"中.");
					continue;
				}else{
					rulenameMap.put(rulename,null);
				}
				Rule rule = new Rule(rulename, ruleset);
				//设置规则的优先级
				String salience = ruleElement.getAttribute("salience");
				if (salience != null && !salience.equals("")) {
					// A non-numeric salience throws NumberFormatException and the whole file is
					// rejected; when absent, the Rule keeps its own default.
					rule.salience = Integer.parseInt(salience);
				}
				//设置规则是否隔离
				String isolation = ruleElement.getAttribute("isolation");
				if (isolation != null && isolation.equals("yes")) {
					rule.isolation = '1';
				}
				//读取规则到变量声名
				NodeList rulenl = ruleElement.getElementsByTagName("parameter");
				// A rule without parameters is dropped, yet its name stays in rulenameMap, so a
				// later rule with that name is also skipped as a duplicate.
				if (rulenl.getLength()<1) {
					System.out.println("【警告】规则集 "+rulesetname+" 中的规则 "+rulename+" 缺少参数,请修改。");
					continue;
				}
				for (int j = 0; j < rulenl.getLength(); j++) {
					Element paramElement = (Element) rulenl.item(j);
					String identifier = paramElement.getAttribute("identifier");
					// Takes the text of the first class element; a parameter without one throws,
					// and the whole file is rejected.
					String strobjecttype = paramElement.getElementsByTagName("class").item(0).getFirstChild().getNodeValue();
					rule.addParameterDeclaration(identifier, strobjecttype);
				}
				//读取规则到条件、结果等内容
				rulenl = ruleElement.getElementsByTagName("java:condition");
				for (int j = 0; j < rulenl.getLength(); j++) {
					rule.conditions.add(rulenl.item(j).getFirstChild().getNodeValue());
				}
				rulenl = ruleElement.getElementsByTagName("java:consequence");
				if (rulenl.getLength() > 0) {
					rule.consequence = rulenl.item(0).getFirstChild().getNodeValue();
				}
				//将规则加入到RuleSet中
				ruleset.addRule(rule);
				// The counter is not lowered if a later rule makes this call fail and return null.
				RuleBase.getInstance().rulenum++;//总RULE个数计数器加一
			}
			//对规则集中的规则进行排序
			ruleset.sortOrder();
		} catch (Exception e) {
			System.out.println("读取文件："+urlpath+" 时出现异常，请检查改文件格式是否正确。");
			e.printStackTrace();
			ruleset = null;
		}
		// Returns null when the set name is already taken or when reading the file fails at any
		// point.
		return ruleset;
	}
}
