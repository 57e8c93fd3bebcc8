/*
 * Resolves the pieces of a rule formula into CalcResult values: "$" parameter references, literal
 * constants and function calls, plus assignments back into the value map. Names starting with "$$"
 * read a rule or global constant. Declared parameters are converted to their
 * RulesParameter.valueType, and any other "$" text is evaluated as an OGNL expression over the
 * value map, using the Map accessor installed by the static block. Functions are loaded through
 * the rule base class loader and called either directly or through the FormulaValue list form. The
 * type codes used throughout are 0 integer, 1 float, 2 string, 3 boolean, 4 date, 7 decimal, 8 big
 * integer, 9 other object and 10 null, with 5 used for untyped constants and empty function
 * results.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.FunctionException;
import com.obmerex.shuffle.exception.ParamFormatException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.trace.recd.FormatRunRecd;
import com.obmerex.shuffle.trace.recd.RecdLogger;
import com.obmerex.shuffle.upgrade.function.CalcResultFunction;
import com.obmerex.shuffle.upgrade.function.ExtendedFunction;
import com.obmerex.shuffle.upgrade.function.FunctionManager;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.util.DateUtils;
import com.obmerex.shuffle.util.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ognl.MapPropertyAccessor;
import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;
import ognl.OgnlRuntime;

/**
 * <code>FormulaDefiner</code>是一个定义公式中各项数据的工具类。
 *
 */
public class FormulaDefiner
{
	/**
	 * OGNL accessor for Map targets that treats a leading "$" as a marker: "$amount" reads or
	 * writes key "amount", while a name without "$" goes to MapPropertyAccessor unchanged.
	 */
	private static class ShufflePropertyMapAccessor extends MapPropertyAccessor
	{
		
		public Object getProperty(Map context, Object target, Object name) throws OgnlException
		{
			Map valueMap = (Map)target;
			String paramStr = name.toString();
			if(paramStr.startsWith("$"))
			{
				String param = paramStr.substring(1);
				return valueMap.get(param);
			}
			else
			{
				return super.getProperty(context, target, name);
			}
			
		}
		
		/**
		 * For a "$x" name the value is stored under "x", and the call is then also passed to the
		 * base accessor with the name as given.
		 */
		public void setProperty(Map context, Object target, Object name, Object value) throws OgnlException
		{
			Map valueMap = (Map)target;
			String paramStr = name.toString();
			if(paramStr.startsWith("$"))
			{
				String param = paramStr.substring(1);
				valueMap.put(param, value);
			}
			super.setProperty(context, target, name, value);
		}
	}
	static {
		// Registered once when the class loads, in OgnlRuntime's static accessor registry for Map,
		// so the OGNL reads and writes below can resolve "$" names on maps.
		OgnlRuntime.setPropertyAccessor(Map.class, new ShufflePropertyMapAccessor());
	}

	/**
	 * 得到参数的值。
	 * <p/>
	 * 参数使用时第一个字符必须为“$”。以“$$”开头的是常量，有当前规则时取规则常量，否则取全局常量；
	 * 已定义的参数按定义的类型转换；其余的按ognl表达式取值。
	 * @param paramName
	 * @param valueMap
	 * @param paramMap
	 * @param resourceMap
	 * @return
	 * @throws FormulaException
	 */
	public static CalcResult getParamResult(String paramName, Map<String, Object> valueMap,  Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap)
			throws FormulaException
	{
		CalcResult result = new CalcResult();

		String varName = paramName;
		// firstChar is taken from the untrimmed text, while varName is trimmed and loses its first
		// character, so "$rate" gives "rate" and a leading blank fails the "$" check.
		char firstChar = varName.charAt(0);
		varName = varName.trim().substring(1);
		if (firstChar != '$')
		{
			FormulaException e = new FormulaException("SF30003");
			e.setContent("变量【" + paramName + "】未使用$符开头");
			throw e;
		}
		else if (paramName.trim().startsWith("$$")) //常量
		{
			// Strips the second "$", so "$$CODE" looks up "CODE".
			varName = varName.substring(1);
			//得到一个常量的值
			String rulesetid = (String) resourceMap.get("_ruleSetId");
			// "_iruleId" wins whenever the key exists, even if its value is null, in which case
			// the global constants are used.
			String ruleid = resourceMap.containsKey("_iruleId")?(String) resourceMap.get("_iruleId"):(String) resourceMap
					.get("_ruleId");
			String value  = null;
			String vType   = "";
			//有当前规则时查找规则的常量,否则按照全局的处理
			if(ruleid!=null)
			{
				// Requires "_ruleSetId" in the resource map; it is upper-cased to match the rule
				// base lookup.
				RuleSet ruleset = RuleBase.getInstance().getRuleSet(rulesetid.toUpperCase());
				Rule rule  = ruleset.getRule(ruleid);
				// Linear scan in which the first constant with a matching name wins; later
				// duplicates are ignored.
				for(RuleConstant rc:rule.ruleConstants)
				{
					if(rc.name.equals(varName))
					{
						value = rc.value;
						vType = rc.type;
						break;
					}
				}
			}
			else
			{
				value = (String) RuleBase.getInstance().getGlobalConstMap().get(varName);
				vType = (String) RuleBase.getInstance().getGlobalConstTypeMap().get(varName);
			}
			// Both the rule-level and the global lookups report a miss with the same code SF30004.
			if (value == null)
			{
				FormulaException e = new FormulaException("SF30004");
				e.setContent("全局常量【" + paramName + "】未定义");
				throw e;
			}
			else
			{
				// The declared type only picks the code (int or integer 0, float 1, string 2,
				// decimal 7, boolean 3, anything else 5); the value stays the raw constant text in
				// every branch.
				if(vType.equalsIgnoreCase("int")||vType.equalsIgnoreCase("integer"))
				{
					result.setDataType(0);
					result.setValue(value);
				}
				else if(vType.equalsIgnoreCase("string"))
				{
					result.setDataType(2);
				    result.setValue(value);
				 }
				else if(vType.equalsIgnoreCase("float"))
				{
					result.setDataType(1);
                    result.setValue(value);
				}
				else if(vType.equalsIgnoreCase("decimal"))
				{
					result.setDataType(7);
					result.setValue(value);
				}
				else if(vType.equalsIgnoreCase("boolean"))
				{
					result.setDataType(3);
					result.setValue(value);
				}
                else
               {
				  result.setDataType(5);
                  result.setValue(value);
				}
			}
		}
		else if (!paramMap.containsKey(varName))
		{
				// Undeclared names go to OGNL with the full original text, "$" included, and the
				// accessor strips the marker on each "$" segment.
				result = getOgnlParameter(paramName, valueMap);
		}
		else
		{
			// Declared parameters are read from valueMap without the "$" and converted to the
			// declared type.
			RulesParameter parameter = paramMap.get(varName);
			Object value = valueMap.get(varName);
			result = defineParameter(parameter, value);
		}
		// Every successful path is logged with the name and its result; a thrown exception skips
		// this.
		RecdLogger.getInstance().recd(new FormatRunRecd("获取参数{}结果为{}", paramName, result));
		return result;

	}

	/**
	 * Builds a fresh context per call, rooted at a wrapper of valueMap. Parse failures raise
	 * SF30300 with the cause, evaluation failures raise SF30301, and the value is then typed by
	 * parseValue2CalcResult.
	 */
	private static CalcResult getOgnlParameter(String paramName, Map<String, Object> valueMap) throws FormulaException
	{
			OgnlContext context = new OgnlContext();
		context.setRoot(new ShuffleMapWrapper(valueMap));
		Object expression = null;
		Object value = null;
		try
		{
			expression = Ognl.parseExpression(paramName);
		}
		catch (Throwable e)
		{
			throw new FormulaException("SF30300", paramName + "不是合法的ognl表达式",e);
		}
		try
		{
			value = Ognl.getValue(expression, context, context.getRoot());
		}
		catch (Throwable e)
		{
			throw new FormulaException("SF30301", "获取表达式[" + paramName + "]值失败");
		}
		return parseValue2CalcResult(value);
	}
	/**
	 * Write counterpart of getOgnlParameter, with the same context setup and the same error codes
	 * for parse and set failures.
	 */
	private static void assignOgnlValue(String paramName, Object value,Map<String, Object> valueMap) throws FormulaException
	{
		OgnlContext context = new OgnlContext();
		context.setRoot(new ShuffleMapWrapper(valueMap));
		Object expression = null;
		try
		{
			expression = Ognl.parseExpression(paramName);
		}
		catch (Throwable e)
		{
			throw new FormulaException("SF30300", paramName + "不是合法的ognl表达式",e);
		}
		try
		{
			Ognl.setValue(expression, context, context.getRoot(), value);
		}
		catch (Throwable e)
		{
			throw new FormulaException("SF30301", "设置表达式[" + paramName + "]值失败");
		}
	}

	/**
	 * Types a value by its runtime class. null gives code 10, Double is reported as 7 like
	 * BigDecimal while keeping the Double value, and unlisted classes such as Long fall to 9.
	 */
	private static CalcResult parseValue2CalcResult(Object value)
	{
		if(value == null)
			return new CalcResult(10,null);
		
		Class<?> clazz = value.getClass();
		CalcResult result = new CalcResult();
		result.setValue(value);
		if(Integer.class.isAssignableFrom(clazz))
			result.setDataType(0);
		else if (Float.class.isAssignableFrom(clazz))
			result.setDataType(1);
		else if(BigInteger.class.isAssignableFrom(clazz))
			result.setDataType(8);
		else if(BigDecimal.class.isAssignableFrom(clazz))
			result.setDataType(7);
		else if (Double.class.isAssignableFrom(clazz))
			result.setDataType(7);
		else if (Boolean.class.isAssignableFrom(clazz))
			result.setDataType(3);
		else if(Date.class.isAssignableFrom(clazz))
			result.setDataType(4);
		else if(CharSequence.class.isAssignableFrom(clazz))
			result.setDataType(2);
		else
			result.setDataType(9);
		return result;
	}
	/**
	 * The result type is always the declared valueType. The value goes through the matching
	 * CalcResult converter, and codes 9 and unknown codes pass it through as is. Any conversion
	 * exception becomes ParamFormatException SF30006 carrying the name, the value text and the
	 * type label.
	 */
	private static CalcResult defineParameter(RulesParameter parameter, Object value) throws FormulaException
	{
		CalcResult result = new CalcResult();
		result.setDataType(parameter.valueType);
		try
		{
			Object objectValue = null;
			switch (parameter.valueType)
			{
				case 0:
					objectValue = CalcResult.obj2Integer(value);
					break;
				case 1:
					objectValue = CalcResult.obj2Float(value);
					break;
				case 2:
					objectValue = CalcResult.obj2String(value);
					break;
				case 3:
					objectValue = CalcResult.obj2Boolean(value);
					break;
				case 4:
					// Blank text yields a null date instead of a conversion failure.
					if (StringUtils.isBlank(CalcResult.obj2String(value)))
					{
						objectValue = null;
						
					}
					else
					{
						objectValue = CalcResult.obj2Date(value);
					}
					break;
				case 7:
					objectValue = CalcResult.obj2Decimal(value);
					break;
				case 8:
					objectValue = CalcResult.obj2BigInteger(value);
					break;
				case 9:
					objectValue = value;
					break;
				default:
					objectValue = value;
					break;
			}
			result.setValue(objectValue);
			return result;
		}
		catch (Exception e)
		{
			ParamFormatException e1 = new ParamFormatException("SF30006");
			e1.setParamName(parameter.name);
			e1.setValue(String.valueOf(value));
			// The type label comes from FormulaValue.dataTypeStr indexed by the declared
			// valueType.
			e1.setType(FormulaValue.dataTypeStr[parameter.valueType]);
			throw e1;
		}

	}

	/**
	 * 得到一个常量的值。
	 * <p/>
	 * 公式中使用的常量可以是null、整数、大整数、小数、布尔值、日期或字符串。单引号括起的值先尝试按日期解析，
	 * 失败则作为字符串；其余的值依次尝试按数值、布尔值和日期解析，都失败则作为字符串。
	 *
	 * @param constantValue 常量的文本
	 * @return
	 * @throws FormulaException
	 */

	public static CalcResult getConstantResult(String constantValue) throws FormulaException
	{
		// The text is trimmed first, so " null " also becomes the code 10 result with no value.
		String trimValue = constantValue.trim();
		CalcResult result = new CalcResult();
		String value = null;
		if("null".equals(trimValue))
		{
			result.setDataType(10);
			return result;
		}
		if (trimValue.startsWith("'") && trimValue.endsWith("'"))  //单引号括起的字符串或日期
		{
			value = trimValue.substring(1, trimValue.length() - 1);  //去掉首尾的''符号

			try {
				Date date = null;
				// Parsed as yyyy-MM-dd whatever the JVM locale; parse(String) may stop before the
				// end of the text.
				if (value.length() == 8) {//yyyyMMdd 转为 yyyy-MM-dd 再解析
					date = DateUtils.parseDayFormat(value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8));
				}else if(value.length() == 10){
					date = DateUtils.parseDayFormat(value);
				}else
					date = DateUtils.parseDayFormat(value);

				result.setDataType(4);  //如果value转化日期成功，则result的类型设成日期类型。
				result.setValue(date);  //值设成日期
			}
			catch (java.text.ParseException e)
			{
				// For example 'abc' gives the string abc with the quotes removed.
				result.setDataType(2);   //如果value转化日期失败，则认为value是表示字符串。
				result.setValue(value);
			}

		}
		else  //数值、布尔值或日期
		{
			value = trimValue;
			// The checks run in order Integer, BigInteger, BigDecimal, boolean, date, string.
			// "123" gives 0, "3000000000" is past the int range and gives 8, and "1.5" or "1e3"
			// give 7.
			if (isInteger(value))
			{
				result.setDataType(0);
				try
				{
					result.setValue(new Integer(value));  //普通的Integer
				}
				catch (NumberFormatException e)
				{
				}
			}
			else if (isBigInteger(value))
			{
				result.setDataType(8);
				try
				{
					result.setValue(new BigInteger(value));
				}
				catch (NumberFormatException e)
				{
				}
			}
			else if (isBigDecimal(value))
			{
				result.setDataType(7);
				try
				{
					result.setValue(new BigDecimal(value));
				}
				catch (NumberFormatException e)
				{
				}
			}
			else if(trimValue.equals("true"))
			{
				result.setDataType(3);
				result.setValue(true);
			}
			else if(trimValue.equals("false"))
			{
				result.setDataType(3);
				result.setValue(false);
			}
			else  //执行到这里，尝试按日期类型处理，失败则作为字符串
			{
				try
				{
					Date date = null;
					// Unquoted text made of eight digits is already taken by isInteger above and
					// becomes an integer, so this reshaping applies only to 8-character text that
					// is not an integer.
					if (value.length() == 8) {//yyyyMMdd 转为 yyyy-MM-dd 再解析
						date = DateUtils.parseDayFormat(value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8));
					}else if(value.length() == 10){
						date = DateUtils.parseDayFormat(value);
					}else
						date = DateUtils.parseDayFormat(value);
					result.setDataType(4);  //如果value转化日期成功，则result的类型设成日期类型。
					result.setValue(date);  //值设成日期
				}
				catch (java.text.ParseException e)
				{
					result.setDataType(2);   //如果value转化日期失败，则认为value是表示字符串。
					result.setValue(value);
				}
			}

		}

		return result;
	}

	/**
	 * Determines if the specified value is an integer.
	 *
	 * @param intString 字符串
	 * @return boolean
	 */
	public static boolean isInteger(String intString)
	{
		// Limited to the int range: "2147483647" passes, while "2147483648" fails here and is
		// caught by isBigInteger.
		try
		{
			Integer.parseInt(intString);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	/**
	 * Accepts integer text of any length with an optional sign, but no decimal point or exponent.
	 */
	public static boolean isBigInteger(String intString)
	{
		try
		{
			new BigInteger(intString);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	/**
	 * Determines if the specified value is a decimal.
	 * @param doubleString 字符串
	 * @return boolean
	 */
	public static boolean isBigDecimal(String doubleString)
	{
		// Accepts anything BigDecimal parses, exponent forms included; empty or blank text returns
		// false.
		try
		{
			new BigDecimal(doubleString);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * 得到一个函数的值。
	 * <p/>
	 * 函数类通过规则库的类加载器加载，支持<literal>CalcResultFunction</literal>和旧的
	 * <literal>FormulaValue</literal>方式的函数。本方法在处理过程中用到外部程序类加载，所以要考虑到异常情况的抛出。
	 *
	 * @param funcName 函数名
	 * @param resourceMap 资源
	 * @param params   参数
	 * @return
	 * @throws FormulaException
	 */
	public static CalcResult getFunctionResult(String funcName, Map<Object, Object> resourceMap,
													   CalcResult... params)
			throws FormulaException
	{
		// The name is trimmed for both lookups. An unknown name raises SF30008 before any class
		// loading.
		String className = FunctionManager.getInstance().getFunctionClassName(funcName.trim());
		if (null == className)
		{
			FunctionException e = new FunctionException("SF30008");
			e.setContent("引用函数【" + funcName + "】未定义");
			e.setFuncName(funcName);
			throw e;
		}

		ExtendedFunction func = null;  //引用对象
		CalcResult result;

		try
		{
			// A new instance is created on every call. A missing class raises SF30009, and any
			// other failure raises SF30010, including a class that is not an ExtendedFunction.
			func = (ExtendedFunction) RuleBase.getInstance().getClassLoader().loadClass(className).newInstance();
			//设置函数的数据源名
			func.setDsName(FunctionManager.getInstance().getDsName(funcName.trim()));
			// The data source name and the resource map are set before the function runs.
			func.setResourceMap(resourceMap);
			result = null;
		}
		catch (ClassNotFoundException e)
		{
			FunctionException e1 = new FunctionException("SF30009", e);
			e1.setFuncName(funcName);
			e1.setClassName(className);
			throw e1;
		}
		catch (Exception e)
		{
			FunctionException e1 = new FunctionException("SF30010", e);
			e1.setFuncName(funcName);
			e1.setClassName(className);
			throw e1;
		}

		try
		{
			// CalcResultFunction instances take the CalcResult arguments directly; other
			// ExtendedFunction instances go through the FormulaValue conversions.
			if (func instanceof CalcResultFunction)
			{
				result = callNewFunction((CalcResultFunction) func, params);
			}
			else
			{
				result = callOldFunction(func, params);
			}
		}
		catch (FormulaException e)
		{
			// A FormulaException from the function becomes SF30012, with its code and content
			// joined into the content; any other exception becomes SF30011 with its message.
			FunctionException e1 = new FunctionException("SF30012", e);
			e1.setFuncName(funcName);
			e1.setClassName(className);
			e1.setContent(e.getErrorCode() + e.getContent());
			throw e1;
		}
		catch (Exception e)
		{
			FunctionException e1 = new FunctionException("SF30011", e);
			e1.setFuncName(funcName);
			e1.setClassName(className);
			e1.setContent(e.getLocalizedMessage());
			throw e1;
		}
		// A null return is normalised to code 5 with a null value, matching
		// transformTranditionalValue for a null FormulaValue.
		if (result == null)
		{
			result = new CalcResult();
			result.setDataType(5);
			result.setValue(null);
		}
		RecdLogger.getInstance().recd(new FormatRunRecd("调用函数{}参数({})结果为{}", funcName, params, result));
		return result;
	}

	private static CalcResult callNewFunction(CalcResultFunction func, CalcResult... params) throws ShuffleException
	{
		return func.calc(params);
	}

	private static CalcResult callOldFunction(ExtendedFunction extendedFunc, CalcResult... params) throws Exception
	{
		// Each argument is wrapped with only its value set, so the function sees no type code from
		// the CalcResult.
		List<FormulaValue> argList = new ArrayList<FormulaValue>();
		for (CalcResult item : params)
		{
			argList.add(translate2TranditionalValue(item));
		}
		FormulaValue funcResult = extendedFunc.getValue(argList);
		return transformTranditionalValue(funcResult);
	}


	/**
	 * Logs the assignment first, so rejected names are also recorded. Declared parameters are
	 * stored raw without any type check, and other names are written through OGNL. The same result
	 * object is returned.
	 */
	public static CalcResult assignCalcResult(String paramName, CalcResult result,  Map<String, Object> valueMap,  Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap)
			throws FormulaException
	{
		RecdLogger.getInstance().recd(new FormatRunRecd("{}:={}", paramName, result));

		// This check must come before the single "$" test, because every "$$" name also starts
		// with "$".
		if (paramName.startsWith("$$"))
		{
			FormulaException e = new FormulaException("SF30013");
			e.setContent("不能为全局常量【" + paramName + "】赋值");
			throw e;
		}
		if (paramName.startsWith("$"))
		{
			String varName = paramName.substring(1);
			//参数赋值时，不用考虑数据类型的限制。
			if (paramMap.containsKey(varName))
			{
				valueMap.put(varName, result.getValue());
			}
			else
			{
				assignOgnlValue(paramName, result.getValue(),valueMap);
			}
			return result;
		}
		else
		{
			FormulaException e = new FormulaException("SF30014");
			e.setContent("不能为常量【" + paramName + "】赋值");
			throw e;
		}
	}

	/**
	 * 将<literal>CalcResult</literal>的值转化成boolean。
	 * 类型为布尔时根据值的字符串是否为"true"或"false"确认返回值，否则值必须是Boolean。
	 *
	 * @param result 值
	 * @return boolean
	 */
	public static boolean retBoolValue(CalcResult result) throws FormulaException
	{
		// A null value raises SF30017 whatever its type.
		Object value = result.getValue();
		if(value == null)
		{
			FormulaException e = new FormulaException("SF30017");
			throw e;
		}
		if (result.getDataType() == 3)
		{

			// With code 3 the string form must be exactly "true" or "false"; "TRUE" raises
			// SF30018.
			String valueStr = String.valueOf(value);
			if (valueStr.equals("true"))
			{
				return true;
			}
			else if (valueStr.equals("false"))
			{
				return false;
			}
			else
			{
				FormulaException e = new FormulaException("SF30018");
				e.setContent("不能将【" + valueStr + "】确定为布尔值");
				throw e;
			}
		}
		else if(value instanceof Boolean)
		{
			// Values with other type codes are still accepted when they are Boolean objects;
			// anything else raises SF30019.
			return(Boolean)value;
		}
		else 
		{
			FormulaException e = new FormulaException("SF30019");
			e.setContent("值【"+value+"】不是布尔类型，不能进行条件判断");
			throw e;
		}
	}

	public static CalcResult transformTranditionalValue(FormulaValue oldValue)
	{
		CalcResult result = new CalcResult();
		if (oldValue == null)
		{
			result = new CalcResult();
			result.setDataType(5);
			result.setValue(null);
		}
		else
		{
			// Both the code and the value are copied from the FormulaValue; a null FormulaValue
			// yields code 5 instead.
			result.setDataType(oldValue.nDataType);
			result.setValue(oldValue.getValue());
		}
		return result;

	}

	public static FormulaValue translate2TranditionalValue(CalcResult value)
	{
		FormulaValue oldValue = new FormulaValue();
		// Only the value is carried over, so the FormulaValue keeps whatever type it has by
		// default.
		oldValue.setValue(value.getValue());
		return oldValue;
	}

}
