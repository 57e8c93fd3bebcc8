/*
 * Appends one risk-inspection record to the retValueList resource for each call. Five or more
 * string arguments are stored by position under rule_id, rule_desc, pass_state, compel_ind and
 * risk_level. An empty, newly built FormulaValue is returned.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

/**
* 增加拦截结果描述
*
*/

public class AddRiskInspectInfo extends ExtendedFunction 
{
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException 
	{
		// Fewer than five arguments is rejected before any record is built.
		if(argList.size()<5){
			throw new FormulaException("Invalid paramaters for the Function @增加风险拦截结果信息('规则编号','规则名称','是否通过','是否强制','风险级别')!"); 
		}
		FormulaValue sValue;		
		String field_name="";	
		String param_value="";
		KeyedCollection kColl=new KeyedCollection();
		// This resource must already be supplied by the evaluation context, because no fallback
		// list is created here.
		IndexedCollection retValueList = (IndexedCollection) this.getResourceObj("retValueList");
		for (int i = 0; i < argList.size(); i++) 
		{ 
			sValue=(FormulaValue)argList.get(i);
			if (sValue.nDataType!=2)
			{
				// A single non-string argument aborts the call, and nothing is appended.
				throw new FormulaException("Invalid paramaters for the Function @增加风险拦截结果信息('规则编号','规则名称','是否通过','是否强制','风险级别')!");
			}
			param_value=sValue.sStringValue();
			// The separate ifs act as a chain. Index 0–4 picks a key, and any later argument keeps
			// risk_level and overwrites it.
			if(i==0)
			{
				field_name="rule_id";
			}
			if(i==1)
			{    
				field_name="rule_desc";
			}
			if(i==2)
			{
				field_name="pass_state";
			}
			if(i==3)
			{
				field_name="compel_ind";
			}
			if(i==4)
			{
				field_name="risk_level";
			}
			kColl.put(field_name,param_value);
		}
		retValueList.addDataElement(kColl);
		
		FormulaValue stResult=new FormulaValue();
		return stResult;
	}
	
}
