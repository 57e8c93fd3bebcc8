/*
 * Compiles a boolean condition into a generated Java fragment. The text is parsed as a TreeUnit,
 * and its translation is wrapped in FD.rbv and assigned to the variable bn. The fragment sits in a
 * try block whose catch passes the throwable, r and the escaped source to he, then sets bn to
 * false, so a condition that fails at run time reads as false. Compile-time errors come out as a
 * SyntaxException carrying the formula text.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

public class ConditionUnit extends ExpressionUnit {
	public ConditionUnit(String expression)
	{
		super(expression);
	}

	@Override
	public StringBuffer translate() throws ComplieException{
		StringBuffer buffer = new StringBuffer();
		buffer.append("try{");
		buffer.append(TargetCodeBuilder.newline);		
		buffer.append("bn=");
		buffer.append("FD.rbv(");
		try{
		TreeUnit unit = new TreeUnit();
		unit.parse(this.expression, 0);
		Statment statment = unit.analyze();
		
		buffer.append(statment.translate());
		buffer.append(");");
		}catch (SyntaxException e) {
			e.setFormula(this.expression);
			throw e;
		}catch (ComplieException e) {
			// Other compile errors are rewrapped with the same code and content, so callers only
			// ever see a SyntaxException.
			SyntaxException ne = new SyntaxException(e.getErrorCode(), e);
			ne.setContent(e.getContent());
			ne.setFormula(this.expression);
			throw ne;
		}
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("}catch(Throwable e){");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("he(e,r,");
		// Escaping keeps the source a valid Java string literal even when it holds quotes,
		// backslashes or line breaks.
		buffer.append("\"").append(escapeLiteral(expression)).append("\");");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("bn=false;");
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("}");
		buffer.append(TargetCodeBuilder.newline);
		return buffer;
	}
	
	private static String escapeLiteral(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public String toString()
	{
		return expression;
	}

}
