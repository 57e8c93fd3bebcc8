/*
 * Wraps a Class so that objects can be tested against it, built either from a Class or from a
 * fully qualified class name.
 */
package com.obmerex.shuffle.common;

import java.io.Serializable;

/**
 * 对象类信息
 */
public class ObjectType implements Serializable {

	private static final long serialVersionUID = 1L;

	private Class<?> objectTypeClass;
	/**
	 * 通过类来构建对象
	 * @param objectTypeClass
	 */
	public ObjectType(Class<?> objectTypeClass) {
		this.objectTypeClass = objectTypeClass;
	}
	
	public ObjectType(String strObjectTypeClass){
		Class<?> c;
		try {
			c = Class.forName(strObjectTypeClass);
			this.objectTypeClass = c;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Class<?> getType(){
		return this.objectTypeClass;
	}
	
	public boolean matches( final Object object ) {
	        final Class<?> type = getType();
	        return type != null && type.isInstance( object );
	}
}
