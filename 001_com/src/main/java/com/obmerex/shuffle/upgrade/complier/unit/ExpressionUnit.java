/*
 * Compiles one statement of formula text into generated Java, choosing the form by prefix. Text
 * with either of the two call prefixes becomes a call to RuleCaller.call or
 * ChamptionNodeRunner.exec, built from the arguments parsed by FunctionUnit. Any other text is
 * parsed as a TreeUnit and emitted as a plain statement. Each branch wraps its code in a try/catch
 * that hands the throwable, r and the escaped source to he, so a run-time failure in one statement
 * does not escape the fragment. The generated code uses the variables v, p and r from its
 * surrounding scope.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;
import com.obmerex.shuffle.upgrade.complier.unit.basic.FunctionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;
import com.obmerex.shuffle.upgrade.complier.unit.logic.FunctionStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

import java.util.List;

public class ExpressionUnit extends SyntaxUnit {
	String expression = null;
	
	public ExpressionUnit(String expression)
	{
		// Trims the text and removes every carriage return, newline and tab, so it fits in a
		// one-line Java string literal. For example, " a\tb\n" becomes "ab". A null argument
		// throws NullPointerException here.
		expression = expression.trim().replaceAll("\r|\n|\t", "");
		this.expression = expression;
	}
	
	public static void main(String args[])
	{
		try {
			ExpressionUnit unit = new ExpressionUnit("@冠军规则调用('123','234','345')");
			unit.translate();
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}

	@Override
	public StringBuffer translate() throws ComplieException {
		StringBuffer buffer = new StringBuffer();
		if(this.expression.startsWith("@规则调用("))
		{
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("try{");
			buffer.append(TargetCodeBuilder.newline);
			FunctionUnit unit = new FunctionUnit();
			unit.parse(this.expression, 0);
			// FunctionUnit.analyze builds a FunctionStatment, so this cast holds. Only the first
			// argument is emitted.
			FunctionStatment statment = (FunctionStatment) unit.analyze();
			List<Statment> paramList = statment.getParamList();
			buffer.append("com.obmerex.shuffle.upgrade.runner.RuleCaller.call(");
			buffer.append("String.valueOf(");
			// String.valueOf converts whatever the translated argument evaluates to into a String
			// before the call.
			buffer.append(paramList.get(0).translate()).append(")");
			buffer.append(",v,p,r);");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}catch(Throwable e){");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("he(e,r,");
			// Only backslashes and double quotes need escaping here, because the constructor
			// already removed the line breaks.
			buffer.append("\"").append(expression.replace("\\", "\\\\").replace("\"", "\\\"")).append("\");");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}");
			buffer.append(TargetCodeBuilder.newline);
		}
		else if(this.expression.startsWith("@冠军规则调用("))
		{
			buffer.append("try{");
			buffer.append(TargetCodeBuilder.newline);
			FunctionUnit unit = new FunctionUnit();
			unit.parse(this.expression, 0);
			FunctionStatment statment = (FunctionStatment) unit.analyze();
			List<Statment> paramList = statment.getParamList();
			buffer.append("com.obmerex.shuffle.upgrade.runner.ChamptionNodeRunner.exec(");
			buffer.append("String.valueOf(");
			// This branch reads the first three arguments in order. A call with fewer fails with
			// an index error while translating, and arguments beyond the third are not emitted.
			buffer.append(paramList.get(0).translate()).append("),");
			buffer.append("String.valueOf(");
			buffer.append(paramList.get(1).translate()).append("),");
			buffer.append("String.valueOf(");
			buffer.append(paramList.get(2).translate()).append("),v,p,r);");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}catch(Throwable e){");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("he(e,r,");
			buffer.append("\"").append(expression.replace("\\", "\\\\").replace("\"", "\\\"")).append("\");");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}");
			buffer.append(TargetCodeBuilder.newline);
		}
		else
		{
			buffer.append("try{");
			buffer.append(TargetCodeBuilder.newline);
			try{
			TreeUnit unit = new TreeUnit();
			unit.parse(this.expression, 0);
			Statment statment = unit.analyze();
			buffer.append(statment.translate())
				  .append(";");
			buffer.append(TargetCodeBuilder.newline);
			}catch (SyntaxException e) {
				e.setFormula(this.expression);
				throw e;
			}catch (ComplieException e) {
				SyntaxException ne = new SyntaxException(e.getErrorCode(), e);
				ne.setContent(e.getContent());
				ne.setFormula(this.expression);
				throw ne;
			}
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("}catch(Throwable e){");
			buffer.append("he(e,r,");
			buffer.append("\"").append(expression.replace("\\", "\\\\").replace("\"", "\\\"")).append("\");");
			buffer.append("}");
			buffer.append(TargetCodeBuilder.newline);
		}
		
		return buffer;
	}
	
	public String toString()
	{
		return expression;
	}


}
