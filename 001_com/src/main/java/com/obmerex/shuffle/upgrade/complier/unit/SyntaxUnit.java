/*
 * Base type whose subclasses each translate themselves into generated Java source.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;

/**
 * 基本的语法单元
 * 
 *
 */
public abstract class SyntaxUnit {
	
	public abstract StringBuffer translate() throws ComplieException;
	
	
	
}
