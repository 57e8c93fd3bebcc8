/*
 * Implements the formula operators for a left operand that labels itself in messages as
 * CalcResult.dataTypeStr[3], reading its value from the inherited value field and returning each
 * result as a new CalcResult. Only five operations produce values: plus with a type 2 operand,
 * equal and notEqual against type 3, assign, and logical negation. Every other binary operator and
 * unary minus throws a FormulaException whose content names the operator and both type labels. For
 * plus, equal and notEqual, an operand of type 5 is first passed to guessUnKnownResult and the
 * same method runs again on the guess. plus also unwraps a type 9 operand that holds a nested
 * CalcResult.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

public class BoolCalculator extends CalcResult {
	public BoolCalculator() {
		super();
	}

	/**
	 * 加法运算
	 */
	public CalcResult plus(CalcResult calc) throws FormulaException {
		// Only the type 2 branch fills in cr directly; the type 5 branch replaces it with the
		// result of the recursive call.
		CalcResult cr = new CalcResult();
		if (calc .getDataType() == 2) {
			cr.setDataType(2);
			// Joins the text forms, so a left value true plus a right value "x" gives "truex" with
			// result type 2; String.valueOf turns a null value into "null".
			String valueStr = String.valueOf(value) + String.valueOf(calc.getValue());
			cr.setValue(valueStr);
		} else if (calc.getDataType() == 5) {
			CalcResult guessResult = guessUnKnownResult(calc);
			//推断结果依然是无法知道类型。抛出异常
			if(guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30021");
				ne.setContent("【" + CalcResult.dataTypeStr[3] + "+"
						+ CalcResult.dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getValue() + "】的类型");
				throw ne;
			}
			// The recursion stops after one step because the guess is known not to be type 5; the
			// next call then concatenates the guess or rejects it.
			cr = this.plus(guessResult);
		}else if (calc.getDataType() == 9 && calc.getValue() instanceof CalcResult) {
			// A type 9 operand carries another CalcResult as its value, and each call unwraps one
			// level. A type 9 whose value is not a CalcResult falls through to the unsupported
			// branch.
			return this.plus((CalcResult) calc.getValue());
		} else {
			FormulaException ne = new FormulaException("SF30021");
			ne.setContent("【" + CalcResult.dataTypeStr[3] + "+"
					+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		return cr;
	}

	/**
	 * 减法运算
	 */
	public CalcResult sub(CalcResult calc) throws FormulaException {
		// Rejects every right-hand type without looking at any values; multiply, divide, less,
		// more, lessEqual and moreEqual follow the same pattern.
		FormulaException ne = new FormulaException("SF30024");
		ne.setContent("【" + CalcResult.dataTypeStr[3] + "-"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 乘法运算
	 */
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30027");
		ne.setContent("【" + CalcResult.dataTypeStr[3] + "*"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 除法运算
	 */
	public CalcResult divide(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30030");
		ne.setContent("【" + CalcResult.dataTypeStr[3] + "/"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 小于
	 */
	public CalcResult less(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30035");
		ne.setContent("【" + CalcResult.dataTypeStr[3] + "<"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 大于
	 */
	public CalcResult more(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30038");
		ne.setContent("【" + CalcResult.dataTypeStr[3] + ">"
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 等于
	 */
	public CalcResult equal(CalcResult calc) throws FormulaException {
		CalcResult cr = new CalcResult();
		cr.setDataType(3);

		// Both sides go through Boolean.valueOf on their text, which gives true only for "true" in
		// any letter case. So "TRUE" equals true, while "yes" or null reads as false; the two
		// flags are then compared with ==.
		if (calc.getDataType() == 3) {
			try {
				boolean lValue = Boolean.valueOf(String.valueOf(calc.getValue()));
				boolean rValue = Boolean.valueOf(String.valueOf(getValue()));
				cr.setValue(lValue == rValue);
				return cr;
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + getValue() + "=" + calc.getValue() + "】("
						+ CalcResult.dataTypeStr[calc.getDataType()]
						+ ")计算错误");
				throw ne;
			}
		} else if (calc.getDataType() == 5) {
			// Resolves a type 5 operand the same way plus does and re-enters equal with the
			// guessed type, so a guess of any type other than 3 is rejected by the last branch.
			CalcResult guessResult = guessUnKnownResult(calc);
			if(guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("【" + CalcResult.dataTypeStr[3] + "="
						+ CalcResult.dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getValue() + "】的类型");
				throw ne;
			}
			return this.equal(guessResult);
		} else {
			FormulaException ne = new FormulaException("SF30041");
			ne.setContent("【" + CalcResult.dataTypeStr[3] + "="
					+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
	}

	/**
	 * 不等于
	 */
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		CalcResult cr = new CalcResult();
		cr.setDataType(3);

		if (calc.getDataType() == 3) {
			try {
				boolean lValue = Boolean.valueOf(String.valueOf(calc.getValue()));
				Boolean rValue = Boolean.valueOf(String.valueOf(getValue())).booleanValue();
				// Exclusive or is true exactly when the sides differ: true ^ false gives true, and
				// true ^ true gives false.
				cr.setValue(lValue ^ rValue);
				return cr;
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + getValue() + "!=" + calc.getValue() + "】("
						+ CalcResult.dataTypeStr[calc.getDataType()]
						+ ")计算错误");
				throw ne;
			}
		} else if (calc.getDataType() == 5) {
			// Follows the same guess-and-retry path as equal, re-entering notEqual with the
			// inferred operand.
			CalcResult guessResult = guessUnKnownResult(calc);
			if(guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("【" + CalcResult.dataTypeStr[3] + "+"
						+ CalcResult.dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getValue() + "】的类型");
				throw ne;
			}
			return this.notEqual(guessResult);
		} else {
			FormulaException ne = new FormulaException("SF30044");
			ne.setContent("【" + CalcResult.dataTypeStr[3] + "!="
					+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
	}

	/**
	 * 小于等于
	 */
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30047");
		ne.setContent("【" + CalcResult.dataTypeStr[3] + "<="
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 大于等于
	 */
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30050");
		ne.setContent("【" + CalcResult.dataTypeStr[3] + ">="
				+ CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	/**
	 * 赋值
	 */
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult cr = new CalcResult();
		// The result is always type 3, whatever type the right-hand operand had.
		cr.setDataType(3);

		try {
			// obj2Boolean converts the right-hand value; any exception it raises becomes SF30052,
			// with the offending value in the message.
			Boolean orgValue = obj2Boolean(calc.getValue());
			cr.setValue(orgValue);
			return cr;
		} catch (Exception e) {
			FormulaException ne = new FormulaException("SF30052");
			ne.setContent("赋值表达式右侧的实际值" + calc.getValue()
					+ "不是布尔类型，不能赋值给布尔变量");
			throw ne;
		}
	}

	/**
	 * 逻辑非!
	 */
	public CalcResult reverse() throws FormulaException {
		CalcResult cr = new CalcResult();
		cr.setDataType(3);

		try {
			// Negates this operand's own value after obj2Boolean converts it; unlike the binary
			// methods, it takes no argument.
			Boolean orgValue = obj2Boolean(getValue());
			cr.setValue(new Boolean(!orgValue.booleanValue()));
			return cr;
		} catch (Exception e) {
			FormulaException ne = new FormulaException("SF30032");
			ne.setContent("表达式的值不是布尔类型，无法进行!运算");
			throw ne;
		}
	}

	/**
	 * 暂不支持此类型的负号运算
	 */
	public CalcResult minus() throws FormulaException {
		// Unary minus is never computed for this type; the message reports the label of this
		// object's own dataType.
		FormulaException ne = new FormulaException("SF30053");
		ne.setContent("负号运算表达式只支持数值类型，实际数值类型为【" + CalcResult.dataTypeStr[getDataType()] + "】");
		
		throw ne;
	}
}
