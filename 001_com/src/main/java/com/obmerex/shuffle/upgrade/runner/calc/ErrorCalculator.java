/*
 * Gives the error operand type the full set of formula operators, and every one of them refuses to
 * compute. Each binary operator, assignment, logical negation and unary minus builds a
 * FormulaException with an SF code and throws it, so no method here returns normally. The message
 * text comes from CalcResult.dataTypeStr, indexed by the inherited dataType and, in the binary
 * methods, by the argument's type code. That means calc must be non-null, and both codes must be
 * valid indexes into that array.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * 错误数据 的计算
 */
public class ErrorCalculator extends CalcResult {
	public ErrorCalculator() {
		super();
	}

	/**
	 * 加法运算
	 */
	public CalcResult plus(CalcResult calc) throws FormulaException {
		// Even plus with a type 2 operand is refused, although the date and boolean types join
		// such values as text.
		FormulaException ne = new FormulaException("SF30021");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "+"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 减法运算
	 */
	public CalcResult sub(CalcResult calc) throws FormulaException {
		// Arithmetic is refused in the same way for every right-hand type, and no value is read.
		FormulaException ne = new FormulaException("SF30024");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "-"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 乘法运算
	 */
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30027");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "*"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 除法运算
	 */
	public CalcResult divide(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30030");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "/"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 小于
	 */
	public CalcResult less(CalcResult calc) throws FormulaException {
		// Ordering comparisons are refused for any operand, so an error value has no order.
		FormulaException ne = new FormulaException("SF30035");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "<"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 大于
	 */
	public CalcResult more(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30038");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + ">"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 等于
	 */
	public CalcResult equal(CalcResult calc) throws FormulaException {
		// Equality is refused too, so an error value cannot be compared even against another error
		// value.
		FormulaException ne = new FormulaException("SF30041");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "="
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 不等于
	 */
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30044");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "!="
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 小于等于
	 */
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30047");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "<="
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 大于等于
	 */
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30050");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "<="
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 赋值
	 */
	public CalcResult assign(CalcResult calc) throws FormulaException {
		// Assignment throws instead of storing, so an error value is never copied into a new
		// result.
		FormulaException ne = new FormulaException("SF30053");
		ne.setContent("【" + CalcResult.dataTypeStr[dataType] + "<="
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 取反运算
	 */
	public CalcResult reverse() throws FormulaException {
		// Negation throws with a fixed message, without reading this object's value or type.
		FormulaException ne = new FormulaException("SF30032");
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
		throw ne;
	}

	/**
	 * 暂不支持此类型的负号运算
	 */
	public CalcResult minus() throws FormulaException {
		// Unary minus is refused, and the message shows the label of this object's own dataType.
		FormulaException ne = new FormulaException("SF30053");
		ne.setContent("负号运算表达式只支持数值类型，实际数值类型为【" + CalcResult.dataTypeStr[getDataType()] + "】");
		throw ne;
	}
}
