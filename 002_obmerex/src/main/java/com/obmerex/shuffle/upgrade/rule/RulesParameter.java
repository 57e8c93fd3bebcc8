/*
 * Describes one rule parameter, turning its value-type and parameter-type names, given as text,
 * into integer codes at construction.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.upgrade.rule.parser.KeyValuePair;

import java.io.Serializable;
import java.util.List;

public class RulesParameter implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final int TEMP_PARAM=0;
	public static final int INPUT_PARAM=1;
	public static final int OUTPUT_PARAM=2;
	public static final int DERIVED_PARAM=3;
	public String name = null;
	public String alias = null;
	public int valueType = -1;
	public int paramType = -1;
	/**
	 * The constructor does not set this, so it starts null.
	 */
	public List<KeyValuePair> options;
	
	public RulesParameter(String name, String alias, String valueType,String paramType){
		this.name=name;
		// A null or blank alias leaves alias null rather than empty.
		if(alias!=null&&alias.trim().length()>0){
			this.alias=alias;
		}
		setValueType(valueType);
		setParamType(paramType);
	}
	public void setParamType(String paramType) {
		// Matching ignores case and surrounding spaces; a null argument throws. The derived case
		// matches the loader's element name "derived".
		paramType=paramType.trim().toUpperCase();
		// An unrecognised name leaves paramType unchanged, which right after construction is -1.
		if("TEMP".equals(paramType)){
			this.paramType=TEMP_PARAM;
		}else if("INPUT".equals(paramType)){
			this.paramType=INPUT_PARAM;
		}else if("OUTPUT".equals(paramType)){
			this.paramType=OUTPUT_PARAM;
		}else if("DERIVED".equals(paramType)){
			this.paramType=DERIVED_PARAM;
		}
	}
	public void setValueType(String valueType) {
		// Uses the same trim and upper-case as the parameter type, so " decimal " becomes 7; any
		// name not listed, such as "long", falls through to 5, and null throws.
		valueType=valueType.trim().toUpperCase();
		if("INTEGER".equals(valueType)){
			this.valueType=0;
		}else if("FLOAT".equals(valueType)){
			this.valueType=1;
		}else if("STRING".equals(valueType)){
			this.valueType=2;
		}else if("BOOLEAN".equals(valueType)){
			this.valueType=3;
		}else if("BIGINTEGER".equals(valueType)){
			this.valueType=8;
		}else if("DECIMAL".equals(valueType)){
			this.valueType=7;
		}else if("DATE".equals(valueType)){
			this.valueType=4;
		}else if("OBJECT".equals(valueType)){
			this.valueType=9;
		}else{
			this.valueType=5;
		}
	}
}
