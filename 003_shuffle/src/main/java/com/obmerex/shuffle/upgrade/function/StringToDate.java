/*
 * Parses a date string with a SimpleDateFormat pattern, both given as string arguments, and
 * returns the parsed Date. Exactly two arguments are accepted, and any parse failure throws
 * FormulaException.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringToDate extends ExtendedFunction{

	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		// Type code 6 stays on the result only until parsing succeeds; every failure path throws
		// instead of returning it.
		stResult.nDataType = 6;
		if( argList.size() != 2 ) {
		throw new FormulaException("Invalid Paramater function StringToDate('dateStr', 'fmtStr')!");
		}
		FormulaValue stValue1 = (FormulaValue)argList.get(0);
	    FormulaValue fmtValue = (FormulaValue)argList.get(1);
	    if( stValue1.nDataType != 2
    		|| fmtValue.nDataType != 2  ) {
	    	throw new FormulaException("Invalid Paramater function StringToDate('dateStr', 'fmtStr')!");
	    }
    
	    Date parsedDate = null;

	    // A malformed pattern makes the constructor throw IllegalArgumentException, which is not
	    // wrapped in FormulaException.
	    SimpleDateFormat formatter = new SimpleDateFormat( 
	      fmtValue.sStringValue() );
	    ParsePosition pos = new ParsePosition( 0 );
    
	    // Parsing with a ParsePosition returns null rather than throwing, and it stops at the
	    // first text it cannot match, so trailing characters after a valid date are ignored. The
	    // default lenient mode also rolls out-of-range fields over, so month 13 becomes the first
	    // month of the next year.
	    parsedDate = formatter.parse( stValue1.sStringValue(), pos  );

	    if( parsedDate == null ) { 
	       throw new FormulaException("Invalid date type string for function StringToDate, [" + stValue1.sStringValue() +
	    	   "] fmt [" + fmtValue.sStringValue() + "]!");
	    }
	    stResult.nDataType = 4;
	    stResult.stDateValue( parsedDate );
	    return stResult;
	}

}
