/*
 * Evaluates formula operators when the left operand is a string value. Addition joins the text of
 * almost any right operand. The six comparisons order the two sides with String.compareTo on their
 * obj2String forms and produce a type-3 boolean result. A type-5 right operand is first passed to
 * guessUnKnownResult, and the operator is re-entered with the inferred result. A type-9 operand
 * that wraps a CalcResult is unwrapped and re-entered the same way. Subtraction, multiplication,
 * division, ! and unary minus always raise a FormulaException, and assignment converts the right
 * value to text.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * 计算一个字符串
 *
 */
public class StringCalculator extends CalcResult{
	
	/**
	 * 加法运算::字符串只能和所有类型相加
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
	public CalcResult plus(CalcResult calc) throws FormulaException
	{

		// The result starts as type 2 with no value. Only the default branch fills it in; case 5
		// replaces it with the recursive result, and case 9 returns early.
		CalcResult result = new CalcResult();
		result.setDataType(2);
		switch(calc.getDataType())
		{						
		    // Type 5 must be resolved first. If guessUnKnownResult hands back type 5 again, no
		    // type could be inferred, and the addition fails instead of joining the raw value.
		    case 5:
		    {
		    	//对引用计算时的动态推断		    	
				CalcResult guessResult = guessUnKnownResult(calc);	
				if(guessResult.getDataType()==5){
		    		FormulaException ne = new FormulaException("SF30021");		
			    	ne.setContent("【"+dataTypeStr[0]+"+"+dataTypeStr[guessResult.getDataType()]+"】运算中无法推断【"+calc.getValue()+"】的类型");
		    		throw ne;							    	
				}
				else{
				    // Recursing with the inferred result lets its real type choose the branch, so
				    // an operand inferred as type 6 still reaches the refusal below.
				    result = this.plus(guessResult);					
				}   	
				break;
		    }
		    // Type 6 is the one type code that addition refuses outright.
		    case 6:
		    {
	    		FormulaException ne = new FormulaException("SF30021");		
		    	ne.setContent("【"+dataTypeStr[0]+"+"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
	    		throw ne;			    	
		    }
		    // When the wrapped value is not a CalcResult, there is no break, so control falls
		    // through into default and the value is joined directly.
		    case 9:
		    {
		    	Object oValue = (Object)calc.getValue();
		    	if(oValue instanceof CalcResult)
		    	{
		    		return this.plus((CalcResult)oValue);
		    	}
		    }
		    default:
		    {
		    	// This uses String.valueOf rather than obj2String. For example, a left value "ab"
		    	// and a right Integer 12 give "ab12".
		    	result.setValue(String.valueOf(this.value)+String.valueOf(calc.getValue()));
		    }
		}
		return result;
	}
	
	/**
	 * 减法运算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
	public CalcResult sub(CalcResult calc) throws FormulaException
	{

			// Strings take no part in subtraction whatever the right operand is, so the right type
			// is not inspected.
			FormulaException ne = new FormulaException("SF30024");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+"-"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;

	}
	
	/**
	 * 乘法运算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult multiply(CalcResult calc) throws FormulaException
    {

			FormulaException ne = new FormulaException("SF30027");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+"*"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;

    }	
    
    /**
     * 除法运算
     * @param calc
     * @return
     * @throws FormulaException
     */
    public CalcResult divide(CalcResult calc) throws FormulaException
    {
 
    		FormulaException ne = new FormulaException("SF30030");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+"/"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;

    } 
    
	/**
	 * 小于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult less(CalcResult calc) throws FormulaException
    {
		// Type 3 holds the boolean answer.
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch(calc.getDataType())
		{

		    // Unlike in plus, a type-5 operand that cannot be inferred is not an error here; its
		    // raw value is compared as text.
		    case 5:
		    {
		    	//对引用计算时的动态推断		    	
				CalcResult guessResult = guessUnKnownResult(calc);	
				if(guessResult.getDataType()==5){
					
					// compareTo works character by character, not by number. If the two texts are
					// "10" and "9", the result is true because '1' sorts before '9'.
					int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
					if(temp<0)
					{
						result.setValue(true);
					}
					else{
						result.setValue(false);
					}
				}
				else{
					// Re-entering less with the inferred operand lets its actual type choose the
					// branch.
					result = less(guessResult);					
				}
				break;

		    }
		    // A wrapped CalcResult is compared in its own right. Any other value falls through
		    // into default.
		    case 9:
		    {
		    	Object oValue = (Object)calc.getValue();
		    	if(oValue instanceof CalcResult)
		    	{
		    		return this.less((CalcResult)oValue);
		    	}
		    }
		    default:
		    {
		    	// Every remaining type code, type 6 included, is compared by its text form, so no
		    	// operand type is rejected.
		    	int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
		    	if(temp<0)
				{
					result.setValue(true);
				}
		    	else{
		    		result.setValue(false);
		    	}
		    }
		}
		return result;
    }
    
	/**
	 * 大于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult more(CalcResult calc) throws FormulaException
    {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch(calc.getDataType())
		{

		    case 5:
		    {
		    	//对引用计算时的动态推断		    	
				CalcResult guessResult = guessUnKnownResult(calc);	
				if(guessResult.getDataType()==5){
					
					int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
					// The comparison is strict, so identical texts give false.
					if(temp>0)
					{
						result.setValue(true);
					}
					else{
						result.setValue(false);
					}
	    		}
				else{
					result = more(guessResult);					
				}
				break;	
		    }
		    case 9:
		    {
		    	Object oValue = (Object)calc.getValue();
		    	if(oValue instanceof CalcResult)
		    	{
		    		return this.more((CalcResult)oValue);
		    	}
		    }
		    default:
		    {
		    	int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
		    	if(temp>0)
				{
					result.setValue(true);
				}
		    	else{
		    		result.setValue(false);
		    	}
		    }
		}

		return result;


    }
    
	/**
	 * 等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult equal(CalcResult calc) throws FormulaException
    {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch(calc.getDataType())
		{

		    case 5:
		    {
		    	//对引用计算时的动态推断		    	
				CalcResult guessResult = guessUnKnownResult(calc);	
				if(guessResult.getDataType()==5){
					
					int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
					if(temp==0)
					{
						result.setValue(true);
					}
					else{
						result.setValue(false);
					}
	    		}
				else{
					result = equal(guessResult);					
				}
				break;	
		    }
		    case 9:
		    {
		    	Object oValue = (Object)calc.getValue();
		    	if(oValue instanceof CalcResult)
		    	{
		    		return this.equal((CalcResult)oValue);
		    	}
		    }
		    default:
		    {
		    	// Equality is decided on text alone. Two operands whose obj2String forms match are
		    	// equal even when their type codes differ.
		    	int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
		    	if(temp==0)
				{
					result.setValue(true);
				}
		    	else{
		    		result.setValue(false);
		    	}
		    }
		}
		return result;
    }
    
	/**
	 * 不等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult notEqual(CalcResult calc) throws FormulaException
    {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch(calc.getDataType())
		{
		    case 5:
		    {
		    	//对引用计算时的动态推断		    	
				CalcResult guessResult = guessUnKnownResult(calc);	
				if(guessResult.getDataType()==5){
					
					// This is the exact complement of equal: true whenever compareTo is non-zero.
					int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
					if(temp!=0)
					{
						result.setValue(true);
					}
					else{
						result.setValue(false);
					}
	    		}
				else{
					result = notEqual(guessResult);					
				}
				break;
		    }
		    case 9:
		    {
		    	Object oValue = (Object)calc.getValue();
		    	if(oValue instanceof CalcResult)
		    	{
		    		return this.notEqual((CalcResult)oValue);
		    	}
		    }
		    default:
		    {
		    	
		    	int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
		    	if(temp!=0)
				{
					result.setValue(true);
				}
		    	else{
		    		result.setValue(false);
		    	}

		    }
		}
		return result;
    }
    
	/**
	 * 小于等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult lessEqual(CalcResult calc) throws FormulaException
    {
    	CalcResult result = new CalcResult();
		result.setDataType(3);
		switch(calc.getDataType())
		{
		    case 5:
		    {
		    	//对引用计算时的动态推断		    	
				CalcResult guessResult = guessUnKnownResult(calc);	
				if(guessResult.getDataType()==5){
					int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
					// Identical texts count as true, so "abc" <= "abc" holds.
					if(temp<=0)
					{
						result.setValue(true);
					}
					else{
						result.setValue(false);
					}
	    		}
				else{
					result = lessEqual(guessResult);					
				}
				break;
		    }
		    case 9:
		    {
		    	Object oValue = (Object)calc.getValue();
		    	if(oValue instanceof CalcResult)
		    	{
		    		return this.lessEqual((CalcResult)oValue);
		    	}
		    }
		    default:
		    {
		    	int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
		    	if(temp<=0)
				{
					result.setValue(true);
				}
		    	else{
		    		result.setValue(false);
		    	}		    	
		    }
		}
		return result;
    }
    
	/**
	 * 大于等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult moreEqual(CalcResult calc) throws FormulaException
    {
    	CalcResult result = new CalcResult();
		result.setDataType(3);
		switch(calc.getDataType())
		{
		    case 5:
		    {
		    	//对引用计算时的动态推断		    	
				CalcResult guessResult = guessUnKnownResult(calc);	
				if(guessResult.getDataType()==5){
					int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
					// A zero from compareTo counts as true, making this the inclusive form of
					// more.
					if(temp>=0)
					{
						result.setValue(true);
					}
					else{
						result.setValue(false);
					}		    		
	    		}
				else{
					result = moreEqual(guessResult);					
				}
				break;
		    }
		    case 9:
		    {
		    	Object oValue = (Object)calc.getValue();
		    	if(oValue instanceof CalcResult)
		    	{
		    		return this.moreEqual((CalcResult)oValue);
		    	}
		    }
		    default:
		    {
		    	int temp = obj2String(value).compareTo(obj2String(calc.getValue()));
		    	if(temp>=0)
				{
					result.setValue(true);
				}
		    	else{
		    		result.setValue(false);
		    	}     	
		    }
		}
		return result;
    }
    
	/**
	 * 赋值计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult assign(CalcResult calc) throws FormulaException
    {
		// Whatever type the right operand has, the result is type 2 holding its obj2String form.
		// Assignment here therefore converts the value instead of rejecting other types.
		CalcResult result = new CalcResult();
		result.setDataType(2);	
		result.setValue(obj2String(calc.getValue()));
		return result;    
    }  
    
	/**
	 * 非运算
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult reverse() throws FormulaException
    {
		// ! is never valid on a string, whatever its content.
		FormulaException ne = new FormulaException("SF30032"); //非运算表达式不是布尔类型
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
		throw ne;   
    }
    
    public CalcResult minus() throws FormulaException
    {
		// Unary minus is likewise refused, and the message reports this operand's own type code.
		FormulaException ne = new FormulaException("SF30053"); //负号运算只支持数值类型
		ne.setContent("负号运算表达式只支持数值类型，实际数值类型为【"+dataTypeStr[this.getDataType()]+"】");
		throw ne;
    }
    
}
