/*
 * Turns each rule set of a rule base into Java source, compiles it in memory, and registers the
 * resulting rule methods on the rule base. Each rule becomes a static boolean method that runs its
 * pretreatment statements and returns false at the first failing condition. When the rule has a
 * consequence, it also gets a static void method with an _Invoke suffix. The rule base's reader,
 * store and class loader are created on first use and shared by every rule set compiled into it.
 */
package com.obmerex.shuffle.common;

import com.obmerex.echain.jci.JCIFactory;
import com.obmerex.shuffle.rule.Declaration;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jci.readers.MemoryResourceReader;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.jci.stores.ResourceStoreClassLoader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaClassGenerator {
	private static final Log log = LogFactory.getLog(JavaClassGenerator.class);
	private static final JavaClassGenerator INSTANCE = new JavaClassGenerator();
	private static final String newline = System.getProperty("line.separator");
	public static JavaClassGenerator getInstance() {
		return INSTANCE;
	}
	private JavaClassGenerator() {
	}
	
	public void generateClass(RuleBase rulebase) {
		Iterator it = rulebase.ruleSets.keySet().iterator();
		while (it.hasNext()) {
			String rsName = (String) it.next();
			RuleSet rs = (RuleSet) rulebase.ruleSets.get(rsName);
			this.generateRuleSetClass(rulebase, rs);
		}
	}
	
	public void generateRuleSetClass(RuleBase rulebase,RuleSet rs) {		
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("package com.obmerex.shuffle;");
			buffer.append(newline);
			buffer.append("import java.io.Serializable;");
			buffer.append(newline);
			Iterator it = rs.imports.iterator();
			while (it.hasNext()) {
				buffer.append("import " + it.next() + ";");
				buffer.append(newline);
			}
			buffer.append("public class " + rs.id + " implements Serializable{");
			buffer.append(newline);
			buffer.append(rs.functions);
			buffer.append(newline);
			// Only the keys are used, as the set of rule ids for matching compiled methods.
			Map ruleNameMap=new HashMap();
			for (int j = 0; j < rs.rules.size(); j++) {
				Rule rule = (Rule) rs.rules.get(j);
				ruleNameMap.put(rule.id, null);
				buffer.append("public static boolean " + rule.id + "(");
				// parameter
				String paramStr = "";
				for (int k = 0; k < rule.parameterDeclarations.size(); k++) {
					Declaration dl = (Declaration) rule.parameterDeclarations.get(k);
					// Each parameter is prefixed with a comma, so two declarations give ",Foo
					// a,Bar b" before the leading comma is stripped; with no declarations paramStr
					// stays empty and the method takes no arguments.
					paramStr+=","+dl.objectType.getType().getName() + " "+ dl.identifier;
				}
				if(paramStr.length()>1)
					paramStr=paramStr.substring(1);
				buffer.append(paramStr + ") throws Exception{");
				buffer.append(newline);
				//pretreatment
				if (rule.pretreatments.size() > 0) {
					for (int k = 0; k < rule.pretreatments.size(); k++) {
						String s = (String) rule.pretreatments.get(k);
						buffer.append(s);
						buffer.append(newline);
					}
					buffer.append(newline);
				}
				//condition
				for (int k = 0; k < rule.conditions.size(); k++) {
					String s = (String) rule.conditions.get(k);
					// Each condition becomes an empty if with an else that returns false, so
					// conditions are checked in order and all of them must hold for the method to
					// return true.
					buffer.append("if(" + s + "){}");
					buffer.append(newline);
					buffer.append("else{return false;}");
					buffer.append(newline);
				}
				buffer.append("return true;");
				buffer.append(newline);
				buffer.append("}");
				buffer.append(newline);
				// consequence
				if(rule.consequence!=null&&rule.consequence.length()>1){					
					buffer.append("public static void " + rule.id + "_Invoke(");
					buffer.append(paramStr + ") throws Exception{");
					buffer.append(newline);
					buffer.append(rule.consequence);
					buffer.append(newline);
					buffer.append("}");
				}
				buffer.append(newline);
			}
			buffer.append("}");
			if(rulebase.classLoader==null){	
				if(rulebase.src==null)
					rulebase.src=new MemoryResourceReader();
				if(rulebase.dst==null)
					rulebase.dst=new MemoryResourceStore();
				// The loader reads classes from the shared store dst and delegates to the thread's
				// context loader, or to this class's own loader when the thread has none.
				ClassLoader parentClassLoader =Thread.currentThread().getContextClassLoader();
				if (parentClassLoader == null) {
					parentClassLoader = INSTANCE.getClass().getClassLoader();
				}				
				rulebase.classLoader = new  ResourceStoreClassLoader(parentClassLoader,
					new ResourceStore[] { rulebase.dst } );
			}
			JCIFactory.getInstance().getJciClass().compile(rs.classname,buffer,rulebase.src,rulebase.dst,
					rulebase.classLoader,rulebase);
			// The class is loaded by rs.classname, so that name must match the generated class:
			// package com.obmerex.shuffle plus rs.id.
			Class javaclass=rulebase.classLoader.loadClass(rs.classname);
			Method[] methods=javaclass.getMethods();
			for (int k=0;k<methods.length;k++){
				// Matching is by name only, so overloads and any method in rs.functions that
				// shares a rule id are added too, while _Invoke methods never match.
				if(ruleNameMap.containsKey(methods[k].getName()))
				   rulebase.listRuleMethod.add(methods[k]);
			}
		} catch (Exception e) {
			// Any failure, including a null implementation from JCIFactory or a class that did not
			// compile, ends up here, and the rule set adds no methods.
			log.error("com.obmerex.shuffle.common.JavaClassGenerator动态编译脚本异常，错误信息如下：");
			e.printStackTrace();
		}
	}
}
