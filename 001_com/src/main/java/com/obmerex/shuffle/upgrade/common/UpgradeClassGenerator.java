/*
 * Builds, compiles and loads Java classes for the rule sets of a rule base at run time.
 * generateClass walks the rule sets: those whose filepath ends in ".xml" go to JavaClassGenerator,
 * those ending in ".rule" go to generateRuleSetClass, and any others are skipped.
 * generateRuleSetClass puts one class together from each rule's generated method plus a stub
 * "_Invoke" method. It then compiles the class in memory through the rule base's shared reader,
 * store and class loader. Public methods named after a rule id are added to
 * rulebase.listRuleMethod. Failures are printed and not thrown.
 */
package com.obmerex.shuffle.upgrade.common;

import com.obmerex.echain.jci.JCIFactory;
import com.obmerex.shuffle.common.JavaClassGenerator;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.complier.PseudoCodeComplier;
import com.obmerex.shuffle.upgrade.rule.RuleFlow;
import com.obmerex.shuffle.upgrade.rule.RuleTable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jci.readers.MemoryResourceReader;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.jci.stores.ResourceStoreClassLoader;

/**
 * JAVA类在线编译生成器
 */
public class UpgradeClassGenerator {
	/**
	 * 单例模式,获得单例对象
	 */
	public static UpgradeClassGenerator getInstance() {
		return INSTANCE;
	}

	private static final UpgradeClassGenerator INSTANCE = new UpgradeClassGenerator();
	/**
	 * Put between generated source lines. Java ignores line breaks, so this only affects the
	 * layout of the generated source.
	 */
	private static final String newline = System.getProperty("line.separator");

	private UpgradeClassGenerator() {
	}

	/**
	 * 在线生成规则整个规则库Java类
	 * 
	 * @param rulebase
	 *            规则库对象
	 */
	public void generateClass(RuleBase rulebase) {
		for (Iterator it = rulebase.ruleSets.keySet().iterator(); it.hasNext();) {
			String rsName = (String) it.next();
			RuleSet rs = (RuleSet) rulebase.ruleSets.get(rsName);
			if (rs.filepath.endsWith(".xml")) {
				JavaClassGenerator.getInstance().generateRuleSetClass(rulebase,
						rs);
			} else if (rs.filepath.endsWith(".rule")) {
				generateRuleSetClass(rulebase, rs);
			}
		}
	}

	/**
	 * 在线生成单个规则集Java类
	 * 
	 * @param rulebase
	 *            规则库对象
	 * @param rs
	 *            单个规则集对象
	 */
	public void generateRuleSetClass(RuleBase rulebase, RuleSet rs) {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("package com.obmerex.shuffle;");
			buffer.append(newline);
			buffer.append("import java.io.Serializable;");
			buffer.append("import java.util.*;");
			buffer.append(newline);
			// The class is declared in package com.obmerex.shuffle with the upper-cased rule set id as
			// its name. rs.classname is used below to compile and load it, so it is expected to
			// name this same class.
			buffer.append("public class " + rs.id.toUpperCase()
					+ " implements Serializable{");
			buffer.append(newline);
			// Used only as a set of rule ids, with every value null; duplicate ids collapse to one
			// key. It selects the compiled methods to record at the end.
			Map ruleNameMap = new HashMap();
			PseudoCodeComplier codeComplier = new PseudoCodeComplier();
			for (int j = 0; j < rs.rules.size(); j++) {
				Rule rule = (Rule) rs.rules.get(j);
				ruleNameMap.put(rule.id, null);
				StringBuffer javaBuffer = new StringBuffer();
				// A rule that fails is reported, and generation goes on with the next rule.
				// javaBuffer keeps whatever was appended before the failure, so the class may then
				// fail to compile.
				try {
					if (rule instanceof RuleFlow) {
						// 规则执行流规则
						javaBuffer = ((RuleFlow) rule).parseRuleFlow();
					} else if (rule instanceof RuleTable) {
						// 规则表
						javaBuffer
								.append("public static boolean "
										+ rule.id
										+ "(java.util.Map paramMap, java.util.Map resourceMap, java.util.Map valueMap) throws Exception{");
						javaBuffer.append(newline);
						// For a rule with runStatus 2, the method returns false before doing
						// anything else. Wrapping the return in if(true) keeps the statements
						// after it reachable, which the Java compiler requires.
						if (rule.runStatus == 2) {
							// 如果该规则为停用状态则在规则头部新增判断该规则是否启用的语句块，这样规则就不会调用
							javaBuffer.append("if(true){");
							javaBuffer.append(newline);
							javaBuffer
									.append("System.out.println(\"规则["
											+ rule.id
											+ "]处于停用状态，无法调用!\");");
							javaBuffer.append(newline);
							javaBuffer.append("return false;");
							javaBuffer.append(newline);
							javaBuffer.append("}");
							javaBuffer.append(newline);
						}
						if (rule.extClassName != null
								&& rule.extClassName.length() > 0) {
							// 扩展Java类
							String[] exts = rule.extClassName.split(";");
							for (int k = 0; k < exts.length; k++) {
								javaBuffer
										.append("if(com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory.getInstance().invokeExt(\""
												+ exts[k]
												+ "\",paramMap, resourceMap, valueMap)==null)return false;");
								javaBuffer.append(newline);
							}
						}
						// The extension script is compiled to Java and placed after the extension
						// checks and before the consequence.
						if (rule.extScript != null
								&& rule.extScript.trim().length() > 0) {
							// 扩展高级规则脚本
							javaBuffer.append(new PseudoCodeComplier()
									.parsePseudoCode(rule.extScript));
							javaBuffer.append(newline);
						}
						// The consequence is pasted into the method body as raw Java.
						javaBuffer.append(rule.consequence);
						javaBuffer.append(newline);
						javaBuffer.append("}");
					} else {
						// 规则执行代码为简化的伪码
						javaBuffer = codeComplier.parsePseudoCode(rule);
					}
				} catch (Exception e) {
					System.out
							.println("【Loader Error】:加载规则集[" + rs.id + "]中的规则["
									+ rule.id + "]时出错！");
					e.printStackTrace();
				}
				buffer.append(javaBuffer);
				// Each rule also gets a stub "<id>_Invoke" method that always returns true. Its
				// name is not a rule id, so it is not recorded below unless some rule id happens
				// to equal it.
				buffer.append("public static boolean " + rule.id
						+ "_Invoke(java.util.Map paramMap, java.util.Map resourceMap, java.util.Map valueMap) throws Exception{");
				buffer.append(newline);
				buffer.append("return true;");
				buffer.append(newline);
				buffer.append("}");
				buffer.append(newline);
			}

			buffer.append("}");
			// The reader, store and loader are created once per rule base and reused for later
			// rule sets. The loader's parent is the thread context loader, or this class's loader
			// when that is null.
			if (rulebase.classLoader == null) {
				if (rulebase.src == null)
					rulebase.src = new MemoryResourceReader();
				if (rulebase.dst == null)
					rulebase.dst = new MemoryResourceStore();
				ClassLoader parentClassLoader = Thread.currentThread()
						.getContextClassLoader();
				if (parentClassLoader == null)
					parentClassLoader = INSTANCE.getClass().getClassLoader();
				rulebase.classLoader = new ResourceStoreClassLoader(parentClassLoader,
						new ResourceStore[] { rulebase.dst });
			}
			// Compiling writes bytecode into rulebase.dst. The ResourceStoreClassLoader reads from
			// that same store, so loadClass finds the new class.
			JCIFactory.getInstance()
					.getJciClass()
					.compile(rs.classname, buffer, rulebase.src, rulebase.dst,
							rulebase.classLoader, rulebase);
			// 在规则库中保存在线生成的类信息
			Class javaclass = rulebase.classLoader.loadClass(rs.classname);
			Method[] methods = javaclass.getMethods();
			for (int k = 0; k < methods.length; k++) {
				// getMethods also returns inherited public methods. Only those whose name matches
				// a rule id are kept.
				if (ruleNameMap.containsKey(methods[k].getName()))
					rulebase.listRuleMethod.add(methods[k]);
			}

		} catch (Exception e) {
			// The exception is swallowed, so callers are not told, and listRuleMethod may lack
			// this set's methods.
			System.out
					.println("com.obmerex.shuffle.upgrade.common.UpgradeClassGenerator动态编译脚本异常，错误信息如下：");
			e.printStackTrace();
		}
	}
}
