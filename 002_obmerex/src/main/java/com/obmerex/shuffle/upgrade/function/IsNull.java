/*
 * Returns a boolean CalcResult that is true when the first argument is null, an empty string, or a
 * number equal to zero.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;

public class IsNull extends CalcResultFunction {

	@Override
	public CalcResult calc(CalcResult... args) throws ShuffleException {
		// 3 为布尔类型
		CalcResult result=new CalcResult(3,false);
		Object value=args[0].getValue();
		if(value==null||"".equals(CalcResult.obj2String(value))){
			result.setValue(true);
		}else{
			// Non-numeric text keeps this default of one, so "abc" gives false while "0" and
			// "0.00" give true.
			BigDecimal number=BigDecimal.ONE;
			try{
				number=CalcResult.obj2Decimal(value);
			}catch(Exception e){					
			}
			if(number.compareTo(BigDecimal.ZERO) == 0){
				result.setValue(true);
			}
		}
		return result;
	}

}
