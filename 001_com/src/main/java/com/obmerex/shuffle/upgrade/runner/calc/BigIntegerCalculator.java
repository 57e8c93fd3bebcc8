/*
 * Evaluates binary and unary formula operators for a left operand held in this object, whose value
 * is read through getValue(), against a right operand passed in as another CalcResult. Each binary
 * operator switches only on the right operand's type code. Codes 0 and 8 run BigInteger arithmetic
 * and yield code 8, codes 1 and 7 widen both sides to BigDecimal and yield code 7, and comparisons
 * yield code 3 holding a Boolean. Code 5 is resolved through the inherited guessUnKnownResult and
 * the same operator is re-entered; code 9 unwraps a nested CalcResult and re-enters; only plus
 * accepts code 2, as string concatenation, and every other code throws. Conversion and arithmetic
 * failures are all turned into FormulaException with an operator-specific code and a message built
 * from the inherited dataTypeStr array.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The inherited dataType field of the left operand never selects a branch here; it only labels
 * error messages and supplies the result type in assign and minus. Each method that returns builds
 * a fresh CalcResult and calls setters only on that new object.
 */
public class BigIntegerCalculator extends CalcResult {

	/**
	 * Adds no state of its own. The operators read getValue(), the value field and the dataType
	 * field inherited from CalcResult, so those need to be set before any operator is called.
	 */
	public BigIntegerCalculator() {
		super();
	}

	/**
	 * Adds the right operand to this one and picks the arithmetic from the right operand's type
	 * code. Conversion failures raise SF30020, an arithmetic failure raises SF30022, and an
	 * uninferable or unsupported right type raises SF30021.
	 */
	@Override
	public CalcResult plus(CalcResult calc) throws FormulaException {
		// Starts empty; each numeric branch sets its type before computing, while branches 5 and 9
		// replace or bypass it with the result of a recursive call.
		CalcResult result = new CalcResult();
		// calc is dereferenced here outside any try block, so a null argument surfaces as a
		// NullPointerException rather than a FormulaException.
		switch (calc.getDataType()) {
		case 0:{
			// A code 0 right operand is handled exactly like code 8: both sides become BigInteger
			// and the result is typed 8. For example, left 40 and right 3 give BigInteger 43 with
			// type 8.
			result.setDataType(8);
			BigInteger rInteger = null,lInteger = null;
			// The right side is converted before the left, so when both are unconvertible the
			// reported message names the right side. Any Exception from obj2BigInteger is mapped
			// to SF30020, and the caught exception is not attached to the new one.
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[dataType] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[dataType] + "】");
				throw ne;
			}
			// The left value goes through the same converter, so a left operand stored in another
			// numeric form is normalised to BigInteger before the addition.
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[dataType] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【" + dataTypeStr[dataType]
						+ "】");
				throw ne;
			}
			// BigInteger addition has no fixed width, so a sum beyond the long range stays exact.
			// This catch can only fire if a conversion handed back null, which add rejects with a
			// NullPointerException.
			try {
				result.setValue(lInteger.add(rInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lInteger + "+" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;		
		}
		case 1: {
			// A code 1 right operand pulls both sides into BigDecimal and types the result 7, so
			// left 40 plus right 2.5 yields 42.5 instead of truncating to an integer.
			result.setDataType(7);
			BigDecimal rFloat = null,lFloat = null;
			try {
				// obj2Decimal is used for both sides in this branch, so the left value is widened
				// as well; a left conversion failure still reports SF30020.
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[1] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[1] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[1] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[1] + "】");
				throw ne;
			}
			// BigDecimal.add is exact and keeps the larger operand scale, so 40 plus 2.50 gives
			// 42.50.
			try {
				result.setValue(lFloat.add(rFloat));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lFloat + "+" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 7 follows the same BigDecimal path as code 1 and also yields type 7. Apart from the
		// labels taken from dataTypeStr, it differs only in the fixed "(DECIMAL)" text of its
		// arithmetic failure message.
		case 7:{
			result.setDataType(7);
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[7] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[7] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[7] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[7] + "】");
				throw ne;
			}
			try {
				result.setValue(lDecimal.add(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lDecimal + "+" + rDecimal + "】(DECIMAL)计算错误");
				throw ne;
			}
			break;
		}
		// Code 8 on the right is the same-kind case: both sides become BigInteger and the result
		// keeps type 8.
		case 8:{
			result.setDataType(8);
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[8] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[8] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[8] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[8] + "】");
				throw ne;
			}
			try {
				result.setValue(lBigInteger.add(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lBigInteger + "+" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			// guessUnKnownResult is asked for a concretely typed version of the right operand. A
			// returned type still equal to 5 means inference failed, which raises SF30021, the
			// same code the default branch uses for unsupported types.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30021");
				ne.setContent("【" + dataTypeStr[dataType] + "+"
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getValue() + "】的类型");
				throw ne;
			} else {
				// Re-entering plus with the guessed operand sends it through whichever case
				// matches its new type code; how deep this goes depends only on what
				// guessUnKnownResult returns.
				result = plus(guessResult);
			}
			break;
		}
		// Code 2 concatenates the string forms of both sides with no numeric conversion, so this
		// branch throws nothing. Left 12 with right "ab" gives "12ab" typed 2.
		case 2: {
			result.setDataType(2);
			// The left side is read from the value field directly rather than through getValue(),
			// unlike every numeric branch in this class.
			String valueStr = String.valueOf(value)+String.valueOf((calc.getValue()));
			result.setValue(valueStr);
			break;
		}
		// Code 9 carries another CalcResult inside its value; the addition is rerun against that
		// inner operand and returned at once, skipping the final return.
		case 9: {
			Object oValue = calc.getValue();
			// When the wrapped value is not a CalcResult there is no break, so control falls into
			// default and SF30021 is thrown.
			if(oValue instanceof CalcResult){
				return plus((CalcResult)oValue);
			}
		}
		// Any code without a case lands here, including 3, the code the comparison methods below
		// produce. The label lookup dataTypeStr[calc.getDataType()] would itself throw
		// ArrayIndexOutOfBoundsException for a code outside the array's range.
		default: {
			FormulaException ne = new FormulaException("SF30021");
			ne.setContent("【" + dataTypeStr[dataType] + "+"
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		// Reached only by branches that break; case 9 returns early and every failing path has
		// already thrown.
		return result;
	}

	/**
	 * Subtracts the right operand from this one with the same dispatch as plus, except that code 2
	 * has no case here, so a string on the right reaches default and raises SF30024. Conversion
	 * failures and an uninferable type raise SF30023, and arithmetic failures raise SF30025.
	 */
	@Override
	public CalcResult sub(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		// Only the right operand's code decides the branch; the left value is converted to
		// whatever that branch needs.
		switch (calc.getDataType()) {
		// Codes 0 and 8 both produce a BigInteger difference typed 8.
		case 0: {
			result.setDataType(8);
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// The order is left minus right, so left 10 and right 3 give 7, and right 3 with
				// left 10 never swaps. BigInteger subtraction is exact at any size.
				result.setValue(lInteger.subtract(rInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lInteger + "-" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}

			break;
		}
		// Code 1 widens both sides to BigDecimal and types the result 7: left 10 minus right 0.25
		// gives 9.75.
		case 1: {
			result.setDataType(7);
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// BigDecimal.subtract is exact and keeps the larger scale, so 10 minus 0.250
				// yields 9.750.
				result.setValue(lFloat.subtract(rFloat));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lFloat + "-" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 7 takes the same BigDecimal path as code 1 and is also typed 7.
		case 7:{
			result.setDataType(7);
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				result.setValue(lDecimal.subtract(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lDecimal + "-" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 8 subtracts as BigInteger and keeps type 8.
		case 8:{
			result.setDataType(8);
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				result.setValue(lBigInteger.subtract(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lBigInteger + "-" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Unlike plus, an uninferable type reuses the conversion code SF30023, and the message
		// embeds the numeric type code from calc.getDataType() rather than the operand's value.
		case 5: {
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[dataType] + "-"
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				// Retries subtraction with the inferred operand so it reaches the numeric case
				// that matches its new code.
				result = sub(guessResult);
			}
			break;
		}
		// Unwraps a CalcResult stored in the value and subtracts that instead; a value of any
		// other class falls through into default.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return sub((CalcResult)oValue);
			}
		}
		// Rejects every code without a case, including 2 and 3, with SF30024.
		default: {
			FormulaException ne = new FormulaException("SF30024");
			ne.setContent("【" + dataTypeStr[dataType] + "-"
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Multiplies this operand by the right one. Conversion failures and uninferable types raise
	 * SF30026, unsupported codes raise SF30027, and arithmetic failures raise SF30028. The case
	 * for code 5 is listed first, but the order of case labels has no effect on dispatch.
	 */
	@Override
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		case 5: {
			// The inferred operand is checked again for code 5 before recursing, so a failed
			// inference ends with an exception instead of an endless loop through this case.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				// Re-enters multiply with the inferred operand so it reaches the numeric case for
				// its new code.
				result = multiply(guessResult);
			}
			break;
		}
		// Codes 0 and 8 multiply as BigInteger and type the result 8.
		case 0: {
			result.setDataType(8);
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// BigInteger multiplication never overflows: 2^40 times 2^40 yields the exact
				// 2^80, which a long could not hold.
				result.setValue(lInteger.multiply(rInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lInteger + "*" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 1 widens both sides to BigDecimal and types the product 7.
		case 1: {
			result.setDataType(7);
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// The BigDecimal product's scale is the sum of the operand scales, so 1.5 times
				// 2.25 gives 3.375 with nothing rounded.
				result.setValue(lFloat.multiply(rFloat));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lFloat + "*" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 7 shares the BigDecimal path with code 1 and is also typed 7.
		case 7: {
			result.setDataType(7);
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				result.setValue(lDecimal.multiply(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lDecimal + "*" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 8 multiplies as BigInteger and keeps type 8.
		case 8: {
			result.setDataType(8);
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[dataType] + "*"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				result.setValue(lBigInteger.multiply(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lBigInteger + "*" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// A wrapped CalcResult is multiplied in its place; any other value object falls into
		// default.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return multiply((CalcResult)oValue);
			}
		}
		// Codes without a case, such as 2 or 3, raise SF30027.
		default: {
			FormulaException ne = new FormulaException("SF30027");
			ne.setContent("【" + dataTypeStr[dataType] + "*"
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Divides this operand by the right one. Conversion failures and uninferable types raise
	 * SF30029, unsupported codes raise SF30030, and arithmetic failures, division by zero among
	 * them, raise SF30031.
	 */
	@Override
	public CalcResult divide(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		case 5: {
			// Inference is tried once for code 5, and a result still typed 5 raises SF30029 before
			// any recursion.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				result = divide(guessResult);
			}
			break;
		}
		// With code 0 on the right both sides stay BigInteger, so the quotient is an integer typed
		// 8 rather than a decimal.
		case 0: {
			result.setDataType(8);
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// BigInteger.divide truncates toward zero: 7 divided by 2 gives 3 and -7 divided
				// by 2 gives -3. A zero right side throws ArithmeticException, which becomes
				// SF30031.
				result.setValue(lInteger.divide(rInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lInteger + "/" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 1 switches to BigDecimal division, so the quotient keeps a fractional part and is
		// typed 7.
		case 1: {
			result.setDataType(7);
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Scale and rounding mode both come from the PropertiesLoader singleton. A fixed
				// scale lets non-terminating quotients such as 1 divided by 3 succeed; with a
				// scale of 2 and HALF_UP that would be 0.33. A zero divisor still throws and
				// becomes SF30031.
				result.setValue(lFloat.divide(rFloat,PropertiesLoader.getInstance().getDecimalScale(),PropertiesLoader.getInstance().getDecimalRoundingMode()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lFloat + "/" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
			
		}
		// Code 7 follows the same scaled BigDecimal division as code 1.
		case 7: {
			result.setDataType(7);
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Uses the same configured scale and rounding as the code 1 branch, so both
				// decimal codes round their quotients identically.
				result.setValue(lDecimal.divide(rDecimal,PropertiesLoader.getInstance().getDecimalScale(),PropertiesLoader.getInstance().getDecimalRoundingMode()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lDecimal + "/" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 8 truncates like code 0: 9 divided by 4 gives 2, typed 8.
		case 8: {
			result.setDataType(8);
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[dataType] + "/"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// The divisor is the right operand; if it converts to zero, BigInteger.divide
				// throws and the catch reports SF30031 with both operands in the message.
				result.setValue(lBigInteger.divide(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lBigInteger + "/" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Divides by a wrapped CalcResult if one is present; otherwise control falls into default
		// and SF30030 is thrown.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return divide((CalcResult)oValue);
			}
		}
		// Any code without a case raises SF30030 here.
		default: {
			FormulaException ne = new FormulaException("SF30030");
			ne.setContent("【" + dataTypeStr[dataType] + "/"
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this operand is strictly less than the right one and returns a Boolean typed
	 * 3. Conversion failures and uninferable types raise SF30034, unsupported codes raise SF30035,
	 * and comparison failures raise SF30036.
	 */
	@Override
	public CalcResult less(CalcResult calc) throws FormulaException{
		CalcResult result = new CalcResult();
		// The result type is fixed before the switch because every comparison path stores true or
		// false; recursive paths return their own result, which is also typed 3.
		result.setDataType(3);
		switch (calc.getDataType()) {
		// Codes 0 and 8 compare as BigInteger, so values of any magnitude compare exactly.
		case 0: {
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Only the sign of compareTo is used: left 3 against right 5 gives a negative
				// value, so the result is true; equal values give false.
				int cmp = lInteger.compareTo(rInteger);
				if(cmp<0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lInteger + "<" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 1 compares as BigDecimal, so a whole-number left value 5 is less than a right value
		// 5.5.
		case 1: {
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[dataType] + "】");
				throw ne;
			}
			try {
				// BigDecimal.compareTo ignores scale, so 2.0 compared with 2.00 gives 0 and the
				// less-than result is false.
				int cmp = lFloat.compareTo(rFloat);
				if(cmp<0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lFloat + "<" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}	
			break;
		}
		// Code 7 uses the same scale-insensitive BigDecimal comparison as code 1.
		case 7:{
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal= obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				if(cmp<0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lDecimal + "<" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}			
			break;		
		}
		// Code 8 compares BigInteger values exactly.
		case 8:{
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				if(cmp<0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lBigInteger + "<" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// An operand still typed 5 after inference raises SF30034; otherwise the comparison is
		// retried with the inferred operand.
		case 5:{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[dataType] + "<"
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				result = less(guessResult);
			}
			break;
		}
		// A wrapped CalcResult is compared in its place; any other value falls through into
		// default.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return less((CalcResult)oValue);
			}
		} 
		// Codes without a case, including strings (2) and booleans produced here (3), raise
		// SF30035.
		default: {
			FormulaException ne = new FormulaException("SF30035");
			ne.setContent("【" + dataTypeStr[dataType] + "<"
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this operand is strictly greater than the right one and returns a Boolean
	 * typed 3. Conversion failures and uninferable types raise SF30037, unsupported codes raise
	 * SF30038, and comparison failures raise SF30039.
	 */
	@Override
	public CalcResult more(CalcResult calc) throws FormulaException{
		CalcResult result = new CalcResult();
		// Set up front so every direct branch returns type 3; the recursive branches return their
		// own results, which are also typed 3.
		result.setDataType(3);

		switch (calc.getDataType()) {
		// Codes 0 and 8 compare as BigInteger.
		case 0: {
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lInteger.compareTo(rInteger);
				// A positive compareTo means left is greater: left 9 against right 4 yields true,
				// while equal values yield false.
				if(cmp>0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lInteger + ">" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 1 compares as BigDecimal, so left 3 against right 2.99 is true.
		case 1: {
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[dataType] + "】");
				throw ne;
			}
			try {
				// The BigDecimal comparison ignores scale, so 1.50 against 1.5 yields false here.
				int cmp = lFloat.compareTo(rFloat);
				if(cmp>0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lFloat + ">" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}	
			break;
		}
		// Code 7 uses the same BigDecimal comparison as code 1.
		case 7:{
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal= obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				if(cmp>0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lDecimal + ">" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}			
			break;		
		}
		// Code 8 compares BigInteger values exactly.
		case 8:{
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				if(cmp>0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lBigInteger + ">" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Inference that still reports 5 raises SF30037; otherwise the comparison is retried with
		// the inferred operand.
		case 5:{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[dataType] + ">"
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				result = more(guessResult);
			}
			break;
		}
		// Compares against a wrapped CalcResult if one is present; otherwise control falls into
		// default.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return more((CalcResult)oValue);
			}
		} 
		// Codes without a case raise SF30038.
		default: {
			FormulaException ne = new FormulaException("SF30038");
			ne.setContent("【" + dataTypeStr[dataType] + ">"
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests numeric equality with compareTo rather than equals, so BigDecimal scale does not
	 * matter: left 2 against right 2.00 is true, whereas BigDecimal.equals would report false.
	 * Conversion failures and uninferable types raise SF30040, unsupported codes raise SF30041,
	 * and comparison failures raise SF30042.
	 */
	@Override
	public CalcResult equal(CalcResult calc) throws FormulaException{
		CalcResult result = new CalcResult();
		// Every direct branch stores a Boolean, so the result type is fixed to 3 before dispatch.
		result.setDataType(3);

		switch (calc.getDataType()) {
		// Codes 0 and 8 compare as BigInteger.
		case 0: {
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lInteger.compareTo(rInteger);
				// A zero from compareTo is the only true case; for BigInteger this matches value
				// equality exactly.
				if(cmp==0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lInteger + "=" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 1 compares as BigDecimal, so left 5 equals right 5.0.
		case 1: {
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[dataType] + "】");
				throw ne;
			}
			try {
				// Because compareTo ignores scale, 7.10 and 7.1 count as equal here.
				int cmp = lFloat.compareTo(rFloat);
				if(cmp==0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lFloat + "=" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}	
			break;
		}
		// Code 7 shares the scale-insensitive BigDecimal comparison.
		case 7:{
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal= obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				if(cmp==0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lDecimal + "=" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}			
			break;		
		}
		// Code 8 compares BigInteger values directly.
		case 8:{
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				if(cmp==0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lBigInteger + "=" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// An operand still typed 5 after inference raises SF30040; otherwise equality is retried
		// with the inferred operand.
		case 5:{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[dataType] + "="
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				result = equal(guessResult);
			}
			break;
		}
		// Compares against a wrapped CalcResult if one is present; otherwise control falls into
		// default.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return equal((CalcResult)oValue);
			}
		} 
		// A string right operand (code 2) is rejected here with SF30041 instead of being compared
		// as text.
		default: {
			FormulaException ne = new FormulaException("SF30041");
			ne.setContent("【" + dataTypeStr[dataType] + "="
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Returns true when the two operands differ numerically, as the exact complement of equal for
	 * every code both methods accept. Conversion failures and uninferable types raise SF30043,
	 * unsupported codes raise SF30044, and comparison failures raise SF30045.
	 */
	@Override
	public CalcResult notEqual(CalcResult calc) throws FormulaException{
		CalcResult result = new CalcResult();
		result.setDataType(3);

		// Dispatch follows the same code-to-arithmetic mapping as equal.
		switch (calc.getDataType()) {
		case 0: {			
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lInteger.compareTo(rInteger);
				// Any non-zero compareTo counts as different: left 4 against right 5 gives true.
				if(cmp!=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lInteger + "!=" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Code 1 compares as BigDecimal, so left 5 against right 5.00 gives false, because the
		// scales are ignored.
		case 1: {
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[dataType] + "】");
				throw ne;
			}
			try {
				int cmp = lFloat.compareTo(rFloat);
				if(cmp!=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lFloat + "!=" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}	
			break;
		}
		// Code 7 uses the same BigDecimal comparison as code 1.
		case 7:{
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal= obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				if(cmp!=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lDecimal + "!=" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}			
			break;		
		}
		// Code 8 compares BigInteger values directly.
		case 8:{
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				if(cmp!=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lBigInteger + "!=" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// An operand still typed 5 after inference raises SF30043; otherwise the test is retried
		// with the inferred operand.
		case 5:{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[dataType] + "!="
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				result = notEqual(guessResult);
			}
			break;
		}
		// Compares against a wrapped CalcResult if one is present; otherwise control falls into
		// default.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return notEqual((CalcResult)oValue);
			}
		} 
		// Codes without a case raise SF30044.
		default: {
			FormulaException ne = new FormulaException("SF30044");
			ne.setContent("【" + dataTypeStr[dataType] + "!="
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}
	
	/**
	 * Tests whether this operand is less than or equal to the right one and returns a Boolean
	 * typed 3. Conversion failures and uninferable types raise SF30046, unsupported codes raise
	 * SF30047, and comparison failures raise SF30048.
	 */
	@Override
	public CalcResult lessEqual(CalcResult calc) throws FormulaException{
		CalcResult result = new CalcResult();
		result.setDataType(3);

		switch (calc.getDataType()) {
		// Codes 0 and 8 compare as BigInteger.
		case 0: {
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lInteger.compareTo(rInteger);
				// Zero or negative counts as true, so left 5 against right 5 is true and left 6
				// against right 5 is false.
				if(cmp<=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lInteger + "<=" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}			
			break;
		}
		// Code 1 compares as BigDecimal, so left 5 against right 5.0 is true.
		case 1: {
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[dataType] + "】");
				throw ne;
			}
			try {
				int cmp = lFloat.compareTo(rFloat);
				if(cmp<=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lFloat + "<=" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}	
			break;
		}
		// Code 7 shares the BigDecimal comparison with code 1.
		case 7:{
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal= obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				if(cmp<=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lDecimal + "<=" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}			
			break;		
		}
		// Code 8 compares BigInteger values exactly.
		case 8:{
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				if(cmp<=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lBigInteger + "<=" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// An operand still typed 5 after inference raises SF30046; otherwise the test is retried
		// with the inferred operand.
		case 5:{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[dataType] + "<="
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				result = lessEqual(guessResult);
			}
			break;
		}
		// Compares against a wrapped CalcResult if one is present; otherwise control falls into
		// default.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return lessEqual((CalcResult)oValue);
			}
		}
		// Codes without a case raise SF30047.
		default: {
			FormulaException ne = new FormulaException("SF30047");
			ne.setContent("【" + dataTypeStr[dataType] + "<="
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this operand is greater than or equal to the right one and returns a Boolean
	 * typed 3. Conversion failures and uninferable types raise SF30049, unsupported codes raise
	 * SF30050, and comparison failures raise SF30051.
	 */
	@Override
	public CalcResult moreEqual(CalcResult calc) throws FormulaException{
		CalcResult result = new CalcResult();
		result.setDataType(3);

		switch (calc.getDataType()) {
		// Codes 0 and 8 compare as BigInteger.
		case 0: {			
			BigInteger rInteger = null,lInteger = null;
			try {
				rInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lInteger.compareTo(rInteger);
				// Zero or positive counts as true: left 5 against right 5 is true and left 4
				// against right 5 is false.
				if(cmp>=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lInteger + ">=" + rInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}			
			break;
		}
		// Code 1 compares as BigDecimal, so left 5 against right 4.99 is true.
		case 1: {
			BigDecimal rFloat = null,lFloat = null;
			try {
				rFloat = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[dataType] + "】");
				throw ne;
			}
			try {
				int cmp = lFloat.compareTo(rFloat);
				if(cmp>=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lFloat + ">=" + rFloat + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}	
			break;
		}
		// Code 7 shares the BigDecimal comparison with code 1.
		case 7:{
			BigDecimal rDecimal = null,lDecimal = null;
			try {
				rDecimal= obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				if(cmp>=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lDecimal + ">=" + rDecimal + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}			
			break;		
		}
		// Code 8 compares BigInteger values exactly.
		case 8:{
			BigInteger rBigInteger = null,lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[calc.getDataType()] + "】运算中，右侧实际值【"
						+ calc.getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[calc.getDataType()] + "】运算中，左侧实际值【"
						+ getValue() + "】无法转化为【"
						+ dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				if(cmp>=0){
					result.setValue(true);
				}else{
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lBigInteger + ">=" + rBigInteger + "】("
						+ dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// An operand still typed 5 after inference raises SF30049; otherwise the test is retried
		// with the inferred operand.
		case 5:{
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[dataType] + ">="
						+ dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			} else {
				result = moreEqual(guessResult);
			}
			break;
		}
		// Compares against a wrapped CalcResult if one is present; otherwise control falls into
		// default.
		case 9: {
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult){
				return moreEqual((CalcResult)oValue);
			}
		}
		// Codes without a case raise SF30050.
		default: {
			FormulaException ne = new FormulaException("SF30050");
			ne.setContent("【" + dataTypeStr[dataType] + ">="
					+ dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Produces the value to store when the right operand is assigned to this operand, keeping this
	 * operand's type code. A right operand typed 8 is passed through unchanged, while every other
	 * code, including 5 and 9, goes through obj2BigInteger with no inference or unwrapping. A
	 * failed conversion raises SF30052.
	 */
	@Override
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		// The result takes this object's dataType, not the right operand's, so the target keeps
		// its declared type after assignment.
		result.setDataType(dataType);
		// A code 8 right value is stored as the same object, with no conversion or copy.
		if(calc.getDataType()==8){
			result.setValue(calc.getValue());
		}else{
			// Any other right code is forced through obj2BigInteger; whatever that converter
			// rejects, such as a value it cannot read as an integer, becomes SF30052.
			try {
				result.setValue(obj2BigInteger(calc.getValue()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30052");
				ne.setContent("赋值表达式中实际值【" + calc.getValue() + "】与数值类型【" + dataTypeStr[8] + "】不符");
				throw ne;
			}
		}
		return result;
	}

	/**
	 * Logical negation with "!" is never accepted for this operand: the method throws SF30032
	 * unconditionally without reading the value.
	 */
	@Override
	public CalcResult reverse() throws FormulaException {
		FormulaException ne = new FormulaException("SF30032");
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
		throw ne;
	}

	/**
	 * Computes unary minus of this operand and keeps its type code on the result. A value
	 * obj2BigInteger cannot convert raises SF30054.
	 */
	@Override
	public CalcResult minus() throws FormulaException {
		CalcResult result = new CalcResult();
		// The result type copies this object's dataType rather than a fixed code, matching assign.
		result.setDataType(dataType);
		try {
			// This local named value shadows the inherited field of the same name and holds the
			// converted BigInteger. Negation is exact at any size: 5 becomes -5 and 0 stays 0.
			BigInteger value = obj2BigInteger(getValue());
			result.setValue(value.negate());
		} catch (Exception e) {
			FormulaException ne = new FormulaException("SF30054");
			ne.setContent("负号运算表达式中实际值【" + getValue() + "】与数值类型【" + dataTypeStr[8] + "】不符");
			throw ne;
		}
		return result;
	}

}
