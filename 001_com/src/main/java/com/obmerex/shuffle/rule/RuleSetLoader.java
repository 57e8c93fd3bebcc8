/*
 * Reads one rule set XML file into a RuleSet and its Rule objects, using a single DocumentBuilder
 * built once in the constructor with external entities disabled. addFromURL checks the upper-cased
 * set name against RuleBase. It then copies imports, columns, functions, and each rule's
 * attributes, parameters and Java snippets into the objects, and sorts the rules last. Any
 * exception while reading discards the whole set.
 */
package com.obmerex.shuffle.rule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RuleSetLoader { //规则集加载器对象
	
	private static final Log log = LogFactory.getLog(RuleSetLoader.class);
	private DocumentBuilder db;
		
	/**
	 * If the builder cannot be created, the exception is only printed and db stays null, so every
	 * later addFromURL call fails inside its try and returns null.
	 */
	public RuleSetLoader(){ // 初始化这个DocumentBuilder
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			try {
				// 禁止解析外部实体
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				db = dbf.newDocumentBuilder();
			} catch (Exception e) {
				e.printStackTrace();
			} 
	}
	
	/**
	 * Returns null for a duplicate set name or an error at any point while reading the file.
	 */
	public RuleSet addFromURL(String urlpath){ // 给了一个rule set 文件路径，返回对应的规则集对象。
			// ruleset is reset to null in the catch block, so a partly filled set is never
			// returned.
			RuleSet ruleset=null;
			try{
				Document doc=db.parse(new File(urlpath));
				Element root=doc.getDocumentElement();
				// The upper-cased name is used both for the duplicate check and as the class name,
				// so "loan" becomes com.obmerex.shuffle.LOAN.
				String rulesetname = root.getAttribute("name").toUpperCase();
				if (RuleBase.getInstance().isRuleSetExisted(rulesetname)){
					if (log.isDebugEnabled())
						log.debug("【警告】重复的规则集名称："+rulesetname+";位于规则文件："+urlpath+"中.");
					return null;
				}
				ruleset=new RuleSet(rulesetname);
				ruleset.filepath = urlpath;
				ruleset.classname = "com.obmerex.shuffle."+rulesetname;
				//解析java:import
			    NodeList nl = root.getElementsByTagName("java:import");
			    // getElementsByTagName searches all descendants, so java:import elements inside
			    // rules are collected here too; each contributes the text of its first child.
			    for (int i=0;i<nl.getLength();i++){
			    	ruleset.addImport(nl.item(i).getFirstChild().getNodeValue());
			    }
			    //解析db:columns
			    nl=root.getElementsByTagName("db:columns");
			    // Only the first db:columns and the first java:functions in document order are
			    // read.
			    if (nl.getLength()>0){
			    	ruleset.addDBColumns(nl.item(0).getFirstChild().getNodeValue());
			    }
			    //解析java:functions
			    nl =root.getElementsByTagName("java:functions");
			    if (nl.getLength()>0){
			    	ruleset.functions=nl.item(0).getFirstChild().getNodeValue();
			    }

			    //解析rule
			    nl= root.getElementsByTagName("rule");
			    // Serves as a set of rule names seen so far: a later rule with the same name is
			    // skipped with a warning, and the first one is kept.
			    Map rulenameMap = new HashMap();
			    for (int i=0;i<nl.getLength();i++){
			    	Element ruleElement=(Element)nl.item(i);
			    	String rulename = ruleElement.getAttribute("name");
			    	if (rulenameMap.containsKey(rulename)){
			    		log.info("【警告】重复的规则名称："+rulename+";位于规则文件："+urlpath+"中.");
			    		continue;
			    	}else{
			    		rulenameMap.put(rulename,null);
			    	}
			    	Rule rule = new Rule(rulename,ruleset);
			    	String salience=ruleElement.getAttribute("salience");
			    	// salience must be an integer when present; a value like "abc" makes parseInt
			    	// throw, and the catch below rejects the whole file.
			    	if (salience!=null&&!salience.equals("")){
						rule.salience=Integer.parseInt(salience);
			    	}	
			    	// 获取isolation 数据
			    	String isolation = ruleElement.getAttribute("isolation");
			    	if (isolation != null && isolation.equals("yes"))
			    		rule.isolation = '1';
			    	
			    	// 获取 ruletype 数据
			    	rule.ruletype = ruleElement.getAttribute("ruletype");
			    	
			    	// 获取 runStatus 数据
			    	String runStatus = ruleElement.getAttribute("runStatus");
			    	// runStatus is required: getAttribute returns "" for a missing attribute,
			    	// Integer.valueOf rejects it, and the file then yields null.
			    	rule.runStatus = Integer.valueOf(runStatus);
			    	
			    	// 获取 version 数据           规则级别的参数
			    	rule.version = ruleElement.getAttribute("version");
			    	// 获取 levels 数据			规则级别的参数
			    	rule.levels = ruleElement.getAttribute("levels");
			    	
			    	// 获取 appsign 数据			规则级别的参数
			    	rule.appsign = ruleElement.getAttribute("appsign");
			    	
			    	// 获取 desc 数据				
			    	rule.desc = ruleElement.getAttribute("desc");
			    				    	
				    //添加db:column
			    	NodeList rulenl=ruleElement.getElementsByTagName("db:columns");
				    if (rulenl.getLength()>0){
				        rule.addDBColumns(rulenl.item(0).getFirstChild().getNodeValue());
				    }
				    // 解析parameter
				    rulenl=ruleElement.getElementsByTagName("parameter");
				    // A rule without parameter elements is never added to the set, but its name
				    // stays in rulenameMap, so a later rule with the same name is still skipped.
				    if (rulenl.getLength()<1){
				    	log.info("【警告】规则集 "+rulesetname+" 中的规则 "+rulename+" 缺少参数,请修改。");
				    	continue;
				    }
			    	for (int j=0;j<rulenl.getLength();j++){ // 这一段是给rule添加parameter的
			    		Element e=(Element) rulenl.item(j);
			    		String identifier=e.getAttribute("identifier");
			    		// The parameter's type is the text of its first class child element.
			    		String strobjecttype= e.getElementsByTagName("class").item(0).getFirstChild().getNodeValue();
			    		rule.addParameterDeclaration(identifier, strobjecttype);
			    	}
				    // 添加java:pretreatment
				    rulenl=ruleElement.getElementsByTagName("java:pretreatment");
				    // Pretreatments and conditions keep document order, while only the first
				    // java:consequence is used.
				    for (int j=0;j<rulenl.getLength();j++){
				        rule.pretreatments.add(rulenl.item(j).getFirstChild().getNodeValue());
				    }
				    // 添加java:condition
				    rulenl=ruleElement.getElementsByTagName("java:condition");
				    for (int j=0;j<rulenl.getLength();j++){
				        rule.conditions.add(rulenl.item(j).getFirstChild().getNodeValue());
				    }
				    // 添加java:consequence
				    rulenl=ruleElement.getElementsByTagName("java:consequence");
				    if (rulenl.getLength()>0){
				        rule.consequence=rulenl.item(0).getFirstChild().getNodeValue();
				    }
				    
				    ruleset.addRule(rule);
			    }
			   // 排序
			    ruleset.sortOrder();
			    
			}catch (Exception e){
				log.error("读取文件："+urlpath+" 时出现异常，请检查改文件格式是否正确。");
				e.printStackTrace();
				ruleset = null;
			}
			return ruleset;

	}
}
