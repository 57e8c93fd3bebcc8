/*
 * Reads a named column from the keyed record under the "SCoopr" shuffle model key and returns it
 * as a string. A missing record, a failed read and a blank value all end as "0", so the caller
 * always gets text.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.StringUtil;

import java.util.List;

public class GetSCoopr extends ExtendedFunction {

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		// 至少需要一个参数：字段名（String类型）
		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		FormulaValue sValue = (FormulaValue) argList.get(0);
		if (sValue.nDataType != 2) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		KeyedCollection kcoll = (KeyedCollection) getResourceObj(StringUtil.getShuffleModel("SCoopr"));
		String field_name = sValue.sStringValue();// 取出字段
		field_name = field_name.toLowerCase();// 列名转小写
		String field_value = "";
		try {
			// With no record, field_value stays "" and the default below turns it into "0".
			if (kcoll != null) {
				 field_value =  StringUtil.checkNull(kcoll.get(field_name)) + "";// get获取字段的名称
			} 
 		} catch (Exception e) {
			e.printStackTrace();
		}
		// Blank values come back as "0".
		if(StringUtil.isStrNull(field_value)){
			field_value = "0";
		}
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);
		return stResult;
	}
}
