// Stand-in for the host loan system's data-collection exception for an invalid element name or an
// element that is not a data field: only the members this project calls.
package com.obmerex.emp.data;

/**
 * 参数不合法异常：数据名为空，或该名称对应的不是数据域
 */
public class InvalidArgumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidArgumentException(String message) {
		super(message);
	}
}
