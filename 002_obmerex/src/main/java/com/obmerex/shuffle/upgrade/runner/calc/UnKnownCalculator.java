/*
 * Handles operators whose left operand's type is not yet known. Comparisons and multiplication
 * swap the operands and let the right operand's implementation decide, mirroring each ordering so
 * the meaning is kept: less becomes the other side's more, and lessEqual becomes its moreEqual.
 * Subtraction, division, plus, logical not and unary minus first type this operand with
 * guessUnKnownResult, then run the operator on the typed result. Assignment copies the right
 * operand's type and value.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

public class UnKnownCalculator extends CalcResult {
	@Override
	public CalcResult plus(CalcResult calc) throws FormulaException {
		// This side is typed first so the operand order is kept, as in x + "ab". A value that
		// stays untyped, such as null, is handed to the other side.
		CalcResult result = guessUnKnownResult(this);
		if (result.getDataType() == 5)
			return calc.plus(this);
		return result.plus(calc);
	}

	@Override
	public CalcResult sub(CalcResult calc) throws FormulaException {
		// Subtraction depends on operand order, so this side is typed and kept on the left instead
		// of being swapped.
		CalcResult result = guessUnKnownResult(this);
		return result.sub(calc);
	}

	@Override
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		return calc.multiply(this);
	}

	@Override
	public CalcResult divide(CalcResult calc) throws FormulaException {
		CalcResult result = guessUnKnownResult(this);
		return result.divide(calc);
	}

	@Override
	public CalcResult less(CalcResult calc) throws FormulaException {
		// Evaluates a < b as b > a; for example, 3 < 5 becomes 5 > 3.
		return calc.more(this);
	}

	@Override
	public CalcResult more(CalcResult calc) throws FormulaException {
		return calc.less(this);
	}

	@Override
	public CalcResult equal(CalcResult calc) throws FormulaException {
		return calc.equal(this);
	}

	@Override
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		return calc.notEqual(this);
	}

	@Override
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		return calc.moreEqual(this);
	}

	@Override
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		return calc.lessEqual(this);
	}

	@Override
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(calc.getDataType());
		result.setValue(calc.getValue());
		return result;
	}

	@Override
	public CalcResult reverse() throws FormulaException {
		// The guess runs on a plain CalcResult copy holding this type and value, and only a result
		// with type code 3 is accepted.
		CalcResult temp=new CalcResult();
		temp.setDataType(dataType);
		temp.setValue(value);
		CalcResult result = guessUnKnownResult(temp);
		if (result.getDataType() == 3)
			return result;
		FormulaException ne = new FormulaException("SF30032");
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
		throw ne;
	}

	@Override
	public CalcResult minus() throws FormulaException {
		CalcResult guessResult = guessUnKnownResult(this);
		// A value whose type cannot be determined cannot be negated, so the operation is refused.
		if (guessResult.getDataType() == 5) {
			FormulaException ne = new FormulaException("SF30055");
			ne.setContent("负号运算表达式中实际值【" + this.getValue() + "】的数值类型不能被确定");
			throw ne;
		}
		return guessResult.minus();
	}
}
