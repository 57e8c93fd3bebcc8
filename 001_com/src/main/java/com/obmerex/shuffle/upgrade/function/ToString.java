/*
 * Formats a date argument as text using a caller-given pattern; otherwise it returns the first
 * argument's string value.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 描述：将日期转换为字符串类型，并指定格式化字符串
 * <p/>
 * 参数：arg[0]:日期类型
 * <p/>
 * arg[1]:格式化字符串
 * <p/>
 * 返回：转换为指定格式字串串 例如：@ToString()
 * 
 */
public class ToString extends ExtendedFunction {

	/**
	 * 取返回值
	 * 
	 * @param argList
	 *            List
	 * @return FormulaValue
	 * @throws FormulaException
	 */
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		FormulaValue stResult = new FormulaValue();

		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramater for Function @ToString(src, 'fmt')!");
		}

		FormulaValue stValue1 = null;
		stValue1 = (FormulaValue) argList.get(0);
		FormulaValue fmtValue = null;
		// Formatting happens only with a second argument and a first argument of type code 4. In
		// every other case any pattern is ignored and the first argument's string value is
		// returned unchanged.
		if (argList.size() > 1 && stValue1.nDataType == 4) {
			fmtValue = (FormulaValue) argList.get(1);
			try {
				SimpleDateFormat fmt = new SimpleDateFormat(fmtValue.sStringValue());
				String vlaue = fmt.format(stValue1.stDateValue());
				stResult.sStringValue(vlaue);
				return stResult;
			} catch (Exception e) {
				// A bad pattern or an unreadable date is rethrown with both argument strings in
				// the message.
				throw new FormulaException("Invalid paramater for Function ToString('src', 'fmt')!" + " [" + stValue1.sStringValue() + "," + fmtValue.sStringValue() + "]!", e);
			}
		}
		stResult.sStringValue(stValue1.sStringValue());
		return stResult;
	}

}
