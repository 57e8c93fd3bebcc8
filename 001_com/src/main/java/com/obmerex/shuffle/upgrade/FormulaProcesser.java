/*
 * Evaluates rule formulas against declared parameters and their input values, and hands any
 * failure to the handler stored in resourceMap. The public ret* methods and assign4ValueMap all go
 * through processFormula. It parses the text, attaches a variable resolver and a function resolver
 * to a CFormula, and then asks it for the value. Variables written $NAME come from paramMap and
 * inputValueMap, while $$NAME comes from rule or global constants. Function calls are resolved
 * through FunctionManager and loaded with the RuleBase class loader, and record events are fired
 * on RuleBase's support object around assignments, boolean formulas and function calls.
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.FunctionException;
import com.obmerex.shuffle.exception.ParamException;
import com.obmerex.shuffle.exception.ParamFormatException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.UnKnownFormulaException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.formula.FunctionController;
import com.obmerex.shuffle.formula.LexicalAnalyser;
import com.obmerex.shuffle.formula.VariableController;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.function.ExtendedFunction;
import com.obmerex.shuffle.upgrade.function.FunctionManager;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: 决策公式运算类 </p>
 */
public class FormulaProcesser {

    private static final Log log = LogFactory.getLog(FormulaProcesser.class);

    /**
     * Evaluates formula and stores the result in valueMap under outputParam, which must be
     * declared in paramMap. An undeclared name is reported through the handler and leaves valueMap
     * as it was. Scalar type codes 0-4, 7 and 8 are stored as their sStringValue text, while
     * expression, default-type and object results (5, 6, 9) keep their raw value. A null result
     * from retFormulaValue is stored as a null entry.
     */
    public static void assign4ValueMap(String outputParam, String formula,
            Map paramMap, Map resourceMap, Map valueMap) throws Exception {
        if (!paramMap.containsKey(outputParam)) {
            ParamException e = new ParamException("SF20023");
            e.setParamName(outputParam);
            e.setFormula(formula);
            ShuffleExceptionHandler handler = (ShuffleExceptionHandler)resourceMap
                    .get("异常处理器");
            handler.handleException(e);
        } else {
            RuleBase.getInstance().getSupport().fireRecordEvent
            	("beforeAssignmentInvoke", outputParam, formula,"",valueMap);        	
            FormulaValue fValue = retFormulaValue(formula, paramMap,
                    resourceMap, valueMap);            
            Object value = null;
            if (fValue != null) {
                // Picks the stored form from the result's type code, so an integer result is put
                // into valueMap as text rather than as an Integer, while an object result keeps
                // its own class.
                switch (fValue.nDataType) {
                case 0: // 0-整型
                case 1: // 1-浮点
                case 2: // 2-字符
                case 3: // 3-逻辑
                case 4: // 4-日期
                case 7: // 7-货币
                case 8: // 8-B整数
                    value = fValue.sStringValue();
                    break;
                case 5: // 5-表达式
                case 6: // 6-按默认类型转型
                case 9: // 9-对象
                    value = fValue.getValue();
                    break;
                default:  //默认按字符串返回
                    value = fValue.sStringValue();
                    break;
                }
            }
            // Any earlier value for outputParam is replaced, so repeated assignments to one name
            // keep only the last result.
            if (valueMap.containsKey(outputParam))
                valueMap.remove(outputParam);
            valueMap.put(outputParam, value);
            //事件通知
            RuleBase.getInstance().getSupport().fireRecordEvent
            	("afterAssignmentInvoke", outputParam,formula, 
            	fValue==null? "" : fValue.sStringValue(),
            	valueMap);
        }
    }

    /**
     * Evaluates formula and returns its string form. It returns null when evaluation yields null,
     * or when an exception was passed to the handler and the handler returned without throwing.
     */
    public static String retStringValue(String formula, Map paramMap,
            Map resourceMap, Map inputValueMap) throws Exception {
        FormulaValue value = null;
        try {
            value = processFormula(formula, paramMap, resourceMap,inputValueMap);
            if (value == null) return null;
        } catch (Exception e) {
            ShuffleExceptionHandler handler = (ShuffleExceptionHandler)resourceMap
                    .get("异常处理器");
            // Exceptions are routed by kind: formula exceptions get the formula text attached,
            // other ShuffleExceptions go to the handler unchanged, and anything else is wrapped as
            // an UnKnownFormulaException whose target is the original exception.
            if (e instanceof FormulaException) {
                ((FormulaException) e).setFormula(formula);
                handler.handleException(e);
            } else if (e instanceof ShuffleException)
                handler.handleException(e);
            else {
                UnKnownFormulaException ne = new UnKnownFormulaException(
                        "SF20003");
                ne.setFormula(formula);
                ne.setTarget(e);
                handler.handleException(ne);
            }
        }
        return value == null ? null : value.sStringValue();
    }

    /**
     * Uses the same evaluation and error routing as retStringValue, but returns the FormulaValue
     * itself so callers such as assign4ValueMap can read its data type code.
     */
    public static FormulaValue retFormulaValue(String formula, Map paramMap,
            Map resourceMap, Map inputValueMap) throws Exception {
        FormulaValue value = null;
        try {
            value = processFormula(formula, paramMap, resourceMap, inputValueMap);
            if (value == null) return null;
        } catch (Exception e) {            
            ShuffleExceptionHandler handler = (ShuffleExceptionHandler)resourceMap
                    .get("异常处理器");
            if (e instanceof FormulaException) {
                ((FormulaException) e).setFormula(formula);
                handler.handleException(e);
            } else if (e instanceof ShuffleException)
                handler.handleException(e);
            else {
                UnKnownFormulaException ne = new UnKnownFormulaException("SF20003");
                ne.setFormula(formula);
                ne.setTarget(e);
                handler.handleException(ne);
            }
        }
        return value;
    }

    /**
     * Evaluates a condition formula between a beforeFormulaInvoke and an afterFormulaInvoke event,
     * and the after event carries the result as "true" or "false".
     */
    public static boolean retBooleanValue(String formula, Map paramMap,
            Map resourceMap, Map inputValueMap) throws Exception {
        FormulaValue value = null;
        try {
            //fire the event: beforeFormulaInvoke 
            RuleBase.getInstance().getSupport().fireRecordEvent
            	("beforeFormulaInvoke", formula, inputValueMap);        	
            value = processFormula(formula, paramMap, resourceMap, inputValueMap);
            //fire the event: afterFormulaInvoke 
            RuleBase.getInstance().getSupport().fireRecordEvent
            	("afterFormulaInvoke", formula, String.valueOf(value.bBooleanValue()));            
        } catch (Exception e) {
            ShuffleExceptionHandler handler = (ShuffleExceptionHandler)resourceMap
                    .get("异常处理器");
            if (e instanceof FormulaException) {
                ((FormulaException) e).setFormula(formula);
                handler.handleException(e);
            } else if (e instanceof ShuffleException)
                handler.handleException(e);
            else {
                UnKnownFormulaException ne = new UnKnownFormulaException("SF20003");
                ne.setFormula(formula);
                ne.setTarget(e);
                handler.handleException(ne);
            }
        }

        // If evaluation failed and the handler returned, value is still null and the condition
        // counts as false.
        return value != null && value.bBooleanValue();

    }

    /**
     * Parsing happens first, and both controllers are attached before setContent and getValue
     * because evaluation calls back into them for variable and function references. The anonymous
     * controllers close over the three maps, so each evaluation reads the maps as they are at call
     * time.
     */
    private static FormulaValue processFormula(String formula,final Map paramMap,
    		final Map resourceMap,final Map inputValueMap)
            throws Exception {
        LexicalAnalyser lexical = new LexicalAnalyser();
        CFormula valueFormula = new CFormula();
        lexical.parseTheFormula(formula);
        
        // 处理引用参数
        VariableController vc = new VariableController() {
            public FormulaValue getVariableValue(String variableName)
                    throws Exception {
            	String key = variableName;
                // The first character is read before trimming, so the name must begin with '$'
                // itself. The key drops that one character, e.g. "$IN_AMT" gives key "IN_AMT".
                char flag = key.charAt(0);
                key = key.trim().substring(1);
                
                //1 全局常量和私有常量
                if (flag != '$') {
                    ParamException e = new ParamException("SF20019");
                    e.setParamName(key);
                	throw e;
                } else if (variableName.trim().startsWith("$$")) {
                	//全局常量和私有常量
                	key = key.substring(1);
                    // For "$$RATE" the key has been stripped twice and is "RATE". A rule id in
                    // resourceMap selects that rule's constants, and _iruleId takes precedence
                    // over _ruleId; with neither present, the global constant and type maps are
                    // used.
                    String rulesetid = (String) resourceMap.get("_ruleSetId");
                    String ruleid = null;
                    if (resourceMap
                            .containsKey("_iruleId")) {
                        ruleid = (String) resourceMap
                                .get("_iruleId");
                    } else {
                        ruleid = (String) resourceMap
                                .get("_ruleId");
                    }
                    String value = null;
                    String vType ="";
                    if (ruleid != null) {
                        RuleSet ruleset = RuleBase.getInstance()
                                .getRuleSet(rulesetid.toUpperCase());
                        Rule rule = ruleset.getRule(ruleid);
                        Iterator iterator = rule.ruleConstants.iterator();
                        // Scans the rule's constants in order, and the first whose name matches
                        // wins, so with duplicate names the earliest in iteration order is used.
                        while (iterator.hasNext()) {
                            RuleConstant rc = (RuleConstant) iterator.next();
                            if (rc.name.equals(key)) {
                                value = rc.value;
                                vType = rc.type;
                                break;
                            }
                        }
                    }else{
                        value = (String) RuleBase.getInstance().getGlobalConstMap().get(key);
                        vType = (String) RuleBase.getInstance().getGlobalConstTypeMap().get(key); 
                    }
                    
                    // An unknown constant is raised as an error, unlike a missing input value,
                    // which becomes a typed null.
                    if (value == null) {
                        ParamException e = new ParamException("SF20020");
                        e.setParamName(key);
                        throw e;
                    }
                    //常量的数据类型宽泛
                    FormulaValue formulaValue = new FormulaValue();
                    // The type text is matched ignoring case, so "12" with type "Integer" becomes
                    // Integer 12, while an unrecognised type keeps the raw string. Non-numeric
                    // text for a numeric type throws NumberFormatException out of the resolver.
                    if (vType.equalsIgnoreCase("int") || vType.equalsIgnoreCase("integer")) {
                        formulaValue.setValue(new Integer(value));
                    } else if (vType.equalsIgnoreCase("string")) {
                        formulaValue.setValue(value);
                    } else if (vType.equalsIgnoreCase("float")) {
                        formulaValue.setValue(new Float(value));
                    } else if (vType.equalsIgnoreCase("decimal")) {
                        formulaValue.setValue(new BigDecimal(value));
                    } else if (vType.equalsIgnoreCase("boolean")) {
                        formulaValue.setValue(Boolean.valueOf(value));
                    } else {
                        formulaValue.setValue(value);
                    }
                    return formulaValue;
                }            	

                
                //2 输入参数
                if (!paramMap.containsKey(key)) {
                    // Ordinary $NAME references must be declared in paramMap, but a declared name
                    // without an input value is not an error.
                    ParamException e = new ParamException("SF20021");
                    e.setParamName(key);
                    throw e;                	
                } else {
                    RulesParameter parameter = (RulesParameter)paramMap.get(key);
                    // 9-对象
                    if (parameter.valueType == 9){
                        // Object parameters skip text conversion and pass the raw input object
                        // through, which may be null.
                        return defineObjectFormula(parameter, inputValueMap.get(key));
                    } else{
                    	Object value = inputValueMap.get(key);
                    	/** 输入参数为空时 **/
                    	if(value == null) {
                    		// A missing value yields a FormulaValue with the declared type code
                    		// and then a null value, so the formula receives a typed null instead
                    		// of failing.
                    		FormulaValue result = new FormulaValue();
                        	result.nDataType = parameter.valueType;
                        	result.setValue(null);
                        	return result;
                    	}else{
                    		// 非字符型为空时
                    		if(parameter.valueType != 2
                    			 && String.valueOf(value).trim().equals("")) {
                    			// Blank text counts as missing for every type except string (2).
                    			// For example, "  " for a float parameter becomes a typed null,
                    			// but for a string parameter it is passed on as "  ".
                    			FormulaValue result = new FormulaValue();
                            	result.nDataType = parameter.valueType;
                            	result.setValue(null);
                            	return result;
                    		}
                    	} 
                    	return defineFormula(parameter, value.toString());
                    }
                }
            }
        };

        valueFormula.setVariableController(vc);

        // 处理引用函数
        FunctionController fc = new FunctionController() {
            public FormulaValue getFunctionValue(String functionName, Vector args) throws Exception {            	
                String funcName = functionName;
                // Names are looked up with a leading '@', so "SUM" and "@SUM" reach the same
                // registration.
                if ( funcName.charAt(0) != '@'){
                	funcName = "@" + functionName;
                }
                ExtendedFunction func = null;
                
                // 检查公式引用函数是否已定义
                String clazz = null;
				clazz = FunctionManager.getInstance().getFunctionClassName(funcName);
                
                // An unregistered function fires afterExceptionOccur and goes to the handler, and
                // the call yields null if the handler returns.
                if (clazz == null) {
                    FunctionException e = new FunctionException( 	
                    		"SF20024","引用函数未定义：" + funcName);
                    e.setFuncName(funcName);
                    //触发异常事件
               		RuleBase.getInstance().getSupport().fireRecordEvent
              			("afterExceptionOccur", resourceMap, e);                   	
                    ShuffleExceptionHandler handler = (ShuffleExceptionHandler)resourceMap
                .get("异常处理器");
                    handler.handleException(e);
                    return null;
                }

                // A new instance is created on each call from the RuleBase class loader, so
                // instance fields are not carried between calls. Its data source name is looked up
                // under the same '@'-prefixed name.
                try {
					// 使用RuleBase中的类加载器创建函数实例
                	func = (ExtendedFunction) RuleBase.getInstance().
                		getClassLoader().loadClass(clazz).newInstance();
                	
                	//设置函数的数据源
                	func.setDsName(FunctionManager.getInstance().getDsName(funcName));
                	
                } catch (Exception e) {
                    FunctionException e1 = new FunctionException("SF20026",
                            "引用函数对应的类实例未创建成功：" + clazz);
                    e1.setFuncName(funcName);
                    e1.setClassName(clazz);

                    //触发异常事件
               		RuleBase.getInstance().getSupport().fireRecordEvent
              			("afterExceptionOccur", resourceMap, e);                    
                    // A missing class changes the code on the same exception to SF20025, while
                    // other creation failures keep SF20026.
                    if (e instanceof ClassNotFoundException) {
                      	e1.setErrorCode("SF20025");
                    }
                    ShuffleExceptionHandler handler = (ShuffleExceptionHandler)resourceMap
                            .get("异常处理器");
                    handler.handleException(e1);
                    return null;
                }

                //处理引用函数
                try{
	                ExtendedFunction extendedFunc = func;
	                // The resource map is handed to the instance before getValue runs. The
	                // afterFunctionInvoke event reports the name as written in the formula,
	                // without any added '@'.
	                extendedFunc.setResourceMap(resourceMap);
	                FormulaValue result = func.getValue(args);
                    //fire the event: afterFunctionInvoke 
                    RuleBase.getInstance().getSupport().fireRecordEvent
                    	("afterFunctionInvoke", functionName, String.valueOf(result.getValue()),args);   	                	
	                return result;
                }catch(Exception e){
                	//触发异常事件
               		RuleBase.getInstance().getSupport().fireRecordEvent
              			("afterExceptionOccur", resourceMap, e); 
                    // Exceptions raised inside the function reach the handler as they are, without
                    // the formula text attached.
                    ShuffleExceptionHandler handler = (ShuffleExceptionHandler)resourceMap
                    	.get("异常处理器");
                    handler.handleException(e);
                    return null;
                }
            }
        };

        valueFormula.setFunctionController(fc);

        valueFormula.setContent(lexical);
        FormulaValue value = valueFormula.getValue();
        return value;
    }

    /**
     * Converts the text of an input value to the Java type named by the parameter's type code. For
     * example, type 7 with "60010.00" gives BigDecimal 60010.00, and type 3 gives true only for
     * "true" in any case. The value starts tagged with type code 6 before setValue, and type 9
     * leaves the value null.
     */
    public static FormulaValue defineFormula(RulesParameter parameter, String value)
            throws FormulaException {
        FormulaValue formulaValue = new FormulaValue();
        formulaValue.nDataType = 6;
        try {
            Object objectValue = null;
            switch (parameter.valueType) {
            case 0: // 0-整型
                objectValue = new Integer(value);
                break;
            case 1: // 1-浮点
                objectValue = new Float(value);
                break;
            case 2: // 2-字符
               objectValue = value;
                break;
            case 3: // 3-逻辑
                objectValue = Boolean.valueOf(value);
                break;
            case 4: // 4-日期       	
                // An eight-character value is cut after characters 4 and 6 and rejoined with
                // hyphens, then parsed with the default-locale date format. Ten-character and
                // other values are parsed as given. If parsing fails, the original text is kept as
                // a string instead of raising an error.
                try {
                    //判断是8位还是10位数字日期,是8位执行
                    if (value.length() == 8) {
                    	objectValue = DateFormat.getDateInstance().parse
                        	(value.substring(0, 4)+"-"+value.substring(4, 6)
                    		+"-"+value.substring(6, 8));
                    }else if(value.length() == 10){
            			//判断是10位执行
                        objectValue = DateFormat.getDateInstance().parse(
                        		value);
                    }else{
                    	//其他情况可以进行识别
                    	objectValue = DateFormat.getDateInstance().parse(
                        		value);
                    }
                } catch (Exception de) {
                    // 无法解析时按原字符串处理
                    objectValue = value;
                }
                break;
            case 7: // 7-货币
                objectValue = new BigDecimal(value);
                break;
            case 8: // 8-B整数
                objectValue = new BigInteger(value);
                break;
            case 9:   //9-对象:不在此处处理
            	break;                
            default:  //默认按字符串处理
                objectValue = value;
                break;
            }
                                                             

            formulaValue.setValue(objectValue);
        } catch (NumberFormatException e) {
            // Only NumberFormatException is mapped here, to an exception naming the parameter, the
            // bad text and the type name from dataTypeStr. For example, "60010.00" for type 0
            // fails Integer parsing and ends up here.
            ParamFormatException e1 = new ParamFormatException("SF20022");
            e1.setParamName(parameter.name);
            e1.setValue(value);
            e1.setType(FormulaValue.dataTypeStr[parameter.valueType]);         
            throw e1;
        }
        return formulaValue;
    }

    /**
     * Wraps an object input as type 9 with no conversion, and a null value stays null.
     */
    public static FormulaValue defineObjectFormula(RulesParameter parameter, Object value)
            throws FormulaException {
        FormulaValue formulaValue = new FormulaValue();
        formulaValue.nDataType = 9;
        formulaValue.setValue(value);
        return formulaValue;
    }

}
