package com.obmerex.shuffle.upgrade.common;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.RuleSetUtils;
import com.obmerex.shuffle.upgrade.complier.PseudoCodeComplier;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 运行时Java类生成器
 * 
 *
 */
public class UpgradeClassGenerator {
	private static final Log log = LogFactory.getLog(UpgradeClassGenerator.class);
	private static final UpgradeClassGenerator INSTANCE = new UpgradeClassGenerator();
	private static final String newline = System.getProperty("line.separator");
	/**
	 * The JVM limits a method's bytecode to 65535 bytes. Here that figure is compared with the
	 * length of the generated source text.
	 */
	private static final int JAVA_FUNCTION_MAX_LENGTH = 65535;

	public static UpgradeClassGenerator getInstance() {
		return INSTANCE;
	}

	private UpgradeClassGenerator() {
	};

	/**
	 * 生成规则对应的java源代码
	 */
	public StringBuilder generateRuleSetClass(RuleBase rulebase, RuleSet rs) {
		StringBuilder buffer = null;
		try {
			buffer = new StringBuilder();
			String className = RuleSetUtils.getRuleSetClassName(rs.id);
			int idx = className.lastIndexOf(".");
			buffer.append("package ").append(className.substring(0, idx)).append(";");
			buffer.append(newline);
			buffer.append("import java.io.*;\n");
			buffer.append("import java.util.Map;\n");
			buffer.append("import com.obmerex.shuffle.upgrade.complier.unit.logic.ReuseList;\n");
			buffer.append("import com.obmerex.shuffle.upgrade.rule.RulesParameter;\n");
			buffer.append("import com.obmerex.shuffle.exception.FormulaException;\n");
			buffer.append("import com.obmerex.shuffle.exception.UnKnownFormulaException;\n");
			buffer.append("import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;\n");
			buffer.append("import com.obmerex.shuffle.upgrade.runner.FD;\n");
			buffer.append("import com.obmerex.shuffle.rule.RuleBase;\n");
			buffer.append("import com.obmerex.shuffle.upgrade.runner.RuleCaller;\n");
			buffer.append("import com.obmerex.shuffle.upgrade.runner.CalcResult;\n");
			buffer.append("import com.obmerex.shuffle.exception.RuleSetException;\n");
			buffer.append("import com.obmerex.shuffle.upgrade.ContextConstants;");
			buffer.append("import com.obmerex.shuffle.upgrade.common.RuntimeExceptionHandler;");
			buffer.append(newline);
			buffer.append("public class " + className.substring(idx + 1) + " implements Serializable{");
			buffer.append(newline);
			buffer.append(generateGetVersionFunction(rs)).append(newline);
			PseudoCodeComplier codeComplier = new PseudoCodeComplier();
			// The generated rule code can call he(...), which forwards to
			// RuntimeExceptionHandler.handle with the same arguments.
			buffer.append(generateExcepHandleFunction());
			for (int j = 0; j < rs.rules.size(); j++) {
				Rule rule = rs.rules.get(j);
				StringBuilder javaBuffer = null;
				try {
					// When a rule's pseudo code fails to compile, a stub with the same signature
					// is emitted instead. At run time the stub reports SF30106 to the error
					// handler and returns false, so one bad rule does not block the other rules in
					// the class.
					javaBuffer = codeComplier.parsePseudoCode(rule);
				} catch (Exception e) {
					if (log.isDebugEnabled()) {
						log.debug("【Loader Error】:加载规则集[" + rs.id + "]中的规则[" + rule.id + "]时出错:" + e.toString());
					}
					javaBuffer = new StringBuilder();
					javaBuffer.append("public static boolean " + rule.id
							+ "(Map<String,RulesParameter> paramMap, Map<Object,Object> resourceMap, Map<String,Object> valueMap) throws Exception{");
					javaBuffer.append(
							"com.obmerex.shuffle.exception.RuleException ruleComplieException=new com.obmerex.shuffle.exception.RuleException(\"SF30106\");");
					javaBuffer.append("ruleComplieException.setRuleId(\"").append(rule.id).append("\");");
					javaBuffer.append(TargetCodeBuilder.newline);
					javaBuffer.append("ruleComplieException.setRuleSetId(\"").append(rs.id).append("\");");
					javaBuffer.append(TargetCodeBuilder.newline);
					// 错误信息嵌入生成的Java字符串字面量，需转义
					javaBuffer.append("ruleComplieException.setContent(\"编译错误:\"+\"")
							.append(e.toString().replace("\n", " ").replace("\r", " ").replace("\\", "\\\\")
									.replace("\"", "\\\""))
							.append("\");");
					javaBuffer.append(TargetCodeBuilder.newline);
					javaBuffer.append(
							"com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler handler=(com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler)resourceMap.get(com.obmerex.shuffle.upgrade.RuleSetInstance.errorHandler);");
					javaBuffer.append(TargetCodeBuilder.newline);
					javaBuffer.append("handler.handleException(ruleComplieException);");
					javaBuffer.append(newline);
					javaBuffer.append("return false;");
					javaBuffer.append(newline);
					javaBuffer.append("}");
					javaBuffer.append(newline);
				}
				// A body longer than the limit is discarded and replaced by a stub that reports
				// SF30107 and returns false. This also applies to a stub produced by the
				// compile-failure path.
				if (javaBuffer != null && javaBuffer.length() > JAVA_FUNCTION_MAX_LENGTH) {
					buffer.append("public static boolean " + rule.id
							+ "(Map<String,RulesParameter> paramMap, Map<Object,Object> resourceMap, Map<String,Object> valueMap) throws Exception{");
					buffer.append(
							"com.obmerex.shuffle.exception.RuleException ruleComplieException=new com.obmerex.shuffle.exception.RuleException(\"SF30107\");");
					buffer.append(TargetCodeBuilder.newline);
					buffer.append("ruleComplieException.setRuleId(\"").append(rule.id).append("\");");
					buffer.append(TargetCodeBuilder.newline);
					buffer.append("ruleComplieException.setRuleSetId(\"").append(rs.id).append("\");");
					buffer.append(TargetCodeBuilder.newline);
					buffer.append(
							"com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler handler=(com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler)resourceMap.get(com.obmerex.shuffle.upgrade.RuleSetInstance.errorHandler);");
					buffer.append(TargetCodeBuilder.newline);
					buffer.append("handler.handleException(ruleComplieException);");
					buffer.append(newline);
					buffer.append("return false;");
					buffer.append(newline);
					buffer.append("}");
					buffer.append(newline);
				} else
					buffer.append(javaBuffer);
				// Every rule gets this companion method, including stubbed rules.
				buffer.append("public static boolean " + rule.id + "_Invoke"
						+ "(Map<String,RulesParameter> paramMap, Map<Object,Object> resourceMap, Map<String,Object> valueMap) throws Exception{");
				buffer.append(newline);
				buffer.append("return true;");
				buffer.append(newline);
				buffer.append("}");
				buffer.append(newline);
			}
			buffer.append("}");
		} catch (Exception e) {
			log.error("com.obmerex.shuffle.upgrade.common.UpgradeClassGenerator动态编译脚本异常，错误信息如下：");
			e.printStackTrace();
		}
		return buffer;

	}

	/**
	 * 生成获得规则版本号的方法
	 * 
	 * @param rs
	 *            规则集
	 */
	private String generateGetVersionFunction(RuleSet rs) {
		// Emits getVersion() returning the rule set's version as a string literal.
		StringBuilder builder = new StringBuilder();
		builder.append("public static String getVersion(){").append(TargetCodeBuilder.newline).append("return \"")
				.append(rs.version).append("\";").append(TargetCodeBuilder.newline).append("}");
		return builder.toString();
	}

	private StringBuilder generateExcepHandleFunction() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(
				"private static void he(Throwable e,Map<Object,Object> resourceMap,String expression) throws Exception{");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("RuntimeExceptionHandler.handle(e,resourceMap,expression);");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("}");
		buffer.append(TargetCodeBuilder.newline);
		return buffer;
	}

	/**
	 * 产生默认的规则集实体方法<br>
	 */
	public StringBuilder generateDefaultRuleSetClass(RuleBase rulebase, RuleSet rs, Throwable e) {
		// This is the fallback class. Its fixed package and upper-cased id give the same name as
		// getRuleSetClassName, and every rule method throws JavaCompileException with one shared
		// message.
		StringBuilder buffer = new StringBuilder();
		buffer.append("package com.obmerex.shuffle;");
		buffer.append(newline);
		buffer.append("import java.io.Serializable;");
		buffer.append(newline);
		buffer.append("import java.util.*;");
		buffer.append(newline);
		buffer.append("import com.obmerex.shuffle.upgrade.rule.RulesParameter;");
		buffer.append("public class " + rs.id.toUpperCase() + " implements Serializable{");
		buffer.append(newline);
		Rule rule = null;
		// 生成的规则集实体方法不需要检查是否规则过期,由RuleFirer进行处理
		String errorMessage = generateErrorMessage(e).toString();
		for (int j = 0; j < rs.rules.size(); j++) {
			rule = rs.rules.get(j);
			buffer.append(generateDefaultMethod(rule.id, errorMessage));
			buffer.append(newline);
		}
		buffer.append("}");
		return buffer;
	}

	/**
	 * 产生错误信息的方法
	 * 
	 * @param ruleId
	 *            规则Id
	 * @param message
	 *            错误信息
	 */
	private StringBuilder generateDefaultMethod(String ruleId, String message) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("public static boolean " + ruleId
				+ "(Map<String,RulesParameter> paramMap, Map<Object,Object> resourceMap, Map<String,Object> valueMap) throws Exception{");
		buffer.append(newline);
		buffer.append("throw new com.obmerex.shuffle.exception.JavaCompileException(\"" + message + "\");");
		buffer.append(newline);
		buffer.append("}");
		buffer.append(newline);
		buffer.append("public static boolean " + ruleId + "_Invoke"
				+ "(Map<String,RulesParameter> paramMap, Map<Object,Object> resourceMap, Map<String,Object> valueMap) throws Exception{");
		buffer.append(newline);
		buffer.append("return true;");
		buffer.append(newline);
		buffer.append("}");
		return buffer;
	}

	/**
	 * 生成用户更容易识别的错误信息
	 * 
	 * @param e
	 *            真实的
	 *            {@link Throwable}对象
	 */
	private StringBuilder generateErrorMessage(Throwable e) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("java编译出错，请联系shuffle开发团队：");
		// String.valueOf turns a null message into "null". Line breaks are removed so the text
		// stays on one line of a Java literal. Backslashes are escaped before quotes so that the
		// backslash added for a quote is not doubled: a"b becomes a\"b, not a\\"b.
		buffer.append(String.valueOf(e.getMessage()).replace("\n", "").replace("\r", "").replace("\\", "\\\\")
				.replace("\"", "\\\""));
		return buffer;
	}
}
