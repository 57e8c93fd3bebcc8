/*
 * Evaluates binary and unary formula operators when the left operand is this CalcResult subclass,
 * whose value is read as a Float through obj2Float or as a BigDecimal through obj2Decimal. Each
 * binary method switches on the right operand's type code, converts the right value first and then
 * the left one, and computes into a brand-new CalcResult. Any exception from a conversion or from
 * the operation itself becomes a FormulaException with a code and a readable content message. Type
 * code 5 is first resolved with guessUnKnownResult and type code 9 is unwrapped, and both then
 * re-enter the same method. Arithmetic yields Float or BigDecimal values, and comparisons yield
 * Boolean values under code 3.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;

/**
 * 功能：浮点型计算器
 *
 */
public class FloatCalculator extends CalcResult {

    /**
     * Adds the right operand to this value and returns a new CalcResult. The right operand's code
     * picks the arithmetic. Codes 0 and 1 give a float sum tagged 1, and code 2 gives text
     * concatenation tagged 2. Codes 7 and 8 give a BigDecimal sum tagged 7. Code 5 is inferred and
     * retried, code 9 is unwrapped and retried, and every other code throws SF30021. Conversion
     * failures throw SF30020 and failures of the addition itself throw SF30022, so a caller can
     * tell unreadable input from a failed sum by the code alone.
     */
    @Override
    public CalcResult plus(CalcResult calc) throws FormulaException {
        // A fresh result is built for every call and only it receives setValue, so the receiver's
        // own value and type code stay as they were after the addition.
        CalcResult result = new CalcResult();

        // Only the right operand's type code selects the branch; this object's dataType field is
        // never consulted in plus, and the left value is always read with the converter that
        // matches the chosen branch.
        switch (calc.getDataType()) {
            case 0:
                // The sum of a float and an Integer is computed in float arithmetic below, so it
                // is tagged 1 even though the right operand arrived with code 0.
                result.setDataType(1);
                Integer rInteger = null;
                Float lInteger = null;

                // The right operand is converted before the left one in every branch of this
                // class, so when both values are unreadable, the error that reaches the caller
                // names the right-hand value.
                try {
                    // For code 0 the right value is read with obj2Integer, so it must be something
                    // that converter accepts, and it is held as an Integer until the sum widens it
                    // to float.
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    // Every exception from the conversion, not only a format error, is mapped to
                    // SF30020. The caught exception is not passed on, so the content text, which
                    // quotes the offending right-hand value and the target type label, is the only
                    // detail the caller receives.
                    FormulaException ne = new FormulaException("SF30020");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[0]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[0]).append("】").toString());
                    throw ne;
                }

                try {
                    // The left side is this object's own value read through obj2Float. A receiver
                    // whose value cannot be read as a Float fails here with the left-hand message,
                    // even after the right side has converted successfully.
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[0]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[0]).append("】").toString());
                    throw ne;
                }

                try {
                    // Float plus Integer unboxes both and promotes the int to float, so 2.5 plus 3
                    // is stored as the float 5.5. Float overflow does not throw in Java; a sum
                    // beyond Float.MAX_VALUE is stored as Infinity, so the catch only sees
                    // exceptions such as a failed unboxing.
                    result.setValue(lInteger + rInteger);
                } catch (Exception e) {
                    // SF30022 marks a failure in the addition itself, as opposed to reading the
                    // operands. Its message prints both converted operands and the label of the
                    // right operand's code.
                    FormulaException ne = new FormulaException("SF30022");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("加法表达式【").append(lInteger).append("+").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            // Float plus float, tagged 1. Both sides go through obj2Float, so the right value may
            // be of any kind that converter accepts, not only an existing Float.
            case 1:
                result.setDataType(1);
                Float rFloat = null;
                Float lFloat = null;

                try {
                    // A right value that obj2Float rejects is reported as SF30020 with the code 1
                    // label as the target type.
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[1]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[1]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[1]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[1]).append("】").toString());
                    throw ne;
                }

                try {
                    // Both Float objects are unboxed and added as primitive floats, so the stored
                    // sum carries float precision of about seven significant digits. For example,
                    // 1.25 plus 2.5 gives exactly 3.75, because both values are representable in
                    // binary.
                    result.setValue(lFloat + rFloat);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("加法表达式【").append(lFloat).append("+").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            // Code 2 turns plus into text concatenation: both sides are rendered with obj2String
            // and joined left then right, and the result is tagged 2. This branch has no
            // try/catch, so any exception from obj2String propagates unchanged instead of being
            // wrapped as SF30020.
            case 2:
                result.setDataType(2);
                // Here the left side is taken from the inherited value field directly, while the
                // numeric branches read it through getValue().
                String valueStr = obj2String(value) + obj2String(calc.getValue());
                result.setValue(valueStr);
                break;

            case 5:
                // Code 5 carries no fixed conversion, so guessUnKnownResult(calc) is asked for an
                // operand with a concrete code. Its result is checked before any arithmetic
                // happens.
                CalcResult guessResult = guessUnKnownResult(calc);

                // A guess that still carries code 5 means no type could be inferred, and the
                // addition is refused with SF30021 instead of recursing on the same code.
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30021");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getValue()).append("】的类型").toString());
                    throw ne;
                } else {
                    // Re-entering plus with the guessed operand lets the guessed code's own branch
                    // do the work, including its own conversions and error codes. Code 5 itself
                    // cannot recurse again here, because that value was rejected just above.
                    result = plus(guessResult);
                }
                break;

            // Decimal branch: both operands are read with obj2Decimal and added with
            // BigDecimal.add, which does not round. The sum takes the larger of the two scales, so
            // 1.5 plus 2.25 gives 3.75 with scale 2.
            case 7:
                result.setDataType(7);
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    // A right value that obj2Decimal cannot read is reported as SF30020 with the
                    // code 7 label as the target.
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[7]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[7]).append("】").toString());
                    throw ne;
                }

                try {
                    // The left value is read as a BigDecimal here too, so this branch never goes
                    // through float arithmetic. Its precision depends only on what obj2Decimal
                    // produces from the receiver's value.
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[7]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[7]).append("】").toString());
                    throw ne;
                }

                try {
                    // BigDecimal.add with two non-null operands does not throw, so the catch is
                    // reached only if a conversion left an operand null.
                    result.setValue(lDecimal.add(rDecimal));
                } catch (Exception e) {
                    // This message names the type with a fixed label instead of looking it up in
                    // dataTypeStr as the sibling branches do.
                    FormulaException ne = new FormulaException("SF30022");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("加法表达式【").append(lDecimal).append("+").append(rDecimal).append("】(DECIMAL)计算错误").toString());
                    throw ne;
                }
                break;

            // Code 8 is read with obj2Decimal just like code 7 and summed the same way.
            case 8:
                // The result is tagged 7, not 8, so after the addition a code 8 operand is
                // indistinguishable from a code 7 one. For example, left 10 and right 5 give the
                // BigDecimal 15 under code 7.
                result.setDataType(7);
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[8]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[8]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30020");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[8]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[8]).append("】").toString());
                    throw ne;
                }

                try {
                    // The same exact BigDecimal addition as the code 7 branch; only the labels in
                    // the error messages differ.
                    result.setValue(lBigInteger.add(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30022");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("加法表达式【").append(lBigInteger).append("+").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand holds another CalcResult as its value. That inner result is
                // passed back into plus so its own code decides the branch, and nested wrappers
                // are peeled one level per call.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    // Returning here skips the switch entirely, so the local result built at the
                    // top is discarded in favor of the recursive one.
                    return plus((CalcResult) oValue);
                }

            // A code 9 operand whose value is not a CalcResult has no break, so it falls into
            // default and is reported as unsupported, like any code without a case.
            default:
                FormulaException ne = new FormulaException("SF30021");
                StringBuilder sb = new StringBuilder();
                // The right operand's code is used as an index into dataTypeStr, so a code outside
                // that array's bounds raises ArrayIndexOutOfBoundsException while the message is
                // built, before any FormulaException is thrown.
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append("+").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;
        }

        // This point is reached only through a break. By then each branch has either stored a
        // value in result or replaced result with a recursive call's return.
        return result;
    }

    /**
     * Subtracts the right operand from this value, so this minus calc, and returns a new
     * CalcResult. The dispatch matches plus except for code 2, where the right value is read with
     * obj2Float and subtracted numerically instead of being joined as text. Conversion errors use
     * SF30023 and arithmetic errors SF30025. The code 2 branch uses SF30040 and SF30042, and
     * unsupported codes throw SF30024.
     */
    @Override
    public CalcResult sub(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();

        switch (calc.getDataType()) {
            case 0:
                // Float minus Integer is computed in float, so the result is tagged 1. For
                // example, 5.5 minus 2 gives 3.5.
                result.setDataType(1);
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    // The right operand is read first. If obj2Integer cannot accept it, the error
                    // names the right-hand value and the label of its code.
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    // In this method the conversion messages take both the operator pair and the
                    // target label from the right operand's code, while the left side of the pair
                    // is the label at index 0.
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // The left operand is read as a Float, so a receiver value that obj2Float
                    // rejects ends here with SF30023 before any subtraction is attempted.
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // The order of operands matters: the left value is the minuend. For example, 1
                    // minus 3 stores -2.0, and 3 minus 1 stores 2.0.
                    result.setValue(lInteger - rInteger);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("减法表达式【").append(lInteger).append("-").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                // Float minus float, tagged 1.
                result.setDataType(1);
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // Primitive float subtraction does not throw. Results that are too large or
                    // too small become Infinity or round toward zero, and these are stored as they
                    // are.
                    result.setValue(lFloat - rFloat);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("减法表达式【").append(lFloat).append("-").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            // With code 2 on the right, subtraction stays numeric: the value must be readable by
            // obj2Float, and if it is not, SF30040 is thrown instead of this method's usual
            // SF30023.
            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // For example, a receiver value of 10 and a right value that obj2Float reads
                    // as 4.5 give 5.5. A failure here is reported as SF30042 rather than SF30025.
                    result.setValue(lsFloat - rsFloat);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append("-").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // As in plus, code 5 is replaced by a guessed operand before any conversion is
                // attempted.
                CalcResult guessResult = guessUnKnownResult(calc);

                // A guess still coded 5 is refused with SF30023, the same code this method uses
                // for unreadable values. The caller therefore sees an inference failure and a
                // conversion failure under one code.
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    // The guessed operand re-enters sub, so its branch, result code and error
                    // codes apply exactly as if the caller had passed it directly.
                    result = sub(guessResult);
                }
                break;

            case 7:
                // Decimal subtraction, tagged 7. BigDecimal.subtract does not round, and the
                // result takes the larger scale, so 3.00 minus 1.5 gives 1.50.
                result.setDataType(7);
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // For example, 0.30 minus 0.1, both already BigDecimal, gives exactly 0.20.
                    // There is no float rounding, because neither operand passes through obj2Float
                    // in this branch.
                    result.setValue(lDecimal.subtract(rDecimal));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("减法表达式【").append(lDecimal).append("-").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                // A code 8 right operand is read with obj2Decimal and the difference is tagged 7,
                // the same as in plus.
                result.setDataType(7);
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30023");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // This is the same subtraction as the code 7 branch: left minus right in
                    // BigDecimal, so 10 minus 15 gives -5.
                    result.setValue(lBigInteger.subtract(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30025");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("减法表达式【").append(lBigInteger).append("-").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand is unwrapped and the inner CalcResult is subtracted instead. A
                // non-CalcResult value drops into default below.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return sub((CalcResult) oValue);
                }

            // Unsupported right-hand codes end with SF30024. The message names the left label, the
            // minus sign and the right operand's label.
            default:
                FormulaException ne = new FormulaException("SF30024");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append("-").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;
        }

        // Reached after each break. The result holds either a locally computed difference or the
        // one returned by the code 5 recursion.
        return result;
    }

    /**
     * Multiplies this value by the right operand and returns a new CalcResult. The dispatch is the
     * same as in sub: codes 0 and 1 are float, code 2 is read numerically with obj2Float, codes 7
     * and 8 are BigDecimal tagged 7, and codes 5 and 9 are resolved and retried. Conversion errors
     * use SF30026 and arithmetic errors SF30028. The code 2 branch uses SF30040 and SF30042, and
     * unsupported codes throw SF30027.
     */
    @Override
    public CalcResult multiply(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();

        switch (calc.getDataType()) {
            case 0:
                // Float times Integer is computed in float and tagged 1, so 2.5 times 4 gives
                // 10.0.
                result.setDataType(1);
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    // The right value must be accepted by obj2Integer. Failures are reported under
                    // SF30026 with the right-hand value quoted.
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // Float overflow does not throw. A product past Float.MAX_VALUE, such as 1e30
                    // times 1e10, is stored as Infinity, and Infinity times 0 is stored as NaN.
                    // Neither reaches the catch.
                    result.setValue(lInteger * rInteger);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("乘法表达式【").append(lInteger).append("*").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                // Float times float, tagged 1.
                result.setDataType(1);
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // Both Float objects are unboxed to primitives before multiplying. For
                    // example, 1.5 times 1.5 gives exactly 2.25, because both values are
                    // representable in binary.
                    result.setValue(lFloat * rFloat);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("乘法表达式【").append(lFloat).append("*").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            // As in sub, a code 2 right operand is multiplied numerically after obj2Float.
            // Unreadable values give SF30040 rather than SF30026.
            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // For example, a receiver value of 3 and a right value that obj2Float reads as
                    // 0.5 give 1.5. An exception in this step is reported as SF30042.
                    result.setValue(lsFloat * rsFloat);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append("*").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // Code 5 is replaced by guessUnKnownResult's answer before multiplying.
                CalcResult guessResult = guessUnKnownResult(calc);

                // An operand whose type still cannot be inferred is refused under SF30026, which
                // is shared with the conversion failures of this method.
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    // Recursion hands the guessed operand to multiply, so the guessed code decides
                    // both the arithmetic used and the code of the result.
                    result = multiply(guessResult);
                }
                break;

            case 7:
                // Decimal product, tagged 7. BigDecimal.multiply does not round, and the result
                // scale is the sum of the operand scales, so 1.5 times 2.25 gives 3.375 with scale
                // 3.
                result.setDataType(7);
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // Because the scales add, repeated products can grow long: 0.1 times 0.1 times
                    // 0.1 gives 0.001 with scale 3. No scale limit is applied here, unlike in
                    // divide.
                    result.setValue(lDecimal.multiply(rDecimal));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("乘法表达式【").append(lDecimal).append("*").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                // A code 8 right operand is multiplied as a BigDecimal and the result is tagged 7.
                result.setDataType(7);
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30026");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // This is the same exact multiplication as the code 7 branch, so 12 times 12
                    // gives 144 with no rounding.
                    result.setValue(lBigInteger.multiply(rBigInteger));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30028");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("乘法表达式【").append(lBigInteger).append("*").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // The wrapped CalcResult inside a code 9 operand is multiplied instead. Any other
                // value falls through to the unsupported error.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return multiply((CalcResult) oValue);
                }

            // SF30027 marks a right-hand code that multiply has no case for. A code that
            // dataTypeStr cannot index fails with ArrayIndexOutOfBoundsException while this
            // message is built.
            default:
                FormulaException ne = new FormulaException("SF30027");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append("*").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;
        }

        return result;
    }

    /**
     * Divides this value by the right operand and returns a new CalcResult. The float branches use
     * Java float division, which never throws for a zero divisor. The BigDecimal branches round
     * the quotient to the scale and rounding mode supplied by PropertiesLoader. Conversion errors
     * use SF30029 and arithmetic errors SF30031. The code 2 branch uses SF30040 and SF30042, and
     * unsupported codes throw SF30030.
     */
    @Override
    public CalcResult divide(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();

        switch (calc.getDataType()) {
            case 0:
                // Float divided by Integer is float division, not integer division, so the result
                // is tagged 1.
                result.setDataType(1);
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // Because the left side is a float, 7 divided by 2 gives 3.5. A zero divisor
                    // does not throw: 1 divided by 0 stores Infinity and 0 divided by 0 stores
                    // NaN, and these values are returned as the result instead of reaching the
                    // catch.
                    result.setValue(lInteger / rInteger);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("除法表达式【").append(lInteger).append("/").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                // Float divided by float, tagged 1.
                result.setDataType(1);
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // Primitive float division follows IEEE 754. For example, 1 divided by 3
                    // stores the nearest float to one third, and -1 divided by 0 stores -Infinity.
                    // No exception is raised for either.
                    result.setValue(lFloat / rFloat);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("除法表达式【").append(lFloat).append("/").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            // A code 2 right operand is divided numerically after obj2Float, and unreadable values
            // give SF30040.
            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // For example, a receiver value of 9 and a right value that obj2Float reads as
                    // 2 give 4.5. A right value of 0 stores Infinity rather than raising SF30042.
                    result.setValue(lsFloat / rsFloat);
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append("/").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // Code 5 is replaced by a guessed operand before any division.
                CalcResult guessResult = guessUnKnownResult(calc);

                // An operand whose type is still unknown after the guess is refused with SF30029,
                // the same code used here for unreadable values.
                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    // The guessed operand re-enters divide, so a guess landing on a decimal code
                    // gets the configured rounding and a float guess gets float division.
                    result = divide(guessResult);
                }
                break;

            case 7:
                // Decimal quotient, tagged 7. Unlike the other operators, this branch needs
                // external settings for the scale and rounding mode.
                result.setDataType(7);
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // BigDecimal.divide with an explicit scale and rounding mode always returns a
                    // quotient of that scale, so non-terminating results such as 1 divided by 3 do
                    // not throw; with scale 2 and half-up rounding this would give 0.33. A zero
                    // divisor throws ArithmeticException, which becomes SF30031. Anything thrown
                    // while reading the settings is reported the same way.
                    result.setValue(lDecimal.divide(rDecimal, PropertiesLoader.getInstance().getDecimalScale(),
                            PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    // SF30031 covers both a zero divisor and any failure while reading the scale
                    // or rounding mode, because both happen inside the same try.
                    FormulaException ne = new FormulaException("SF30031");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("除法表达式【").append(lDecimal).append("/").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                // A code 8 right operand is divided as a BigDecimal with the same configured scale
                // and rounding, and the result is tagged 7.
                result.setDataType(7);
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30029");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // For example, 10 divided by 4 with a configured scale of 1 and half-up
                    // rounding gives 2.5, and with scale 0 it gives 3. A right value of 0 ends in
                    // SF30031.
                    result.setValue(lBigInteger.divide(rBigInteger, PropertiesLoader.getInstance().getDecimalScale(),
                            PropertiesLoader.getInstance().getDecimalRoundingMode()));
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30031");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("除法表达式【").append(lBigInteger).append("/").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand is unwrapped and its inner CalcResult becomes the divisor.
                // Otherwise control falls into the unsupported branch.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return divide((CalcResult) oValue);
                }

            // SF30030 reports a right-hand code that divide does not handle, including a code 9
            // operand whose value is not a CalcResult.
            default:
                FormulaException ne = new FormulaException("SF30030");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append("/").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;
        }

        return result;
    }

    /**
     * Tests whether this value is strictly less than the right operand and returns a CalcResult
     * coded 3 whose value is a Boolean. Codes 0, 1 and 2 compare as primitive floats, and codes 7
     * and 8 compare BigDecimals with compareTo. Codes 5 and 9 are resolved and retried. Conversion
     * errors and inference failures use SF30034, comparison errors SF30036, and unsupported codes
     * SF30035.
     */
    @Override
    public CalcResult less(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result code is set once before the switch, so each branch only stores true or false.
        // The recursive branches return results that were built the same way.
        result.setDataType(3);

        switch (calc.getDataType()) {
            // The operands are read in the same order as in the arithmetic methods, right then
            // left, so an unreadable right value is reported first.
            case 0:
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // Float less than Integer unboxes both and promotes the int to float. For
                    // example, 2.5 < 3 stores true and 3.0 < 3 stores false.
                    if (lInteger < rInteger) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lInteger).append("<").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[0]).append("】").toString());
                    throw ne;
                }

                try {
                    // Comparisons with NaN are false in Java, so a left or right value of NaN
                    // always stores false here, and also in more, lessEqual and moreEqual.
                    if (lFloat < rFloat) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lFloat).append("<").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            // A code 2 right operand is compared numerically after obj2Float. Unlike the
            // arithmetic methods, this branch keeps this method's own SF30034 and SF30036 codes.
            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // For example, a receiver value of 9.5 and a right value that obj2Float reads
                    // as 10 store true.
                    if (lsFloat < rsFloat) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append("<").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // Code 5 is replaced by a guessed operand, and a guess still coded 5 is refused
                // under SF30034.
                CalcResult guessResult = guessUnKnownResult(calc);

                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    // The recursive call builds and returns its own code 3 result, which replaces
                    // the one prepared above.
                    result = less(guessResult);
                }
                break;

            case 7:
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // BigDecimal.compareTo ignores scale and returns -1, 0 or 1. So 2.0 < 2.00
                    // stores false because the two compare as equal, while 1.99 < 2.0 stores true.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp < 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lDecimal).append("<").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30034");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 8 right operand is compared as a BigDecimal in the same way as code
                    // 7. Only a negative compareTo stores true.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp < 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30036");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lBigInteger).append("<").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand is unwrapped and compared instead. A non-CalcResult value falls
                // through to SF30035.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return less((CalcResult) oValue);
                }

            // Unsupported right-hand codes throw SF30035. Unlike equal and notEqual, less has no
            // case 10, so code 10 operands end up here.
            default:
                FormulaException ne = new FormulaException("SF30035");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;
        }

        return result;
    }

    /**
     * Tests whether this value is strictly greater than the right operand, mirroring less with the
     * comparison reversed. The result is always coded 3 with a Boolean value or comes from a
     * recursive call. Conversion and inference failures use SF30037, comparison failures SF30039,
     * and unsupported codes SF30038.
     */
    @Override
    public CalcResult more(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result is marked code 3 before dispatch, so every branch that stores true or false
        // produces a Boolean result.
        result.setDataType(3);

        switch (calc.getDataType()) {
            case 0:
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }
                try {
                    // The int is promoted to float. For example, 3.5 > 3 stores true and 3.0 > 3
                    // stores false, because equal values are not greater.
                    if (lInteger > rInteger) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lInteger).append(">").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[0]).append("】").toString());
                    throw ne;
                }

                try {
                    // Both Floats are unboxed before the comparison. For example, -0.0 > 0.0
                    // stores false because the two primitives compare as equal, and a NaN operand
                    // stores false.
                    if (lFloat > rFloat) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lFloat).append(">").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 2 right operand is compared numerically. For example, a receiver
                    // value of 12 and a right value that obj2Float reads as 7.5 store true.
                    if (lsFloat > rsFloat) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append(">").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // A guessed operand replaces code 5, and an uninferable one is refused with
                // SF30037 before any comparison.
                CalcResult guessResult = guessUnKnownResult(calc);

                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    result = more(guessResult);
                }
                break;

            case 7:
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // Only a positive compareTo result stores true. For example, 5.10 > 5.1 stores
                    // false, because compareTo ignores the trailing zero.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp > 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lDecimal).append(">").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30037");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // The code 8 comparison works like code 7. For example, 100 > 99 stores true.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp > 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30039");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lBigInteger).append(">").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand is unwrapped and compared instead. Other values are rejected by
                // default as unsupported.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return more((CalcResult) oValue);
                }

            // SF30038 reports a right-hand code that more does not support, including code 10.
            default:
                FormulaException ne = new FormulaException("SF30038");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;
        }

        return result;
    }

    /**
     * Tests numeric equality and returns a CalcResult coded 3 with a Boolean value. Codes 0, 1 and
     * 2 compare primitive floats, codes 7 and 8 compare BigDecimals with compareTo, and codes 5
     * and 9 are resolved and retried. It also accepts code 10 by letting the right operand
     * evaluate the comparison with the operands swapped. Conversion and inference failures use
     * SF30040, comparison failures SF30042, and unsupported codes SF30041.
     */
    @Override
    public CalcResult equal(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result is marked code 3 up front, but the code 10 branch returns whatever the right
        // operand's equal produces, so that path does not use this result.
        result.setDataType(3);

        switch (calc.getDataType()) {
            case 0:
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // The explicit floatValue() and intValue() calls make this a primitive
                    // comparison. Float == Integer on the boxed objects would not compile, and
                    // Float == Float would compare object identity rather than values. With the
                    // int promoted to float, 3.0 == 3 stores true.
                    if (lInteger.floatValue() == rInteger.intValue()) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lInteger).append("=").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[0]).append("】").toString());
                    throw ne;
                }

                try {
                    // Unboxing means two distinct Float objects that both hold 2.5 compare as
                    // equal. A NaN operand stores false, even against another NaN.
                    if (lFloat.floatValue() == rFloat.floatValue()) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lFloat).append("=").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 2 right operand is read with obj2Float and compared as a primitive
                    // float. For example, a receiver value of 4 and a right value read as 4.0
                    // store true.
                    if (lsFloat.floatValue() == rsFloat.floatValue()) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append("=").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // Code 5 is replaced by a guessed operand, and a guess still coded 5 is refused
                // under SF30040.
                CalcResult guessResult = guessUnKnownResult(calc);

                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    // The recursion uses equal again, so a guess landing on code 10 would also
                    // reach the swapped delegation below.
                    result = equal(guessResult);
                }
                break;

            case 7:
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // compareTo is used rather than equals because BigDecimal.equals also compares
                    // scale. With compareTo, 1.0 and 1.00 give 0 and store true, whereas equals
                    // would treat them as different.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp == 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lDecimal).append("=").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 8 right operand is compared like code 7. For example, 42 and 42.0
                    // compare as equal and store true.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp == 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lBigInteger).append("=").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand is unwrapped and compared for equality instead. Any other value
                // falls into default.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return equal((CalcResult) oValue);
                }

            // default comes before case 10 in the source, but a switch matches case labels
            // regardless of their order, so code 10 still reaches its own case. default runs only
            // for codes with no label, and it ends in a throw, so it never falls into case 10.
            default:
                FormulaException ne = new FormulaException("SF30041");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[1]).append("=").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;

            // the right operand's own comparison handles this type
            case 10:
                // Swapping the operands makes calc the receiver and passes this object as its
                // argument, so the right operand's own class decides the comparison. Its returned
                // result goes back to the caller unchanged.
                return calc.equal(this);
        }

        return result;
    }

    /**
     * Tests numeric inequality and returns a CalcResult coded 3 with a Boolean value. It uses the
     * same dispatch as equal, including code 10 delegation to the right operand's notEqual.
     * Conversion and inference failures use SF30043 and comparison failures SF30045. The code 2
     * branch uses SF30040 and SF30042, and unsupported codes throw SF30044.
     */
    @Override
    public CalcResult notEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The code 3 tag is prepared before the switch, so each local branch only decides between
        // true and false.
        result.setDataType(3);

        switch (calc.getDataType()) {
            case 0:
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // For the same inputs, this stores the inverse of equal's float test, so 3.0
                    // != 3 stores false. Because NaN != x is true in Java, a NaN left value stores
                    // true.
                    if (lInteger.floatValue() != rInteger.intValue()) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lInteger).append("!=").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[0]).append("】").toString());
                    throw ne;
                }

                try {
                    // Both sides are unboxed with floatValue(), so the test compares values, not
                    // Float objects. For example, 2.5 and 2.75 store true.
                    if (lFloat.floatValue() != rFloat.floatValue()) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lFloat).append("!=").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30040");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 2 right operand is compared numerically after obj2Float. For example,
                    // a receiver value of 1 and a right value read as 1.0 store false.
                    if (lsFloat.floatValue() != rsFloat.floatValue()) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30042");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append("!=").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // A code 5 operand is replaced by its guessed form, or refused with SF30043 if no
                // type can be inferred.
                CalcResult guessResult = guessUnKnownResult(calc);

                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    // The recursive call decides inequality for the guessed operand with that
                    // operand's own branch and error codes.
                    result = notEqual(guessResult);
                }
                break;

            case 7:
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // compareTo ignores scale, so 2.50 != 2.5 stores false. Only a genuine numeric
                    // difference stores true.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp != 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lDecimal).append("!=").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30043");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 8 right operand is compared like code 7. For example, 7 and 8 give a
                    // non-zero compareTo and store true.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp != 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30045");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lBigInteger).append("!=").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand is unwrapped and compared instead. A non-CalcResult value falls
                // through to SF30044.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return notEqual((CalcResult) oValue);
                }

            // As in equal, this default sits before case 10, but code 10 still reaches its own
            // label, and the throw prevents falling into that case.
            default:
                FormulaException ne = new FormulaException("SF30044");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append("!=").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;

            // the right operand's own comparison handles this type
            case 10:
                // The right operand becomes the receiver and this object its argument, so
                // inequality for this pairing is decided by the right operand's class.
                return calc.notEqual(this);
        }

        return result;
    }

    /**
     * Tests whether this value is less than or equal to the right operand and returns a CalcResult
     * coded 3 with a Boolean value. It uses the same dispatch as less, with the comparison widened
     * to include equality. Conversion and inference failures use SF30046, comparison failures
     * SF30048, and unsupported codes SF30047.
     */
    @Override
    public CalcResult lessEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result is marked code 3 before dispatch, so each local branch only stores the
        // Boolean outcome.
        result.setDataType(3);

        switch (calc.getDataType()) {
            case 0:
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // The int is promoted to float. For example, 3 <= 3 stores true and 3.5 <= 3
                    // stores false.
                    if (lInteger <= rInteger) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lInteger).append("<=").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[0]).append("】").toString());
                    throw ne;
                }

                try {
                    // Both Floats are unboxed before the comparison. For example, 1.0 <= 1.5
                    // stores true, and a NaN operand stores false.
                    if (lFloat <= rFloat) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lFloat).append("<=").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 2 right operand is compared numerically after obj2Float. For example,
                    // a receiver value of 6 and a right value read as 6 store true.
                    if (lsFloat <= rsFloat) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append("<=").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // A guessed operand replaces code 5. If the type cannot be inferred, SF30046 is
                // thrown.
                CalcResult guessResult = guessUnKnownResult(calc);

                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    // The guessed operand is compared by re-entering lessEqual, so the guessed
                    // code's branch applies.
                    result = lessEqual(guessResult);
                }
                break;

            case 7:
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A compareTo result of 0 or -1 stores true. Because scale is ignored, 2.0 <=
                    // 2.00 stores true.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp <= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lDecimal).append("<=").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30046");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 8 right operand is compared like code 7. For example, 9 <= 10 stores
                    // true and 11 <= 10 stores false.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp <= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30048");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lBigInteger).append("<=").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand is unwrapped and compared instead. Any other value is reported
                // as unsupported.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return lessEqual((CalcResult) oValue);
                }

            // SF30047 reports a right-hand code that lessEqual does not handle, including code 10.
            default:
                FormulaException ne = new FormulaException("SF30047");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append("<=").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;
        }

        return result;
    }

    /**
     * Tests whether this value is greater than or equal to the right operand and returns a
     * CalcResult coded 3 with a Boolean value. It uses the same dispatch as more, with equality
     * included. Conversion and inference failures use SF30049, comparison failures SF30051, and
     * unsupported codes SF30050.
     */
    @Override
    public CalcResult moreEqual(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result is marked code 3 before dispatch, so each local branch only stores the
        // Boolean outcome.
        result.setDataType(3);

        switch (calc.getDataType()) {
            case 0:
                Integer rInteger = null;
                Float lInteger = null;

                try {
                    rInteger = obj2Integer(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lInteger = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // The int is promoted to float. For example, 4.0 >= 4 stores true and 3.9 >= 4
                    // stores false.
                    if (lInteger >= rInteger) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lInteger).append(">=").append(rInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 1:
                Float rFloat = null;
                Float lFloat = null;

                try {
                    rFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[0]).append("】").toString());
                    throw ne;
                }

                try {
                    // Both sides are unboxed before the comparison. For example, 0.0 >= -0.0
                    // stores true because the primitives compare as equal, and a NaN operand
                    // stores false.
                    if (lFloat >= rFloat) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lFloat).append(">=").append(rFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 2:
                Float rsFloat = null;
                Float lsFloat = null;

                try {
                    rsFloat = obj2Float(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lsFloat = obj2Float(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[1]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 2 right operand is compared numerically. For example, a receiver
                    // value of 5 and a right value read as 5.5 store false.
                    if (lsFloat >= rsFloat) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lsFloat).append(">=").append(rsFloat).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 5:
                // Code 5 is replaced by a guessed operand, and an uninferable one is refused with
                // SF30049.
                CalcResult guessResult = guessUnKnownResult(calc);

                if (guessResult.getDataType() == 5) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[guessResult.getDataType()]).
                            append("】运算中无法推断【").append(calc.getDataType()).append("】的类型").toString());
                    throw ne;
                } else {
                    // The guessed operand re-enters moreEqual, so its code's branch produces the
                    // Boolean result.
                    result = moreEqual(guessResult);
                }
                break;

            case 7:
                BigDecimal rDecimal = null;
                BigDecimal lDecimal = null;

                try {
                    rDecimal = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lDecimal = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A compareTo result of 0 or 1 stores true. For example, 3.10 >= 3.1 stores
                    // true, because the values compare as equal regardless of scale.
                    int cmp = lDecimal.compareTo(rDecimal);
                    if (cmp >= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lDecimal).append(">=").append(rDecimal).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 8:
                BigDecimal rBigInteger = null;
                BigDecimal lBigInteger = null;

                try {
                    rBigInteger = obj2Decimal(calc.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，右侧实际值【").
                            append(calc.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    lBigInteger = obj2Decimal(this.getValue());
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30049");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算中，左侧实际值【").
                            append(this.getValue()).append("】无法转化为【").append(dataTypeStr[calc.getDataType()]).append("】").toString());
                    throw ne;
                }

                try {
                    // A code 8 right operand is compared like code 7. For example, 0 >= -1 stores
                    // true.
                    int cmp = lBigInteger.compareTo(rBigInteger);
                    if (cmp >= 0) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                } catch (Exception e) {
                    FormulaException ne = new FormulaException("SF30051");
                    StringBuilder sb = new StringBuilder();
                    ne.setContent(sb.append("表达式【").append(lBigInteger).append(">=").append(rBigInteger).append("】(").
                            append(dataTypeStr[calc.getDataType()]).append(")计算错误").toString());
                    throw ne;
                }
                break;

            case 9:
                // A code 9 operand is unwrapped and compared instead. A non-CalcResult value falls
                // through to SF30050.
                Object oValue = calc.getValue();
                if (oValue instanceof CalcResult) {
                    return moreEqual((CalcResult) oValue);
                }

            // SF30050 reports a right-hand code that moreEqual has no case for, including code 10.
            default:
                FormulaException ne = new FormulaException("SF30050");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("【").append(dataTypeStr[0]).append(">=").append(dataTypeStr[calc.getDataType()]).append("】运算不被支持").toString());
                throw ne;
        }

        return result;
    }

    /**
     * Builds the value this operand would hold after an assignment from the right operand. The
     * result keeps this object's own type code. The right value is passed through as is for code
     * 1, replaced by null for code 10, and read with obj2Float for every other code. No arithmetic
     * is done and neither operand is changed. A failed conversion becomes SF30052.
     */
    @Override
    public CalcResult assign(CalcResult calc) throws FormulaException {
        CalcResult result = new CalcResult();
        // The result's code comes from the receiver, not from calc, so assigning from an operand
        // of a different code still yields a result coded like the target.
        result.setDataType(this.dataType);

        // Code 1 values are stored as they are, because no conversion is needed to fit this
        // target.
        if (calc.getDataType() == 1) {
            result.setValue(calc.getValue());
        }
        else if (calc.getDataType() == 10) {
            // A code 10 right operand produces a null value instead of a conversion attempt.
            result.setValue(null);
        }
        else {
            // Every remaining code, including 0, 2, 7, 8, 5 and 9, goes through obj2Float, and
            // only what that conversion returns is stored. Codes 5 and 9 are not guessed or
            // unwrapped here, unlike in the operator methods.
            try {
                result.setValue(obj2Float(calc.getValue()));
            }
            catch (Exception e) {
                // Any exception from obj2Float becomes SF30052. The message quotes the rejected
                // value and the label at index 0.
                FormulaException ne = new FormulaException("SF30052");
                StringBuilder sb = new StringBuilder();
                ne.setContent(sb.append("赋值表达式中实际值【").append(calc.getValue()).append("】与数值类型【").append(dataTypeStr[0]).append("】不符").toString());
                throw ne;
            }
        }

        return result;
    }

    /**
     * Logical negation is not offered by this class. The method throws SF30032 without reading the
     * value, and the message says the operand of ! is not boolean.
     */
    @Override
    public CalcResult reverse() throws FormulaException {
        FormulaException ne = new FormulaException("SF30032");
        StringBuilder sb = new StringBuilder();
        ne.setContent(sb.append("【!】运算符操作的表达式不是布尔类型").toString());
        throw ne;
    }

    /**
     * Unary negation: reads this value with obj2Float and stores its negative in a new result that
     * keeps this object's type code. For example, 2.5 gives -2.5 and 0.0 gives -0.0. Any exception
     * during the conversion or the unboxing becomes SF30054.
     */
    @Override
    public CalcResult minus() throws FormulaException {
        CalcResult result = new CalcResult();
        // The result inherits the receiver's code rather than a fixed float code, so negation does
        // not change how later operators dispatch on this value.
        result.setDataType(this.dataType);

        try {
            // The value is read with getValue() and converted in place, so a receiver whose value
            // obj2Float rejects fails here before negation.
            Float value = obj2Float(getValue());
            // Unary minus unboxes the Float and negates the primitive float. NaN stays NaN and
            // Infinity becomes -Infinity, and none of these throw.
            result.setValue(-value);
        }
        catch (Exception e) {
            // SF30054 marks a failed negation. The message quotes the value that could not be read
            // as a number.
            FormulaException ne = new FormulaException("SF30054");
            StringBuilder sb = new StringBuilder();
            ne.setContent(sb.append("负号运算表达式中实际值【").append(getValue()).append("】与数值类型【").append(dataTypeStr[8]).append("】不符").toString());
            throw ne;
        }

        return result;
    }
}
