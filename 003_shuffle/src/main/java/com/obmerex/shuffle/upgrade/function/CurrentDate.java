/*
 * Returns the current date and time as a date-typed FormulaValue (type 4). Any arguments are
 * ignored.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 获取当前日期
 *
 */

public class CurrentDate extends ExtendedFunction {
	/* (non-Javadoc)
	 * 获取当前日期
	 */
	public FormulaValue getValue(List argList) throws FormulaException {
		
		
		FormulaValue stResult=new FormulaValue();
		stResult.nDataType= 6;
		
		// The default-time-zone calendar supplies the current instant, including time of day.
		Calendar c=Calendar.getInstance();
		Date now = c.getTime();
		
		// This overrides the type set above, so the result is always typed as a date.
		stResult.nDataType= 4;
		stResult.stDateValue(now);
            
        return stResult;
		
	}
}
