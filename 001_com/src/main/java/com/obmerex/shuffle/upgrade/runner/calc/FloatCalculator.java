/*
 * Applies the formula engine's operators when the left operand is this object, whose value is read
 * as a Float, and the right operand is another CalcResult. Each binary method switches on the
 * right operand's type code and converts both values with the inherited obj2Integer, obj2Float or
 * obj2Decimal helpers, the right side first. It then applies the operator and returns a new
 * CalcResult that carries a type code and a value. Arithmetic on codes 0 and 1 yields a Float
 * tagged 1, arithmetic on codes 7 and 8 yields a BigDecimal tagged 7, and comparisons yield a
 * Boolean tagged 3. Code 5 is first resolved through guessUnKnownResult and code 9 unwraps a
 * nested CalcResult, and both then call the same method again. Each failure surfaces as a
 * FormulaException whose code names the operator and the kind of failure, and whose content is a
 * readable message.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;

/**
 * Declares no fields of its own and relies on value, dataType, dataTypeStr and the conversion
 * helpers inherited from CalcResult. The shown methods never call a setter on this object or on
 * the argument. Each operation reads this object's value and builds a separate CalcResult for its
 * answer.
 */
public class FloatCalculator extends CalcResult {
	/**
	 * Adds the right operand to this value. Codes 0 and 1 give Float sums tagged 1, code 2 gives
	 * string concatenation tagged 2, and codes 7 and 8 give BigDecimal sums tagged 7. Codes 5 and
	 * 9 are resolved and re-dispatched, and any other code is rejected. Conversion failures use
	 * SF30020, unsupported or unresolvable codes use SF30021, and failures during the addition
	 * itself use SF30022.
	 */
	@Override
	public CalcResult plus(CalcResult calc) throws FormulaException {
		// Starts as a blank result that each case fills in. The code 5 branch discards it and
		// returns whatever the recursive call produced, and the code 9 branch returns directly
		// without touching it.
		CalcResult result = new CalcResult();
		// Only the right operand's code selects the branch, because the left side is always read
		// as a Float. For that reason this class does not need a second switch on its own
		// dataType.
		switch (calc.getDataType()) {
		case 0: {
			// Mixing code 0 with this Float still yields a Float, so the result is tagged 1 rather
			// than 0.
			result.setDataType(1);
			Integer rInteger = null;
			Float lInteger = null;
			try {
				// The right side is converted before the left. If both values are unconvertible,
				// the message therefore names the right-hand value. The caught exception is not
				// attached to the FormulaException, so only the code and the message text reach
				// the caller.
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[0])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[0])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// The left side is always read as a Float, whatever its code says. A value that
				// obj2Float rejects stops the addition here with the same SF30020 code used for
				// the right side, but with a message that says left instead of right.
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[0])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[0])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Java unboxes both values and widens the int to float before adding, so 1.5f + 2
				// gives 3.5f, boxed again as a Float. Float overflow yields Infinity rather than
				// an exception. The catch is therefore reached only if a conversion returned null
				// and unboxing throws NullPointerException.
				result.setValue(lInteger + rInteger);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent(new StringBuilder("加法表达式【")
						.append(lInteger)
						.append("+")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			// The break keeps case 0 from falling into case 1, which would redo the conversion
			// with obj2Float on the right value.
			break;
		case 1: {
			// Float plus Float stays a Float, so the tag is again 1. The value keeps float
			// precision: 16777216f + 1f rounds back to 16777216f, because float holds only 24
			// significant bits.
			result.setDataType(1);
			Float rFloat = null;
			Float lFloat = null;
			try {
				// Both sides go through obj2Float, so a right value written as a whole number is
				// accepted here as well, provided the helper parses it.
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[1])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[1])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[1])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[1])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Plain float addition follows the same rules as case 0: overflow becomes Infinity
				// and NaN propagates. Only a null value from a converter can send control to the
				// SF30022 handler.
				result.setValue(lFloat + rFloat);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent(new StringBuilder("加法表达式【")
						.append(lFloat)
						.append("+")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 2: {
			// With code 2 on the right, plus builds a string rather than adding, and the result is
			// tagged 2. No conversion error is possible in this branch, since no try block
			// surrounds it.
			result.setDataType(2);
			// Reads the inherited field value directly and concatenates the text of both sides. If
			// obj2String gives "1.5" and "kg", the result is "1.5kg". String.valueOf and
			// StringBuilder.append both render a null String as "null".
			String valueStr = new StringBuilder(String.valueOf(obj2String(value)))
					.append(obj2String(calc.getValue())).toString();
			result.setValue(valueStr);
		}
			break;
		case 5: {
			// guessUnKnownResult inspects the right operand and returns a CalcResult with a more
			// specific code when it can. If the returned code is still 5, inference failed and the
			// addition cannot continue.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				// Unlike the other operators, plus reports an unresolved type with SF30021, the
				// same code it uses for unsupported types. Callers matching on codes cannot tell
				// the two apart here.
				FormulaException ne = new FormulaException("SF30021");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getValue())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				// Recursion re-enters the switch with the inferred code. It ends because this
				// branch is taken only when the inferred code is not 5, and the recursive result
				// replaces the blank one created above.
				result = plus(guessResult);
			}
		}
			break;
		case 7: {
			// Codes 7 and 8 switch the whole operation to BigDecimal, and the result is tagged 7.
			// The left Float is converted by obj2Decimal, so the exactness of the left side
			// depends on how that helper turns a Float into a BigDecimal.
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[7])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[7])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[7])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[7])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// BigDecimal.add is exact and cannot overflow, so 0.1 + 0.2 gives exactly 0.3 once
				// both sides are BigDecimals. The scale of the sum is the larger input scale: 1.5
				// + 2.25 gives 3.75. The catch fires only if a converted value is null.
				result.setValue(lDecimal.add(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent(new StringBuilder("加法表达式【")
						.append(lDecimal)
						.append("+")
						.append(rDecimal)
						.append("】(")
						.append("DECIMAL")
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			// Code 8 is converted with obj2Decimal exactly like code 7, and the sum is tagged 7,
			// not 8. Downstream code therefore sees the same tag for either input code.
			result.setDataType(7);
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[8])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[8])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("+")
						.append(dataTypeStr[8])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[8])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same exact BigDecimal addition as case 7. The only difference is that the error
				// message names the right operand's own type entry rather than a fixed label.
				result.setValue(lBigInteger.add(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent(new StringBuilder("加法表达式【")
						.append(lBigInteger)
						.append("+")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		// 参数值本身为CalcResult时递归计算
		case 9:
			// Code 9 carries another CalcResult as its value. If the value really is one, plus
			// recurses on it, so the inner result's own code picks the branch. There is no break,
			// so a code 9 operand whose value is not a CalcResult falls through into the default
			// branch and is reported as unsupported.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return plus((CalcResult)oValue );
		// Reached for codes this method has no branch for, such as 3, and through fall-through
		// from case 9. Building the message indexes dataTypeStr with the right operand's code, so
		// that code must be a valid index into the array.
		default: {
			FormulaException ne = new FormulaException("SF30021");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append("+")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		// Reached only from branches that ended with break. Every error path has already thrown,
		// and case 9 has already returned.
		return result;
	}

	/**
	 * Subtracts the right operand from this value. It supports the same codes as plus except code
	 * 2, so a string operand on the right falls to the default branch with SF30024. Conversion
	 * failures and an unresolved code 5 use SF30023, and arithmetic failures use SF30025.
	 */
	@Override
	public CalcResult sub(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		case 0: {
			// As in plus, subtracting a code 0 value from this Float produces a Float tagged 1.
			result.setDataType(1);
			Integer rInteger = null;
			Float lInteger = null;
			try {
				// Right side converted before left, so the right-hand error wins when both values
				// are bad. The message labels both the operand type and the target type with the
				// right operand's entry in dataTypeStr.
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// The int is widened to float before subtracting: 5.5f - 2 gives 3.5f. The order
				// is always this value minus the argument, so swapping the operands changes the
				// sign of the result.
				result.setValue(lInteger - rInteger);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent(new StringBuilder("减法表达式【")
						.append(lInteger)
						.append("-")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			result.setDataType(1);
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Float subtraction cannot throw. -Infinity results and NaN propagate silently,
				// and only a null from obj2Float reaches the SF30025 handler.
				result.setValue(lFloat - rFloat);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent(new StringBuilder("减法表达式【")
						.append(lFloat)
						.append("-")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// Resolves an operand of unknown type just as plus does. This method reports failure
			// with its conversion code SF30023, not with its unsupported code SF30024.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				// The recursive call re-dispatches on the inferred code and its result is returned
				// unchanged.
				result = sub(guessResult);
			}
		}
			break;
		case 7: {
			// BigDecimal subtraction is exact: 1.00 - 0.25 gives 0.75, with scale 2 taken from the
			// larger input scale.
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				result.setValue(lDecimal.subtract(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent(new StringBuilder("减法表达式【")
						.append(lDecimal)
						.append("-")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			// Code 8 is treated exactly like code 7 and tagged 7 in the result.
			result.setDataType(7);
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("-")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same exact subtraction as the code 7 branch. Only a null converted value can
				// make it fail.
				result.setValue(lBigInteger.subtract(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent(new StringBuilder("减法表达式【")
						.append(lBigInteger)
						.append("-")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			// 参数值本身为CalcResult时递归计算
		case 9:
			// Unwraps a nested CalcResult and subtracts it. If the value is not a CalcResult,
			// control falls into the default branch.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return sub((CalcResult)oValue );
		// Catches codes without a branch, including 2, because string subtraction is not offered.
		default: {
			FormulaException ne = new FormulaException("SF30024");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append("-")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Multiplies this value by the right operand, using the same code layout as sub. Codes 0 and 1
	 * give a Float tagged 1, codes 7 and 8 give a BigDecimal tagged 7, and 5 and 9 are resolved
	 * recursively. The error codes are SF30026 for conversion or inference failure, SF30027 for
	 * unsupported codes and SF30028 for arithmetic failure.
	 */
	@Override
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		case 0: {
			// Result is a Float tagged 1 even though the right side was read with obj2Integer.
			result.setDataType(1);
			Integer rInteger = null;
			Float lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Widening makes this float multiplication: 2.5f * 4 gives 10.0f. Overflow does
				// not throw; 3e38f * 10 gives Infinity, and the result is stored as an ordinary
				// value.
				result.setValue(lInteger * rInteger);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent(new StringBuilder("乘法表达式【")
						.append(lInteger)
						.append("*")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			result.setDataType(1);
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Float times Float, rounded to float precision. NaN, Infinity and negative zero
				// pass into the result without any error.
				result.setValue(lFloat * rFloat);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent(new StringBuilder("乘法表达式【")
						.append(lFloat)
						.append("*")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// An operand of unknown type is resolved first. If inference still gives 5, the
			// failure is reported with SF30026, the same code as a failed conversion.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				// The recursive call multiplies by the inferred operand and its result replaces
				// the blank one.
				result = multiply(guessResult);
			}
		}
			break;
		case 7: {
			// Switches to exact BigDecimal multiplication tagged 7, with no rounding applied.
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// The product's scale is the sum of the input scales: 1.5 * 2.25 gives 3.375,
				// scale 1 + 2 = 3. Repeated products can therefore grow long, because nothing here
				// rounds them.
				result.setValue(lDecimal.multiply(rDecimal));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent(new StringBuilder("乘法表达式【")
						.append(lDecimal)
						.append("*")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			// Code 8 again yields a BigDecimal tagged 7.
			result.setDataType(7);
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("*")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Exact product, as in the code 7 branch. Failure here comes only from a null
				// converted value.
				result.setValue(lBigInteger.multiply(rBigInteger));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent(new StringBuilder("乘法表达式【")
						.append(lBigInteger)
						.append("*")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			// 参数值本身为CalcResult时递归计算
		case 9:
			// A nested CalcResult is unwrapped and multiplied. Any other value falls through to
			// the unsupported error.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return multiply((CalcResult)oValue );
		// Unsupported right-hand codes end here with SF30027, including 2.
		default: {
			FormulaException ne = new FormulaException("SF30027");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append("*")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Divides this value by the right operand. Codes 0 and 1 use float division tagged 1. Codes 7
	 * and 8 use BigDecimal division with a scale and rounding mode read from PropertiesLoader,
	 * tagged 7. The error codes are SF30029 for conversion or inference failure, SF30030 for
	 * unsupported codes and SF30031 for a failed division.
	 */
	@Override
	public CalcResult divide(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		case 0: {
			// Because the left side is a Float, dividing by a code 0 value is float division, not
			// integer division, and the result is tagged 1.
			result.setDataType(1);
			Integer rInteger = null;
			Float lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// The int divisor is widened to float, so 7.0f / 2 gives 3.5f, not 3. A zero
				// divisor does not throw: 1.0f / 0 gives Infinity and 0.0f / 0 gives NaN. Those
				// values are stored as the result, so the SF30031 handler is reached only through
				// a null value.
				result.setValue(lInteger / rInteger);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent(new StringBuilder("除法表达式【")
						.append(lInteger)
						.append("/")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			result.setDataType(1);
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Float division by 0.0f likewise yields Infinity, -Infinity or NaN rather than an
				// exception. A caller that must reject a zero divisor has to check the result
				// itself.
				result.setValue(lFloat / rFloat);
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent(new StringBuilder("除法表达式【")
						.append(lFloat)
						.append("/")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// Resolves an operand of unknown type, reporting failure with SF30029, and then
			// recurses with the inferred code.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				result = divide(guessResult);
			}
		}
			break;
		case 7: {
			// Switches to BigDecimal division tagged 7. Unlike the float branches, a zero divisor
			// here raises an exception.
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Divides to the scale and rounding mode held by the PropertiesLoader singleton,
				// read each time this branch runs. With a scale of 2 and HALF_UP, 1 / 3 gives 0.33
				// and 2 / 3 gives 0.67. Division by zero throws ArithmeticException, which is
				// reported as SF30031 with both operands in the message.
				result.setValue(lDecimal.divide(rDecimal, PropertiesLoader.getInstance().getDecimalScale(), PropertiesLoader.getInstance().getDecimalRoundingMode()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent(new StringBuilder("除法表达式【")
						.append(lDecimal)
						.append("/")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			// Code 8 uses the same configured BigDecimal division as code 7 and is also tagged 7.
			result.setDataType(7);
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("/")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same configured scale and rounding as the code 7 branch, so both codes round
				// identically. A zero divisor is reported as SF30031.
				result.setValue(lBigInteger.divide(rBigInteger, PropertiesLoader.getInstance().getDecimalScale(), PropertiesLoader.getInstance().getDecimalRoundingMode()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent(new StringBuilder("除法表达式【")
						.append(lBigInteger)
						.append("/")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			
		// 参数值本身为CalcResult时递归计算
		case 9:
			// Unwraps a nested CalcResult and divides by it. Otherwise control falls through to
			// the unsupported error.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return divide((CalcResult)oValue );
		// Unsupported codes, including 2, end here with SF30030.
		default: {
			FormulaException ne = new FormulaException("SF30030");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append("/")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this value is less than the right operand and answers with a Boolean tagged 3.
	 * The error codes are SF30034 for conversion or inference failure, SF30035 for unsupported
	 * codes and SF30036 for a failed comparison.
	 */
	@Override
	public CalcResult less(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		// The tag is set before the switch because every direct branch produces a Boolean. The
		// code 5 branch replaces the whole result with the recursive call's result, which is
		// tagged 3 as well.
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Float lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Both values are unboxed and the int is widened to float, so 1.5f < 2 is true.
				// Any comparison with NaN is false, so a NaN left value gives false.
				if (lInteger < rInteger) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent(new StringBuilder("表达式【")
						.append(lInteger)
						.append("<")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[0])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Plain float comparison with the same NaN rule. The catch fires only if a
				// converted value is null.
				if (lFloat < rFloat) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent(new StringBuilder("表达式【")
						.append(lFloat)
						.append("<")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// An operand of unknown type is resolved and the comparison repeated with the inferred
			// code. If inference fails, the result is SF30034.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				result = less(guessResult);
			}
		}
			break;
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// compareTo returns a negative number when the left value is smaller. Scale is
				// ignored, so 1.50 compared with 1.5 gives 0 and the answer is false.
				int cmp = lDecimal.compareTo(rDecimal);
				if (cmp < 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent(new StringBuilder("表达式【")
						.append(lDecimal)
						.append("<")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same sign test as the code 7 branch. Both codes compare as BigDecimal.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if (cmp < 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent(new StringBuilder("表达式【")
						.append(lBigInteger)
						.append("<")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			// 参数值本身为CalcResult时递归计算
		case 9:
			// Compares against a nested CalcResult. If the value is not one, control falls through
			// to the unsupported error.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return less((CalcResult)oValue );
		// Codes without a branch, including 2 and 3, are rejected with SF30035.
		default: {
			FormulaException ne = new FormulaException("SF30035");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append("<")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this value is greater than the right operand and answers with a Boolean tagged
	 * 3. It uses SF30037 for conversion or inference failure, SF30038 for unsupported codes and
	 * SF30039 for a failed comparison.
	 */
	@Override
	public CalcResult more(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Float lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// After widening, 2.5f > 2 is true and 2.0f > 2 is false. NaN on either side gives
				// false.
				if (lInteger > rInteger) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent(new StringBuilder("表达式【")
						.append(lInteger)
						.append(">")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[0])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Float comparison under the same rules, with NaN always false.
				if (lFloat > rFloat) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent(new StringBuilder("表达式【")
						.append(lFloat)
						.append(">")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// Resolves an operand of unknown type and re-runs the comparison. If inference fails,
			// the result is SF30037.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				result = more(guessResult);
			}
		}
			break;
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// A positive compareTo means the left value is larger. Because scale is ignored,
				// 2.0 > 2.00 is false.
				int cmp = lDecimal.compareTo(rDecimal);
				if (cmp > 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent(new StringBuilder("表达式【")
						.append(lDecimal)
						.append(">")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same as the code 7 branch. Code 8 operands also compare as BigDecimal.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if (cmp > 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent(new StringBuilder("表达式【")
						.append(lBigInteger)
						.append(">")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			// 参数值本身为CalcResult时递归计算
		case 9:
			// Compares with a nested CalcResult, and falls through to the unsupported error
			// otherwise.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return more((CalcResult)oValue );
		// Unsupported right-hand codes end here with SF30038.
		default: {
			FormulaException ne = new FormulaException("SF30038");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append(">")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests this value for equality with the right operand and answers with a Boolean tagged 3.
	 * Float branches use exact == rather than a tolerance. The error codes are SF30040 for
	 * conversion or inference failure, SF30041 for unsupported codes and SF30042 for a failed
	 * comparison.
	 */
	@Override
	public CalcResult equal(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Float lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// The int is widened to float before ==, which can lose precision for large
				// values. 16777217 becomes 16777216f, so a left value of 16777216f compares equal
				// to a right value of 16777217.
				if (lInteger.floatValue() == rInteger.intValue()) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent(new StringBuilder("表达式【")
						.append(lInteger)
						.append("=")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[0])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Exact float equality with no tolerance, so results of float arithmetic that
				// differ only in the last bit compare unequal. 0.0f == -0.0f is true, while NaN ==
				// NaN is false.
				if (lFloat.floatValue() == rFloat.floatValue()) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent(new StringBuilder("表达式【")
						.append(lFloat)
						.append("=")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// An operand of unknown type is resolved and the equality check is repeated with the
			// inferred code. If inference fails, the result is SF30040.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				result = equal(guessResult);
			}
		}
			break;
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// compareTo, unlike BigDecimal.equals, ignores scale, so 2.0 and 2.00 count as
				// equal here.
				int cmp = lDecimal.compareTo(rDecimal);
				if (cmp == 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent(new StringBuilder("表达式【")
						.append(lDecimal)
						.append("=")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same scale-insensitive equality as the code 7 branch.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if (cmp == 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent(new StringBuilder("表达式【")
						.append(lBigInteger)
						.append("=")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			// 参数值本身为CalcResult时递归计算
		case 9:
			// Tests equality against a nested CalcResult, and falls through to the unsupported
			// error otherwise.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return equal((CalcResult)oValue );
		// No branch exists for code 2 or 3, so comparing this Float with a string or a Boolean is
		// rejected with SF30041 rather than returning false.
		default: {
			FormulaException ne = new FormulaException("SF30041");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append("=")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * The exact negation of equal for each code. The error codes are SF30043 for conversion or
	 * inference failure, SF30044 for unsupported codes and SF30045 for a failed comparison.
	 */
	@Override
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Float lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same widening as in equal. NaN on the left makes this true, and 16777216f !=
				// 16777217 is false.
				if (lInteger.floatValue() != rInteger.intValue()) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent(new StringBuilder("表达式【")
						.append(lInteger)
						.append("!=")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[0])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// True whenever the float values differ. A NaN on either side always gives true.
				if (lFloat.floatValue() != rFloat.floatValue()) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent(new StringBuilder("表达式【")
						.append(lFloat)
						.append("!=")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// Resolves an operand of unknown type and re-runs the test. If inference fails, the
			// result is SF30043.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				result = notEqual(guessResult);
			}
		}
			break;
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Scale is ignored, so 2.0 != 2.00 is false.
				int cmp = lDecimal.compareTo(rDecimal);
				if (cmp != 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent(new StringBuilder("表达式【")
						.append(lDecimal)
						.append("!=")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("!=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same scale-insensitive test as the code 7 branch.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if (cmp != 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent(new StringBuilder("表达式【")
						.append(lBigInteger)
						.append("!=")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			// 参数值本身为CalcResult时递归计算
		case 9:
			// Unwraps a nested CalcResult, and falls through to the unsupported error otherwise.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return notEqual((CalcResult)oValue );
		// Unsupported codes end here with SF30044.
		default: {
			FormulaException ne = new FormulaException("SF30044");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append("!=")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this value is at most the right operand, with a Boolean tagged 3. The error
	 * codes are SF30046 for conversion or inference failure, SF30047 for unsupported codes and
	 * SF30048 for a failed comparison.
	 */
	@Override
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Float lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Widened float comparison: 2.0f <= 2 is true. With NaN the result is false, so
				// this is not the negation of more when NaN is involved.
				if (lInteger <= rInteger) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent(new StringBuilder("表达式【")
						.append(lInteger)
						.append("<=")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[0])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Float <= with the same NaN behaviour.
				if (lFloat <= rFloat) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent(new StringBuilder("表达式【")
						.append(lFloat)
						.append("<=")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// Resolves an operand of unknown type and repeats the test. If inference fails, the
			// result is SF30046.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				result = lessEqual(guessResult);
			}
		}
			break;
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// A compareTo result of zero or below counts as true, so 2.0 <= 2.00 holds despite
				// the different scales.
				int cmp = lDecimal.compareTo(rDecimal);
				if (cmp <= 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent(new StringBuilder("表达式【")
						.append(lDecimal)
						.append("<=")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append("<=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same test as the code 7 branch.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if (cmp <= 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent(new StringBuilder("表达式【")
						.append(lBigInteger)
						.append("<=")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			// 参数值本身为CalcResult时递归计算
		case 9:
			// Unwraps a nested CalcResult, and falls through to the unsupported error otherwise.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return lessEqual((CalcResult)oValue );
		// Unsupported codes end here with SF30047.
		default: {
			FormulaException ne = new FormulaException("SF30047");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append("<=")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Tests whether this value is at least the right operand, with a Boolean tagged 3. The error
	 * codes are SF30049 for conversion or inference failure, SF30050 for unsupported codes and
	 * SF30051 for a failed comparison.
	 */
	@Override
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0: {
			Integer rInteger = null;
			Float lInteger = null;
			try {
				rInteger = obj2Integer(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lInteger = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// 3.5f >= 3 is true and 2.5f >= 3 is false. NaN on either side gives false.
				if (lInteger >= rInteger) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent(new StringBuilder("表达式【")
						.append(lInteger)
						.append(">=")
						.append(rInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 1: {
			Float rFloat = null;
			Float lFloat = null;
			try {
				rFloat = obj2Float(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lFloat = obj2Float(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[0])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Float >= with the same NaN behaviour.
				if (lFloat >= rFloat) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent(new StringBuilder("表达式【")
						.append(lFloat)
						.append(">=")
						.append(rFloat)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 5: {
			// Resolves an operand of unknown type and repeats the test. If inference fails, the
			// result is SF30049.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[guessResult.getDataType()])
						.append("】运算中无法推断【")
						.append(calc.getDataType())
						.append("】的类型")
						.toString());
				throw ne;
			} else {
				result = moreEqual(guessResult);
			}
		}
			break;
		case 7: {
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try {
				rDecimal = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lDecimal = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// A compareTo result of zero or above counts as true, and scale is ignored.
				int cmp = lDecimal.compareTo(rDecimal);
				if (cmp >= 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent(new StringBuilder("表达式【")
						.append(lDecimal)
						.append(">=")
						.append(rDecimal)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
		case 8: {
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try {
				rBigInteger = obj2Decimal(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，右侧实际值【")
						.append(calc.getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				lBigInteger = obj2Decimal(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(new StringBuilder("【")
						.append(dataTypeStr[0])
						.append(">=")
						.append(dataTypeStr[calc.getDataType()])
						.append("】运算中，左侧实际值【")
						.append(getValue())
						.append("】无法转化为【")
						.append(dataTypeStr[calc.getDataType()])
						.append("】")
						.toString());
				throw ne;
			}
			try {
				// Same test as the code 7 branch.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if (cmp >= 0) {
					result.setValue(true);
				} else {
					result.setValue(false);
				}
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent(new StringBuilder("表达式【")
						.append(lBigInteger)
						.append(">=")
						.append(rBigInteger)
						.append("】(")
						.append(dataTypeStr[calc.getDataType()])
						.append(")计算错误")
						.toString());
				throw ne;
			}
		}
			break;
			// 参数值本身为CalcResult时递归计算
		case 9:
			// Unwraps a nested CalcResult, and falls through to the unsupported error otherwise.
			Object oValue = calc.getValue();
			if(oValue instanceof CalcResult)
				return moreEqual((CalcResult)oValue );
		// Unsupported codes end here with SF30050.
		default: {
			FormulaException ne = new FormulaException("SF30050");
			ne.setContent(new StringBuilder("【")
					.append(dataTypeStr[0])
					.append(">=")
					.append(dataTypeStr[calc.getDataType()])
					.append("】运算不被支持")
					.toString());
			throw ne;
		}
		}
		return result;
	}

	/**
	 * Builds the value that assigning the right operand to this target would produce. There is no
	 * switch on the code: a value tagged 1 is kept as it is, and everything else, including codes
	 * 5 and 9, goes through obj2Float.
	 */
	@Override
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		// The result keeps this object's own dataType rather than the right operand's, so the
		// target's tag survives the assignment.
		result.setDataType(dataType);
		if(calc.getDataType()==1){
			// A value already tagged 1 is copied by reference without checking its Java type.
			result.setValue(calc.getValue());
		}
		else{
			try {
				// Any other value must pass obj2Float. A value the helper rejects becomes SF30052,
				// with a message quoting the offending value.
				result.setValue(obj2Float(calc.getValue()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30052");
				ne.setContent(new StringBuilder("赋值表达式中实际值【")
						.append(calc.getValue())
						.append("】与数值类型【")
						.append(dataTypeStr[0])
						.append("】不符")
						.toString());
				throw ne;
			}
		}
		return result;
	}

	/**
	 * Logical negation is never valid for this operand. The method throws SF30032 unconditionally,
	 * without reading the value.
	 */
	@Override
	public CalcResult reverse() throws FormulaException {
		FormulaException ne = new FormulaException("SF30032");
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
		throw ne;
	}

	/**
	 * Negates this value as a Float. The result keeps this object's dataType, and SF30054 covers
	 * both a failed conversion and a null converted value.
	 */
	@Override
	public CalcResult minus() throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(dataType);
		try {
			Float value = obj2Float(getValue());
			// Unboxes, negates and reboxes: 2.5f gives -2.5f, 0.0f gives -0.0f, and NaN stays NaN.
			// No overflow is possible, because float negation only flips the sign.
			result.setValue(-value);
		} catch (Exception e) {
			FormulaException ne = new FormulaException("SF30054");
			ne.setContent(new StringBuilder("负号运算表达式中实际值【")
					.append(getValue())
					.append("】与数值类型【")
					.append(dataTypeStr[8])
					.append("】不符")
					.toString());
			throw ne;
		}
		return result;
	}
}
