/*
 * Standalone driver that evaluates one sample condition with CFormula, using a simplified resolver
 * in which paramMap maps each name to its type code as text. main declares five parameters, gives
 * values to three of them and discards the result of processFormula. Variables must be written
 * $NAME, be declared and have a value, or a FormulaException is thrown; every function call yields
 * an empty FormulaValue.
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.formula.FunctionController;
import com.obmerex.shuffle.formula.LexicalAnalyser;
import com.obmerex.shuffle.formula.VariableController;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FormulaTest {
	public static void main(String[] args) throws Exception{
		FormulaTest ft = new FormulaTest();
		String formula
	    	=	"(($IN_币种='CNY') or ($IN_币种='USD')) "
			+	"and ($IN_产品类型 = '代发工资') "
			+	"and ($IN_交易金额-10000 >= 50000.00)";
		
		Map paramMap = new HashMap();
		// Type code "2" makes the currency and product values strings, and "1" makes the amount a
		// Float, so 60010.00 - 10000 gives 50010, which meets the >= 50000.00 test. IN_帐号 and
		// IN_受益帐号 have no values, but the formula does not reference them, so they raise no error.
		paramMap.put("IN_产品类型",String.valueOf(2));
		paramMap.put("IN_交易金额",String.valueOf(1));
		paramMap.put("IN_帐号",String.valueOf(2));
		paramMap.put("IN_受益帐号",String.valueOf(2));
		paramMap.put("IN_币种",String.valueOf(2));
		
		Map inputValueMap = new HashMap();
		inputValueMap.put("IN_产品类型","代发工资");
		inputValueMap.put("IN_交易金额","60010.00");
		inputValueMap.put("IN_币种","CNY");
		
		ft.processFormula(formula,paramMap,inputValueMap);		
	}
	
	private FormulaValue processFormula(String formula, final Map paramMap,
			final Map inputValueMap) throws Exception {
		LexicalAnalyser lexical = new LexicalAnalyser();
		CFormula valueFormula = new CFormula();
		lexical.parseTheFormula(formula);
		
		VariableController vc = new VariableController() {
			public FormulaValue getVariableValue(String variableName)
				throws Exception {
				char flag = variableName.charAt(0);
				String key = variableName.trim().substring(1);
				if( flag != '$') {
					throw new FormulaException("引用参数格式错误："
					+ key);
				}
				
				//输入参数
				if(!paramMap.containsKey(key)) {
					throw new FormulaException("引用参数未定义："
					+ key);
				} else
					if(!inputValueMap.containsKey(key)) {
						// Unlike FormulaProcesser, a declared but unassigned parameter is an error
						// here rather than a typed null.
						throw new FormulaException("引用参数未赋值："
						+ key);
					} else {
						String value = (String)inputValueMap.get(key);
						return defineFormula((String)paramMap.get(key),value);
					}
			}
		};
		
		valueFormula.setVariableController(vc);		
		
		// 处理引用函数
		FunctionController fc = new FunctionController() {		
			public FormulaValue getFunctionValue(String functionName,Vector args) {
				return new FormulaValue();
			}
		};
		valueFormula.setFunctionController(fc);
		
		valueFormula.setContent(lexical);
		FormulaValue value = valueFormula.getValue();
		return value;
	}
	
	private FormulaValue defineFormula(String valueType, String value) 
		throws FormulaException {
		FormulaValue formulaValue = new FormulaValue();
		formulaValue.nDataType = 6;
		try {       
            Object objectValue = null;
            // Integer.parseInt is inside the try, so a non-numeric type code also ends as the
            // type-mismatch FormulaException. There is no date case, so type 4 values stay
            // strings.
            switch (Integer.parseInt(valueType)) {
	            case 0: //0-整型
	                objectValue = new Integer(value);
	                break;
	            case 1: //1-浮点
	                objectValue = new Float(value);
	                break;
	            case 2: //2-字符
	                objectValue = value;
	                break;
	            case 3: //3-逻辑
	                objectValue = Boolean.valueOf(value);
	                break;
	            case 7: //7-货币
	                objectValue = new BigDecimal(value);
	                break;
	            case 8: //8-B整数
	                objectValue = new BigInteger(value);
	                break;
				default:
					objectValue = value;
            }
            formulaValue.setValue(objectValue);      
		} catch(NumberFormatException e) {
			throw new FormulaException("参数取值与类型不符");
		}
		return formulaValue;
	}
}
