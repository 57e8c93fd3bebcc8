package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * 空类型运算器的实现
 * 
 * 该运算器用于各种空运算的情形
 * 
 * 
 */
public class NullCalculator extends CalcResult {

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
        // Arithmetic and ordering with a null operand are always rejected. Only equal, notEqual
        // and assign give a result in this calculator.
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
        // Equality is the one comparison a null operand supports. The result is a new plain
        // CalcResult of type 3 (boolean), whatever the type of calc.
        CalcResult cr = new CalcResult();
        // 3: 布尔类型
        cr.setDataType(3);
        
        cr.setValue(false);
        Object objValue = calc.getValue();
        // A type 10 operand is equal whatever its value. Any other type is equal only when its
        // value is null or prints as an empty string. For example, null = "" gives true, while
        // null = "0" and null = 0 both give false, because String.valueOf(0) is "0".
        switch(calc.getDataType()){
        // 10: 空类型
        case 10:
            cr.setValue(true);
            break;
        default:
            if(objValue == null || "".equals(String.valueOf(objValue))){
            	cr.setValue(true);
            } else {
            	cr.setValue(false);
            }
        }
        return cr;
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
    	// reverse is called on the new boolean result from equal, not on this object. This class's
    	// own reverse always throws, so calling it here would make every != fail. For example,
    	// null != "x" gives the reverse of false.
    	return this.equal(calc).reverse();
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
        // The other operand itself is returned, not a new result, so its type and value pass
        // through unchanged.
        return calc;
    }

    /**
     * 逆反运算
     * 
     * @return 运算结果计算器
     * @throws FormulaException
     *             抛出计算异常
     */
    public CalcResult reverse() throws FormulaException {
        // Negating a null operand always fails, even though null != x works through equal.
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
        // Negation never accepts a null operand, and the message shows this operand's own type.
        FormulaException ne = new FormulaException("SF30053");
        ne
                .setContent("负号运算表达式只支持数值类型，实际数值类型为【"
                                + dataTypeStr[getDataType()] +"】");
        throw ne;
    }

}
