/*
 * Rounds a value half up to a given number of decimal places with BigDecimal. getValue takes
 * FormulaValue arguments, reads the number through its string form and returns a decimal formula
 * value. getrondvalue does the same on two plain strings and returns text. main is a standalone
 * demonstration that rounds a fixed number to four places.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.LogFactory;

/*
 * 按指定精度四舍五入，返回decimal结果
 * eg: round(-0.5 , int)
 * */

public class Round extends ExtendedFunction 
{
	private static final org.apache.commons.logging.Log log = LogFactory.getLog(Round.class);


	public FormulaValue getValue(List argList) throws FormulaException {
		if(log.isDebugEnabled()){
			log.debug("invoke Function @Round");			
		}
		String ret_val = ""; 
	
	//如果参数个数不是2个则报错
		if(argList.size()!=2) {
				throw new FormulaException("Invalid paramaters for the Function @Round('value for float',int_num)!");
		}
		FormulaValue stResult;
 		FormulaValue sValue = (FormulaValue)argList.get(0);		

 		// new BigDecimal below parses this text, and it throws NumberFormatException if the text
 		// is not a plain number.
 		ret_val = sValue.toString();
 		if(log.isDebugEnabled()){
 			log.debug("计算需要转换的输出值："+ret_val);			
 		}

 		//第二个参数  精度
 		sValue = (FormulaValue)argList.get(1);
 		if(sValue.nDataType == 0)//整数
 		{
 		}
 		else{
 				throw new FormulaException("Invalid paramaters for the Function @Round('String_value',int_num)!");					
 		}
 		// The scale may be negative, which rounds to the left of the point. For example, 1250 at
 		// scale -2 gives 1.3E+3.
 		int  val_fix = sValue.nIntValue();
 		if(log.isDebugEnabled()){
 			log.debug("计算需要保留的精度值："+val_fix);			
 		}
 		// ROUND_HALF_UP moves ties away from zero, so -0.5 at scale 0 gives -1, and 2.345 at scale
 		// 2 gives 2.35.
 		BigDecimal big_dec = new BigDecimal(ret_val);
 		//四舍五入
 		BigDecimal value_fix  =	big_dec.setScale(val_fix,BigDecimal.ROUND_HALF_UP) ;	    
	 	//返回decimal结果.
	 	stResult = new FormulaValue();
	 	stResult.nDataType = 7;
	 	stResult.dDecimalValue(value_fix);
	 	if(log.isDebugEnabled()){
	 		log.debug("计算输出值："+stResult.toString());			
	 	}
	 	return stResult;
	}


 /**
  * This is the string counterpart of getValue. Both list items must be Strings, and the second is
  * parsed with Integer.valueOf. A ClassCastException or NumberFormatException is thrown unchanged.
  */
 public  String getrondvalue(List argList) throws Exception
 {
	 if(log.isDebugEnabled()){
		 log.debug("invoke Function @Round");			
	 }
	 System.err.println("：：invoke Function @Round");
	 		String ret_val = ""; 
	 	//如果参数个数不是2个则报错
	 		if(argList.size()!=2) {
	 				throw new Exception("Invalid paramaters for the Function @Round('value for float',int_num)!");
	 		}
	 		String sValue = (String)argList.get(0);		
	 		ret_val = sValue.toString();
	  		sValue = (String)argList.get(1);
	  		int  val_fix = Integer.valueOf(sValue);
	  		//按指定精度四舍五入
	  		BigDecimal big_dec =  new BigDecimal(ret_val);
	  		BigDecimal one = new BigDecimal("1"); 
	  		// Dividing by one at the given scale with half-up rounding matches setScale in
	  		// getValue. For example, "2.345" and "2" return "2.35".
	  		BigDecimal value_fix = big_dec.divide(one,val_fix,BigDecimal.ROUND_HALF_UP); 

	 		return value_fix.toString();

 }
 /**
  * Prints 4546759956.613211, then 4546759956.6132, because the fifth decimal digit is 1 and the
  * value rounds down.
  */
 public static void main(String[] args) {
	//保留4位小数四舍五入
	  		BigDecimal bigdec =  new BigDecimal("4546759956.613211");
	  		System.err.println("精度保留："+bigdec.toString());
	  		BigDecimal one = new BigDecimal("1"); 
	  		BigDecimal str_value  = bigdec.divide(one,4,BigDecimal.ROUND_HALF_UP); 
	  		System.err.println("精度保留："+str_value);
}
}
