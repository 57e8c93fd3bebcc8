/*
 * Evaluates formula operators when the left operand holds an opaque object. Whenever the stored
 * value is itself a CalcResult, each binary operator and the ! operator pass the call to that
 * inner result, so nested wrappers unwind one level per call until a non-wrapper is reached.
 * Otherwise only a few operations are supported: concatenation with a type-2 operand,
 * identity-based equality and inequality, and assignment. Every other operator raises a
 * FormulaException whose code identifies the operator and whose message names both operand types
 * through dataTypeStr.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * 计算一个未知对象::该对象的计算完全未知,只能把结果集视为一个字符串
 *
 */
public class ObjectCalculator extends CalcResult{

	/**
	 * 加法运算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
	public CalcResult plus(CalcResult calc) throws FormulaException
	{
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			// The right operand is passed on unchanged, so the inner result's own plus decides the
			// type and value of the sum.
			return ((CalcResult)this.getValue()).plus(calc);			
		}
		else{
			// Only a type-2 right operand is accepted. Both sides go through obj2String and are
			// joined, and the result is marked type 2 like that operand.
			if(calc.getDataType()==2){
				CalcResult result = new CalcResult();
				result.setDataType(2);
				result.setValue(obj2String(this.getValue())+obj2String(calc.getValue()));
				return result;
			}
		    else{
			    FormulaException ne = new FormulaException("SF30021");		
			    // The message indexes dataTypeStr by both type codes, so each code must be a valid
			    // index into that array for this FormulaException to be built at all.
			    ne.setContent("【"+dataTypeStr[this.dataType]+"+"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
		    	throw ne;
		    }
		}		

	}
	
	/**
	 * 减法运算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
	public CalcResult sub(CalcResult calc) throws FormulaException
	{
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).sub(calc);			
		}
		else{
    		// Subtraction has no fallback for a non-wrapper value and always fails with its own
    		// error code. Multiply, divide and the ordering comparisons below behave the same way.
    		FormulaException ne = new FormulaException("SF30024");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+"-"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;
		}		

	}
	
	/**
	 * 乘法运算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult multiply(CalcResult calc) throws FormulaException
    {
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).multiply(calc);			
		}
		else{
    		FormulaException ne = new FormulaException("SF30027");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+"*"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;
		}	

    }	
    
    /**
     * 除法运算
     * @param calc
     * @return
     * @throws FormulaException
     */
    public CalcResult divide(CalcResult calc) throws FormulaException
    {
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).divide(calc);			
		}
		else{
    		FormulaException ne = new FormulaException("SF30030");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+"/"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;
		}	    	
    } 
    
	/**
	 * 小于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult less(CalcResult calc) throws FormulaException
    {
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).less(calc);			
		}
		else{
    		FormulaException ne = new FormulaException("SF30035");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+"<"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;
		}	

    }
    
	/**
	 * 大于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult more(CalcResult calc) throws FormulaException
    {
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).more(calc);			
		}
		else{
    		FormulaException ne = new FormulaException("SF30038");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+">"+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;
		}	

    }
    
	/**
	 * 等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult equal(CalcResult calc) throws FormulaException
    {
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).equal(calc);			
		}
		else{
			//只有同一个对象引用才视为相等
			if(this.getValue()!=calc.getValue()){
				// Type 3 marks the boolean outcome returned by every comparison here.
				CalcResult result = new CalcResult(3, false);
				return result;
			}
			else{
				CalcResult result = new CalcResult(3, true);
				return result;
			}
		}	
    }	
    
	/**
	 * 不等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult notEqual(CalcResult calc) throws FormulaException
    {
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).notEqual(calc);			
		}
		else{
			// This is the exact inverse of equal above, also decided by reference identity.
			if(this.getValue()==calc.getValue()){
				CalcResult result = new CalcResult(3, false);
				return result;
			}
			else{
				CalcResult result = new CalcResult(3, true);
				return result;
			}
		}	

    }
    
	/**
	 * 小于等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult lessEqual(CalcResult calc) throws FormulaException
    {
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).lessEqual(calc);			
		}
		else{
    		FormulaException ne = new FormulaException("SF30047");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+"<="+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;
		}	

    }	
    
	/**
	 * 大于等于计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult moreEqual(CalcResult calc) throws FormulaException
    {
		//如果原始对象还是一个CalcResult对象，则进一步对该对象计算后再返回
		if(this.getValue() instanceof CalcResult){
			return ((CalcResult)this.getValue()).moreEqual(calc);			
		}
		else{
    		FormulaException ne = new FormulaException("SF30050");		
	    	ne.setContent("【"+dataTypeStr[this.dataType]+">="+dataTypeStr[calc.getDataType()]+"】运算不被支持");
    		throw ne;
		}	

    }
    
	/**
	 * 赋值计算
	 * @param calc
	 * @return
	 * @throws FormulaException 
	 */
    public CalcResult assign(CalcResult calc) throws FormulaException
    {
		// Assignment does not unwrap this value, unlike the operators. The right operand's value
		// is stored as is under type 9, which is the code StringCalculator checks before
		// unwrapping a nested CalcResult.
		CalcResult result =  new CalcResult();
		result.setDataType(9);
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
		// This reads the field directly. A wrapped result decides ! for itself, and any other
		// value is rejected as non-boolean.
		if(value instanceof CalcResult){
			return ((CalcResult)value).reverse();
		}
		else{
			FormulaException ne = new FormulaException("SF30032"); //非运算表达式不是布尔类型
			ne.setContent("【!】运算符操作的表达式不是布尔类型");
			throw ne;
		}
    }
    
    /**
     * Negation is refused even when the value wraps a CalcResult, because nothing is unwrapped
     * here. The message reports this result's own type code.
     */
    public CalcResult minus() throws FormulaException
    {
		FormulaException ne = new FormulaException("SF30053"); //负号运算只支持数值类型
		ne.setContent("负号运算表达式只支持数值类型，实际数值类型为【"+dataTypeStr[this.getDataType()]+"】");
		throw ne;
    }
    
}
