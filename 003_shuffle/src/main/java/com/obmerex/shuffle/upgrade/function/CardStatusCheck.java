/*
 * Returns the cardStatus entry of the overdueMap resource as a string FormulaValue. Any arguments
 * are ignored.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;
import java.util.Map;

public class CardStatusCheck extends ExtendedFunction {
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException {

		Map<String, Object> resultMap = (Map<String, Object>) this
				.getResourceObj("overdueMap");
		// Joining with an empty string turns a missing or null cardStatus into the text "null"
		// instead of failing.
		String field_value = resultMap.get("cardStatus") + "";
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(field_value);
		return stResult;
	}
}
