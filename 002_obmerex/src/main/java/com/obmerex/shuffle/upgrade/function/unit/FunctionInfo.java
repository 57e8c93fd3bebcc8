/*
 * Holds four string properties of one function definition with plain getters and setters. Nothing
 * is validated here, so the leading @ noted for functionName is not enforced and any field may be
 * null.
 */
package com.obmerex.shuffle.upgrade.function.unit;

/**
 * 函数定义, 对应function.xml中的一个function节点
 */
public class FunctionInfo {

	// 函数名, 以@开头
	private String functionName;
	// 实现类
	private String className;
	// 数据源名称
	private String dsName;
	// 引用说明
	private String refStr;

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getRefStr() {
		return refStr;
	}

	public void setRefStr(String refStr) {
		this.refStr = refStr;
	}
}
