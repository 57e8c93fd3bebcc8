/*
 * Averages one or more numeric formula arguments and returns the mean as a float-valued
 * FormulaValue. Integer, float, BigInteger (type 8) and BigDecimal (type 7) values are all
 * converted to double and summed. Any other type is logged and aborts the calculation.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.log.EMPLog;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * 求平均值的计算公式
 *
 */

public class Average extends ExtendedFunction {
	/**
	 * 计算平均值的方法
	 */
	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue dtValue;

		int size= argList.size();
		
		// An empty argument list is rejected, which also prevents division by zero below.
		if(size<1){
			throw new FormulaException("Invalid paramaters for this Function!");
		}
		
		// The running total is kept as a double, so large BigInteger or BigDecimal inputs lose
		// precision beyond double range.
		double sum = 0;
		
		for (int i = 0; i < size; i++) { 
			dtValue = (FormulaValue) argList.get(i);
			
			if (dtValue.nDataType == 0) {
				int value=dtValue.nIntValue();
				sum += value;
			} else if (dtValue.nDataType == 1) {
				float value=dtValue.dFloatValue();
				sum += value;
			} else if (dtValue.nDataType == 8) {
				BigInteger value=dtValue.bigIntegerValue();
				sum += value.doubleValue();
			} else if (dtValue.nDataType == 7) {
				BigDecimal value=dtValue.decimalValue();
				sum += value.doubleValue();
			} else {
				EMPLog.log("shuffle upgrade.function", EMPLog.DEBUG, 0, "参数类型不符，无法进行平均值计算");
				throw new FormulaException("some parameters can not be averaged");
			}
		}
		  
		FormulaValue averageResult = new FormulaValue();
		// Example: with arguments 1, 2 and 4 the sum is 7.0, and the result is 7.0/3 ≈ 2.333.
		averageResult.dFloatValue(sum/size);
		
		return averageResult;
	}

}
