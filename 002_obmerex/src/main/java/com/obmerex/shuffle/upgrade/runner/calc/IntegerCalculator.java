/*
 * Implements the arithmetic, comparison, assignment and unary operators of the formula evaluator
 * for a left operand holding an integer. The left value is read through getValue(), and the right
 * operand arrives as another CalcResult. Each binary method switches on the right operand's type
 * code and converts both sides with the inherited obj2Integer, obj2Float, obj2Decimal,
 * obj2BigInteger or obj2String helpers. It computes in the type the right side selects and writes
 * only to a new CalcResult it returns. Codes 5 (unknown type) and 9 (nested result) are resolved
 * first and then fed back into the same method recursively. Conversion failures, unsupported type
 * codes and failures during the computation each raise a FormulaException with their own
 * per-operator code and a message built from the dataTypeStr labels.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Integer的运算和比较操作
 * 类型码: 0 整数, 1 浮点, 2 字符串, 3 布尔, 5 待推断类型, 7 DECIMAL, 8 大整数, 9 嵌套结果
 */
public class IntegerCalculator extends CalcResult {
    /**
     * Adds the right operand to this integer, and the right operand's type code picks the result
     * type: 0 stays integer, 1 becomes float, 2 becomes string concatenation, 7 becomes DECIMAL
     * and 8 becomes big integer. Codes 5 and 9 are unwrapped and re-dispatched through plus
     * itself. Every other code, including boolean 3, is rejected with SF30021. Conversion failures
     * on either side raise SF30020, and a failure inside the arithmetic raises SF30022.
     */
    @Override
    public CalcResult plus(CalcResult calc) throws FormulaException {  
        // A new result object is built for each call and only it is written to. In case 5 it is
        // replaced by the recursive call's result, and in case 9 that result is returned directly
        // instead.
        CalcResult result = new CalcResult();

        // Dispatch is on the right operand's type code only; in each numeric case the left value
        // is converted to match the type chosen by the right side.
        switch (calc.getDataType()) {
        // Integer + integer: both sides pass through obj2Integer, and the sum is kept as a Java
        // int with type code 0.
        case 0: {
            result.setDataType(0);
            Integer rInteger = null;
            Integer lInteger = null;
            // The right side is converted before the left, so when both values are unconvertible
            // the reported SF30020 names the right-hand value.
            try {
                rInteger = obj2Integer(calc.getValue());
            } catch (Exception e) {
                // The message records the operator, both type labels taken from dataTypeStr and
                // the raw value that failed to convert.
                FormulaException ne = new FormulaException("SF30020");
                ne.setContent("【"
                        + dataTypeStr[0] + "+" + dataTypeStr[0] + "】运算中，右侧实际值【"
                        + calc.getValue() + "】无法转化为【" + dataTypeStr[0]
                        + "】");
                throw ne;
            }
            // The left value is re-read through getValue() and converted only after the right side
            // succeeded; a failure here is reported as the left side, again with SF30020.
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30020");
                ne.setContent("【"
                        + dataTypeStr[0] + "+" + dataTypeStr[0] + "】运算中，左侧实际值【"
                        + getValue() + "】无法转化为【" + dataTypeStr[0]
                        + "】");
                throw ne;
            }
            try {
                // Java int addition wraps instead of throwing, so 2147483647 + 1 yields
                // -2147483648 and overflow never reaches the SF30022 catch below.
                int value = lInteger + rInteger;
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30022");
                ne.setContent("加法表达式【" + lInteger + "+" + rInteger + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Integer + float: the right side becomes a Float and the left an Integer (held in
        // lFloat), and the sum is a float with type code 1, e.g. 3 + 0.25f = 3.25f.
        case 1: {
            result.setDataType(1);
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30020");
                ne.setContent("【"
                        + dataTypeStr[0] + "+" + dataTypeStr[1] + "】运算中，右侧实际值【"
                        + calc.getValue() + "】无法转化为【" + dataTypeStr[1]
                        + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30020");
                ne.setContent("【"
                        + dataTypeStr[0] + "+" + dataTypeStr[1] + "】运算中，左侧实际值【"
                        + getValue() + "】无法转化为【" + dataTypeStr[1] + "】");
                throw ne;
            }
            try {
                // The cast unboxes lFloat to int, which Java then widens to float for the
                // addition. Ints above 16777216 (2^24) lose precision in that widening, so
                // 16777217 + 0.0f gives 16777216.0.
                float value = (int) lFloat + rFloat;
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30022");
                ne.setContent("加法表达式【" + lFloat + "+" + rFloat + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Integer + string concatenates the two texts and yields a string with type code 2, e.g.
        // left 12 and right "ab" give "12ab"; no conversion helper is called and no
        // FormulaException is raised in this case.
        case 2: {
            result.setDataType(2);
            // The left text comes straight from the inherited value field rather than getValue(),
            // and String.valueOf renders the right value, so a null reference on either side
            // appears as the text null.
            String valueStr = value + String.valueOf(calc.getValue());
            result.setValue(valueStr);
            break;
        }
        // Type code 5 marks a right value whose type is not yet known. guessUnKnownResult is asked
        // for a typed version of it, and if that still carries code 5 the addition is refused with
        // SF30021 instead of being guessed further.
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30021");
                ne.setContent("【" + dataTypeStr[0] + "+"
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getValue() + "】的类型");
                throw ne;
            }
            // The guessed result is fed back into plus, so it takes whichever case above matches
            // its new code; the check just above keeps a guess still coded 5 from recursing again.
            result = plus(guessResult);
            break;
        }
        // Integer + DECIMAL: both sides become BigDecimal, so the sum is exact and its scale is
        // the larger of the two scales. For example, if the left converts to 2 with scale 0 and
        // the right is 1.50, the result is 3.50 with type code 7.
        case 7: {
            result.setDataType(7);
            BigDecimal rDecimal = null;
            BigDecimal lDecimal = null;
            try {
                rDecimal = obj2Decimal(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30020");
                ne.setContent("【"
                        + dataTypeStr[0] + "+" + dataTypeStr[7] + "】运算中，右侧实际值【"
                        + calc.getValue() + "】无法转化为【" + dataTypeStr[7]
                        + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30020");
                ne.setContent("【"
                        + dataTypeStr[0] + "+" + dataTypeStr[7] + "】运算中，左侧实际值【"
                        + getValue() + "】无法转化为【" + dataTypeStr[7] + "】");
                throw ne;
            }
            try {
                BigDecimal value = lDecimal.add(rDecimal);
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30022");
                ne.setContent("加法表达式【" + lDecimal + "+" + rDecimal
                        + "】(DECIMAL)计算错误");
                throw ne;
            }
            break;
        }
        // Integer + big integer: both sides become BigInteger, whose add has no size limit, so
        // 2147483647 + 1 gives 2147483648 here instead of the wrapped value of case 0.
        case 8: {
            result.setDataType(8);
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30020");
                ne.setContent("【"
                        + dataTypeStr[0] + "+" + dataTypeStr[8]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[8] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30020");
                ne.setContent("【"
                        + dataTypeStr[0] + "+" + dataTypeStr[8]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[8] + "】");
                throw ne;
            }
            try {
                // The sum is a new BigInteger; neither converted operand is changed, and the
                // result carries type code 8.
                BigInteger value = lBigInteger.add(rBigInteger);
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30022");
                ne.setContent("加法表达式【" + lBigInteger + "+" + rBigInteger + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Code 9 carries another CalcResult as its value, which is unwrapped and the addition
        // retried against it; several levels of nesting unwind the same way. There is no break, so
        // a code-9 value that is not a CalcResult drops into default and is rejected.
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                return plus((CalcResult) oValue);
            }
        }
        // Every code not handled above, for example boolean 3, ends here with SF30021. The message
        // indexes dataTypeStr with the right operand's code.
        default: {
            FormulaException ne = new FormulaException("SF30021");
            ne.setContent("【"
                    + dataTypeStr[0] + "+" + dataTypeStr[calc.getDataType()]
                    + "】运算不被支持");
            throw ne;
        }
        }
        // Reached from every case that breaks. Case 5 leaves the recursive result in result, while
        // the code-9 branch has already returned.
        return result;
    }

    /**
     * Subtracts the right operand from this integer with the same type-code dispatch as plus,
     * except that strings (code 2) are not accepted. Conversion failures and an unresolvable code
     * 5 raise SF30023, unsupported codes raise SF30024, and failures in the arithmetic raise
     * SF30025.
     */
    @Override
    public CalcResult sub(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();

        switch (calc.getDataType()) {
        case 0: {
            result.setDataType(0);
            Integer rInteger = null;
            Integer lInteger = null;
            try {
                // As in plus, the right value is converted first and its failure is labelled as
                // the right side; the left conversion follows only if this succeeds.
                rInteger = obj2Integer(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // Plain int subtraction: 5 - 8 = -3. Underflow wraps, so -2147483648 - 1 gives
                // 2147483647 without an error.
                int value = lInteger - rInteger;
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30025");
                ne.setContent("减法表达式【" + lInteger + "-" + rInteger + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Integer - float gives a float: the left Integer in lFloat is unboxed and widened, e.g. 3
        // - 0.5f = 2.5f. Float subtraction never throws, so SF30025 is not produced by this
        // arithmetic.
        case 1: {
            result.setDataType(1);
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                float value = (int) lFloat - rFloat;
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30025");
                ne.setContent("减法表达式【" + lFloat + "-" + rFloat + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Unknown right type: a guess still coded 5 is refused with SF30023, the same code used
        // for conversion failures. Otherwise sub runs again on the guessed result.
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-"
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
                throw ne;
            }
            result = sub(guessResult);
            break;
        }
        // Integer - DECIMAL is exact BigDecimal subtraction, so 1 - 0.1 gives exactly 0.9, where
        // the float path would produce a binary approximation.
        case 7: {
            result.setDataType(7);
            BigDecimal rDecimal = null;
            BigDecimal lDecimal = null;
            try {
                rDecimal = obj2Decimal(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // BigDecimal.subtract keeps the larger scale of the two operands and never rounds.
                BigDecimal value = lDecimal.subtract(rDecimal);
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30025");
                ne.setContent("减法表达式【" + lDecimal + "-" + rDecimal + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Integer - big integer: BigInteger.subtract cannot overflow, so results below -2147483648
        // are returned in full with code 8.
        case 8: {
            result.setDataType(8);
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30023");
                ne.setContent("【"
                        + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                BigInteger value = lBigInteger.subtract(rBigInteger);
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30025");
                ne.setContent("减法表达式【" + lBigInteger + "-" + rBigInteger + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Nested code 9 is unwrapped and the subtraction retried; without a CalcResult payload,
        // control falls through into default.
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                return sub((CalcResult) oValue);
            }
        }
        // Strings, booleans and any other unlisted codes cannot be subtracted from an integer and
        // end with SF30024.
        default: {
            FormulaException ne = new FormulaException("SF30024");
            ne.setContent("【"
                    + dataTypeStr[0] + "-" + dataTypeStr[calc.getDataType()]
                    + "】运算不被支持");
            throw ne;
        }
        }
        return result;
    }

    /**
     * Multiplies this integer by the right operand with the same dispatch as sub, so strings are
     * not accepted. Conversion failures and an unresolvable code 5 raise SF30026, unsupported
     * codes raise SF30027, and arithmetic failures raise SF30028.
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
                // Right side first, then left, both through obj2Integer; either failure raises
                // SF30026 naming the side that failed.
                rInteger = obj2Integer(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30026");
                ne.setContent("【"
                        + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30026");
                ne.setContent("【"
                        + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // int multiplication keeps only the low 32 bits, so 65536 * 65536 returns 0 and
                // 100000 * 100000 returns 1410065408, both without SF30028.
                int value = lInteger * rInteger;
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30028");
                ne.setContent("乘法表达式【" + lInteger + "*" + rInteger + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Integer * float gives a float with type code 1, e.g. 4 * 0.25f = 1.0f.
        case 1: {
            result.setDataType(1);
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30026");
                ne.setContent("【"
                        + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30026");
                ne.setContent("【"
                        + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // The left int is widened to float before multiplying. Very large products round
                // to float precision or become Infinity instead of throwing.
                float value = (int) lFloat * rFloat;
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30028");
                ne.setContent("乘法表达式【" + lFloat + "*" + rFloat + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // A right value of unknown type is typed by guessUnKnownResult. A guess still coded 5
        // raises SF30026; otherwise multiply is re-run on it.
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30026");
                ne.setContent("【"
                        + dataTypeStr[0] + "*"
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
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
                ne.setContent("【"
                        + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30026");
                ne.setContent("【"
                        + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // BigDecimal multiplication is exact and adds the scales. If the left converts to
                // 3 with scale 0 and the right is 1.25, the product is 3.75 with scale 2.
                BigDecimal value = lDecimal.multiply(rDecimal);
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30028");
                ne.setContent("乘法表达式【" + lDecimal + "*" + rDecimal + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Integer * big integer: BigInteger.multiply grows as needed, so 65536 * 65536 gives
        // 4294967296 here rather than the 0 of case 0.
        case 8: {
            result.setDataType(8);
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30026");
                ne.setContent("【"
                        + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30026");
                ne.setContent("【"
                        + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                BigInteger value = lBigInteger.multiply(rBigInteger);
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30028");
                ne.setContent("乘法表达式【" + lBigInteger + "*" + rBigInteger + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Nested code 9 is unwrapped and multiplied again; a payload that is not a CalcResult
        // falls through to default.
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                return multiply((CalcResult) oValue);
            }
        }
        // Boolean, string and other unlisted codes raise SF30027.
        default: {
            FormulaException ne = new FormulaException("SF30027");
            ne.setContent("【"
                    + dataTypeStr[0] + "*" + dataTypeStr[calc.getDataType()]
                    + "】运算不被支持");
            throw ne;
        }
        }
        return result;
    }

    /**
     * Divides this integer by the right operand. The right type decides between truncating integer
     * division (codes 0 and 8), float division (code 1) and DECIMAL division rounded to a
     * configured scale (code 7). Conversion failures and an unresolvable code 5 raise SF30029, and
     * unsupported codes raise SF30030. Division failures raise SF30031, which includes a zero
     * divisor for codes 0, 7 and 8.
     */
    @Override
    public CalcResult divide(CalcResult calc)
            throws FormulaException {
        CalcResult result = new CalcResult();

        switch (calc.getDataType()) {
        case 0: {
            result.setDataType(0);
            Integer rInteger = null;
            Integer lInteger = null;
            try {
                // The right value is converted before the left, so a non-numeric divisor is
                // reported before the dividend is looked at.
                rInteger = obj2Integer(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30029");
                ne.setContent("【"
                        + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30029");
                ne.setContent("【"
                        + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // Integer division truncates toward zero: 7 / 2 = 3 and -7 / 2 = -3. A zero
                // divisor throws ArithmeticException, which becomes SF30031, while -2147483648 /
                // -1 overflows back to -2147483648 without an exception.
                int value = lInteger / rInteger;
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30031");
                ne.setContent("除法表达式【" + lInteger + "/" + rInteger + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Integer / float gives a float with type code 1, so 7 / 2.0f = 3.5f, unlike the 3 of case
        // 0.
        case 1: {
            result.setDataType(1);
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30029");
                ne.setContent("【"
                        + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30029");
                ne.setContent("【"
                        + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // Float division does not throw on zero: 1 / 0.0f gives Infinity, -1 / 0.0f gives
                // -Infinity and 0 / 0.0f gives NaN, and these are stored as the result.
                float value = (int) lFloat / rFloat;
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30031");
                ne.setContent("除法表达式【" + lFloat + "/" + rFloat + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // A right value of unknown type is typed by guessUnKnownResult and divided again. A guess
        // still coded 5 raises SF30029.
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30029");
                ne.setContent("【"
                        + dataTypeStr[0] + "/"
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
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
                ne.setContent("【"
                        + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30029");
                ne.setContent("【"
                        + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // BigDecimal division takes a scale and rounding mode because quotients such as 1
                // / 3 have no finite decimal form. Both come from PropertiesLoader on each call.
                // With a scale of 2 and half-up rounding, for instance, 10 / 3 gives 3.33 and 2 /
                // 3 gives 0.67. A zero divisor throws ArithmeticException, reported as SF30031.
                BigDecimal value = lDecimal.divide(rDecimal, PropertiesLoader
                        .getInstance().getDecimalScale(), PropertiesLoader.getInstance().getDecimalRoundingMode());
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30031");
                ne.setContent("除法表达式【" + lDecimal + "/" + rDecimal + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Integer / big integer: both sides become BigInteger and the quotient carries type code
        // 8.
        case 8: {
            result.setDataType(8);
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30029");
                ne.setContent("【"
                        + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30029");
                ne.setContent("【"
                        + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // BigInteger.divide truncates toward zero like int division (-7 / 2 = -3) but has
                // no range limit. A zero divisor throws ArithmeticException, reported as SF30031.
                BigInteger value = lBigInteger.divide(rBigInteger);
                result.setValue(value);
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30031");
                ne.setContent("除法表达式【" + lBigInteger + "/" + rBigInteger + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        // Nested code 9 is unwrapped and divided again; otherwise control falls into default.
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                return divide((CalcResult) oValue);
            }
        }
        // Strings, booleans and other unlisted codes cannot divide an integer and raise SF30030.
        default: {
            FormulaException ne = new FormulaException("SF30030");
            ne.setContent("【"
                    + dataTypeStr[0] + "/" + dataTypeStr[calc.getDataType()]
                    + "】运算不被支持");
            throw ne;
        }
        }
        return result;
    }

    /**
     * Evaluates this integer < right operand and returns a boolean result (type code 3). The
     * comparison is made in the right operand's numeric type, and strings, booleans and other
     * codes are rejected. SF30034 covers conversion failures and an unresolvable code 5, SF30035
     * unsupported types, and SF30036 comparison failures.
     */
    @Override
    public CalcResult less(CalcResult calc)
            throws FormulaException {
        CalcResult result = new CalcResult();
        // The boolean type code is set up front for every case. Case 5 discards this object for
        // the recursive call's result, and case 9 returns that result directly.
        result.setDataType(3);
        switch (calc.getDataType()) {
        case 0: {
            Integer rInteger = null;
            Integer lInteger = null;
            try {
                rInteger = obj2Integer(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30034");
                ne.setContent("【"
                        + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30034");
                ne.setContent("【"
                        + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // The relational operator unboxes both Integer values, so numbers are compared,
                // not references: 3 < 5 is true and 5 < 5 is false.
                if (lInteger < rInteger) {
                    result.setValue(true);
                } else {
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

        case 1: {
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30034");
                ne.setContent("【"
                        + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30034");
                ne.setContent("【"
                        + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[0] + "】");
                throw ne;
            }
            try {
                // The left Integer is unboxed and widened to float before comparing, so 3 < 3.5f
                // is true. Any comparison with NaN is false, so a NaN right value yields false.
                if (lFloat < rFloat) {
                    result.setValue(true);
                } else {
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
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30034");
                ne.setContent("【"
                        + dataTypeStr[0] + "<"
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
                throw ne;
            }
            // The recursive call's result, already boolean, replaces the one prepared above.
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
                ne.setContent("【"
                        + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30034");
                ne.setContent("【"
                        + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // compareTo orders by numeric value and ignores scale, so 2 < 2.00 is false and 2
                // < 2.01 is true; only the sign of cmp is used.
                int cmp = lDecimal.compareTo(rDecimal);
                if (cmp < 0) {
                    result.setValue(true);
                } else {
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
        case 8: {
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30034");
                ne.setContent("【"
                        + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30034");
                ne.setContent("【"
                        + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // BigInteger comparison depends only on the sign of compareTo, so values beyond
                // the int and long ranges compare correctly.
                int cmp = lBigInteger.compareTo(rBigInteger);
                if (cmp < 0) {
                    result.setValue(true);
                } else {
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
        // Nested code 9 is unwrapped and compared again; a non-CalcResult payload falls through to
        // default.
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                return less((CalcResult) oValue);
            }
        }
        // Strings (code 2), booleans and any unlisted codes cannot be ordered against an integer
        // and raise SF30035.
        default: {
            FormulaException ne = new FormulaException("SF30035");
            ne.setContent("【"
                    + dataTypeStr[0] + "<" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
        }
        }
        return result;
    }

    /**
     * Counterpart of less for >, with the same accepted type codes and conversions. SF30037 covers
     * conversion failures and an unresolvable code 5, SF30038 unsupported types, and SF30039
     * comparison failures.
     */
    @Override
    public CalcResult more(CalcResult calc)
            throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(3);
        switch (calc.getDataType()) {
        case 0: {
            Integer rInteger = null;
            Integer lInteger = null;
            try {
                rInteger = obj2Integer(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30037");
                ne.setContent("【"
                        + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30037");
                ne.setContent("【"
                        + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // The unboxed ints are compared: 6 > 5 is true and 5 > 5 is false.
                if (lInteger > rInteger) {
                    result.setValue(true);
                } else {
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

        case 1: {
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30037");
                ne.setContent("【"
                        + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30037");
                ne.setContent("【"
                        + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[0] + "】");
                throw ne;
            }
            try {
                // The int is widened to float: 4 > 3.5f is true, and a NaN right value makes the
                // result false.
                if (lFloat > rFloat) {
                    result.setValue(true);
                } else {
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
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30037");
                ne.setContent("【"
                        + dataTypeStr[0] + ">"
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
                throw ne;
            }
            // The guessed, typed right value is compared again through more, and its boolean
            // result is returned.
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
                ne.setContent("【"
                        + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30037");
                ne.setContent("【"
                        + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                int cmp = lDecimal.compareTo(rDecimal);
                // Only a positive cmp means strictly greater. Equal values with different scales,
                // such as 5 and 5.0, give 0 and therefore false.
                if (cmp > 0) {
                    result.setValue(true);
                } else {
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
        case 8: {
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30037");
                ne.setContent("【"
                        + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30037");
                ne.setContent("【"
                        + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                int cmp = lBigInteger.compareTo(rBigInteger);
                // Positive compareTo means the left big integer is larger; zero or negative gives
                // false.
                if (cmp > 0) {
                    result.setValue(true);
                } else {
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
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                // Nested code 9 is unwrapped; without a CalcResult payload, control reaches
                // default and SF30038.
                return more((CalcResult) oValue);
            }
        }
        // Strings, booleans and unlisted codes cannot be ordered against an integer.
        default: {
            FormulaException ne = new FormulaException("SF30038");
            ne.setContent("【"
                    + dataTypeStr[0] + ">" + dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
        }
        }
        return result;
    }

    /**
     * Tests this integer for equality with the right operand and returns a boolean (type code 3).
     * Unlike the ordering comparisons it also accepts strings (code 2), compared as text, and type
     * code 10, which is handed to the right operand's own equal. SF30040 covers conversion
     * failures and an unresolvable code 5, SF30041 unsupported types, and SF30042 comparison
     * failures.
     */
    @Override
    public CalcResult equal(CalcResult calc)
            throws FormulaException {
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
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // intValue() forces a numeric comparison. == on two Integer objects compares
                // references, which for boxed values outside the small cached range, such as two
                // separately boxed 1000s, can be false even when the numbers match.
                if (lInteger.intValue() == rInteger.intValue()) {
                    result.setValue(true);
                } else {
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
        case 1: {
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[0] + "】");
                throw ne;
            }
            try {
                // The int is widened to float, so 3 equals 3.0f but not 3.0001f; a NaN right value
                // is never equal.
                if (lFloat.intValue() == rFloat.floatValue()) {
                    result.setValue(true);
                } else {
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
        // Integer = string: both values are turned into text with obj2String and compared with
        // String.equals. The result therefore depends on how obj2String renders the integer, and
        // the match is exact, character by character.
        case 2: {
            String rString = null;
            String lString = null;
            try {
                rString = obj2String(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lString = obj2String(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                if (lString.equals(rString)) {
                    result.setValue(true);
                } else {
                    result.setValue(false);
                }
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30042");
                ne.setContent("表达式【" + lString + "=" + rString + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
            }
            break;
        }
        case 5: {
            // The unknown right type is typed by guessUnKnownResult. A guess still coded 5 raises
            // SF30040; otherwise equal runs again on the guess.
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "="
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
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
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // compareTo is used instead of BigDecimal.equals, because equals also compares
                // scale. For 2.0 and 2.00, equals is false but compareTo returns 0, so they count
                // as equal here.
                int cmp = lDecimal.compareTo(rDecimal);
                if (cmp == 0) {
                    result.setValue(true);
                } else {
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
        case 8: {
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30040");
                ne.setContent("【"
                        + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // Big integers are equal when compareTo returns 0, i.e. when they have the same
                // numeric value.
                int cmp = lBigInteger.compareTo(rBigInteger);
                if (cmp == 0) {
                    result.setValue(true);
                } else {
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

        // Nested code 9 is unwrapped. A non-CalcResult payload falls through into the default
        // block below, which is the next label in the text, not into case 10.
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                return equal((CalcResult) oValue);
            }
        }
        // Boolean and other unlisted codes raise SF30041.
        default: {
            FormulaException ne = new FormulaException("SF30041");
            ne.setContent("【"
                    + dataTypeStr[0] + "=" + dataTypeStr[calc.getDataType()]
                    + "】运算不被支持");
            throw ne;
        }

        // Code 10 is not compared here: the operands are swapped and the right operand's own equal
        // decides, with this integer as its argument. Placing it after default does not affect
        // matching, since a switch selects labels by value, and the default block throws, so
        // nothing falls into it.
        case 10: {
            return calc.equal(this);
        }
        }
        return result;
    }

    /**
     * Logical inverse of equal for the same type codes, returning a boolean. SF30043 covers
     * conversion failures and an unresolvable code 5, SF30044 unsupported types, and SF30045
     * comparison failures; the string case does not follow this error handling, as noted there.
     */
    @Override
    public CalcResult notEqual(CalcResult calc)
            throws FormulaException {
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
                ne.setContent("【"
                        + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30043");
                ne.setContent("【"
                        + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // Numeric comparison via intValue(), for the same reference-versus-value reason as
                // in equal: 4 != 5 is true and 4 != 4 is false.
                if (lInteger.intValue() != rInteger.intValue()) {
                    result.setValue(true);
                } else {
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
        case 1: {
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30043");
                ne.setContent("【"
                        + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30043");
                ne.setContent("【"
                        + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[0] + "】");
                throw ne;
            }
            try {
                // The int is widened to float, and since NaN is unequal to everything, a NaN right
                // value makes this true.
                if (lFloat.intValue() != rFloat.floatValue()) {
                    result.setValue(true);
                } else {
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
        case 2: {
            // The obj2String forms are compared directly, without the try blocks used elsewhere.
            // Any exception from the conversions or from equals is therefore not wrapped into
            // SF30043 and propagates as thrown. Matching text gives false and any difference gives
            // true.
            result.setValue(!obj2String(getValue()).equals(obj2String(calc.getValue())));
            break;
        }
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30043");
                ne.setContent("【"
                        + dataTypeStr[0] + "!="
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
                throw ne;
            }
            // The guessed, typed right value goes back through notEqual; a guess still coded 5 is
            // refused just above with SF30043.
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
                ne.setContent("【"
                        + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30043");
                ne.setContent("【"
                        + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                int cmp = lDecimal.compareTo(rDecimal);
                // A nonzero cmp means different numeric values, and scale is ignored, so 3 != 3.00
                // is false.
                if (cmp != 0) {
                    result.setValue(true);
                } else {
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
        case 8: {
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30043");
                ne.setContent("【"
                        + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30043");
                ne.setContent("【"
                        + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                int cmp = lBigInteger.compareTo(rBigInteger);
                // Big integers differ exactly when compareTo is nonzero.
                if (cmp != 0) {
                    result.setValue(true);
                } else {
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
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                // Nested code 9 is unwrapped and tested again; without a CalcResult payload,
                // control falls into default and SF30044.
                return notEqual((CalcResult) oValue);
            }
        }
        default: {
            FormulaException ne = new FormulaException("SF30044");
            ne.setContent("【"
                    + dataTypeStr[0] + "!=" + dataTypeStr[calc.getDataType()]
                    + "】运算不被支持");
            throw ne;
        }
        // As in equal, code 10 hands the test to the right operand with the operands swapped.
        case 10: {
            return calc.notEqual(this);
        }
        }
        return result;
    }

    /**
     * Evaluates this integer <= right operand as a boolean (type code 3), with the same accepted
     * types as less. SF30046 covers conversion failures and an unresolvable code 5, SF30047
     * unsupported types, and SF30048 comparison failures.
     */
    @Override
    public CalcResult lessEqual(CalcResult calc)
            throws FormulaException {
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
                ne.setContent("【"
                        + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30046");
                ne.setContent("【"
                        + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // Unboxed int comparison: 5 <= 5 is true and 6 <= 5 is false.
                if (lInteger <= rInteger) {
                    result.setValue(true);
                } else {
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
        case 1: {
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30046");
                ne.setContent("【"
                        + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30046");
                ne.setContent("【"
                        + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[0] + "】");
                throw ne;
            }
            try {
                // The int is widened to float: 3 <= 3.0f is true, and a NaN right value gives
                // false.
                if (lFloat <= rFloat) {
                    result.setValue(true);
                } else {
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
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30046");
                ne.setContent("【"
                        + dataTypeStr[0] + "<="
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
                throw ne;
            }
            // The typed guess is compared again through lessEqual and its boolean result is
            // returned.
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
                ne.setContent("【"
                        + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30046");
                ne.setContent("【"
                        + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                int cmp = lDecimal.compareTo(rDecimal);
                // cmp <= 0 includes equality regardless of scale, so 2 <= 2.000 is true.
                if (cmp <= 0) {
                    result.setValue(true);
                } else {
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
        case 8: {
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30046");
                ne.setContent("【"
                        + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30046");
                ne.setContent("【"
                        + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                int cmp = lBigInteger.compareTo(rBigInteger);
                // Zero or negative compareTo means the left big integer is not larger.
                if (cmp <= 0) {
                    result.setValue(true);
                } else {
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
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                // Nested code 9 is unwrapped; a non-CalcResult payload falls into default and
                // SF30047.
                return lessEqual((CalcResult) oValue);
            }
        }
        // Strings, booleans and unlisted codes cannot be ordered against an integer.
        default: {
            FormulaException ne = new FormulaException("SF30047");
            ne.setContent("【"
                    + dataTypeStr[0] + "<=" + dataTypeStr[calc.getDataType()]
                    + "】运算不被支持");
            throw ne;
        }
        }
        return result;
    }

    /**
     * Evaluates this integer >= right operand as a boolean (type code 3), with the same accepted
     * types as more. SF30049 covers conversion failures and an unresolvable code 5, SF30050
     * unsupported types, and SF30051 comparison failures.
     */
    @Override
    public CalcResult moreEqual(CalcResult calc)
            throws FormulaException {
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
                ne.setContent("【"
                        + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lInteger = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30049");
                ne.setContent("【"
                        + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                // Unboxed int comparison: 5 >= 5 is true and 4 >= 5 is false.
                if (lInteger >= rInteger) {
                    result.setValue(true);
                } else {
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
        case 1: {
            Float rFloat = null;
            Integer lFloat = null;
            try {
                rFloat = obj2Float(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30049");
                ne.setContent("【"
                        + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lFloat = obj2Integer(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30049");
                ne.setContent("【"
                        + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[0] + "】");
                throw ne;
            }
            try {
                // The int is widened to float: 4 >= 3.5f is true, and a NaN right value gives
                // false.
                if (lFloat >= rFloat) {
                    result.setValue(true);
                } else {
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
        case 5: {
            CalcResult guessResult = guessUnKnownResult(calc);
            if (guessResult.getDataType() == 5) {
                FormulaException ne = new FormulaException("SF30049");
                ne.setContent("【"
                        + dataTypeStr[0] + ">="
                        + dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                        + calc.getDataType() + "】的类型");
                throw ne;
            }
            // The typed guess goes back through moreEqual; a guess still coded 5 is refused just
            // above with SF30049.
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
                ne.setContent("【"
                        + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lDecimal = obj2Decimal(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30049");
                ne.setContent("【"
                        + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                int cmp = lDecimal.compareTo(rDecimal);
                // cmp >= 0 includes equality regardless of scale, so 5 >= 5.00 is true.
                if (cmp >= 0) {
                    result.setValue(true);
                } else {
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
        case 8: {
            BigInteger rBigInteger = null;
            BigInteger lBigInteger = null;
            try {
                rBigInteger = obj2BigInteger(calc.getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30049");
                ne.setContent("【"
                        + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                lBigInteger = obj2BigInteger(getValue());
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30049");
                ne.setContent("【"
                        + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                        + "】运算中，左侧实际值【" + getValue() + "】无法转化为【"
                        + dataTypeStr[calc.getDataType()] + "】");
                throw ne;
            }
            try {
                int cmp = lBigInteger.compareTo(rBigInteger);
                // Zero or positive compareTo means the left big integer is at least as large.
                if (cmp >= 0) {
                    result.setValue(true);
                } else {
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
        case 9: {
            Object oValue = calc.getValue();
            if (oValue instanceof CalcResult) {
                // Nested code 9 is unwrapped and compared again; without a CalcResult payload,
                // control falls into default and SF30050.
                return moreEqual((CalcResult) oValue);
            }
        }
        // Strings, booleans and unlisted codes cannot be ordered against an integer.
        default: {
            FormulaException ne = new FormulaException("SF30050");
            ne.setContent("【"
                    + dataTypeStr[0] + ">=" + dataTypeStr[calc.getDataType()]
                    + "】运算不被支持");
            throw ne;
        }
        }
        return result;
    }

    /**
     * Builds the value that assigning the right operand into this integer slot would hold. The
     * result takes this operand's type code and the right value, converted with obj2Integer unless
     * it already carries code 0. The current left value itself is not read. A value obj2Integer
     * cannot convert raises SF30052.
     */
    @Override
    public CalcResult assign(CalcResult calc)
            throws FormulaException {
        CalcResult result = new CalcResult();
        // The type comes from this object's dataType field, not from the right side, so the
        // assigned value keeps the left variable's type.
        result.setDataType(dataType);
        // A right value already coded 0 is stored as it is, with no conversion.
        if (calc.getDataType() == 0) {
            result.setValue(calc.getValue());
        } else {
            try {
                // Other codes, including 5 and 9, are not unwrapped or guessed here; their raw
                // value goes straight to obj2Integer.
                result.setValue(obj2Integer(calc.getValue()));
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30052");
                ne.setContent("赋值表达式中实际值【" + calc.getValue() + "】与数值类型【"
                        + dataTypeStr[0] + "】不符");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Logical negation (!) is not defined for an integer, so this throws SF30032 on every call
     * without reading the value.
     */
    @Override
    public CalcResult reverse() throws FormulaException {
        FormulaException ne = new FormulaException("SF30032");
        ne.setContent("【!】运算符操作的表达式不是布尔类型");
        throw ne;
    }

    /**
     * Unary minus: converts the current value with obj2Integer, negates it and keeps this object's
     * type code. A value that cannot be converted raises SF30054.
     */
    @Override
    public CalcResult minus() throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(dataType);

        try {
            Integer value = obj2Integer(getValue());
            // Negation is int arithmetic after unboxing, so -(5) = -5, while -2147483648 has no
            // positive counterpart and comes back unchanged.
            result.setValue(-value);
        } catch (Exception e) {
            FormulaException ne = new FormulaException("SF30054");
            ne.setContent("负号运算表达式中实际值【" + getValue() + "】与数值类型【"
                    + dataTypeStr[0] + "】不符");
            throw ne;
        }

        return result;
    }
}
