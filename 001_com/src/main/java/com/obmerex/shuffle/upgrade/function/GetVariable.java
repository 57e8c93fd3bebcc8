/*
 * Looks up a named global constant in the RuleBase singleton and returns its stored text converted
 * to the type recorded for that name. Exactly one string argument is accepted. The type map and
 * the value map are read separately under the same key, and the type text picks which FormulaValue
 * slot and type code are set.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.rule.RuleBase;

import java.math.BigDecimal;
import java.util.List;

/**
 * 根据变量名称获取其相应变量信息
 *
 */
public class GetVariable extends ExtendedFunction 
{
	
	
	public FormulaValue getValue(List argList) throws FormulaException 
	{
		FormulaValue stResult = new FormulaValue();
		
		//如果参数个数不是1个则报错
		if(argList.size()!=1) {
				throw new FormulaException("Invalid paramaters for the Function @GetVariable('变量名')!");		
		}

		//获取界面参数组第一个参数
	    FormulaValue sValue = (FormulaValue)argList.get(0);			
		if((sValue.nDataType!=2)) {//字符串
				throw new FormulaException("Invalid paramaters for the Function @GetVariable('变量名')!");		
		}
					
		// Both maps are read with the same name. A name with no entry in the type map takes the
		// string branch below.
		String varType = (String)RuleBase.getInstance().getGlobalConstTypeMap().get(sValue.sStringValue());
	    String varValue = (String)RuleBase.getInstance().getGlobalConstMap().get(sValue.sStringValue());

        //返回值定为字符串类型
		if((varType==null)||varType.equals("")||varType.equals("string")) {//返回值为字符串
			stResult.nDataType = 2;
			stResult.sStringValue(varValue);
		}		
		else if(varType.equals("int")) {//返回值为整数
			stResult.nDataType = 0;
			// Integer.parseInt, Float.parseFloat and new BigDecimal throw NumberFormatException on
			// text that does not fit the recorded type, for example type int with value "1.5".
			stResult.nIntValue(Integer.parseInt(varValue));
		}	
		else if(varType.equals("float")) {//返回值为浮点
			stResult.nDataType = 1;
			stResult.dFloatValue(Float.parseFloat(varValue));
		}
		else if(varType.equals("decimal")) {//返回值为decimal
			stResult.nDataType = 7;
			stResult.dDecimalValue(new BigDecimal(varValue));
		}
		else if(varType.equals("boolean")) {//返回值为布尔
			stResult.nDataType = 3;
			// Boolean.valueOf gives true only for "true" in any letter case. Any other text,
			// including null, gives false.
			stResult.bBooleanValue(Boolean.valueOf(varValue).booleanValue());
		}
		else {//缺省返回值为字符串
			stResult.nDataType = 2;
			stResult.sStringValue(varValue);
		}
				
		return stResult;
	}
		

}
