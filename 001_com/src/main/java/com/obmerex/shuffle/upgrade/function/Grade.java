/*
 * Scores a numeric indicator against a band described in a pipe-separated string and returns the
 * score as a float formula value. The two arguments may come in either order. The argument whose
 * string form starts with VAL, in any case, is the band, and the other must have the int or float
 * type code. The band text, the value and the score are kept in instance fields that each call
 * overwrites before use.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

/**
 * 指标分档：二分法，该函数有两个参数（顺序不限）：
 * 1、value    指标结构（int类型或float类型）
 * 2、zhibiao  以“VAL”开头的字符串参数，格式为：“val|左边界值|右边界值|保留|斜率|总分|”
 *
 */
public class Grade extends ExtendedFunction 
{
	private   String zhibiao;
	private   float value;
	private   float result;

	public FormulaValue getValue(List argList) throws FormulaException 
	{
		FormulaValue stResult = new FormulaValue();
		result = 0.0f;
		
		if(argList.size() != 2) {
				throw new FormulaException("Invalid numbers of paramaters!");
		}
		
	    FormulaValue stValue1 = (FormulaValue)argList.get(0);			
	    FormulaValue stValue2 = (FormulaValue)argList.get(1);	
	    
	    //==========获取各个参数的取值==============================
	    if(stValue1.sStringValue().toUpperCase().startsWith("VAL")) {
	    	zhibiao = stValue1.sStringValue();
	    	if(stValue2.nDataType==1)//浮点
	        	value = stValue2.dFloatValue();
	    	else if(stValue2.nDataType==0)//整数
	        	value = stValue2.nIntValue();
	    	else
	    		throw new FormulaException("参数类型有误");
	    }
	    else {
	    	zhibiao = stValue2.sStringValue();
	    	if(stValue1.nDataType==1)//浮点
	    		value = stValue1.dFloatValue();
	    	else if(stValue1.nDataType==0)//整数
	    		value = stValue1.nIntValue();
	    	else
	    		throw new FormulaException("参数类型有误");
	    }
	 //=======================================
	    
// 开始解析指标字符串============================================     
	 int first=zhibiao.indexOf("|");    //找到第一个|的索引
	 // Fields sit between successive pipes. For "val|60|90|x|0.5|100|", the left bound is 60 and
	 // the right bound is 90. The field after the third pipe is skipped, the slope is 0.5 and the
	 // full mark is 100.
	 int second=zhibiao.indexOf("|",first+1);
	 int third=zhibiao.indexOf("|",second+1);
	 int fourth=zhibiao.indexOf("|",third+1);
	 int firth=zhibiao.indexOf("|",fourth+1);
	 
	 float leftValue	=Float.parseFloat(zhibiao.substring(first+1, second));
	 float rightValue	=Float.parseFloat(zhibiao.substring(second+1, third));
	 float slope		=Float.parseFloat(zhibiao.substring(fourth+1, firth));
	 // The last field runs from the fifth pipe to one character before the end, so the string must
	 // close with exactly one trailing character such as a pipe.
	 float fullMark		=Float.parseFloat(zhibiao.substring(firth+1, zhibiao.length()-1));
// ==============================================================
	
	/**leftvalue < rightvalue
	 */
	 if(leftValue < rightValue){
		 if(value <= leftValue){
			 result = 0.0f;
		 }
		 else if(value >=rightValue)
			 result = fullMark ;
		 else{
			 
			 result = fullMark + (rightValue-value) * slope;   
			 }
	 }	 
	/**leftvalue > rightvalue
	 */
	 if(leftValue > rightValue){
		 if(value >= leftValue){
			 result = 0.0f;
		 }
		 else if(value <= rightValue){
			 result = fullMark;
		 }
		    
		 else	{
			 
			 result = fullMark +	(rightValue-value) * slope; 
		 }   
	 }
	 // When left equals right, neither branch runs and result stays 0.
	 stResult.dFloatValue(result);	 
	 return stResult;
	}
	
}
