/*
 * Represents an assignment of an expression to a named parameter. It emits one generated Java
 * statement that calls FormulaProcesser.assign4ValueMap with the target name, the expression text
 * and the paramMap, resourceMap and valueMap variables of the generated code.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.upgrade.FormulaProcesser;

public class AssignmentUnit extends SyntaxUnit{
	String targetParam = null;
	ExpressionUnit expression = null;
	
	@Override
	public StringBuilder translate()
	{
		StringBuilder buffer = new StringBuilder();			
		buffer.append(FormulaProcesser.class.getName()+".assign4ValueMap(");							
		buffer.append("\""+targetParam+"\", ");
		
		// The expression goes in as its quoted source text, not through translate().
		buffer.append("\""+expression.toString()+"\", ");
		buffer.append("paramMap, resourceMap, valueMap);");
		return buffer;
	}
	
	public String toString()
	{
		return "$"+targetParam+" := "+expression.toString();
	}
	
	public AssignmentUnit(String targetParam, ExpressionUnit expression) {
		this.targetParam = targetParam;
		this.expression = expression;
	}

	public String getTargetParam() {
		return targetParam;
	}

	public String getExp() {
		return expression.expression;
	}
	
	
	
}
