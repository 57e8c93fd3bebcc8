package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * 错误类型运算器的实现
 * 
 * 该运算器用于文法分析过程中的形式检测，当编译 过程中遇到错误时，返回的值经 过该运算方法后还是必定捕捉错误
 * 
 * 
 */
public class ErrorCalculator extends CalcResult {

    /**
     * 加法运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult plus(CalcResult calc) throws FormulaException {
        // Every operation here throws and none returns a result, so an error operand stays an
        // error through any chain of operations. The message indexes dataTypeStr with both
        // operands' types. A type outside that table therefore ends in an array index error
        // instead of this FormulaException, and a null calc ends in a null pointer error.
        FormulaException ne = new FormulaException("SF30021");
        ne.setContent("【" + dataTypeStr[dataType] + "+"
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 减法运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult sub(CalcResult calc) throws FormulaException {
        FormulaException ne = new FormulaException("SF30024");
        ne.setContent("【" + dataTypeStr[dataType] + "-"
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 乘法运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult multiply(CalcResult calc) throws FormulaException {
        FormulaException ne = new FormulaException("SF30027");
        ne.setContent("【" + dataTypeStr[dataType] + "*"
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 除法运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult divide(CalcResult calc) throws FormulaException {
        // Division throws before either value is read, so a zero divisor gives this same
        // unsupported-operation error rather than a division error.
        FormulaException ne = new FormulaException("SF30030");
        ne.setContent("【" + dataTypeStr[dataType] + "/"
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 小于比较运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult less(CalcResult calc) throws FormulaException {
        FormulaException ne = new FormulaException("SF30035");
        ne.setContent("【" + dataTypeStr[dataType] + "<"
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 大于比较运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult more(CalcResult calc) throws FormulaException {
        FormulaException ne = new FormulaException("SF30038");
        ne.setContent("【" + dataTypeStr[dataType] + ">"
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 相等比较运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult equal(CalcResult calc) throws FormulaException {
        // Equality is rejected too, unlike in NullCalculator. Comparing an error operand with
        // anything, even another error operand, never yields a boolean.
        FormulaException ne = new FormulaException("SF30041");
        ne.setContent("【" + dataTypeStr[dataType] + "="
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 不相等比较运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult notEqual(CalcResult calc) throws FormulaException {
        FormulaException ne = new FormulaException("SF30044");
        ne.setContent("【" + dataTypeStr[dataType] + "!="
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 小于或等于比较运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult lessEqual(CalcResult calc) throws FormulaException {
        FormulaException ne = new FormulaException("SF30047");
        ne.setContent("【" + dataTypeStr[dataType] + "<="
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 大于或等于比较运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult moreEqual(CalcResult calc) throws FormulaException {
        FormulaException ne = new FormulaException("SF30050");
        ne.setContent("【" + dataTypeStr[dataType] + ">="
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 赋值运算
     * 
     * @param calc
     *            另一个参与运算的计算器
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult assign(CalcResult calc) throws FormulaException {
        // Assignment throws as well, so no value is ever handed back for storing. It shares its
        // error code with minus, so callers cannot tell the two apart by code alone.
        FormulaException ne = new FormulaException("SF30053");
        ne.setContent("【" + dataTypeStr[dataType] + "<="
                            + dataTypeStr[calc.getDataType()]
                            +"】运算不被支持");
        throw ne;
    }

    /**
     * 逆反运算
     * 
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult reverse() throws FormulaException {
        // The unary operations read only this operand. The message for ! names no type, while the
        // one for negation reports this operand's own type.
        FormulaException ne = new FormulaException("SF30032");
        ne.setContent("【!】运算符操作的表达式不是布尔类型");
        throw ne;
    }

    /**
     * 负号运算
     * 
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult minus() throws FormulaException {
        FormulaException ne = new FormulaException("SF30053");
        ne
                .setContent("负号运算表达式只支持数值类型，实际数值类型为【"
                                + dataTypeStr[getDataType()] +"】");
        throw ne;
    }

}
