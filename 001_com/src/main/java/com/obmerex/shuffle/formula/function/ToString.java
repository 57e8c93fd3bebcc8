/*
 * Returns the string form of a formula's first argument. When a second argument is present and the
 * first value has data type 4, the date is instead formatted with the second argument's string as
 * a SimpleDateFormat pattern.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 转字符串
 * 
 */
public class ToString extends Function {

	public FormulaValue getValue(List argList) throws FormulaException {

		FormulaValue stValue1 = null;

		FormulaValue stResult = new FormulaValue();

		String vlaue = null;

		if (argList.size() < 1)
			throw new FormulaException("Invalid paramater for Function StringToBigInteger('src')!");

		stValue1 = ((CFormula) argList.get(0)).getValue();
		SimpleDateFormat fmt = null;
		FormulaValue fmtValue = null;

		// 日期类型且带格式参数时按格式输出
		if (argList.size() > 1 && stValue1.nDataType == 4) {
			fmtValue = ((CFormula) argList.get(1)).getValue();
			// A bad pattern or a failed format is rethrown as FormulaException naming both values.
			try {
				fmt = new SimpleDateFormat(fmtValue.sStringValue());
				vlaue = fmt.format(stValue1.stDateValue());
				stResult.sStringValue(vlaue);
				return stResult;
			} catch (Exception e) {
				throw new FormulaException(new StringBuilder("Invalid paramater for Function ToString('src', 'fmt')! [").append(stValue1.sStringValue()).append(",")
						.append(fmtValue.sStringValue()).append("]!").toString(), e);
			}
		}
		
		
		// Any other type, or a missing pattern, falls through to the plain string form.
		stResult.sStringValue(stValue1.sStringValue());
		

		return stResult;

	}

}
