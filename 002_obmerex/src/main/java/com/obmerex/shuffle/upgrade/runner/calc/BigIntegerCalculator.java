/*
 * Evaluates the formula engine's binary and unary operators when the left operand is treated as an
 * arbitrary-precision integer; its own value is converted with obj2BigInteger, or obj2Decimal when
 * the right side is decimal. Every binary method switches on the right operand's type code.
 * Integer codes 0 and 8 keep exact BigInteger arithmetic typed 8, and decimal codes 1 and 7 widen
 * both sides to BigDecimal typed 7. Code 5 is resolved through guessUnKnownResult and dispatched
 * again, and code 9 unwraps a nested CalcResult. Comparisons return a type 3 Boolean, division
 * reads its decimal scale and rounding mode from the PropertiesLoader singleton, and every failure
 * becomes a FormulaException carrying an SF code and a message built with setContent.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Extends CalcResult so an instance is itself an operand: the inherited value and dataType fields
 * describe the left side, and each operator receives the right side as calc and builds its answer
 * in another CalcResult instead of changing either operand.
 */
public class BigIntegerCalculator extends CalcResult {
    /**
     * Adds calc to this value. The right operand's type code chooses both the arithmetic and the
     * result type: 0 or 8 give an integer sum typed 8, 1 or 7 a decimal sum typed 7, and 2 a
     * concatenated string typed 2. Codes: SF30020 when either side cannot be converted, SF30022
     * when the addition itself throws, and SF30021 for unsupported types or a type 5 operand whose
     * type cannot be inferred.
     */
    @Override
    public CalcResult plus(CalcResult calc) throws FormulaException {
        // Starts empty; each numeric case sets the type before filling the value, while cases 5
        // and 9 replace it with, or return, the result of a recursive call.
        CalcResult result = new CalcResult();
        switch (calc.getDataType()) {
            // A type 0 right operand is read as an integer too, so the sum stays exact and is
            // labelled 8, not 0: 7 + 5 gives 12 of type 8, and because BigInteger grows as needed
            // there is no overflow at any size.
            case 0: {
                result.setDataType(8);
                BigInteger rInteger = null, lInteger = null;
                // The right side is converted before the left, so when both values are
                // unconvertible the error that surfaces names the right-hand value.
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    // Any exception from the conversion, not only a number format error, is mapped
                    // to SF30020; the caught exception is not passed on, and the content records
                    // the operator, the type labels and the raw value that failed.
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[dataType]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[dataType] + "】");
                    throw ne;
                }
                try {
                    // The left side is this operand's own value, brought to BigInteger by the same
                    // helper so both operands share one representation before adding.
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[dataType]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[dataType] + "】");
                    throw ne;
                }
                try {
                    // BigInteger.add returns a new object and leaves both inputs unchanged;
                    // anything thrown while computing is reported as SF30022 with both converted
                    // operands written into the content.
                    result.setValue(lInteger.add(rInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    ne.setContent("加法表达式【" + lInteger +"+" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // A type 1 right operand promotes the whole sum to BigDecimal, and the result is
            // labelled 7 rather than 1: 10 + 2.5 gives 12.5 of type 7. Here the left integer is
            // converted with obj2Decimal instead of obj2BigInteger.
            case 1: {
                result.setDataType(7);
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[1]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[1] + "】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[1]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[1] + "】");
                    throw ne;
                }
                try {
                    // BigDecimal.add is exact and takes the larger of the two scales, so 10 + 2.50
                    // yields 12.50 with no rounding.
                    result.setValue(lFloat.add(rFloat));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    ne.setContent("加法表达式【" + lFloat +"+" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // With a type 2 right operand, addition means concatenation: the left value's text is
            // followed by the right value, so 12 plus "ab" gives "12ab" of type 2. No conversion
            // is attempted, so this case never raises SF30020, and a null right value is appended
            // as the text null.
            case 2: {
                result.setDataType(2);
                // Reads the inherited value field directly rather than through getValue;
                // String.valueOf renders a null left value as the text null too.
                String valueStr = String.valueOf(value) + calc.getValue();
                result.setValue(valueStr);
                break;
            }
            // A type 7 right operand is handled exactly like type 1: both sides become BigDecimal
            // and the sum is typed 7, so 3 + 0.75 gives 3.75.
            case 7: {
                result.setDataType(7);
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[7]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[7]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    result.setValue(lDecimal.add(rDecimal));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    // This block always concerns a type 7 operand, so the content names the
                    // decimal type in literal text rather than looking it up.
                    ne.setContent("加法表达式【" + lDecimal +"+" + rDecimal + "】(DECIMAL)计算错误");
                    throw ne;
                }
                break;
            }
            // Both sides are integers, the straight case for this operand: the addition is exact
            // and typed 8, so 123456789012345678901 + 1 gives 123456789012345678902.
            case 8: {
                result.setDataType(8);
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }

                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
                    throw ne;
                }
                try {
                    result.setValue(lBigInteger.add(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    ne.setContent("加法表达式【" + lBigInteger +"+" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Type 5 marks a right operand whose type is not yet known; guessUnKnownResult returns
            // an operand with an inferred type, and plus is called again on it so the matching
            // case above does the real work.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                // If the guess is still type 5, recursing would land in this same case with the
                // same unresolved operand again, so the method stops here with SF30021 and puts
                // the unresolved value in the message.
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30021");
                    ne.setContent("【"+dataTypeStr[dataType]+"+" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getValue() + "】的类型");
                    throw ne;
                }

                result = plus(guessResult);
                break;
            }
            // Type 9 carries another CalcResult as its value; that inner operand is added instead,
            // and several levels of nesting are unwrapped one recursive call at a time. When the
            // value is not a CalcResult there is no break, so control falls into default and the
            // addition is reported as unsupported.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return plus((CalcResult)oValue);
            }
            // Any right type without a case of its own, such as 3 or 10, ends here in SF30021.
            default:
                FormulaException ne = new FormulaException("SF30021");
                ne.setContent("【"+dataTypeStr[dataType]+"+" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
        }
        // Reached only by cases that break with result filled in; case 9 returns directly and the
        // failure paths throw.
        return result;
    }

    /**
     * Subtracts calc from this value, left minus right. It uses the same type dispatch and result
     * types as plus, except that there is no text case, so a type 2 right operand is unsupported.
     * Codes: SF30023 for conversion failures and unresolvable type 5 operands, SF30025 when the
     * subtraction throws, SF30024 for unsupported types.
     */
    @Override
    public CalcResult sub(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        switch (calc.getDataType()) {
            // The integer difference is typed 8 and signed by left minus right, so 3 - 10 gives
            // -7; BigInteger never wraps around as a long would.
            case 0: {
                result.setDataType(8);
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    // In the subtraction messages the type label of both failure blocks is the
                    // right operand's type code, looked up through dataTypeStr.
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    // Operand order matters here: lInteger.subtract(rInteger) is this value minus
                    // calc, never the reverse.
                    result.setValue(lInteger.subtract(rInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    ne.setContent("减法表达式【" + lInteger +"-" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // A type 1 right operand widens the left integer with obj2Decimal, and the difference
            // is typed 7: 10 - 0.25 gives 9.75.
            case 1: {
                result.setDataType(7);
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    // The scale of a BigDecimal difference is the larger of the two operand
                    // scales, so the subtraction itself never rounds.
                    result.setValue(lFloat.subtract(rFloat));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    ne.setContent("减法表达式【" + lFloat +"-" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Type 7 shares the BigDecimal path of case 1 and its result type 7.
            case 7: {
                result.setDataType(7);
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    result.setValue(lDecimal.subtract(rDecimal));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    ne.setContent("减法表达式【" + lDecimal +"-" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Integer minus integer, exact and typed 8: 1000000000000000000000 - 1 gives
            // 999999999999999999999.
            case 8: {
                result.setDataType(8);
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    result.setValue(lBigInteger.subtract(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    ne.setContent("减法表达式【" + lBigInteger +"-" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Resolves the right operand's type with guessUnKnownResult and subtracts again on the
            // guess. An unresolved guess uses code SF30023, the same code as the conversion
            // failures, and its message text includes calc's type code.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30023");
                    ne.setContent("【"+dataTypeStr[dataType]+"-" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                }
                result = sub(guessResult);
                break;
            }
            // A wrapped CalcResult is unwrapped and subtracted; any other value falls through to
            // the SF30024 default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return sub((CalcResult)oValue);
            }
            // Type 2 also lands here, because subtraction defines no text operation.
            default:
                FormulaException ne = new FormulaException("SF30024");
                ne.setContent("【"+dataTypeStr[dataType]+"-" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
        }
        return result;
    }

    /**
     * Multiplies this value by calc, with the same dispatch as sub: integer right operands give an
     * exact product typed 8, decimals a product typed 7, and text has no case. Codes: SF30026 for
     * conversion failures and unresolvable type 5, SF30028 when the multiplication throws, SF30027
     * for unsupported types.
     */
    @Override
    public CalcResult multiply(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        switch (calc.getDataType()) {
            // The product is exact and typed 8; BigInteger widens as needed, so 99999999999 *
            // 99999999999 gives the full 22-digit result with no overflow.
            case 0: {
                result.setDataType(8);
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }

                // Left conversion follows the right, and a failure here reports the raw left value
                // under the same SF30026 code.
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    result.setValue(lInteger.multiply(rInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    ne.setContent("乘法表达式【" + lInteger +"*" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // The product of the integer and a type 1 value is typed 7, and its scale is the sum
            // of the operand scales, so 4 * 2.50 gives 10.00.
            case 1: {
                result.setDataType(7);
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }

                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    result.setValue(lFloat.multiply(rFloat));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    ne.setContent("乘法表达式【" + lFloat +"*" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Type 7 is multiplied exactly like type 1; the result type stays 7.
            case 7: {
                result.setDataType(7);
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    result.setValue(lDecimal.multiply(rDecimal));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    ne.setContent("乘法表达式【" + lDecimal +"*" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Both integer: exact product typed 8, so 6 * -7 gives -42.
            case 8: {
                result.setDataType(8);
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    result.setValue(lBigInteger.multiply(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    ne.setContent("乘法表达式【" + lBigInteger +"*" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Only the else branch recurses: the guessed operand re-enters multiply and picks its
            // case by the inferred type, while an unresolved guess throws SF30026.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30026");
                    ne.setContent("【"+dataTypeStr[dataType]+"*" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                } else {
                    result = multiply(guessResult);
                }
                break;
            }
            // Unwraps a nested CalcResult and multiplies by it; other values fall into the SF30027
            // default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return multiply((CalcResult)oValue);
            }
            // Text, type 10 and any other type without its own case here end in SF30027.
            default:
                FormulaException ne = new FormulaException("SF30027");
                ne.setContent("【"+dataTypeStr[dataType]+"*" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
        }
        return result;
    }

    /**
     * Divides this value by calc. Integer division truncates and stays typed 8, while decimal
     * division is rounded to the scale and rounding mode from PropertiesLoader and typed 7. Codes:
     * SF30029 for conversion failures and unresolvable type 5, SF30031 when the division throws,
     * including a zero divisor, SF30030 for unsupported types.
     */
    @Override
    public CalcResult divide(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();

        switch (calc.getDataType()) {
            // The integer quotient is typed 8, and BigInteger.divide drops the remainder, rounding
            // toward zero: 7 / 2 gives 3 and -7 / 2 gives -3, never -4.
            case 0: {
                result.setDataType(8);
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    // A zero divisor makes BigInteger.divide throw ArithmeticException, which is
                    // caught here and reported as SF30031 with both operands in the content.
                    result.setValue(lInteger.divide(rInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    ne.setContent("除法表达式【" + lInteger +"/" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // The decimal quotient is typed 7. Unlike addition, subtraction and multiplication, an
            // exact decimal quotient may not terminate, so a fixed scale and rounding mode are
            // applied; with a scale of 2 and half-up rounding, 10 / 3 would give 3.33.
            case 1: {
                result.setDataType(7);
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    // A divide call with an explicit scale returns a value at exactly that scale
                    // even when the quotient is exact: with scale 2, 10 / 4 gives 2.50. A zero
                    // divisor throws ArithmeticException and becomes SF30031.
                    result.setValue(lFloat.divide(rFloat,
                            PropertiesLoader.getInstance().getDecimalScale(),
                            PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    ne.setContent("除法表达式【" + lFloat +"/" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            case 7: {
                result.setDataType(7);
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    // Both PropertiesLoader lookups run inside the try, so an exception from
                    // reading the settings is also reported as SF30031, not as a separate error.
                    result.setValue(lDecimal.divide(rDecimal,
                            PropertiesLoader.getInstance().getDecimalScale(),
                            PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    ne.setContent("除法表达式【" + lDecimal +"/" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Integer divided by integer truncates as in case 0: 1 / 3 gives 0 of type 8, and 9 /
            // 3 gives 3.
            case 8: {
                result.setDataType(8);
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    result.setValue(lBigInteger.divide(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    ne.setContent("除法表达式【" + lBigInteger +"/" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // An unresolved guess throws SF30029; a resolved one is divided again, so an integer
            // guess truncates and a decimal guess is rounded to the configured scale.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30029");
                    ne.setContent("【"+dataTypeStr[dataType]+"/" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                } else {
                    result = divide(guessResult);
                }
                break;
            }
            // Divides by the CalcResult wrapped inside a type 9 operand; any other value falls
            // through to the SF30030 default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return divide((CalcResult)oValue);
            }
            // Type 2, type 10 and any other type without its own case fall here, since division
            // defines no text or null handling.
            default:
                FormulaException ne = new FormulaException("SF30030");
                ne.setContent("【"+dataTypeStr[dataType]+"/" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
        }
        return result;
    }

    /**
     * Tests this value < calc and returns type 3 holding a Boolean. Only the numeric right types
     * 0, 1, 7 and 8 and the indirect types 5 and 9 are handled; text and type 10 reach the
     * unsupported branch. Codes: SF30034 for conversion failures and unresolvable type 5, SF30036
     * when the comparison throws, SF30035 for unsupported types.
     */
    @Override
    public CalcResult less(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result type is fixed before the switch, so every direct case only sets the Boolean
        // value; the recursive cases swap in the recursive call's result instead.
        result.setDataType(3);
        switch (calc.getDataType()) {
            // Integers compare by value with compareTo: for 3 < 5, cmp is negative and the result
            // is true; for 5 < 5, cmp is 0 and the result is false.
            case 0: {
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp < 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lInteger +"<" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // A decimal right operand makes the left integer compare as BigDecimal: 3 < 3.5 is
            // true. compareTo ignores scale, so 3 against 3.00 gives cmp 0 and false.
            case 1: {
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }

                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    // This left-side failure labels the target with this operand's own type
                    // through dataTypeStr[dataType].
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[dataType] +"】");
                    throw ne;
                }
                try {
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp < 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lFloat +"<" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Recomputes less on the guessed operand; result is replaced as a whole, and its type
            // 3 comes from the recursive call.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                } else {
                    result = less(guessResult);
                }
                break;
            }
            // Type 7 compares through BigDecimal as case 1 does: 2 < 2.01 is true.
            case 7: {
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp < 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lDecimal +"<" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Both integer: 100 < 99 gives a positive cmp and false.
            case 8: {
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    ne.setContent("【"+dataTypeStr[dataType]+"<" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lBigInteger.compareTo(rBigInteger);

                    if (cmp < 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    ne.setContent("表达式【" + lBigInteger +"<" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Compares against the CalcResult wrapped in a type 9 operand; any other value falls
            // through to the SF30035 default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return less((CalcResult)oValue);
            }
            // Type 2, type 3, type 10 and any other code without its own case end here, because
            // ordering is defined only for numbers.
            default:
                FormulaException ne = new FormulaException("SF30035");
                ne.setContent("【"+dataTypeStr[dataType]+"<" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
        }
        return result;
    }

    /**
     * Tests this value > calc, the mirror of less with the same supported right types; the result
     * is true only when compareTo is positive. Codes: SF30037 for conversion failures and
     * unresolvable type 5, SF30039 when the comparison throws, SF30038 for unsupported types.
     */
    @Override
    public CalcResult more(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(3);
        switch (calc.getDataType()) {
            // Only a positive cmp gives true: 9 > 2 is true, while 2 > 2 and 1 > 2 are both false.
            case 0: {
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp > 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    ne.setContent("表达式【" + lInteger +">" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // The left integer is widened to BigDecimal before comparing, so 4 > 3.99 is true.
            case 1: {
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }

                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[dataType] +"】");
                    throw ne;
                }
                try {
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp > 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    ne.setContent("表达式【" + lFloat +">" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // The guessed operand re-enters more; a guess that is still type 5 throws SF30037
            // rather than recursing.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                } else {
                    result = more(guessResult);
                }
                break;
            }
            // Type 7 takes the same BigDecimal comparison as type 1: 5 > 5.00 is false, since
            // compareTo returns 0.
            case 7: {
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp > 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    ne.setContent("表达式【" + lDecimal +">" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Both integer: 12345678901234567890 > 12345678901234567889 is true, exact at any
            // length.
            case 8: {
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    ne.setContent("【"+dataTypeStr[dataType]+">" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lBigInteger.compareTo(rBigInteger);

                    if (cmp > 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    ne.setContent("表达式【" + lBigInteger +">" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Compares against the wrapped CalcResult; any other value falls into the SF30038
            // default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return more((CalcResult)oValue);
            }
            // Text, null and any other type without its own case are reported as an unsupported
            // comparison with SF30038.
            default:
                FormulaException ne = new FormulaException("SF30038");
                ne.setContent("【"+dataTypeStr[dataType]+">" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
        }
        return result;
    }

    /**
     * Tests equality and returns type 3. Numbers compare with compareTo, not equals, so scale does
     * not matter; a text right operand is compared as strings, and a type 10 right operand is
     * handed over to calc. Codes: SF30040 for conversion failures and unresolvable type 5, SF30042
     * when the comparison throws, SF30041 for unsupported types.
     */
    @Override
    public CalcResult equal(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(3);
        switch (calc.getDataType()) {
            // Integers: 42 = 42 gives cmp 0 and true; 42 = 43 gives false.
            case 0: {
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp == 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lInteger +"=" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // BigDecimal.compareTo treats 5 and 5.0 as equal, where BigDecimal.equals would not
            // because the scales differ; testing cmp == 0 is what makes 5 = 5.0 true.
            case 1: {
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[dataType] +"】");
                    throw ne;
                }
                try {
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp == 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lFloat +"=" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // With a text right operand, both sides are rendered with obj2String and compared with
            // String.equals, so the match is exact and case-sensitive: the result is true only
            // when the two strings agree character for character.
            case 2: {
                String lString = null, rString = null;
                try {
                    rString = obj2String(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    // The left type label in these two messages is dataTypeStr[0], whatever this
                    // operand's own type code is.
                    ne.setContent("【"+dataTypeStr[0]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lString = obj2String(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[0]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    // If obj2String yields null for the left side, equals throws
                    // NullPointerException, which this try reports as SF30042.
                    if (lString.equals(rString))
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lString +"=" + rString + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Equality is evaluated again on the guessed operand, so a guess typed 2 compares as
            // text and a numeric guess compares by value.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                } else {
                    result = equal(guessResult);
                }
                break;
            }
            // Type 7 compares through BigDecimal like type 1, so 8 = 8.000 is true.
            case 7: {
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp == 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lDecimal +"=" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Both integer: equality holds only when compareTo returns 0.
            case 8: {
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    ne.setContent("【"+dataTypeStr[dataType]+"=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lBigInteger.compareTo(rBigInteger);

                    if (cmp == 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    ne.setContent("表达式【" + lBigInteger +"=" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Compares against the CalcResult wrapped in a type 9 operand; any other value falls
            // through to the SF30041 default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return equal((CalcResult)oValue);
            }
            // The default label comes before case 10 in the source, but a switch matches by value,
            // not position, so a type 10 operand still reaches its own case below.
            default:
                FormulaException ne = new FormulaException("SF30041");
                ne.setContent("【"+dataTypeStr[dataType]+"=" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
            // The operands are swapped: calc.equal(this) asks the type 10 operand to compare
            // itself with this value, and its answer is returned directly instead of going through
            // result.
            case 10: {
                // a null operand decides the comparison itself
                return calc.equal(this);
            }
        }
        return result;
    }

    /**
     * Inequality, the negation of equal for the supported types, with a type 3 result. A type 2
     * right operand is compared as text, as in equal.
     * Codes: SF30043 for conversion failures and unresolvable type 5 operands, SF30044 for
     * unsupported types, SF30045 for failures during the comparison.
     */
    @Override
    public CalcResult notEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(3);
        switch (calc.getDataType()) {
            // cmp != 0 gives true: 4 != 5 is true and 4 != 4 is false.
            case 0: {
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp != 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    ne.setContent("表达式【" + lInteger +"!=" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Widened to BigDecimal, 4 and 4.00 are not unequal, because compareTo returns 0 for
            // them.
            case 1: {
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }

                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[dataType] +"】");
                    throw ne;
                }
                try {
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp != 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    ne.setContent("表达式【" + lFloat +"!=" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // A single expression without try blocks: whatever obj2String or equals throws leaves
            // the method as thrown, without being converted to SF30043 or SF30045.
            case 2: {
                result.setValue(!obj2String(getValue()).equals(obj2String(calc.getValue())));
                break;
            }
            // Inequality is recomputed on the guessed operand; a guess still typed 5 throws
            // SF30043.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                } else {
                    result = notEqual(guessResult);
                }
                break;
            }
            // Type 7 shares the BigDecimal comparison of type 1.
            case 7: {
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp != 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    ne.setContent("表达式【" + lDecimal +"!=" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Both integer: 10 != 10 is false and 10 != -10 is true.
            case 8: {
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lBigInteger.compareTo(rBigInteger);

                    if (cmp != 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    ne.setContent("表达式【" + lBigInteger +"!=" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Compares against the wrapped CalcResult; any other value falls into the SF30044
            // default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return notEqual((CalcResult)oValue);
            }
            default:
                FormulaException ne = new FormulaException("SF30044");
                ne.setContent("【"+dataTypeStr[dataType]+"!=" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
            // calc.notEqual(this) lets the type 10 operand decide, and its result is returned as
            // is.
            case 10: {
                // a null operand decides the comparison itself
                return calc.notEqual(this);
            }
        }
        return result;
    }

    /**
     * Tests this value <= calc and returns type 3, with the same supported right types as less.
     * Codes: SF30046 for conversion failures and unresolvable type 5, SF30048 when the comparison
     * throws, SF30047 for unsupported types.
     */
    @Override
    public CalcResult lessEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(3);
        switch (calc.getDataType()) {
            // cmp <= 0 makes equal values true: 5 <= 5 and 4 <= 5 are true, 6 <= 5 is false.
            case 0: {
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp <= 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    ne.setContent("表达式【" + lInteger +"<=" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // After widening, 5 <= 5.000 is true because compareTo returns 0 regardless of scale.
            case 1: {
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }

                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[dataType] +"】");
                    throw ne;
                }
                try {
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp <= 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    ne.setContent("表达式【" + lFloat +"<=" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // The guessed operand re-enters lessEqual; a guess still typed 5 throws SF30046.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                } else {
                    result = lessEqual(guessResult);
                }
                break;
            }
            // Type 7 is compared like type 1: 3 <= 2.5 is false.
            case 7: {
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp <= 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    ne.setContent("表达式【" + lDecimal +"<=" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Both integer: -1 <= 0 is true.
            case 8: {
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lBigInteger.compareTo(rBigInteger);

                    if (cmp <= 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    ne.setContent("表达式【" + lBigInteger +"<=" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Compares against the wrapped CalcResult; any other value falls through to the
            // SF30047 default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return lessEqual((CalcResult)oValue);
            }
            // Type 2, type 10 and any other type without its own case end here; unlike equal, this
            // method has no text or null handling.
            default:
                FormulaException ne = new FormulaException("SF30047");
                ne.setContent("【"+dataTypeStr[dataType]+"<=" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
        }
        return result;
    }

    /**
     * Tests this value >= calc and returns type 3, the mirror of lessEqual. Codes: SF30049 for
     * conversion failures and unresolvable type 5, SF30051 when the comparison throws, SF30050 for
     * unsupported types.
     */
    @Override
    public CalcResult moreEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(3);
        switch (calc.getDataType()) {
            // cmp >= 0 decides: 5 >= 5 is true and 4 >= 5 is false.
            case 0: {
                BigInteger rInteger = null, lInteger = null;
                try {
                    rInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lInteger.compareTo(rInteger);
                    if (cmp >= 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    ne.setContent("表达式【" + lInteger +">=" + rInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Widened to BigDecimal, 10 >= 9.99 is true.
            case 1: {
                BigDecimal rFloat = null, lFloat = null;
                try {
                    rFloat = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }

                try {
                    lFloat = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[dataType] +"】");
                    throw ne;
                }
                try {
                    int cmp = lFloat.compareTo(rFloat);
                    if (cmp >= 0)
                        result.setValue(true);
                    else
                        result.setValue(false);

                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    ne.setContent("表达式【" + lFloat +">=" + rFloat + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // The guessed operand re-enters moreEqual; a guess still typed 5 throws SF30049.
            case 5: {
                CalcResult guessResult = guessUnKnownResult(calc);
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【" + calc.getDataType() + "】的类型");
                    throw ne;
                } else {
                    result = moreEqual(guessResult);
                }
                break;
            }
            // Type 7 is compared like type 1: 7 >= 7.0 is true.
            case 7: {
                BigDecimal rDecimal = null, lDecimal = null;
                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lDecimal = obj2Decimal(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp >= 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    ne.setContent("表达式【" + lDecimal +">=" + rDecimal + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Both integer: 0 >= -3 is true.
            case 8: {
                BigInteger rBigInteger = null, lBigInteger = null;
                try {
                    rBigInteger = obj2BigInteger(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，右侧实际值【" + calc.getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    lBigInteger = obj2BigInteger(getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    ne.setContent("【"+dataTypeStr[dataType]+">=" +
                            dataTypeStr[calc.getDataType()]+"】运算中，左侧实际值【" + getValue() +
                            "】无法转化为【" + dataTypeStr[calc.getDataType()] +"】");
                    throw ne;
                }
                try {
                    int cmp = lBigInteger.compareTo(rBigInteger);

                    if (cmp >= 0)
                        result.setValue(true);
                    else
                        result.setValue(false);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    ne.setContent("表达式【" + lBigInteger +">=" + rBigInteger + "】(" +
                            dataTypeStr[calc.getDataType()] + ")计算错误");
                    throw ne;
                }
                break;
            }
            // Compares against the wrapped CalcResult; any other value falls into the SF30050
            // default.
            case 9: {
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult)
                    return moreEqual((CalcResult)oValue);
            }
            // Text, null and any other type without its own case end in SF30050.
            default:
                FormulaException ne = new FormulaException("SF30050");
                ne.setContent("【"+dataTypeStr[dataType]+">=" +
                        dataTypeStr[calc.getDataType()]+"】运算不被支持");
                throw ne;
        }
        return result;
    }

    /**
     * Assigns calc to a variable of this operand's type. The result keeps this operand's type code
     * whatever calc's type is, and only the value comes from calc: a type 8 value is taken over
     * unconverted, type 10 clears the value to null, and any other value must convert with
     * obj2BigInteger or SF30052 is thrown.
     */
    @Override
    public CalcResult assign(CalcResult calc)  throws FormulaException {
        CalcResult result = new CalcResult();
        // The target's type wins: assigning a type 7 operand still yields a result labelled with
        // this operand's type code, holding a BigInteger value.
        result.setDataType(dataType);
        if (calc.getDataType() == 8) {
            // A type 8 value is handed to setValue without going through obj2BigInteger.
            result.setValue(calc.getValue());
        } else if (calc.getDataType() == 10) {
            // A type 10 right operand stores null instead of attempting a conversion that has no
            // value to work on.
            result.setValue(null);
        } else {
            try {
                // Every other right type, including text, relies on obj2BigInteger; any failure
                // becomes SF30052, naming the value and the integer type label dataTypeStr[8].
                result.setValue(obj2BigInteger(calc.getValue()));
            } catch (Exception e) {
                FormulaException ne = new FormulaException("SF30052");
                ne.setContent("赋值表达式中实际值【" + calc.getValue() + "】与数值类型【" +
                        dataTypeStr[8] + "】不符");
                throw ne;
            }
        }
        return result;
    }

    /**
     * Logical negation is not defined for an integer operand, so this method has no success path
     * and always throws SF30032.
     */
    @Override
    public CalcResult reverse() throws FormulaException {
        FormulaException ne = new FormulaException("SF30032");
        ne.setContent("【!】运算符操作的表达式不是布尔类型");
        throw ne;
    }

    /**
     * Unary minus: converts this value to BigInteger, negates it and keeps this operand's type
     * code. 5 becomes -5 and -5 becomes 5, and negate cannot overflow. A conversion failure is
     * reported as SF30054.
     */
    @Override
    public CalcResult minus() throws FormulaException {
        CalcResult result = new CalcResult();
        result.setDataType(dataType);
        try {
            // This local named value shadows the inherited field of the same name, so the field is
            // read only through getValue here.
            BigInteger value = obj2BigInteger(getValue());
            result.setValue(value.negate());
        } catch (Exception e) {
            FormulaException ne = new FormulaException("SF30054");
            ne.setContent("负号运算表达式中实际值【" + getValue() + "】与数值类型【" +
                    dataTypeStr[8] + "】不符");
            throw ne;
        }
        return result;
    }
}
