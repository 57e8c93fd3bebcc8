// Stand-in for the host loan system's data-collection exception for a name the collection does not
// hold: only the members this project calls.
package com.obmerex.emp.data;

/**
 * 数据对象不存在异常：集合中没有该名称的数据
 */
public class ObjectNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
