/*
 * Gives the arithmetic, comparison, assignment and unary operations for a result whose value is
 * held as an object. Most binary operations first check whether the held value is itself a
 * CalcResult; if it is, they forward the call to that inner result with the same right operand, so
 * the wrapped result decides the outcome by its own type. Otherwise they throw FormulaException
 * with an operator-specific code and a message naming both operand types via dataTypeStr. Plus
 * also joins text when the right operand is a string. Equality tests hand the work to the right
 * operand, assignment builds a fresh result, and negation always fails.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * 对象类型运算器的实现
 * 
 * 该运算器用于各种对象类型的基本运算
 * 
 * 
 */
public class ObjectCalculator extends CalcResult {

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
        // Unwrap first, so an object holding a CalcResult acts as that result; the string join and
        // the error below apply only to a plain held value.
        if(this.getValue() instanceof CalcResult){
            return ((CalcResult)this.getValue()).plus(calc);
        }
        
        // 2: 字符串类型，按字符串拼接
        if(calc.getDataType() == 2){
            // Only the right operand's type is checked, so object + string gives text while object
            // + any other type reaches the error below.
            CalcResult cr = new CalcResult();
            cr.setDataType(2);
            // Both values go through obj2String and are joined left then right, so this object's
            // text comes first in the result, whose type is 2.
            cr.setValue(obj2String(this.getValue())+ obj2String(calc.getValue()));
            return cr;
        }
        
        FormulaException ne = new FormulaException("SF30021");
        // The message shows this result's dataType and the right operand's type around the
        // operator, for example 【<object type>+<right type>】运算不被支持.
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
        // Same unwrap-then-fail pattern as plus, but with no string case, so every unwrapped value
        // ends in SF30024.
        if(this.getValue() instanceof CalcResult){
            return ((CalcResult)this.getValue()).sub(calc);
        }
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
        if(this.getValue() instanceof CalcResult){
            return ((CalcResult)this.getValue()).multiply(calc);
        }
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
        if(this.getValue() instanceof CalcResult){
            return ((CalcResult)this.getValue()).divide(calc);
        }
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
        // Unwrapped comparisons return whatever the inner result's less gives; a plain value
        // cannot be ordered and throws SF30035.
        if(this.getValue() instanceof CalcResult){
            
            return ((CalcResult)this.getValue()).less(calc);
        }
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
        if(this.getValue() instanceof CalcResult){
            return ((CalcResult)this.getValue()).more(calc);
        }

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
    	// The operands are swapped and the right operand's own equal decides. For example, if calc
    	// is a NullCalculator, its equal gets this object and returns a boolean true only when
    	// this value is null or prints as an empty string.
    	return calc.equal(this);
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
    	// Swapped like equal, so the outcome follows the right operand's notEqual; with a
    	// NullCalculator on the right, that is the reverse of its equal.
    	return calc.notEqual(this);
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
        if(this.getValue() instanceof CalcResult){
            return ((CalcResult)this.getValue()).lessEqual(calc);
        }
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
        if(this.getValue() instanceof CalcResult){
            return ((CalcResult)this.getValue()).moreEqual(calc);
        }
        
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
        // A new result is built and this object is left unchanged; its current value is ignored.
        CalcResult cr = new CalcResult();
        // 9: 对象类型
        cr.setDataType(9);
        // The right operand's value is copied over whatever its type, but the result is always
        // marked as type 9.
        cr.setValue(calc.getValue());
        return cr;
    }

    /**
     * 逆反运算
     * 
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult reverse() throws FormulaException {
        // Reads the value field directly rather than through getValue; only a wrapped CalcResult
        // can be negated, any other value throws SF30032.
        if(this.value instanceof CalcResult){
            return ((CalcResult)this.value).reverse();
        }
        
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
        // Unlike the other operations there is no unwrap here: minus throws even when the value
        // wraps a numeric CalcResult, with the message naming this result's type.
        FormulaException ne = new FormulaException("SF30053");
        ne
                .setContent("负号运算表达式只支持数值类型，实际数值类型为【"
                                + dataTypeStr[getDataType()] +"】");
        throw ne;
    }

}
