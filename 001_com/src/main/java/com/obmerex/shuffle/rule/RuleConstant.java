/*
 * Serializable holder of one constant's identifier, name, description, value and type.
 */
package com.obmerex.shuffle.rule;

import java.io.Serializable;

public class RuleConstant implements Serializable{

	//常量标识
	public String id=null;
	
	//常量名称
	public String name=null;
	
	//常量描述
	public String desc=null;
	
	//常量值
	public String value=null;
	
	//常量类型
	public String type=null;

}
