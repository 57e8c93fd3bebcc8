/*
 * Implements the formula operators for the date operand type, each returning a new CalcResult or
 * throwing a FormulaException. The message is built from CalcResult.dataTypeStr, indexed by the
 * inherited dataType and by the argument's type code. Only plus with a type 2 operand, which joins
 * the two values as text, and assign produce results. Comparison, arithmetic, negation and unary
 * minus always throw. assign copies a type 4 value unchanged and otherwise converts it through
 * obj2Date, turning any conversion failure into a FormulaException.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * 日期类型的计算
 */
public class DateCalculator extends CalcResult {
	public DateCalculator() {
		super();
	}

	/**
	 * 加法运算
	 */
	public CalcResult plus(CalcResult calc) throws FormulaException {
		CalcResult cr = new CalcResult();
		// Branches on the right-hand type code, and case 2 is the only accepted code.
		switch (calc.getDataType()) {
		case 2: {
			cr.setDataType(2);
			// Joins the String.valueOf text of both values, so a date value followed by "abc"
			// gives the date's text then "abc"; the result is type 2.
			String valueStr = String.valueOf(value) + String.valueOf(calc.getValue());
			cr.setValue(valueStr);
			return cr;
		}
		// Every other code is rejected here, including 5 and 9, without the guessing or unwrapping
		// that BoolCalculator does.
		default: {
			FormulaException ne = new FormulaException("SF30021");
			ne
					.setContent("【" + CalcResult.dataTypeStr[dataType] + "+"
							+ CalcResult.dataTypeStr[calc.getDataType()]
							+ "】运算不被支持");
			throw ne;
		}
		}
	}

	/**
	 * 减法运算
	 */
	public CalcResult sub(CalcResult calc) throws FormulaException {
		// Subtraction is refused for every operand type, and multiply, divide, less, more,
		// lessEqual and moreEqual are refused the same way.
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
		// Equality and inequality throw even when both sides are dates, so a formula cannot
		// compare two date values.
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
		CalcResult cr = new CalcResult();
		// The result type is fixed at 4, so a successful assignment always yields a type 4 result.
		cr.setDataType(4);
		// A type 4 value is stored as is, with no conversion step.
		if (calc.getDataType() == 4)
			cr.setValue(calc.getValue());
		else {
			try {
				// Any other value must get through obj2Date. Any exception from it becomes
				// SF30052, carrying the value and this side's type label.
				cr.setValue(obj2Date(calc.getValue()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30052");
				ne.setContent("赋值表达式中实际值【" + calc.getValue()
						+ "】与数值类型【" + CalcResult.dataTypeStr[dataType]
						+ "】不符");
				throw ne;
			}
		}
		return cr;
	}

	/**
	 * 日期类型的取反运算
	 */
	public CalcResult reverse() throws FormulaException {
		// Logical negation always throws, with a fixed message that names no type.
		FormulaException ne = new FormulaException("SF30032");
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
		throw ne;
	}

	/**
	 * 暂不支持此类型的负号运算
	 */
	public CalcResult minus() throws FormulaException {
		// Unary minus is refused, and the message reports the label of this object's own dataType.
		FormulaException ne = new FormulaException("SF30053");
		ne.setContent("负号运算表达式只支持数值类型，实际数值类型为【" + CalcResult.dataTypeStr[getDataType()] + "】");
		throw ne;
	}

}
