/*
 * Serializable record of one declared object: its type, its identifier and its declaration order
 * number, which the constructor takes as its third argument and stores in index.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.common.ObjectType;

import java.io.Serializable;

//声明的数据对象
public class Declaration implements Serializable{
    private static final long serialVersionUID = 1L;

    //对象的类型
    public ObjectType objectType ;
    //对象的名字
    public String identifier ;
    //声明的顺序号
    public int index;

    public Declaration(String identifier , ObjectType objectType,
                       int order) {
        this.objectType = objectType ;
        this.identifier = identifier;
        this.index = order;
    }
}
