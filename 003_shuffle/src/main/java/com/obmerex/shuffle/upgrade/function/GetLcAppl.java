/*
 * Looks up one column of the keyed record stored under the "LcAppl" shuffle model key and returns
 * it to the formula as a string. The only string argument names the column, it is lower-cased
 * before the lookup, and a value that StringUtil.isStrNull flags is replaced by "0".
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.StringUtil;

import java.util.List;

public class GetLcAppl extends ExtendedFunction {
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		// 至少需要一个参数：字段名（String类型）
		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		FormulaValue sValue = (FormulaValue) argList.get(0);
		// Only type code 2 is accepted as the column name; these functions pair that code with
		// sStringValue.
		if (sValue.nDataType != 2) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		KeyedCollection kColl = (KeyedCollection) getResourceObj(StringUtil.getShuffleModel("LcAppl"));//获取LcAppl
		// 取出字段
		String field_name = sValue.sStringValue();
		field_name = field_name.toLowerCase();// 列名转小写
		String field_value = "";
		// If get returns null, appending "" yields the text "null" rather than an empty string.
		field_value = kColl.get(field_name) + "";// get获取字段的名称
		if(StringUtil.isStrNull(field_value)){
			field_value = "0";
		}
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);
		return stResult;
	}
}
