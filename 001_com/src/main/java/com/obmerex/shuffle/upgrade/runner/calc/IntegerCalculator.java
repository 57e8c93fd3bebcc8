/*
 * Carries out the formula operators when the left operand is an integer, with type code 0 in the
 * scheme listed on the class comment. Each binary method switches on the right operand's type code
 * only. It converts both sides with the inherited obj2* helpers into a type chosen by the right
 * operand, computes into a new CalcResult and wraps any conversion or arithmetic failure in a
 * FormulaException. That exception carries an operator-specific code and a Chinese message built
 * from dataTypeStr. An unknown right type (5) is resolved by guessUnKnownResult, and a nested
 * result (9) is unwrapped, before the same method recurses. Arithmetic returns the type chosen by
 * the right operand, comparisons return a boolean (3), and the unary methods negate the value or
 * refuse the operation.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 数值型运算
 * 类型编号: 0 整数, 1 浮点, 2 字符串, 3 布尔, 5 未知, 7 DECIMAL, 8 大整数, 9 嵌套的计算结果
 */
public class IntegerCalculator extends CalcResult {
	/**
	 * Adds the right operand to this integer; the right type picks the result type: integer stays
	 * integer, float gives float, string gives concatenation, and DECIMAL or big integer give
	 * exact sums. A value on either side that cannot be converted raises SF30020. A right type
	 * that cannot be inferred or is not supported raises SF30021, and a failing addition raises
	 * SF30022.
	 */
	@Override
	public CalcResult plus(CalcResult calc) throws FormulaException {
		// New result object for this call; its type is set inside each case, while case 5 replaces
		// it and case 9 returns another call's result instead.
		CalcResult result = new CalcResult();
		// Only the right operand's type code chooses the branch; this operand is always read as an
		// integer or lifted into the right operand's type inside the case.
		switch (calc.getDataType()) {
		case 0: {
			result.setDataType(0);
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				// The right side is converted before the left, so when both values are
				// unconvertible the exception names the right one.
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				// The message reads "in the [integer+integer] operation the right actual value [x]
				// cannot be converted to [integer]", with type names taken from dataTypeStr by
				// code.
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[0] + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
						+ dataTypeStr[0] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[0] + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
						+ dataTypeStr[0] + "】");
				throw ne;
			}
			try {
				// Both Integers are unboxed, and int addition wraps on overflow instead of
				// throwing: 2147483647 + 1 gives -2147483648. The catch is reached by failures
				// such as a NullPointerException when a null Integer is unboxed.
				result.setValue(lInteger + rInteger);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				// The message shows the already converted operands and the type name of the right
				// side, which is the integer name in this case.
				ne.setContent("加法表达式【" + lInteger + "+" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			// Integer plus float gives a float result.
			result.setDataType(1);
			Float rFloat = null;
			// lFloat holds the left operand as an Integer read through obj2Integer, not obj2Float;
			// the widening to float happens in the arithmetic below.
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[1] + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
						+ dataTypeStr[1] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[1] + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
						+ dataTypeStr[1] + "】");
				throw ne;
			}
			try {
				// int plus Float promotes the int to float, so 3 + 0.5 gives the Float 3.5. Ints
				// beyond 2^24 can change in that promotion: 16777217 becomes 16777216.0.
				result.setValue(lFloat + rFloat);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lFloat + "+" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 2: {
			result.setDataType(2);
			// Concatenates the two textual forms with the left first, so 3 + "ab" gives "3ab".
			// String.valueOf turns a null on either side into "null". The left is read straight
			// from the value field here, not through getValue(), and no conversion can fail.
			String valueStr = String.valueOf(value) + String.valueOf(calc.getValue());
			result.setValue(valueStr);
			break;
		}
		case 5: {
			// guessUnKnownResult reinterprets the right operand; a returned type that is still 5
			// means no type could be inferred, and that is reported with SF30021 naming the right
			// value.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30021");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getValue() + "】的类型");
				throw ne;
			}
			// Recurses with the guessed operand, so the result type, the arithmetic rules and any
			// error codes come from whichever case the guessed type selects.
			result = plus(guessResult);
			break;
		}
		case 7: {
			// Integer plus DECIMAL is computed exactly in BigDecimal.
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				// The integer left side is lifted to BigDecimal as well, and add keeps the larger
				// scale of the two: 7 + 0.25 gives 7.25.
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[7] + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
						+ dataTypeStr[7] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[7] + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
						+ dataTypeStr[7] + "】");
				throw ne;
			}
			try {
				// BigDecimal addition is exact and does not overflow, so this catch covers
				// failures such as a null operand rather than range problems.
				result.setValue(lDecimal.add(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lDecimal + "+" + rDecimal + "】" + "(DECIMAL)计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			result.setDataType(8);
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				// Integer plus big integer: both sides become BigInteger, so 2147483647 + 1 gives
				// 2147483648 here, unlike the int case above.
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[8] + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
						+ dataTypeStr[8] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + dataTypeStr[0] + "+"
						+ dataTypeStr[8] + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
						+ dataTypeStr[8] + "】");
				throw ne;
			}
			try {
				result.setValue(lBigInteger.add(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent(
						"加法表达式【" + lBigInteger + "+" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// A nested result: when the value is itself a CalcResult, it becomes the right operand and
		// plus runs again, unwrapping any depth of nesting one level per call.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return plus((CalcResult) oValue);
			}
		}
		// Reached for any other type code, boolean (3) included. It is also reached by
		// fall-through from case 9 when that value is not a CalcResult, because case 9 has no
		// break. The right type code indexes dataTypeStr to name the unsupported pair.
		default: {
			FormulaException ne = new FormulaException("SF30021");
			ne.setContent("【" + dataTypeStr[0] + "+" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		// Reached only through a break; the nested-result path returns directly and every failure
		// path throws.
		return result;
	}

	/**
	 * Subtracts the right operand from this integer, using the same dispatch and widening as plus
	 * but with no string case, so strings fall to the default as unsupported. SF30023 covers
	 * conversion failures and an unknown type that cannot be inferred. SF30024 covers unsupported
	 * types and SF30025 a failing subtraction.
	 */
	@Override
	public CalcResult sub(CalcResult calc) throws FormulaException {
		// Replaced wholesale in case 5 and bypassed in case 9; the other cases set its type before
		// converting.
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		case 0: {
			result.setDataType(0);
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// int subtraction wraps like addition: -2147483648 - 1 gives 2147483647 without an
				// exception.
				result.setValue(lInteger - rInteger);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lInteger + "-" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			result.setDataType(1);
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// The int is promoted to float before subtracting: 5 - 0.5 gives the Float 4.5.
				result.setValue(lFloat - rFloat);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lFloat + "-" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30023");
				// The message puts the right operand's type code, 5 here, in the brackets where
				// plus shows the value.
				ne.setContent("【" + dataTypeStr[0] + "-"
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			// The recursive call's result, with its own type code, becomes the return value.
			result = sub(guessResult);
			break;
		}
		case 7: {
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Exact BigDecimal subtraction; the result scale is the larger of the two scales,
				// so 10 - 0.125 gives 9.875.
				result.setValue(lDecimal.subtract(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lDecimal + "-" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			result.setDataType(8);
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// BigInteger subtraction has no fixed range, so large differences are kept
				// exactly.
				result.setValue(lBigInteger.subtract(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lBigInteger + "-" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Nested operand is unwrapped and subtraction repeated; a non-CalcResult value falls
		// through into the default branch.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return sub((CalcResult) oValue);
			}
		}
		// Unsupported right type, string included, is reported with SF30024 and the pair of type
		// names.
		default: {
			FormulaException ne = new FormulaException("SF30024");
			ne.setContent("【" + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Multiplies this integer by the right operand, with the same type rules as subtraction and no
	 * string case. SF30026 covers conversion failures and an unknown type that cannot be inferred.
	 * SF30027 covers unsupported types and SF30028 a failing multiplication.
	 */
	@Override
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		case 0: {
			result.setDataType(0);
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// int multiplication keeps only the low 32 bits and does not throw: 65536 * 65536
				// gives 0 and 50000 * 50000 gives -1794967296.
				result.setValue(lInteger * rInteger);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lInteger + "*" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			result.setDataType(1);
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// int times Float yields a float, and a product beyond the float range becomes
				// Infinity instead of throwing, so this catch is not reached by large values.
				result.setValue(lFloat * rFloat);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lFloat + "*" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30026");
				// The message puts the right type code, 5, in the brackets rather than the value.
				ne.setContent("【" + dataTypeStr[0] + "*"
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			result = multiply(guessResult);
			break;
		}
		case 7: {
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// BigDecimal multiplication is exact with a scale equal to the sum of the scales:
				// 3 * 1.25 gives 3.75 with scale 2.
				result.setValue(lDecimal.multiply(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lDecimal + "*" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			result.setDataType(8);
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// BigInteger product grows as needed, so 65536 * 65536 gives 4294967296 here.
				result.setValue(lBigInteger.multiply(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lBigInteger + "*" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Nested operand is unwrapped and multiply re-run; any other value falls through to the
		// default branch.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return multiply((CalcResult) oValue);
			}
		}
		// Unsupported right types, including string and boolean, end in SF30027.
		default: {
			FormulaException ne = new FormulaException("SF30027");
			ne.setContent("【" + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Divides this integer by the right operand. SF30029 covers conversion failures and an unknown
	 * type that cannot be inferred, and SF30030 covers unsupported types. SF30031 covers a failing
	 * division, which includes a zero divisor in the integer, DECIMAL and big integer cases but
	 * not in the float case.
	 */
	@Override
	public CalcResult divide(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		case 0: {
			result.setDataType(0);
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3. A
				// zero divisor throws ArithmeticException, which becomes SF30031, and -2147483648
				// / -1 wraps back to -2147483648. The local named value hides the inherited field
				// inside this block.
				int value = lInteger / rInteger;
				result.setValue(value);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lInteger + "/" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			result.setDataType(1);
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Float division never throws: 1 / 0.0 gives Infinity and 0 / 0.0 gives NaN, and
				// those are stored as the result.
				result.setValue(lFloat / rFloat);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lFloat + "/" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/"
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			result = divide(guessResult);
			break;
		}
		case 7: {
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Divides to the scale and rounding mode read from PropertiesLoader on every call,
				// so the precision of the quotient is set by configuration. With scale 2 and
				// HALF_UP, 1 / 3 would give 0.33. A zero divisor throws ArithmeticException,
				// which, like a failure while reading the settings, becomes SF30031.
				result.setValue(lDecimal.divide(rDecimal, PropertiesLoader.getInstance().getDecimalScale(),
						PropertiesLoader.getInstance().getDecimalRoundingMode()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lDecimal + "/" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			result.setDataType(8);
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// BigInteger division truncates toward zero, so 7 / 2 gives 3 with no fraction
				// kept. A zero divisor throws ArithmeticException and surfaces as SF30031.
				result.setValue(lBigInteger.divide(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lBigInteger + "/" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Nested operand is unwrapped and divide re-run; a value that is not a CalcResult
		// continues into the default branch.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return divide((CalcResult) oValue);
			}
		}
		default: {
			FormulaException ne = new FormulaException("SF30030");
			ne.setContent("【" + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this integer is less than the right operand and always yields a boolean
	 * result. SF30034 covers conversion failures and an unknown type that cannot be inferred,
	 * SF30035 covers unsupported types and SF30036 a failing comparison.
	 */
	@Override
	public CalcResult less(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		// The type is set once before the switch because every comparison case yields a boolean;
		// case 5 still swaps in the recursive call's result.
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// The relational operator unboxes both Integers, so numbers are compared, not
				// object references.
				if (lInteger < rInteger) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lInteger + "<" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[0] + "】");
				throw ne;
			}
			try {
				// The int is promoted to float before comparing, and any comparison with NaN is
				// false, so 1 < NaN and NaN-based checks give false.
				if (lFloat < rFloat) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lFloat + "<" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			// An unknown right type is guessed and the comparison repeated; a guess that stays at
			// type 5 is reported with SF30034.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<"
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			result = less(guessResult);
			break;
		}
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// compareTo orders by numeric value only, so 2 and 2.00 compare as equal and 2 <
				// 2.00 is false.
				int cmp = lDecimal.compareTo(rDecimal);
				if (cmp < 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lDecimal + "<" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// compareTo on BigInteger returns negative, zero or positive; only a negative
				// result means less.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if (cmp < 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lBigInteger + "<" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// The nested CalcResult is taken out and the comparison repeated against it; otherwise
		// control falls into the default branch.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				CalcResult calcResult = (CalcResult) oValue;
				return less(calcResult);
			}
		}
		// String, boolean and other type codes are not comparable with an integer and raise
		// SF30035.
		default: {
			FormulaException ne = new FormulaException("SF30035");
			ne.setContent("【" + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this integer is greater than the right operand, with the same dispatch as
	 * less. SF30037 covers conversion failures and an unknown type that cannot be inferred,
	 * SF30038 covers unsupported types and SF30039 a failing comparison.
	 */
	@Override
	public CalcResult more(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		// Every branch produces a boolean, so the type is fixed before the switch.
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Unboxed comparison of the two ints; equal values give false.
				if (lInteger > rInteger) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lInteger + ">" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[0] + "】");
				throw ne;
			}
			try {
				// Float promotion can merge values: 16777217 is promoted to 16777216.0, so
				// 16777217 > 16777216.0 gives false. A NaN on the right also gives false.
				if (lFloat > rFloat) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lFloat + ">" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">"
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			result = more(guessResult);
			break;
		}
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Only a positive compareTo result means greater; scale is ignored, so 3 > 3.000
				// is false.
				int cmp = lDecimal.compareTo(rDecimal);
				if (cmp > 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lDecimal + ">" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Positive compareTo means the left big integer is larger.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if (cmp > 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lBigInteger + ">" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Nested operand is unwrapped and more repeated; other values fall through to SF30038.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return more((CalcResult) oValue);
			}
		}
		default: {
			FormulaException ne = new FormulaException("SF30038");
			ne.setContent("【" + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests this integer for numeric equality with the right operand and yields a boolean. SF30040
	 * covers conversion failures and an unknown type that cannot be inferred, SF30041 covers
	 * unsupported types and SF30042 a failing comparison.
	 */
	@Override
	public CalcResult equal(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// intValue() on both sides compares the numbers. Using == on the two Integer
				// objects would compare references and could report 1000 and 1000 as different,
				// since only small values share cached instances.
				if (lInteger.intValue() == rInteger.intValue()) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lInteger + "=" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[0] + "】");
				throw ne;
			}
			try {
				// The int is promoted to float for the test: 3 equals 3.0 is true and 3 equals 3.1
				// is false, while any comparison with NaN is false.
				if (lFloat.intValue() == rFloat.floatValue()) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lFloat + "=" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			// An unknown right type is inferred and equal re-run; a type that stays 5 raises
			// SF30040 with the code in the message.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[guessResult.getDataType()]
						+ "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			result = equal(guessResult);
			break;
		}
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				// compareTo is used rather than BigDecimal.equals so scale does not matter: 5 and
				// 5.00 are equal here, though equals would treat them as different.
				if (cmp == 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lDecimal + "=" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				// Zero from compareTo means the two big integers hold the same value.
				if (cmp == 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lBigInteger + "=" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// A nested result is unwrapped and compared again; a non-CalcResult value drops into the
		// default branch.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return equal((CalcResult) oValue);
			}
		}
		default: {
			FormulaException ne = new FormulaException("SF30041");
			ne.setContent("【" + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests this integer for numeric inequality with the right operand, mirroring equal. SF30043
	 * covers conversion failures and an unknown type that cannot be inferred, SF30044 covers
	 * unsupported types and SF30045 a failing comparison.
	 */
	@Override
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Compares primitive values so that distinct Integer objects with the same number
				// count as equal, giving false.
				if (lInteger.intValue() != rInteger.intValue()) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lInteger + "!=" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[0] + "】");
				throw ne;
			}
			try {
				// Float comparison after promoting the int; != with NaN is always true, so 1 !=
				// NaN gives true.
				if (lFloat.intValue() != rFloat.floatValue()) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lFloat + "!=" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!="
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			result = notEqual(guessResult);
			break;
		}
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				// Any non-zero compareTo result means different values; 5 != 5.00 gives false
				// because scale is ignored.
				if (cmp != 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lDecimal + "!=" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				// Non-zero compareTo means the big integers differ.
				if (cmp != 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lBigInteger + "!=" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return notEqual((CalcResult) oValue);
			}
		}
		default: {
			FormulaException ne = new FormulaException("SF30044");
			ne.setContent("【" + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
					+ "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this integer is less than or equal to the right operand. SF30046 covers
	 * conversion failures and an unknown type that cannot be inferred, SF30047 covers unsupported
	 * types and SF30048 a failing comparison.
	 */
	@Override
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Unboxed int comparison; equal values give true.
				if (lInteger <= rInteger) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lInteger + "<=" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[0] + "】");
				throw ne;
			}
			try {
				// Promoted float comparison; a NaN right side gives false, so NaN <= anything is
				// false.
				if (lFloat <= rFloat) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lFloat + "<=" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<="
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			result = lessEqual(guessResult);
			break;
		}
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				// Zero or negative compareTo gives true, so 2 <= 2.00 is true.
				if (cmp <= 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lDecimal + "<=" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				// Zero or negative compareTo on BigInteger means less or equal.
				if (cmp <= 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lBigInteger + "<=" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Nested operand is unwrapped before the comparison repeats; other values continue into
		// the default branch.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return lessEqual((CalcResult) oValue);
			}
		}
		default: {
			FormulaException ne = new FormulaException("SF30047");
			ne.setContent("【" + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this integer is greater than or equal to the right operand. SF30049 covers
	 * conversion failures and an unknown type that cannot be inferred, SF30050 covers unsupported
	 * types and SF30051 a failing comparison.
	 */
	@Override
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Integer lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lInteger = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				// Unboxed int comparison; 5 >= 5 gives true.
				if (lInteger >= rInteger) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lInteger + ">=" + rInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 1: {
			Float rFloat = null;
			Integer lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lFloat = obj2Integer(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[0] + "】");
				throw ne;
			}
			try {
				// Promoted float comparison; 16777217 >= 16777218.0 is false because the left is
				// promoted to 16777216.0, and any NaN gives false.
				if (lFloat >= rFloat) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lFloat + ">=" + rFloat + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 5: {
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">="
						+ dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType() + "】的类型");
				throw ne;
			}
			result = moreEqual(guessResult);
			break;
		}
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lDecimal.compareTo(rDecimal);
				// Zero or positive compareTo gives true, independent of scale.
				if (cmp >= 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lDecimal + ">=" + rDecimal + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		case 8: {
			BigInteger rBigInteger = null;
			BigInteger lBigInteger = null;
			try {
				rBigInteger = obj2BigInteger(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				lBigInteger = obj2BigInteger(this.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			try {
				int cmp = lBigInteger.compareTo(rBigInteger);
				// Zero or positive compareTo on BigInteger means greater or equal.
				if (cmp >= 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lBigInteger + ">=" + rBigInteger + "】" + "(" + dataTypeStr[calc.getDataType()] + ")计算错误");
				throw ne;
			}
			break;
		}
		// Nested operand is unwrapped and moreEqual repeated; a non-CalcResult value falls through
		// to SF30050.
		case 9: {
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult) {
				return moreEqual((CalcResult) oValue);
			}
		}
		default: {
			FormulaException ne = new FormulaException("SF30050");
			ne.setContent("【" + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Produces the value for assigning the right operand to this integer target. An integer right
	 * value is stored unchanged and any other value is passed through obj2Integer. A failed
	 * conversion raises SF30052, whose message says the actual value does not match the integer
	 * type. Types 5 and 9 get no special handling, so a nested CalcResult value goes straight to
	 * obj2Integer.
	 */
	@Override
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		// The result takes this operand's type code from the field, not the right operand's, so
		// the target keeps its declared type.
		result.setDataType(this.dataType);
		if (calc.getDataType() == 0) {
			// For type 0 the raw object is stored without conversion, so whatever Java object the
			// right side held is kept as is.
			result.setValue(calc.getValue());
		} else {
			try {
				// Whether a given non-integer value converts, such as a string or a decimal, is
				// decided by obj2Integer.
				result.setValue(obj2Integer(calc.getValue()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30052");
				ne.setContent("赋值表达式中实际值【" + calc.getValue() + "】与数值类型【" + dataTypeStr[0] + "】不符");
				throw ne;
			}
		}
		return result;
	}

	/**
	 * Logical negation does not apply to an integer; this always throws SF30032, whose message
	 * says the operand of ! is not boolean, without reading the value.
	 */
	@Override
	public CalcResult reverse() throws FormulaException {
		// No branch or value check precedes the throw, so every call on an integer operand fails.
		FormulaException ne = new FormulaException("SF30032");
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
		throw ne;
	}

	/**
	 * Arithmetic negation of this integer; the result keeps this operand's type code and the value
	 * is converted by obj2Integer first.
	 */
	@Override
	public CalcResult minus() throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(this.dataType);
		try {
			// Conversion and negation share one try, so a failure in either is reported as
			// SF30054.
			Integer value = obj2Integer(this.getValue());
			// Unboxes and negates: -(-5) gives 5, while -2147483648 stays -2147483648 because int
			// negation wraps. A null Integer throws NullPointerException, which is caught below.
			result.setValue(-value);
		} catch (Exception e) {
			FormulaException ne = new FormulaException("SF30054");
			// The message names the expected type through dataTypeStr[8].
			ne.setContent("负号运算表达式中实际值【" + this.getValue() + "】与数值类型【" + dataTypeStr[8] + "】不符");
			throw ne;
		}
		return result;
	}

}
