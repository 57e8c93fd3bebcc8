/*
 * Checks whether any record in the "SCooprBusi" collection holds, in the named column, the same
 * value as lic_city of the "LcAppl" record. The result is that city text on a match and "null"
 * otherwise, so a formula can test for either.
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

public class GetSCooprBusi extends ExtendedFunction {

	@Override
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException {
		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		FormulaValue sValue = (FormulaValue) argList.get(0);
		if (sValue.nDataType != 2) {
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		IndexedCollection icoll = (IndexedCollection) getResourceObj(StringUtil.getShuffleModel("SCooprBusi"));
		KeyedCollection kColl = (KeyedCollection) getResourceObj(StringUtil.getShuffleModel("LcAppl"));// 获取kColl
		String field_name = sValue.sStringValue();// 取出字段
		field_name = field_name.toLowerCase();// 列名转小写
		String field_value = "";
		String city = "";
		try {
			// An unreadable lic_city becomes "", which can then match only records whose column
			// reads as "".
			city = kColl.getDataValue("lic_city") + "";
		} catch (ObjectNotFoundException e1) {
			city = "";
		} catch (InvalidArgumentException e1) {
			city = "";
		}
		// 查找字段值与城市相同的记录，找不到时返回"null"
		int i = 0;
		KeyedCollection kcoll = null;
		for(i=0;i<icoll.size();i++){
			kcoll = (KeyedCollection) icoll.get(i);
			try {
				// A record lacking the column yields "null" for that record, and the scan
				// continues.
				field_value =  kcoll.getDataValue(field_name) + "";
			} catch (ObjectNotFoundException e) {
				field_value = "null";
			} catch (InvalidArgumentException e) {
				field_value = "null";
			}
			if(city.equals(field_value)){
				break;
			}
			
		}
		// After a full scan with no break, i equals the size. For example, city "X" against
		// columns "Y" and "Z" gives "null". An empty collection also lands here with field_value
		// "", which gives "null" unless the city is "".
		if(!city.equals(field_value) && i==icoll.size()){
			field_value = "null";
		}
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);
		return stResult;
	}
}
