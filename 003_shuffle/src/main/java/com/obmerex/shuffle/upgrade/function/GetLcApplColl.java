/*
 * Reads a named column from each record of the indexed collection under "LcApplCollObj" and
 * returns it as a string. Each record overwrites the previous value, so the result comes from the
 * last record. An empty collection, or a last record without the column, yields "".
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

public class GetLcApplColl extends ExtendedFunction {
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
		IndexedCollection LcApplIColl = (IndexedCollection) getResourceObj("LcApplCollObj");
		KeyedCollection LcApplColl = null;
		// 取出字段
		String field_name = sValue.sStringValue();
		field_name = field_name.toLowerCase();// 列名转小写
		String field_value = "";
		for(int i=0;i<LcApplIColl.size();i++){
			LcApplColl = (KeyedCollection) LcApplIColl.get(i);
			// With records holding "A" and then "B" in the column, the result is "B". The cast
			// requires the stored value to be a String.
			field_value = (String)LcApplColl.get(field_name);
		}
		if(field_value == null){
			field_value = "";
		}
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);
		return stResult;
	}
}
