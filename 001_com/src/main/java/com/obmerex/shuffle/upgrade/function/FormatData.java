/*
 * Rounds a numeric value to at most a given number of fraction digits. The first argument becomes
 * a BigDecimal and is stored back into itself, then formatted with a NumberFormat whose maximum
 * fraction digits come from the second argument. The text is parsed back as a decimal or a float,
 * depending on the first argument's type code after that.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * 按指定的最大小数位数格式化数值
 */
public class FormatData extends ExtendedFunction {

	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;
		
		// There is no argument count check, so fewer than two arguments throws
		// IndexOutOfBoundsException at get(1).
		FormulaValue stValue1 = (FormulaValue) argList.get(0); 
		FormulaValue stValue2 = (FormulaValue) argList.get(1);

		BigDecimal decimal1 = new BigDecimal(stValue1.sStringValue());
		// The branches below test nDataType after this setValue call. Codes other than 7 and 1
		// throw.
		stValue1.setValue(decimal1);
		if(stValue1.nDataType == 7) {
		    try {
		        stResult.nDataType = 7;
		        
		        BigDecimal decimal = new BigDecimal(stValue1.sStringValue());
		        NumberFormat format = NumberFormat.getNumberInstance();
		        format.setMaximumFractionDigits(Integer.parseInt(stValue2.sStringValue()));
		        
		        // The default number instance groups digits and rounds half-even. Where the locale
		        // groups with commas, 1234.5678 with len 2 formats as "1,234.57" and becomes
		        // 1234.57 once the commas are removed.
		        String tp = format.format(decimal);
		        tp = tp.replaceAll(",", "");
		        stResult.dDecimalValue(new BigDecimal(tp));
		    } catch (Exception e) {
		        throw new FormulaException(
		                "Invalid decimal String for Function FormatData('src'，'len') ["
		                + stValue1.sStringValue() + "]!", e);
		    }
		} else if (stValue1.nDataType == 1) {
		    try {
		        stResult.nDataType = 1;
		        
		        BigDecimal decimal = new BigDecimal(stValue1.sStringValue());
		        NumberFormat format = NumberFormat.getNumberInstance();
		        format.setMaximumFractionDigits(Integer.parseInt(stValue2.sStringValue()));
		        
		        String tp = format.format(decimal);
		        tp = tp.replaceAll(",", "");
		        stResult.dFloatValue(new Float(tp).floatValue());
		    } catch (Exception e) {
		        throw new FormulaException(
		                "Invalid decimal String for Function FormatData('src'，'len') ["
		                + stValue1.sStringValue() + "]!", e);
		    }
		} else {
		    throw new FormulaException(
                "Invalid paramater for Function FormatData('src'，'len')!");
		}

		return stResult;
	}
}
