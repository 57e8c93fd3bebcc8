/*
 * Holds one parsed rule set: its attributes, its rules, and the imports, column names and
 * parameter declarations gathered while loading. The constructor creates every collection empty.
 * The add methods keep the lookup structures in step, so ruleIds mirrors the ids in rules, and
 * paramAliasMap and inputParamMap are filled from each declared parameter.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class RuleSet implements Serializable { //规则集对象
	private static final long serialVersionUID=-1407578907300859997L;
	
	public String id;
	public String ids;
	public String name;//规则集模块名
	public String desc;
	public String levels;
	public String type;
	public String appsign;
	public String version;
	public String expiryDate;//规则集过期时间

	public Set<String> ruleIds;
	public Set<String> imports;
	public List<Rule> rules;
	public List<String> dbcolumns;	
	public Map<String, RulesParameter> paramMap;	// 参数声明集合(Map)。
	public Map<String, String> paramAliasMap;	// 别名与参数集合(Map)的id
	public Map<String, String> inputParamMap;	// 输入参数集合(Map)
	public String functions="";
	public String classname;	// 生成类的完全限定名，包括包路径 com.obmerex.shuffle.xxx
	public String filepath;
	
	public RuleSet(String id) {
			this.id=id;
			ruleIds=new HashSet<String>();
			imports=new HashSet<String>();
			rules=new ArrayList<Rule>();
			dbcolumns=new ArrayList<String>();
			
			paramMap=new HashMap<String,RulesParameter>();
			paramAliasMap=new HashMap<String, String>();
			inputParamMap=new HashMap<String, String>();
	}
	
	public void addImport(String strImport) {		// 添加java:import
			if (!imports.contains(strImport)){
			    imports.add(strImport);
			}
	}
	
	public void addDBColumns(String str){			// 添加数据库列名
			if (str==null||str.length()==0){
				return;
			}
			// StringTokenizer skips empty tokens, so "a;b;;c" adds a, b and c; earlier columns
			// stay and repeats are kept.
			StringTokenizer st=new StringTokenizer(str,";");
			while (st.hasMoreElements()){
			    dbcolumns.add((String)st.nextElement());
			}
	}
		
	public void addParameter(String name, RulesParameter aParam) { // 添加解析过后的parameter具体内容
			if (name==null||name.length()==0){
				return;
			}
			if (aParam==null){
				return;
			}
			// A later parameter with the same name replaces the earlier one. The alias is trimmed,
			// so alias " amt " maps "amt" to name. A paramType of 1 also records name with that
			// alias, or "" when there is none.
			paramMap.put(name,aParam);
			// 还要为paramAlias赋值。
			if (aParam.alias != null){
				paramAliasMap.put(aParam.alias.trim(), name);
			}
			// 输入参数
			if (aParam.paramType == 1){
				inputParamMap.put(name, aParam.alias==null?"":aParam.alias.trim());
			}
	}			
			
	public void addRule(Rule rule) { // 添加规则
			// The first rule with a given id is kept; later rules with that id are dropped without
			// notice.
			if (!containsRule(rule.id)) {
					ruleIds.add(rule.id);
					rules.add(rule);
			}
	}

	public boolean containsRule(String id) { // 这个规则是否被包含
			return ruleIds.contains(id);
	}
	
	public Rule [] getRules(){
			return rules.toArray(new Rule[rules.size()]);
	}

	/**
	 * Linear search over a copy of the list; returns null when no rule has that id.
	 */
	public Rule getRule(String ruleid){
			Rule[] rules=getRules();
			for (int i=0;i<rules.length;i++){
				if (rules[i].id.equals(ruleid)){
					return rules[i];
				}
			}
			return null;
	}
	public void sortOrder(){
			// Sorts rules in place with Mycomparator; ruleIds holds only ids and is unaffected by
			// the order.
			if (rules.size()>1)
				Collections.sort(rules,new Mycomparator());
	}

}
