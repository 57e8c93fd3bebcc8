/*
 * Applies arithmetic, comparison, assignment and sign operators to a left operand held by this
 * CalcResult subclass, which every message labels as dataTypeStr[7]. Each binary method switches
 * on the right operand's type tag. It converts the right value and then the left value to
 * BigDecimal through obj2Decimal, applies one BigDecimal operation and returns a new CalcResult
 * with a result tag. Tag 5 operands go through guessUnKnownResult and the call is retried with the
 * guess, tag 9 operands are unwrapped when they hold a CalcResult, and other tags throw a
 * FormulaException. Division reads its scale and rounding mode from the PropertiesLoader singleton
 * on every call.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;

/**
 * Every operator method takes the right operand as its argument and reads the left operand from
 * this object through getValue(), so the left side is whatever the caller stored in this instance
 * before calling. The methods build their answers on a new CalcResult rather than writing into
 * this instance or the argument.
 */
public class DecimalCalculator extends CalcResult {

    /**
     * Adds the right operand to this value. Numeric right tags 0, 1, 7 and 8 produce a BigDecimal
     * sum, while tag 2 produces concatenated text. A conversion failure is reported as SF30020 and
     * an arithmetic failure as SF30022, each with content that names both operand labels.
     */
    @Override
    public CalcResult plus(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // Dispatch uses only the right operand's tag. In every numeric branch the left value goes
        // through the same obj2Decimal conversion, whatever that tag is.
        switch (calc.getDataType()) {
            // Tag 0 right operand: both values become BigDecimal, so a left 1.25 plus a right 3
            // yields 4.25 with scale 2, the larger of the two operand scales.
            case 0: {
                // The sum is tagged 7. The left value is still converted through obj2Decimal
                // whatever form it is held in.
                result.setDataType(7);
                // Both holders start as null so that they can be assigned inside separate try
                // blocks and still be read after them. Each is assigned before use, or the method
                // has already thrown.
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                // The right value is converted before the left one. When both are unconvertible,
                // the error reported therefore describes the right side, with code SF30020.
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[0] + "】运算中，右侧实际值【"
                            + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[0] + "】");
                    throw ne;
                }
                // A failed left conversion uses the same code SF30020 as a failed right one. Only
                // the message content, which names the failing side and repeats its raw value,
                // tells the two apart.
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[0]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[0] + "】");
                    throw ne;
                }
                // Any runtime failure inside the addition is caught and rethrown as SF30022. That
                // code differs from the conversion code, so callers can tell a bad operand from a
                // failed calculation.
                try {
                    result.setValue(lInteger.add(rInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    // The message shows the two converted BigDecimal values and the label of the
                    // right operand's tag, not the raw values, because both conversions have
                    // already succeeded at this point.
                    ne.setContent("加法表达式【" + lInteger + "+" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand is summed the same way as tag 0 and is also tagged 7. In
            // BigDecimal, 0.1 plus 0.2 is exactly 0.3, with none of the rounding that binary
            // floating point would bring.
            case 1: {
                result.setDataType(7);
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[1] + "】运算中，右侧实际值【"
                            + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[1] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[1]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[1] + "】");
                    throw ne;
                }
                try {
                    // The sum's scale is the larger of the operands' scales, so 2.5 plus 1.125
                    // gives 3.625 with scale 3.
                    result.setValue(lFloat.add(rFloat));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    ne.setContent("加法表达式【" + lFloat + "+" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand triggers text concatenation instead of arithmetic. The result is
            // tagged 2 and no numeric conversion is attempted, so this branch cannot raise SF30020
            // or SF30022.
            case 2: {
                result.setDataType(2);
                // The left text comes from the value field, read directly rather than through
                // getValue(), and it comes first. A left 1.5 and a right kg therefore give 1.5kg.
                String valueStr = String.valueOf(value) + String.valueOf(calc.getValue());
                result.setValue(valueStr);
                break;
            }
            // Tag 5 right operand has no settled type yet, so guessUnKnownResult is asked for a
            // typed replacement. A guess that still carries tag 5 is rejected with SF30021, so
            // plus never recurses on an operand that stays unresolved.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                // Only a guess whose tag differs from 5 reaches the recursive plus call, which
                // dispatches again on the guessed tag. A guess tagged 2, for instance, would end
                // in string concatenation, and one tagged 0 in a numeric sum.
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30021");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【"
                            + calc.getValue() + "】的类型");
                    throw ne;
                } else
                    return plus(guessResult);
            }
            // Tag 7 right operand shares the left's own label. The sum is tagged 7, and -3.10 plus
            // 3.1 gives 0.00, a zero with scale 2.
            case 7: {
                result.setDataType(7);
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[7] + "】运算中，右侧实际值【"
                            + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[7] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[7]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[7] + "】");
                    throw ne;
                }
                try {
                    result.setValue(lDecimal.add(rDecimal));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    // This branch's message uses a fixed label text where the other numeric
                    // branches look up dataTypeStr by the right tag.
                    ne.setContent("加法表达式【" + lDecimal + "+" + rDecimal + "】(DECIMAL)计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand gives a sum tagged 8 rather than 7, so plus keeps the right
            // operand's tag here. multiply and divide on the same tag produce 7.
            case 8: {
                result.setDataType(8);
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[8] + "】运算中，右侧实际值【"
                            + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[8] + "】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[8]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[8] + "】");
                    throw ne;
                }
                try {
                    // BigDecimal addition is exact, so 9007199254740993 plus 1 gives
                    // 9007199254740994 with no loss, a value a double could not hold exactly.
                    result.setValue(lBigInteger.add(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    ne.setContent("加法表达式【" + lBigInteger + "+" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 9 right operand carries another CalcResult as its value. The inner result is
            // passed back into plus so that its own tag drives the dispatch, and each call peels
            // one level of nesting.
            case 9: {
                Object oValue = calc.getValue();
                // No break follows this if. A tag 9 operand whose value is not a CalcResult
                // therefore falls into default and is reported as unsupported with SF30021.
                if (oValue instanceof CalcResult) {
                    return plus((CalcResult) oValue);
                }
            }
            // Every right tag without a branch ends here, for example 3, 4, 6 and 10 for plus. The
            // message looks up dataTypeStr by the right tag to name the unsupported pairing.
            default: {
                FormulaException ne = new FormulaException("SF30021");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
        }
        // Only branches that store a value and break reach this return. The guess and unwrap
        // branches return their recursive result directly, and every failure throws before this
        // point.
        return result;
    }

    /**
     * Subtracts the right operand from this value. Unlike plus, tag 2 is not concatenated: the
     * text on both sides must convert to BigDecimal. Numeric tags use SF30023 for conversion and
     * SF30025 for calculation failures, tag 2 uses SF30034 and SF30036, and unsupported tags use
     * SF30024.
     */
    @Override
    public CalcResult sub(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result tag depends on the branch. Tags 0 and 7 give 7, tag 1 gives 1 and tag 8 gives
        // 8.
        switch (calc.getDataType()) {
            // Tag 0 right operand: 5 minus 7.25 gives -2.25, tagged 7. The order of operands
            // matters: this operand is the minuend and the argument is the subtrahend.
            case 0: {
                result.setDataType(7);
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // subtract keeps the larger scale of its operands, so 10.0 minus 0.25 gives
                    // 9.75 and 1.00 minus 1 gives 0.00.
                    result.setValue(lInteger.subtract(rInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    ne.setContent("减法表达式【" + lInteger + "-" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand: the difference is tagged 1, matching the right operand's tag
            // rather than the 7 that plus gives for the same tag.
            case 1: {
                result.setDataType(1);
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // BigDecimal subtraction is exact, so 0.3 minus 0.1 gives exactly 0.2.
                    result.setValue(lFloat.subtract(rFloat));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    ne.setContent("减法表达式【" + lFloat + "-" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand is treated as numeric text. Both sides go through obj2Decimal,
            // and a value that does not convert raises SF30034 instead of the SF30023 used by the
            // numeric tags.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // A failed subtraction here is reported with SF30036. The message has no
                    // operator word, and the comparison methods use the same code for their text
                    // branches.
                    result.setValue(lString.subtract(rString));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + "-" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Same guess-and-retry path as plus. A guess still tagged 5 throws SF30023, and any
            // other guess re-enters sub with the typed operand.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return sub(guessResult);
            }
            // Tag 7 right operand: the difference is tagged 7, so 2.50 minus 0.5 gives 2.00 with
            // the larger scale kept.
            case 7: {
                result.setDataType(7);
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    result.setValue(lDecimal.subtract(rDecimal));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    ne.setContent("减法表达式【" + lDecimal + "-" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand: the difference keeps tag 8, as the sum does in plus.
            case 8: {
                result.setDataType(8);
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 计算减法
                try {
                    // BigDecimal subtraction does not wrap on overflow the way long arithmetic
                    // would. A very large left value minus a negative right value therefore grows
                    // instead of turning negative.
                    result.setValue(lBigInteger.subtract(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    ne.setContent("减法表达式【" + lBigInteger + "-" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps a nested CalcResult and subtracts it. Without a CalcResult inside, control
            // falls through to default and throws SF30024.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return sub((CalcResult) oValue);
                }
            }
            // Right tags with no branch, such as 3, 4, 6 and 10, are reported here with SF30024.
            default: {
                FormulaException ne = new FormulaException("SF30024");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
        }
        // Returned only from branches that break after storing a BigDecimal difference.
        return result;

    }

    /**
     * Multiplies this value by the right operand. Every numeric branch, including tag 8, tags the
     * product 7. Tag 2 text is converted and multiplied as a number, not repeated. Failures use
     * SF30026 for conversion, SF30028 for calculation and SF30027 for unsupported tags.
     */
    @Override
    public CalcResult multiply(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        switch (calc.getDataType()) {
            // Tag 0 right operand: 3 times 2.5 gives 7.5, tagged 7.
            case 0: {
                result.setDataType(7);
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // The product's scale is the sum of the operands' scales. So 1.5 times 2.25
                    // gives 3.375 (scale 1 + 2 = 3), and 1.0 times 1.00 gives 1.000, which nothing
                    // here strips back.
                    result.setValue(lInteger.multiply(rInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    ne.setContent("乘法表达式【" + lInteger + "*" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand is multiplied exactly and tagged 7, so 0.1 times 3 gives 0.3
            // without binary rounding.
            case 1: {
                result.setDataType(7);
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    result.setValue(lFloat.multiply(rFloat));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    ne.setContent("乘法表达式【" + lFloat + "*" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand must convert through obj2Decimal before it is multiplied. A text
            // that converts to 2.5, multiplied into a left 4, gives 10.0, and a text that cannot
            // convert raises SF30034.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // Calculation failures in this branch use SF30036, the text-branch code,
                    // instead of the SF30028 used by the numeric tags.
                    result.setValue(lString.multiply(rString));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + "*" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Guess-and-retry for an unresolved right operand. A guess still tagged 5 throws
            // SF30026, and any other guess runs multiply again with the guessed tag.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return multiply(guessResult);
            }
            // Tag 7 right operand: the product is tagged 7, and scales add as they do for the
            // other tags.
            case 7: {
                result.setDataType(7);
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // A sign carries through as usual: -0.5 times 0.20 gives -0.100 with scale 3.
                    result.setValue(lDecimal.multiply(rDecimal));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    ne.setContent("乘法表达式【" + lDecimal + "*" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand: the product is tagged 7 here, unlike the 8 that plus and sub
            // give for this tag.
            case 8: {
                result.setDataType(7);
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 计算乘法
                try {
                    // Multiplying large integral values stays exact, so 10^20 times 10^20 gives
                    // 10^40, far beyond what a long can hold.
                    result.setValue(lBigInteger.multiply(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    ne.setContent("乘法表达式【" + lBigInteger + "*" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps one level of nesting and multiplies by the inner CalcResult. With no
            // CalcResult inside, control falls through to default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return multiply((CalcResult) oValue);
                }
            }
            // Right tags with no branch throw SF30027.
            default: {
                FormulaException ne = new FormulaException("SF30027");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Divides this value by the right operand. Branches for tags 0, 1, 7 and 8 tag the quotient 7.
     * Each division rounds to the configured scale, so the result's scale comes from configuration
     * rather than from the operands. Failures use SF30029 for conversion, SF30031 for calculation
     * and SF30030 for unsupported tags.
     */
    @Override
    public CalcResult divide(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        switch (calc.getDataType()) {
            // Tag 0 right operand: both sides convert to BigDecimal, and the quotient is tagged 7
            // even when it divides evenly. For example, 6 divided by 3 gives 2 written at the
            // configured scale.
            case 0: {
                result.setDataType(7);
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // The scale and rounding mode are read from PropertiesLoader twice on each
                    // call. With a scale of 2 and HALF_UP, 10 divided by 3 gives 3.33 and 2
                    // divided by 3 gives 0.67. A zero divisor, or the UNNECESSARY mode when
                    // rounding is needed, makes BigDecimal throw ArithmeticException, which
                    // becomes SF30031.
                    result.setValue(lInteger.divide(rInteger, PropertiesLoader.getInstance().getDecimalScale(), PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    ne.setContent("除法表达式【" + lInteger + "/" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand takes the same route as tag 0. The quotient has the configured
            // scale, so 1 divided by 8 with a scale of 2 and HALF_UP gives 0.13, not the exact
            // 0.125.
            case 1: {
                result.setDataType(7);
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // BigDecimal checks the divisor's value, not its scale, so dividing by 0.0
                    // fails just as dividing by 0 does.
                    result.setValue(lFloat.divide(rFloat, PropertiesLoader.getInstance().getDecimalScale(), PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    ne.setContent("除法表达式【" + lFloat + "/" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand: the text is converted as a number. A text that converts to 4,
            // dividing 9 with a scale of 1 and HALF_UP, gives 2.3, since 2.25 rounds up.
            // Unconvertible text raises SF30034, and a failed division, zero divisor included,
            // raises SF30036.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    result.setValue(lString.divide(rString, PropertiesLoader.getInstance().getDecimalScale(), PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + "/" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Guess-and-retry: a guess still tagged 5 throws SF30029, and any other guess
            // re-enters divide.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return divide(guessResult);
            }
            // Tag 7 right operand: the quotient is tagged 7 at the configured scale. For example,
            // 7.00 divided by 2 with scale 0 and HALF_UP gives 4, because 3.5 rounds up.
            case 7: {
                result.setDataType(7);
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // The rounding mode matters at ties. Under HALF_EVEN, 2.5 divided by 1 at
                    // scale 0 would give 2, where HALF_UP gives 3.
                    result.setValue(lDecimal.divide(rDecimal, PropertiesLoader.getInstance().getDecimalScale(), PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    ne.setContent("除法表达式【" + lDecimal + "/" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand: the quotient is tagged 7 and can carry a fraction, so 7 divided
            // by 2 with a scale of 1 gives 3.5.
            case 8: {
                result.setDataType(7);
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 计算除法
                try {
                    // Negative quotients round by the configured mode too. -7 divided by 2 at
                    // scale 0 gives -4 under HALF_UP and -3 under DOWN.
                    result.setValue(lBigInteger.divide(rBigInteger, PropertiesLoader.getInstance().getDecimalScale(), PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    ne.setContent("除法表达式【" + lBigInteger + "/" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps a nested CalcResult and divides by it. A tag 9 operand without one falls
            // into default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return divide((CalcResult) oValue);
                }
            }
            // Right tags with no branch throw SF30030.
            default: {
                FormulaException ne = new FormulaException("SF30030");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Tests whether this value is strictly smaller than the right operand and returns a Boolean
     * result. Every branch, including tag 2 text, converts both sides to BigDecimal, so the values
     * are compared by magnitude and not as strings. Conversion failures use SF30034, calculation
     * failures SF30036 and unsupported tags SF30035.
     */
    @Override
    public CalcResult less(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // Tag 3 is set once before the switch, so every branch that breaks returns a result tagged
        // 3. The guess and unwrap branches return the recursive call's result instead.
        result.setDataType(3);
        switch (calc.getDataType()) {
            // Tag 0 right operand: 2 < 3 gives true, and 3 < 3 gives false.
            case 0: {
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // compareTo ignores scale, so 1.0 and 1.00 compare as equal and 1.0 < 1.00 is
                    // false. Only the sign of cmp is used, never its size.
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp < 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lInteger + "<" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand: 0.1 < 0.10 gives false, because compareTo finds the two values
            // equal.
            case 1: {
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[0] + "】");
                    throw ne;
                }
                try {
                    // The test is strict: cmp must be negative, so 0.3 < 0.3 gives false.
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp < 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lFloat + "<" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand: the text goes through obj2Decimal like any number, and a value
            // that cannot convert throws SF30034. less uses that code for every conversion
            // failure.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // Strictness comes from cmp < 0, so equal values such as 5 and 5.0 give false.
                    int cmp = lString.compareTo(rString);
                    if (cmp < 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + "<" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Guess-and-retry: a guess still tagged 5 throws SF30034, and any other guess repeats
            // less with the typed operand.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return less(guessResult);
            }
            // Tag 7 right operand: -1.5 < -1.49 gives true, since -1.5 lies further below zero.
            case 7: {
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // Signs are respected: -2 compared with 1 gives a negative cmp, so the answer
                    // is true.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp < 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lDecimal + "<" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand is compared exactly, so 10000000000000000001 <
            // 10000000000000000002 gives true even though both exceed the long range.
            case 8: {
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // Only the sign of cmp decides the answer, so the two converted values may
                    // differ in scale without affecting it.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp < 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lBigInteger + "<" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps a nested CalcResult and compares against it. Otherwise control falls into
            // default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return less((CalcResult) oValue);
                }
            }
            // Right tags with no branch, such as 3, 4, 6 and 10, throw SF30035.
            default: {
                FormulaException ne = new FormulaException("SF30035");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Tests whether this value is strictly larger than the right operand and returns a result
     * tagged 3. Numeric tags use SF30037 for conversion and SF30039 for calculation failures. Tag
     * 2 uses SF30034 and SF30036, and unsupported tags use SF30038.
     */
    @Override
    public CalcResult more(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // Set before dispatch, so every branch that breaks shares the Boolean tag.
        result.setDataType(3);
        switch (calc.getDataType()) {
            // Tag 0 right operand: 4 > 3 gives true, and 3 > 3 gives false.
            case 0: {
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    int cmp = lInteger.compareTo(rInteger);
                    // Only a strictly positive cmp gives true, so equal values with different
                    // scales, like 2 and 2.000, give false.
                    if (cmp > 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    ne.setContent("表达式【" + lInteger + ">" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand: 0.30 > 0.3 gives false, because compareTo finds the two equal.
            case 1: {
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[0] + "】");
                    throw ne;
                }
                try {
                    // A value just above the other still counts, so 0.31 > 0.3 gives true.
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp > 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    ne.setContent("表达式【" + lFloat + ">" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand: the values are compared numerically after conversion, with the
            // text-branch codes SF30034 and SF30036.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    int cmp = lString.compareTo(rString);
                    // The test is strict, so 7 > 7.0 gives false because cmp is zero.
                    if (cmp > 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + ">" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Guess-and-retry: a guess still tagged 5 throws SF30037, and any other guess repeats
            // more.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return more(guessResult);
            }
            // Tag 7 right operand: 0 > -0.0 gives false, since BigDecimal has no signed zero and
            // compareTo returns 0.
            case 7: {
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    int cmp = lDecimal.compareTo(rDecimal);
                    // -1 > -2 gives true, because cmp is positive when the left value lies nearer
                    // to or above zero.
                    if (cmp > 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    ne.setContent("表达式【" + lDecimal + ">" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand is compared exactly, whatever the magnitude.
            case 8: {
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // Large integral values compare digit-exactly, so a twenty-digit value one
                    // greater than the other gives true.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp > 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    ne.setContent("表达式【" + lBigInteger + ">" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps a nested CalcResult and compares against it. Otherwise control falls into
            // default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return more((CalcResult) oValue);
                }
            }
            // Right tags with no branch, such as 3, 4, 6 and 10, throw SF30038.
            default: {
                FormulaException ne = new FormulaException("SF30038");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Tests numeric equality of this value and the right operand and returns a Boolean result.
     * Equality is decided by compareTo, not BigDecimal.equals, so values that differ only in scale
     * count as equal. A tag 10 right operand is handed back to that operand's own equal, with this
     * as the argument.
     */
    @Override
    public CalcResult equal(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // Set up front so that the breaking branches all return tag 3. The tag 10 branch returns
        // whatever the right operand's equal produces.
        result.setDataType(3);
        switch (calc.getDataType()) {
            // Tag 0 right operand: 3 = 3.00 gives true.
            case 0: {
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // BigDecimal.equals would treat 2.0 and 2.00 as different because it also
                    // compares scale. compareTo returns 0 for them, so this branch answers true.
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp == 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lInteger + "=" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand: 0.5 = 0.50 gives true. Conversion failures throw SF30040, and a
            // failed comparison throws SF30042.
            case 1: {
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[0] + "】");
                    throw ne;
                }
                try {
                    // Any nonzero cmp means unequal, so 0.5 = 0.51 gives false.
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp == 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lFloat + "=" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand: the text is compared by the numeric value obj2Decimal returns,
            // not by its characters. Failures use SF30034 and SF30036.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    int cmp = lString.compareTo(rString);
                    // The Boolean comes straight from cmp == 0, which has the same effect as the
                    // if and else used in the other branches.
                    result.setValue(cmp == 0);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + "=" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Guess-and-retry: a guess still tagged 5 throws SF30040, and any other guess runs
            // equal again with the typed operand.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return equal(guessResult);
            }
            // Tag 7 right operand: 1.10 = 1.1 gives true.
            case 7: {
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // The comparison is exact, so 1.10 = 1.1000001 gives false.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp == 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lDecimal + "=" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand is compared exactly, so two twenty-digit integers that differ
            // only in the last digit compare unequal.
            case 8: {
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // A zero cmp is the only case that gives true.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp == 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lBigInteger + "=" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps a nested CalcResult and tests equality with it. With no CalcResult inside,
            // control falls into default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return equal((CalcResult) oValue);
                }
            }
            // Right tags with no branch throw SF30041.
            default: {
                FormulaException ne = new FormulaException("SF30041");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
            // This label is matched for tag 10 even though it comes after default, because a
            // switch chooses a case by value, not by position. It is the only branch in equal that
            // lets the other operand decide.
            case 10:
                // The operands are swapped: calc.equal(this) asks the tag 10 operand to compare
                // itself with this value, so that class's rules and result tag apply.
                return calc.equal(this);
        }
        return result;
    }

    /**
     * Tests numeric inequality and mirrors equal with the answer inverted: a nonzero cmp gives
     * true. Numeric tags use SF30043 for conversion, SF30045 for calculation and SF30044 for
     * unsupported tags, and tag 2 uses SF30034 and SF30036. Tag 10 is again delegated to the right
     * operand.
     */
    @Override
    public CalcResult notEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // Tag 3 is set before dispatch, as in equal.
        result.setDataType(3);
        switch (calc.getDataType()) {
            // Tag 0 right operand: 4 != 4.0 gives false, because compareTo finds the two equal.
            case 0: {
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // Only the sign of cmp matters, and a nonzero value of either sign gives true.
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp != 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    ne.setContent("表达式【" + lInteger + "!=" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand: 0.1 != 0.2 gives true.
            case 1: {
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[0] + "】");
                    throw ne;
                }
                try {
                    // 0.10 != 0.1 gives false, since the scale difference is ignored.
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp != 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    ne.setContent("表达式【" + lFloat + "!=" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand: the values are compared numerically after conversion, with the
            // text-branch error codes.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    int cmp = lString.compareTo(rString);
                    // The Boolean comes directly from cmp != 0, with the same effect as the other
                    // branches' if and else.
                    result.setValue(cmp != 0);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + "!=" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Guess-and-retry: a guess still tagged 5 throws SF30043, and any other guess repeats
            // notEqual.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return notEqual(guessResult);
            }
            // Tag 7 right operand: 2.50 != 2.5 gives false.
            case 7: {
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // Differing values of either order give true, so both 1 != 2 and 2 != 1 give
                    // true.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp != 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    ne.setContent("表达式【" + lDecimal + "!=" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand: the converted values are compared exactly.
            case 8: {
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // Equal large integers give cmp 0 and therefore false.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp != 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    ne.setContent("表达式【" + lBigInteger + "!=" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps a nested CalcResult and tests inequality with it. Otherwise control falls
            // into default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return notEqual((CalcResult) oValue);
                }
            }
            // Right tags with no branch throw SF30044.
            default: {
                FormulaException ne = new FormulaException("SF30044");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
            // This label is matched for tag 10 even though it follows default.
            case 10:
                // Delegates to the right operand's notEqual with this as the argument, so that
                // operand's class produces the result.
                return calc.notEqual(this);
        }
        return result;
    }

    /**
     * Tests whether this value is at most the right operand and returns a result tagged 3.
     * Equality by compareTo counts, so 2 <= 2.00 is true. Failures use SF30046 for conversion,
     * SF30048 for calculation and SF30047 for unsupported tags, and tag 2 uses SF30034 and
     * SF30036. There is no tag 10 branch, so such an operand reaches default.
     */
    @Override
    public CalcResult lessEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(3);
        switch (calc.getDataType()) {
            case 0: {
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // cmp <= 0 covers both smaller and equal values: 1 <= 2 and 2 <= 2 are true,
                    // and 3 <= 2 is false.
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp <= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    ne.setContent("表达式【" + lInteger + "<=" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand: 0.25 <= 0.3 gives true.
            case 1: {
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[0] + "】");
                    throw ne;
                }
                try {
                    // 0.30 <= 0.3 gives true because the values are equal by compareTo.
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp <= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    ne.setContent("表达式【" + lFloat + "<=" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand: the values are compared numerically after conversion.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    int cmp = lString.compareTo(rString);
                    // The Boolean is taken directly from cmp <= 0.
                    result.setValue(cmp <= 0);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + "<=" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Guess-and-retry: a guess still tagged 5 throws SF30046, and any other guess repeats
            // lessEqual.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return lessEqual(guessResult);
            }
            // Tag 7 right operand: -2 <= -2.0 gives true.
            case 7: {
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // -1 <= -2 gives false, since -1 lies above -2.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp <= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    ne.setContent("表达式【" + lDecimal + "<=" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand: the converted values are compared exactly.
            case 8: {
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // A large value equal to the right one gives cmp 0 and therefore true.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp <= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    ne.setContent("表达式【" + lBigInteger + "<=" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps a nested CalcResult and compares against it. Otherwise control falls into
            // default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return lessEqual((CalcResult) oValue);
                }
            }
            // Right tags with no branch, tag 10 among them, throw SF30047.
            default: {
                FormulaException ne = new FormulaException("SF30047");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Tests whether this value is at least the right operand, the mirror of lessEqual, and returns
     * a result tagged 3. Failures use SF30049 for conversion, SF30051 for calculation and SF30050
     * for unsupported tags, and tag 2 uses SF30034 and SF30036. There is no tag 10 branch.
     */
    @Override
    public CalcResult moreEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(3);
        switch (calc.getDataType()) {
            case 0: {
                BigDecimal rInteger = null;
                BigDecimal lInteger = null;
                try {
                    rInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    // cmp >= 0 is true for larger and equal values, so 5 >= 5.0 is true and 4.99
                    // >= 5 is false.
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp >= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    ne.setContent("表达式【" + lInteger + ">=" + rInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 1 right operand: 1.0 >= 0.999 gives true.
            case 1: {
                BigDecimal rFloat = null;
                BigDecimal lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[0] + "】");
                    throw ne;
                }
                try {
                    // Equality still counts, so 0.5 >= 0.50 gives true.
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp >= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    ne.setContent("表达式【" + lFloat + ">=" + rFloat + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 2 right operand: the values are compared numerically after conversion, with the
            // text-branch codes.
            case 2: {
                BigDecimal rString = null;
                BigDecimal lString = null;
                try {
                    rString = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lString = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    int cmp = lString.compareTo(rString);
                    // The Boolean is taken directly from cmp >= 0.
                    result.setValue(cmp >= 0);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lString + ">=" + rString + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Guess-and-retry: a guess still tagged 5 throws SF30049, and any other guess repeats
            // moreEqual.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" + calc.getDataType()
                            + "】的类型");
                    throw ne;
                } else
                    return moreEqual(guessResult);
            }
            // Tag 7 right operand: 0.0 >= 0 gives true.
            case 7: {
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // -3 >= -2 gives false, since -3 lies below -2.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp >= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    ne.setContent("表达式【" + lDecimal + ">=" + rDecimal + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Tag 8 right operand: the converted values are compared exactly.
            case 8: {
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;
                // 获取右侧数值
                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 获取左侧数值
                try {
                    lBigInteger = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
                            + "】运算中，左侧实际值【" + getValue() + "】无法转化为【" + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                // 比较大小
                try {
                    // Only a negative cmp gives false.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp >= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    ne.setContent("表达式【" + lBigInteger + ">=" + rBigInteger + "】(" + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Unwraps a nested CalcResult and compares against it. Otherwise control falls into
            // default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return moreEqual((CalcResult) oValue);
                }
            }
            // Right tags with no branch, tag 10 among them, throw SF30050.
            default: {
                FormulaException ne = new FormulaException("SF30050");
                ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Builds the value an assignment would store and keeps this object's own tag on the result. A
     * right tag 7 value is passed on without conversion, tag 10 yields a null value, and any other
     * tag is converted through obj2Decimal, with SF30052 if the conversion fails.
     */
    @Override
    public CalcResult assign(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result tag is this object's dataType field, not the right operand's, so the assigned
        // result keeps the target's tag whatever the source tag is.
        result.setDataType(dataType);
        // 若真实值也是DECIMAL类型
        if (calc.getDataType() == 7) {
            // A matching tag skips obj2Decimal, so the right operand's value object goes to
            // setValue unchanged.
            result.setValue(calc.getValue());
        } else if (calc.getDataType() == 10) {
            // Tag 10 sets the value to null without attempting a conversion, so this path cannot
            // raise SF30052.
            result.setValue(null);
        } else {
            try {
                // Every other tag, including 0, 1, 2 and 8, must convert. A value obj2Decimal
                // rejects throws SF30052 with content that repeats the value and the
                // dataTypeStr[7] label.
                result.setValue(obj2Decimal(calc.getValue()));
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30052");
                ne.setContent("赋值表达式中实际值【" + calc.getValue() + "】与数值类型【" + CalcResult.dataTypeStr[7] + "】不符");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Logical not has no meaning for this operand. The method throws SF30032 on every call without
     * reading any value.
     */
    @Override
    public CalcResult reverse() throws FormulaException {
        FormulaException ne = new FormulaException("SF30032");
        ne.setContent("【!】运算符操作的表达式不是布尔类型");
        throw ne;
    }

    /**
     * Negates this value into a new result that keeps this object's tag. A failed conversion
     * throws SF30054.
     */
    @Override
    public CalcResult minus() throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(dataType);
        try {
            // The conversion sits inside the try so that an unconvertible left value is reported
            // as SF30054 rather than escaping as a raw exception.
            BigDecimal value = obj2Decimal(getValue());
            // negate keeps the scale and flips the sign, so 3.20 becomes -3.20. A zero such as 0.0
            // stays 0.0, since BigDecimal has no negative zero.
            result.setValue(value.negate());
            return result;
        } catch (Exception e) {
            FormulaException ne = new FormulaException("SF30054");
            ne.setContent("负号运算表达式中实际值【" + getValue() + "】与数值类型【" + dataTypeStr[8] + "】不符");
            throw ne;
        }
    }
}
