package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * 计算一个未知对象::该对象可能的结果类型必须动态推算
 *
 */
public class UnKnownCalculator extends CalcResult{

	/**
	 * 加法运算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
	public CalcResult plus(CalcResult calc) throws FormulaException
	{

		//交换calc,让对象进行运算
		return calc.plus(this);

	}
	
	/**
	 * 减法运算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
	public CalcResult sub(CalcResult calc) throws FormulaException
	{
		// Subtraction is not commutative, so the operands cannot be swapped as plus and multiply
		// do. Instead this side's type is inferred first, and that result performs the subtraction
		// with the original order kept.
		CalcResult result = guessUnKnownResult(this);
		return result.sub(calc);

	}
	
	/**
	 * 乘法运算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult multiply(CalcResult calc) throws FormulaException
    {

		//交换calc,让对象进行运算
		return calc.multiply(this);

    }	
    
    /**
     * 除法运算
     * @param calc
     * @return
     * @throws FormulaException
     */
    public CalcResult divide(CalcResult calc) throws FormulaException
    {
		// As in sub, this side is inferred first so that the dividend stays on the left.
		CalcResult result = guessUnKnownResult(this);
		return result.divide(calc);

    } 
    
	/**
	 * 小于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult less(CalcResult calc) throws FormulaException
    {
		//交换calc,让对象进行运算
		return calc.more(this);
    }
    
	/**
	 * 大于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult more(CalcResult calc) throws FormulaException
    {
		//交换calc,让对象进行运算
		return calc.less(this);
    }
    
	/**
	 * 等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult equal(CalcResult calc) throws FormulaException
    {
		//交换calc,让对象进行运算
		return calc.equal(this);
    }
    
	/**
	 * 不等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult notEqual(CalcResult calc) throws FormulaException
    {
		//交换calc,让对象进行运算
		return calc.notEqual(this);
    }
    
	/**
	 * 小于等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult lessEqual(CalcResult calc) throws FormulaException
    {
		//交换calc,让对象进行运算
		return calc.moreEqual(this);
    }
    
	/**
	 * 大于等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult moreEqual(CalcResult calc) throws FormulaException
    {
		//交换calc,让对象进行运算
		return calc.lessEqual(this);
    }
    
	/**
	 * 赋值计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult assign(CalcResult calc) throws FormulaException
    {
		// The result carries the right operand's type and value, not this object's type.
		CalcResult result =  new CalcResult();
		result.setDataType(calc.getDataType());	
		result.setValue(calc.getValue());
		return result;
    }    
    
	/**
	 * 非运算
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult reverse() throws FormulaException
    {
		// Inference runs on a plain CalcResult copy that holds the same type and value, not on
		// this object.
		CalcResult temp =  new CalcResult();
		temp.setDataType(this.dataType);
		temp.setValue(this.value);
		CalcResult result = guessUnKnownResult(temp);
		// Only an inferred type 3, the boolean type, is accepted. Any other inferred type fails.
		if(result.getDataType()==3){
			return result;
		}
		else{
			FormulaException ne = new FormulaException("SF30032"); //非运算表达式不是布尔类型
			ne.setContent("【!】运算符操作的表达式不是布尔类型");
			throw ne;		
		}
    }
    
    
    public CalcResult minus() throws FormulaException
    {

		//先推断实际类型,再进行负号运算
		CalcResult guessResult = guessUnKnownResult(this);
		// An operand that is still type 5 after inference has no known numeric type. It fails with
		// its own code before minus is reached.
		if(guessResult.getDataType()==5){
				FormulaException ne = new FormulaException("SF30055"); //实际值的类型无法确定
				ne.setContent("负号运算表达式中实际值【"+this.getValue()+"】的数值类型不能被确定");
				throw ne;
		}
	    return guessResult.minus();
    }
    
}
