/*
 * Scans the indexed "LcApplAppt" records for one whose appt_type matches the argument and returns
 * its appt_age column as a string, or "0" when no value is found. A record can match only when its
 * type equals both the argument and "1", and the first such record wins. A record whose fields
 * cannot be read is passed over.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.InvalidArgumentException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.StringUtil;

import java.util.List;

public class GetLcApplAppt extends ExtendedFunction {
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		// 至少需要一个参数：类型（String类型）
		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		FormulaValue sValue = (FormulaValue) argList.get(0);
		if (sValue.nDataType != 2) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		IndexedCollection iColl = (IndexedCollection) getResourceObj(StringUtil.getShuffleModel("LcApplAppt"));//获取LcApplAppt
		KeyedCollection kColl = null;
		// 取出字段
		String type = "";
		// The column read is fixed, so the argument selects the record type, not the column.
		String field_name = "appt_age";
		field_name = field_name.toLowerCase();// 列名转小写
		String field_value = "";
		for(int i=0;i<iColl.size();i++){
			kColl = (KeyedCollection) iColl.get(i);
			try {
				type = kColl.getDataValue("appt_type")+"";
				// Example: with argument "1" and records typed "2" then "1", appt_age is read from
				// the second record and the scan stops. An argument of "2" never matches.
				if(type.equals(sValue.toString()) && "1".equals(type)){
					field_value = kColl.getDataValue(field_name) + "";// get获取字段的名称
					break;
				}
			} catch (ObjectNotFoundException e) {
				// A failed read clears field_value, and the scan goes on to the next record.
				field_value = null;
			} catch (InvalidArgumentException e) {
				field_value = null;
			}
		}
		if(StringUtil.isStrNull(field_value)){
			field_value = "0";
		}
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);
		return stResult;
	}
}
