/*
 * Wraps a Class so that objects can be tested for being instances of it. The String constructor
 * loads the class by name; if loading fails, the type stays null and matches returns false for
 * every object.
 */
package com.obmerex.shuffle.common;

import java.io.Serializable;

/**
 * 组件名：对象类型
 */
public class ObjectType implements Serializable {
	private static final long serialVersionUID = 1L;
	private Class objectTypeClass = null;
    public ObjectType( final Class objectTypeClass ) {
        this.objectTypeClass = objectTypeClass;
    }
    public ObjectType( final String strObjectTypeClass ) {
        try {
        	Class c = Class.forName(strObjectTypeClass);
            this.objectTypeClass = c;
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }
    public Class getType() {
        return objectTypeClass;
    }
    public boolean matches( final Object object ) {
        final Class type = getType();
        return type != null && type.isInstance( object );
    }
}
