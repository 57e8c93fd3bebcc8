/*
 * Implements the formula operators for a left operand held as a string in the inherited value
 * field. Concatenation returns a type-2 result. The six comparisons return a type-3 result holding
 * a Boolean, found by comparing both sides' string forms with String.compareTo, so the ordering is
 * lexicographic. Each operator switches on the right operand's type code. Code 5 is first passed
 * through guessUnKnownResult and the call is repeated on the guessed result; code 9 unwraps a
 * nested CalcResult and recurses; other codes take the default branch. Subtraction,
 * multiplication, division, logical not and unary minus always throw FormulaException.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

public class StringCalculator extends CalcResult {

	/**
	 * Concatenates String.valueOf of both values, so "ab" plus 12 gives "ab12", and a null value
	 * on either side becomes the text "null".
	 */
	@Override
	public CalcResult plus(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(2);
		switch (calc.getDataType()) {
		// An unknown operand is typed first. If it stays unknown, the concatenation is refused
		// instead of guessed; otherwise plus runs again on the typed result.
		case 5:/* unknown */
		{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30021");
				ne.setContent("【"+dataTypeStr[0] + "+"
						+ dataTypeStr[guessResult.getDataType()] +"】运算中无法推断【"+calc.getValue()+"】的类型");
				throw ne;
			} else {
				result = plus(guessResult);
				break;
			}
		}
		// Type code 6 can never be concatenated with this value, so this case always throws.
		case 6:
		{
			FormulaException ne = new FormulaException("SF30021");
			ne.setContent("【"+dataTypeStr[0] + "+"
					+ dataTypeStr[calc.getDataType()] +"】运算不被支持");
			throw ne;
		}
		case 9: /** 变量类型，递归计算引用的变量 **/
		{
			Object oValue = calc.getValue();
			// When the variable holds no CalcResult, the missing break lets control fall into
			// default, which concatenates the variable's raw value.
			if (oValue instanceof CalcResult) {
				CalcResult valueResult = (CalcResult) oValue;
				result = this.plus(valueResult);
				break;
			}
		}
		default:
			result.setValue(String.valueOf(this.value) + String.valueOf(calc.getValue()));
		}
		return result;
	}

	@Override
	public CalcResult sub(CalcResult calc) throws FormulaException {
		// Strings support no subtraction. The message names both operand types by indexing
		// dataTypeStr with their type codes.
		FormulaException ne = new FormulaException("SF30024");
		ne.setContent("【"+dataTypeStr[dataType] + "-"
				+ dataTypeStr[calc.getDataType()] +"】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		// Multiplication is refused for every right operand type.
		FormulaException ne = new FormulaException("SF30027");
		ne.setContent("【"+dataTypeStr[dataType] + "*"
				+ dataTypeStr[calc.getDataType()] +"】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult divide(CalcResult calc) throws FormulaException {
		// Division is refused for every right operand type.
		FormulaException ne = new FormulaException("SF30030");
		ne.setContent("【"+dataTypeStr[dataType] + "/"
				+ dataTypeStr[calc.getDataType()] +"】运算不被支持");
		throw ne;
	}

	/**
	 * Returns true only when this value's string form sorts strictly before the other's. Because
	 * the order is lexicographic, "10" is less than "9", since '1' precedes '9'.
	 */
	@Override
	public CalcResult less(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 5:/* unknown */
		{
			CalcResult guessResult = guessUnKnownResult(calc);
			// Unlike plus, an operand that stays unknown does not throw here; its string form is
			// still compared.
			if (guessResult.getDataType() == 5) {
				int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
				if (cmp < 0)
					result.setValue(true);
				else
					result.setValue(false);
				break;
			} else {
				result = less(guessResult);
				break;
			}
		}
		case 9: /** 变量类型，递归计算引用的变量 **/
		{
			Object oValue = calc.getValue();
			// Without a nested CalcResult, control falls through to default and compares the
			// variable's own value.
			if (oValue instanceof CalcResult) {
				CalcResult valueResult = (CalcResult) oValue;
				result = this.less(valueResult);
				break;
			}
		}
		default:
			int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
			if (cmp < 0)
				result.setValue(true);
			else
				result.setValue(false);
		}
		return result;
	}

	/**
	 * Mirrors less: true only when compareTo is positive, so "b" is more than "abc".
	 */
	@Override
	public CalcResult more(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 5:/* unknown */
		{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
				if (cmp > 0)
					result.setValue(true);
				else
					result.setValue(false);
				break;
			} else {
				result = more(guessResult);
				break;
			}
		}
		case 9: /** 变量类型，递归计算引用的变量 **/
		{
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				CalcResult valueResult = (CalcResult) oValue;
				result = this.more(valueResult);
				break;
			}
		}
		default:
			int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
			if (cmp > 0)
				result.setValue(true);
			else
				result.setValue(false);
		}
		return result;
	}

	/**
	 * Equality means compareTo returns zero, which for two strings means the same character
	 * sequence.
	 */
	@Override
	public CalcResult equal(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 5:/* unknown */
		{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
				if (cmp == 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
				break;
			} else {
				result = equal(guessResult);
				break;
			}
		}
		// Here a variable without a CalcResult is compared by its string form, as in default.
		case 9: /** 变量类型，递归计算引用的变量 **/
		{
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				CalcResult valueResult = (CalcResult) oValue;
				result = this.equal(valueResult);
				break;
			}
			result.setValue(obj2String(value).compareTo(obj2String(oValue)) == 0);
			break;
		}
		case 10:
		{
			// The operands are swapped so that type code 10's own equal decides the result.
			return calc.equal(this);
		}
		default:
			int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
			if (cmp == 0)
				result.setValue(true);
			else
				result.setValue(false);
		}
		return result;
	}

	@Override
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		// Gives the opposite of equal through the same dispatch, including the swap for type code
		// 10.
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 5:/* unknown */
		{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
				if (cmp != 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
				break;
			} else {
				result = notEqual(guessResult);
				break;
			}
		}
		case 9: /** 变量类型，递归计算引用的变量 **/
		{
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				CalcResult valueResult = (CalcResult) oValue;
				result = this.notEqual(valueResult);
				break;
			}
			result.setValue(obj2String(value).compareTo(obj2String(oValue)) != 0);
			break;
		}
		case 10:
		{
			return calc.notEqual(this);
		}
		default:
			int cmp = obj2String(value).compareTo(obj2String( calc.getValue()));
			if (cmp != 0)
				result.setValue(true);
			else
				result.setValue(false);
		}
		return result;
	}

	@Override
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		// Uses the same dispatch as less, but equal strings also give true, so "a" is lessEqual
		// "a".
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 5:/* unknown */
		{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
				if (cmp <= 0)
					result.setValue(true);
				else
					result.setValue(false);
				break;
			} else {
				result = lessEqual(guessResult);
				break;
			}
		}
		case 9: /** 变量类型，递归计算引用的变量 **/
		{
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				CalcResult valueResult = (CalcResult) oValue;
				result = this.lessEqual(valueResult);
				break;
			}
		}
		default:
			int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
			if (cmp <= 0)
				result.setValue(true);
			else
				result.setValue(false);
		}
		return result;
	}

	@Override
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		// Uses the same dispatch as more, but equal strings also give true.
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 5:/* unknown */
		{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
				if (cmp >= 0)
					result.setValue(true);
				else
					result.setValue(false);
				break;
			} else {
				result = moreEqual(guessResult);
				break;
			}
		}
		case 9: /** 变量类型，递归计算引用的变量 **/
		{
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				CalcResult valueResult = (CalcResult) oValue;
				result = this.moreEqual(valueResult);
				break;
			}
		}
		default:
			int cmp = obj2String(value).compareTo(obj2String(calc.getValue()));
			if (cmp >= 0)
				result.setValue(true);
			else
				result.setValue(false);
		}
		return result;
	}

	/**
	 * Ignores this value and returns the other operand's string form as a new type-2 result.
	 */
	@Override
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(2);
		result.setValue(obj2String(calc.getValue()));
		return result;
	}

	@Override
	public CalcResult reverse() throws FormulaException {
		// A string operand can never be logically negated.
		FormulaException ne = new FormulaException("SF30032");
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
		throw ne;
	}

	@Override
	public CalcResult minus() throws FormulaException {
		// Unary minus is rejected for a string operand, and the message names the actual type.
		FormulaException ne = new FormulaException("SF30053");
		ne.setContent("负号运算表达式只支持数值类型，实际数值类型为【" + dataTypeStr[this.getDataType()] + "】");
		throw ne;
	}
}
