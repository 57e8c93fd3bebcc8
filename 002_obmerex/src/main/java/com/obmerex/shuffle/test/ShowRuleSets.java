/*
 * Prints what the RuleBase singleton holds: for each rule set its name, class name, file path,
 * imports, functions and rules with their parameter declarations, conditions and consequence,
 * followed by each entry of listRuleMethod.
 */
package com.obmerex.shuffle.test;

import com.obmerex.shuffle.rule.Declaration;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * 此类用来显示当前系统下等所有规则集合
 */
public class ShowRuleSets {
	public static void main(String[] args) {
		RuleBase rulebase = RuleBase.getInstance();
		// Each key is looked up again in ruleSets to get its RuleSet; the order follows that map's
		// own iteration.
		Iterator itt = rulebase.ruleSets.keySet().iterator();
		while(itt.hasNext()){
			String rsName = (String) itt.next();
			RuleSet rs = (RuleSet) rulebase.ruleSets.get(rsName);
			System.out.println("RuleSetName="+rs.name);
			System.out.println("RuleSetClassname="+rs.classname);
			System.out.println("RuleSetfilepath="+rs.filepath);
			for(Iterator it = rs.imports.iterator();it.hasNext();){
				System.out.println("imports="+it.next());
			}
			System.out.println("function="+rs.functions);
			for(int j=0;j<rs.rules.size();j++){
				Rule rule = (Rule) rs.rules.get(j);
				System.out.println("rulename="+rule.name);
				for(int k=0;k<rule.parameterDeclarations.size();k++){
					Declaration dl = (Declaration) rule.parameterDeclarations.get(k);
					System.out.println("parameter identifier="+dl.identifier);
					System.out.println("parameter objecttype="+dl.objectType.getType());
				}
				for(int k=0;k<rule.conditions.size();k++){
					System.out.println("conditions="+rule.conditions.get(k));
				}
				System.out.println("consequence="+rule.consequence);
			}
		}
		System.out.println("下面接着显示RuleBase中的listRuleMethod");
		for(int i=0;i<rulebase.listRuleMethod.size();i++){
			// Entries are cast to java.lang.reflect.Method; toString prints the full signature
			// with modifiers, return type and parameter types.
			Method method = (Method) rulebase.listRuleMethod.get(i);
			System.out.println("方法名"+method.getName());
			System.out.println(method.toString());
		}
	}
}
