/*
 * Carries one monitoring notification: a type string plus whichever of resource map, formula or
 * function name, output parameter, value, argument list and exception the chosen constructor sets.
 * Fields it does not set stay null. Each constructor passes a different object to EventObject as
 * the source, so the source is the resource map, the argument list or the value string, depending
 * on the form used.
 */
package com.obmerex.shuffle.record;

import com.obmerex.shuffle.formula.FormulaValue;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * 记录事件
 * 
 */
public final class RecordEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The type constants come in before/after pairs around rules, functions, formulas,
	 * assignments, conditions and DEVIDE_LOG, plus one for exceptions. Nothing here checks that
	 * type is one of them.
	 */
	public static final String BEFORE_RULE_INVOKE_EVENT = "beforeRuleInvoke";
	
	public static final String AFTER_RULE_INVOKE_EVENT = "afterRuleInvoke";
	
	public static final String BEFORE_FUNCTION_INVOKE_EVENT = "beforeFunctionInvoke";
	
	public static final String AFTER_FUNCTION_INVOKE_EVENT = "afterFunctionInvoke";
	
	public static final String BEFORE_FORMULA_INVOKE_EVENT = "beforeFormulaInvoke";
	
	public static final String AFTER_FORMULA_INVOKE_EVENT = "afterFormulaInvoke";
	
	public static final String BEFORE_ASSIGNMENT_INVOKE_EVENT = "beforeAssignmentInvoke";
	
	public static final String AFTER_ASSIGNMENT_INVOKE_EVENT = "afterAssignmentInvoke";
	
	public static final String AFTER_EXCEPTION_OCCUR_EVENT = "afterExceptionOccur";

	public static final String BEFORE_DEVIDE_LOG_EVENT = "beforeDevideLog";
	
	public static final String AFTER_DEVIDE_LOG_EVENT = "afterDevideLog";
	
	public static final String BEFORE_CONDITION_INVOKE_EVENT = "beforeConditionInvoke";
	
	public static final String AFTER_CONDITION_INVOKE_EVENT = "afterConditionInvoke";
	
	
	
	
	private Map<String, Object> resourceMap;
	
	private String outParam;
	
	private String type;
	
	private String formula;
	
	private String value;
	
	private List<FormulaValue> vars;
	
	private Throwable exception;
	

	/**
	 * 启动的时候使用
	 * 
	 * @param resourceMap
	 * @param type
	 */
	public RecordEvent(Map<String, Object> resourceMap, String type) {
		// EventObject rejects a null source with IllegalArgumentException, so resourceMap must not
		// be null here or in the other map-based constructors.
		super(resourceMap);
		this.resourceMap = resourceMap;
		this.type = type;
	}

	/**
	 * 处理公式和函数的时候使用
	 * 
	 * @param formula
	 * @param type
	 * @param resourceMap
	 */
	public RecordEvent(Map<String, Object> resourceMap, String type, String formula) {
		super(resourceMap);
		this.resourceMap = resourceMap;
		this.type = type;
		this.formula = formula;
	}
	
	/**
	 * 处理赋值及函数时使用
	 * @param resourceMap
	 * @param type
	 * @param formula
	 * @param outParam
	 * @param value
	 */
	public RecordEvent(Map<String, Object> resourceMap, String type, String formula, String outParam, String value) {
		super(resourceMap);
		this.resourceMap = resourceMap;
		this.type = type;
		this.formula = formula;
		this.outParam = outParam;
		this.value = value;	
	}
	
	/**
	 * Function form: funcNm goes into formula and the argument list becomes the source, so
	 * getFormula returns the function name.
	 */
	public RecordEvent(List<FormulaValue> vars, String type, String funcNm, String value){
		super(vars);
		this.type = type;
		this.formula = funcNm;
		this.value = value;
		this.vars = vars;
	}
	
	
	
	/**
	 * 处理公式和函数的时候使用
	 * 
	 * @param value
	 * @param type
	 * @param formula
	 */
	public RecordEvent(String value, String type, String formula) {
		// The value string is the source, so it must not be null, and resourceMap stays null.
		super(value);
		this.value = value;
		this.type = type;
		this.formula = formula;
	}

	/**
	 * 处理出现异常的时候使用
	 * 
	 * @param exception
	 * @param type
	 * @param resourceMap
	 */
	public RecordEvent(Map<String, Object> resourceMap, String type, Throwable exception) {
		super(resourceMap);
		this.resourceMap = resourceMap;
		this.type = type;
		this.exception = exception;
	}

	public String getType() {
		return this.type;
	}

	public Map<String, Object> getResourceMap() {
		return this.resourceMap;
	}

	public Throwable getException() {
		return this.exception;
	}

	public String getFormula() {
		return this.formula;
	}
	
	public String getValue(){
		return this.value;
	}
	
	

	public String getOutParam() {
		return outParam;
	}

	public List<FormulaValue> getVars() {
		return vars;
	}

	
}
