/*
 * Holds shared string constants: the global character encoding name, action names for starting,
 * stopping and invoking rule sets or transaction models, two date patterns, and the fully
 * qualified name of a compiler class.
 */
package com.obmerex.shuffle.util;

public class Constant {
	/**
	 * 全局编码常量
	 */
	public static final String GLOBAL_ENCODE = "UTF-8";
	
	/**
	 * 异常信息
	 */
	public static final String INVOKE_EXCEPTION = "异常信息";
	
	/**
	 * 启动规则集
	 */
	public static final String ACTION_STARTRULE  = "startRule";
	
	/**
	 * 停止规则集
	 */
	public static final String ACTION_STOPRULE  = "stopRule";
	
	/**
	 * 调用规则集
	 */
	public static final String ACTION_INVOKERULEWITHFIELDS  = "invokeRuleWithFields";
	
	/**
	 * Action name paired with invokeRuleWithFields above; like every ACTION_ constant, its value
	 * is the plain action string.
	 */
	public static final String ACTION_INVOKERULEWITHDOMAINS  = "invokeRuleWithDomains";
	/**
	 * 调用交易模型
	 */
	public static final String ACTION_INVOKETRANS  = "invokeTrans";
	/**
	 * 日期格式化  精确到秒
	 */
	public static final String DATE_FORMAT_SEC  = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 日期格式化  精确到天
	 */
	public static final String DATE_FORMAT_DAY  = "yyyy-MM-dd";
	/**
	 * 动态编译类JAVA编译类
	 */
	public static final String COMPILE_CLASS  = "com.obmerex.shuffle.upgrade.common.complier.jdk.JdkJciComplier";
}
