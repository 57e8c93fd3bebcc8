/*
 * Records one risk-interception result per call, taken from the formula arguments. Five or more
 * string arguments are read by position and stored under fixed keys (rule_id, rule_desc,
 * pass_state, compel_ind, risk_level) in a new KeyedCollection. That record is appended to the
 * retValueList collection taken from the function's resources. The formula result is a newly built
 * FormulaValue with no value set, so callers read the collected records rather than the return
 * value.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;

/**
* 增加风险拦截结果描述
*/

public class AddLcRiskInfo extends ExtendedFunction {
	/**
	 * 增加风险拦截结果表描述
	 */
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException {
		// At least five arguments are needed because each one fills one of the five record fields.
		if(argList.size()<5){
			throw new FormulaException("Invalid paramaters for the Function @增加风险拦截结果信息('规则编号','规则名称','是否通过','是否强制','风险级别')!"); 
		}
		FormulaValue sValue;		
		String field_name="";	
		String param_value="";
		KeyedCollection kColl=new KeyedCollection();
		IndexedCollection retValueList = (IndexedCollection) this.getResourceObj("retValueList");
		// When the resource is absent, a local list is created so that the append below does not
		// throw.
		if(retValueList==null){
			 retValueList = new IndexedCollection();
		}
		for (int i = 0; i < argList.size(); i++) { 
			sValue=(FormulaValue)argList.get(i);
			// Only string values (nDataType 2) are accepted. Any other type aborts the call before
			// anything is appended.
			if (sValue.nDataType!=2){
				throw new FormulaException("Invalid paramaters for the Function @增加风险拦截结果信息('规则编号','规则名称','是否通过','是否强制','风险级别')!");
			}
			param_value=sValue.sStringValue();
			// Position decides the key. Arguments beyond the fifth leave field_name at risk_level,
			// so each of them overwrites that entry in turn.
			if(i==0){
				field_name="rule_id";
			}else if(i==1){    
				field_name="rule_desc";
			}else if(i==2){
				field_name="pass_state";
			}else if(i==3){
				field_name="compel_ind";
			}else if(i==4){
				field_name="risk_level";
			}
			kColl.put(field_name,param_value);
		}
		if(kColl!=null&&kColl.size()>0){
			retValueList.addDataElement(kColl);
		}
		
		FormulaValue stResult=new FormulaValue();
		return stResult;
	}
}
