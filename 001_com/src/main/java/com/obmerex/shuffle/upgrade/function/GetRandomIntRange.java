/*
 * Returns a random integer between its first two integer arguments, with both ends included, as a
 * big-integer formula value. Arguments after the second are ignored.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigInteger;
import java.util.List;

/**
* 在两个整数参数之间取随机整数，结果四舍五入，两端都可能取到
* eg:  GetRandomIntRange(01,201)
**/
 
public class GetRandomIntRange extends ExtendedFunction
{

	public FormulaValue getValue(List argList) throws FormulaException
	{
		    int size = argList.size();
			if (size <2) {//至少需要两个参数
				throw new FormulaException("Invalid paramaters for " + " Function " + "GetRandomIntRange" + "!");
			}
			
			FormulaValue maxValue = (FormulaValue) argList.get(0);
			int includedHead=maxValue.nIntValue();			
			
			FormulaValue minValue = (FormulaValue) argList.get(1);
			int includedTail = minValue.nIntValue();
			
			// The first argument must not exceed the second. Equal arguments are allowed and
			// always give that value.
			if(includedHead > includedTail)
			{
			throw new FormulaException("Error paramaters for " + " Function " + "GetRandomIntRange"+ "!");
			
			}
			
			/*Math.random() 产生 [0,1) 之间的随机数，
	            * 乘以区间长度后加上下界，
	            * 再经 Math.round 四舍五入取整
				 */
			 
			int result =(int) Math.round(Math.random()*(includedTail-includedHead)+includedHead);   
            // Math.round rounds the scaled draw half up, so each end gets half the weight of an
            // inner value. For 1 and 3 the draw lies in [1,3): below 1.5 gives 1, from 2.5 gives
            // 3, and anything else gives 2.
            FormulaValue stResult = new FormulaValue();
	 		BigInteger value = new BigInteger(String.valueOf(result));
	 
	 		stResult.nDataType = 8;//bigint
	 		stResult.dBigIntegerValue(value);

			return stResult;
		 
	}

}
