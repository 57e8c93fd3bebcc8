// Stand-in for the host loan system's component (module service) exception: only the members this
// project calls.
package com.yucheng.cmis.pub.exception;

/**
 * 组件异常：模块服务获取或调用失败
 */
public class ComponentException extends Exception {

	private static final long serialVersionUID = 1L;

	public ComponentException(String message) {
		super(message);
	}

	public ComponentException(String message, Throwable cause) {
		super(message, cause);
	}
}
