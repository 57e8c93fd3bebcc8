/*
 * Holds one decoded constant pool entry, its tag byte and the decoded value.
 */
package com.obmerex.shuffle.upgrade.function.load;

/**
 * class文件常量池项信息
 */
public class ConstantItem {
	public byte tag;
	public Object value;
}
