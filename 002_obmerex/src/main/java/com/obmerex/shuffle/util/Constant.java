/*
 * Groups shared string constants: a global character encoding, an exception message label, rule
 * and transaction action names, two date patterns and a fully qualified compiler class name.
 */
package com.obmerex.shuffle.util;

/**
 * 
 * <p>
 * Description:常量类
 * </p>
 */
public class Constant {
	//全局编码
	public final static String GLOBAL_ENCODE = "UTF-8";

	//异常提示
	public final static String INVOKE_EXCEPTION = "异常信息";

	public final static String ACTION_STARTRULE ="startRule";
	public final static String ACTION_STOPRULE = "stopRule";
	public final static String ACTION_INVOKERULEWITHFIELDS = "invokeRuleWithFields";
	public final static String ACTION_INVOKERULEWITHDOMAINS = "invokeRuleWithDomains";
	public final static String ACTION_INVOKETRANS = "invokeTrans";
	
	/**
	 * These patterns follow SimpleDateFormat notation: the first keeps precision to the second,
	 * the second keeps only the calendar day.
	 */
	public final static String DATE_FORMAT_SEC = "yyyy-MM-dd HH:mm:ss";
	public final static String DATE_FORMAT_DAY = "yyyy-MM-dd";

	public final static String COMPILE_CLASS = "com.obmerex.shuffle.upgrade.common.complier.support.JDTCompiler";

}
