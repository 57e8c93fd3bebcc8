/*
 * Turns the operands of a rule formula into typed CalcResult values and back again. Names starting
 * with $ are read from the runtime value map and converted to the type code of their
 * RulesParameter definition, while $$ names are read as string constants from the current rule or
 * from RuleBase's global tables. Bare literals are typed by trying int, BigInteger, BigDecimal,
 * boolean and then a yyyy-MM-dd date, in that order. Function calls are resolved through
 * FunctionManager, loaded with RuleBase's class loader and passed FormulaValue arguments, and
 * assignCalcResult and retBoolValue store results and read them as conditions.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.FunctionException;
import com.obmerex.shuffle.exception.ParamFormatException;
import com.obmerex.shuffle.formula.FormulaValue;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 基本算法控制信息解释器</p>
 *
 * <p>Description: 用于将算法规则中的基本算法信息转换为引擎标准定义</p>
 *
 */

public class FormulaDefiner {

	/**
	 * 构造函数
	 */
	public FormulaDefiner() {
	}

	/**
	 * 取参数的值
	 *
	 * @param paramName
	 *            String 变量名（以$或$$开头）
	 * @param valueMap
	 *            Map 变量的值表
	 * @param paramMap
	 *            Map 变量定义表
	 * @param resourceMap
	 *            Map 中间变量定义表
	 * @return CalcResult
	 * @throws FormulaException
	 */
	public static CalcResult getParamResult(String paramName,
			Map<Object, Object> valueMap, Map<Object, Object> paramMap,
			Map<Object, Object> resourceMap) throws FormulaException {

		CalcResult result = new CalcResult();

		String varName = paramName;

		// The first character is taken before trimming, while varName is the trimmed name minus
		// that first character, so the $ check below tests the raw input.
		char ch = varName.charAt(0);
		varName = varName.trim().substring(1);

		//格式限定：变量名必须使用$号开头
		if (ch != '$') {
			FormulaException ex = new FormulaException("SF30003");
			ex.setContent("变量【" + paramName + "】未使用$符开头");
			throw ex;
		}

		// A $$ name has its second $ stripped too, so "$$RATE" is looked up as "RATE".
		if (paramName.trim().startsWith("$$")) { //说明是全局常量
			varName = varName.substring(1);

			String rulesetid = (String) resourceMap.get("_ruleSetId");
			// An _iruleId entry takes precedence over _ruleId when both are present in the
			// resource map.
			String ruleid = resourceMap.containsKey("_iruleId") ? (String) resourceMap
					.get("_iruleId")
					: (String) resourceMap.get("_ruleId");

			String value = null, vType = "";
			// When a rule id is known, only that rule's constants are searched and the global
			// table is not consulted; the first constant whose name matches wins.
			if (ruleid != null) { //在当前规则的常量中查找
				RuleSet ruleset = RuleBase.getInstance().getRuleSet(
						rulesetid.toUpperCase());
				Rule rule = ruleset.getRule(ruleid);
				Iterator iterator = rule.ruleConstants.iterator();
				RuleConstant rc;
				while (iterator.hasNext()) {
					rc = (RuleConstant) iterator.next();
					if (rc.name.equals(varName)) {
						value = rc.value;
						vType = rc.type;
						break;
					}
				}
			} else {
				value = (String) RuleBase.getInstance().getGlobalConstMap()
						.get(varName);
				vType = (String) RuleBase.getInstance().getGlobalConstTypeMap()
						.get(varName);
			}

			// A missing constant, in either the rule or the global table, ends in SF30004 rather
			// than a null result.
			if (value == null) {
				FormulaException ex = new FormulaException("SF30004");
				ex.setContent("全局常量【" + paramName + "】未定义");
				throw ex;
			}

			// The declared type string is matched case-insensitively and mapped to a type code,
			// but the value is left as the raw string for every type; an unrecognised type gets
			// code 5.
			if (vType.equalsIgnoreCase("int")
					|| vType.equalsIgnoreCase("integer")) {
				result.setDataType(0);
				result.setValue(value);
			} else if (vType.equalsIgnoreCase("string")) {
				result.setDataType(2);
				result.setValue(value);
			} else if (vType.equalsIgnoreCase("float")) {
				result.setDataType(1);
				result.setValue(value);
			} else if (vType.equalsIgnoreCase("decimal")) {
				result.setDataType(7);
				result.setValue(value);
			} else if (vType.equalsIgnoreCase("boolean")) {
				result.setDataType(3);
				result.setValue(value);
			} else {
				result.setDataType(5);
				result.setValue(value);
			}
			return result;
		} else {

			// A local variable must be declared in paramMap even if valueMap holds a value for it,
			// otherwise SF30005 is thrown.
			if (!paramMap.containsKey(varName)) {
				FormulaException ex = new FormulaException("SF30005");
				ex.setContent("本地变量【" + paramName + "】未定义");
				throw ex;
			}

			RulesParameter parameter = (RulesParameter) paramMap.get(varName);

			Object value = valueMap.get(varName);

			// An absent value still carries its declared type code, so callers see a typed null
			// rather than an untyped one.
			if (value == null) {
				result.setDataType(parameter.valueType);
				result.setValue(value);
				return result;
			} else if (parameter.valueType != 2
					&& String.valueOf(value).trim().equals("")) { //非字符串类型的空白值视为null

				result.setDataType(parameter.valueType);
				result.setValue(null);
				return result;
			} else {
				// Only non-null, non-blank values (or any string-typed value) reach the type
				// conversion.
				return defineParameter(parameter, value);
			}

		}
	}

	/**
	 * Converts a runtime value to the Java type that matches parameter.valueType, keeping the
	 * value as it is when it already has that type. A NumberFormatException from any numeric
	 * conversion becomes SF30006.
	 */
	private static CalcResult defineParameter(RulesParameter parameter,
			Object value) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(parameter.valueType);
		try {
			Object objectValue = null;
			// Type codes handled: 7 BigDecimal, 8 BigInteger, 4 Date, 1 Float, 0 Integer, 2
			// String, 3 Boolean; 9 and any other code pass the value through unchanged.
			switch (parameter.valueType) {
			case 7:
				if (value instanceof BigDecimal)
					objectValue = value;
				else
					objectValue = new BigDecimal(String.valueOf(value));
				break;
			case 8:
				if (value instanceof BigInteger)
					objectValue = value;
				else
					objectValue = new BigInteger(String.valueOf(value));
				break;
			case 9:
				objectValue = value;
				break;
			// Unlike the numeric cases, a value that cannot be read as a date does not raise
			// SF30006; the code returns the original object with type code 4.
			case 4:
				if (value instanceof Date)
					objectValue = value;
				else {
					// An 8-character value is split 4-2-2 and joined with dashes before parsing
					// with the yyyy-MM-dd date format. A parse failure keeps the raw value instead of
					// throwing.
					try {
						String valueStr = String.valueOf(value);
						if (valueStr.length() == 8) { //格式：yyyyMMdd
							objectValue = dateFormat()
									.parse(
											valueStr.substring(0, 4) + "-"
													+ valueStr.substring(4, 6)
													+ "-"
													+ valueStr.substring(6, 8));
						} else if (valueStr.length() == 10) { //格式：yyyy-MM-dd或者yyyy/MM/dd
							objectValue = dateFormat().parse(
									valueStr);
						} else {
							objectValue = dateFormat().parse(
									valueStr);
						}
					} catch (Exception ex1) {
						// 无法解析为日期时保留原值
						objectValue = value;
					}
				}
				break;
			case 1:
				if (value instanceof Float)
					objectValue = value;
				else
					objectValue = new Float(String.valueOf(value));
				break;
			// For example "12.5" declared as code 0 fails Integer parsing and raises SF30006
			// carrying the raw "12.5".
			case 0:
				if (value instanceof Integer)
					objectValue = value;
				else
					objectValue = new Integer(String.valueOf(value));
				break;
			case 2:
				objectValue = String.valueOf(value);
				break;
			// Boolean.valueOf yields true only for "true" ignoring case, so "yes" or "1" silently
			// become false.
			case 3:
				if (value instanceof Boolean)
					objectValue = value;
				else
					objectValue = Boolean.valueOf(String.valueOf(value));
				break;
			default:
				objectValue = value;
				break;
			}
			result.setValue(objectValue);
		} catch (NumberFormatException e) {
			ParamFormatException ex = new ParamFormatException("SF30006");
			ex.setParamName(parameter.name);
			ex.setValue(String.valueOf(value));
			// The type label comes from indexing FormulaValue.dataTypeStr by the type code.
			ex.setType(FormulaValue.dataTypeStr[parameter.valueType]);
			throw ex;
		}

		return result;
	}

	/**
	 * 取常量
	 *
	 * @throws FormulaException
	 */
	public static CalcResult getConstantResult(String constantValue)
			throws FormulaException {
		// Classifies a literal from formula text. A single-quoted literal is either a date or a
		// string; an unquoted one is tried as int, BigInteger, BigDecimal, boolean and finally
		// date, falling back to string.
		String trimValue = constantValue.trim();
		CalcResult result = new CalcResult();
		String value = null;
		// The quotes are stripped first, so a quoted value never becomes a number: '123' fails the
		// date parse and yields the string 123 with code 2.
		if (trimValue.startsWith("'") && trimValue.endsWith("'")) {
			value = trimValue.substring(1, trimValue.length() - 1);
			try {
				Date date = null;
				if (value.length() == 8) { //格式：yyyyMMdd
					date = dateFormat().parse(
							value.substring(0, 4) + "-"
									+ value.substring(4, 6) + "-"
									+ value.substring(6, 8));
				} else if (value.length() == 10) { //格式：yyyy-MM-dd或者yyyy/MM/dd
					date = dateFormat().parse(value);
				} else {
					date = dateFormat().parse(value);
				}
				result.setDataType(4);
				result.setValue(date);
			} catch (ParseException ex) {
				// 真解析不了该值，则可定为字符串
				result.setDataType(2);
				result.setValue(value);
			}
		} else {
			value = trimValue;
			// The order picks the narrowest numeric type: "123" gives Integer (0), "3000000000"
			// overflows int and gives BigInteger (8), and "1.5" gives BigDecimal (7).
			if (isInteger(value)) {
				result.setDataType(0);
				try {
					result.setValue(new Integer(value));
				} catch (NumberFormatException ex) {
				}
			} else if (isBigInteger(value)) {
				result.setDataType(8);
				try {
					result.setValue(new BigInteger(value));
				} catch (NumberFormatException ex) {
				}
			} else if (isBigDecimal(value)) {
				result.setDataType(7);
				try {
					result.setValue(new BigDecimal(value));
				} catch (NumberFormatException ex) {
				}
			} else if (trimValue.equals("true")) {
				result.setDataType(3);
				result.setValue(true);
			} else if (trimValue.equals("false")) {
				result.setDataType(3);
				result.setValue(false);
			} else {
				// Any unquoted literal that is neither numeric nor boolean is tried as a date, and
				// a ParseException leaves it as a string with code 2.
				try {
					Date date = null;
					if (value.length() == 8) { //格式：yyyyMMdd
						date = dateFormat().parse(
								value.substring(0, 4) + "-"
										+ value.substring(4, 6) + "-"
										+ value.substring(6, 8));
					} else if (value.length() == 10) { //格式：yyyy-MM-dd或者yyyy/MM/dd
						date = dateFormat().parse(value);
					} else {
						date = dateFormat().parse(value);
					}
					result.setDataType(4);
					result.setValue(date);
				} catch (ParseException ex) {
					// 真解析不了该值，则可定为字符串
					result.setDataType(2);
					result.setValue(value);
				}
			}
		}
		return result;
	}

	/**
	 * 判断一个字符串是否是有效的Integer
	 *
	 * @param intString
	 *            String 待测试的字符串
	 * @return boolean 如果是有效的Integer，返回true；否则，返回false
	 */
	public static boolean isInteger(String intString) {
		// Integer.parseInt rejects null input with NumberFormatException, so a null string is
		// reported as not an integer.
		try {
			Integer.parseInt(intString);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	/**
	 * 判断一个字符串是否是有效的BigInteger
	 *
	 * @param intString
	 *            String 待测试的字符串
	 * @return boolean 如果是有效的BigInteger，返回true；否则，返回false
	 */
	public static boolean isBigInteger(String intString) {
		try {
			new BigInteger(intString);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	/**
	 * 判断一个字符串是否是有效的BigDecimal
	 *
	 * @param doubleString
	 *            String 待测试的字符串
	 * @return boolean 如果是有效的BigDecimal，返回true；否则，返回false
	 */
	public static boolean isBigDecimal(String doubleString) {
		// BigDecimal also accepts exponent forms such as "1E3", so such literals are typed 7 by
		// getConstantResult.
		try {
			new BigDecimal(doubleString);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	/**
	 * 日期解析格式：yyyy-MM-dd（与默认区域无关）
	 */
	private static DateFormat dateFormat() {
		// Each call builds a fresh formatter, so no SimpleDateFormat instance is shared between
		// calls or threads.
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * 取函数的值
	 *
	 * @param funcName
	 *            String 函数名
	 * @param resourceMap
	 *            Map 中间变量定义表
	 * @param params
	 *            CalcResult 函数参数的值
	 * @throws FormulaException
	 */
	public static CalcResult getFunctionResult(String funcName, Map resourceMap,
			CalcResult... params) throws FormulaException {
		// The varargs form only copies the arguments into a list and delegates; a null array
		// becomes an empty argument list.
		List<CalcResult> list = new ArrayList<CalcResult>();
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				list.add(params[i]);
			}
		}
		return getFunctionResult(funcName, resourceMap, list);
	}

	/**
	 * 取函数的值
	 *
	 * @param funcName
	 *            String 函数名
	 * @param resourceMap
	 *            Map 中间变量定义表
	 * @param params
	 *            List 函数参数的值
	 * @throws FormulaException
	 */
	public static CalcResult getFunctionResult(String funcName, Map resourceMap,
			List<CalcResult> params) throws FormulaException {
		// The trimmed name is used for lookup, but error messages report the name as passed in.
		String className = FunctionManager.getInstance()
				.getFunctionClassName(funcName.trim());
		if (className == null) {
			FunctionException ex = new FunctionException("SF30008");
			ex.setContent("引用函数【" + funcName + "】未定义");
			ex.setFuncName(funcName);
			throw ex;
		}

		ExtendedFunction func = null;

		// Loading through RuleBase's class loader lets function classes come from the same loader
		// as the rule classes. A class that is not an ExtendedFunction fails the cast and ends in
		// SF30010.
		try {
			//使用RuleBase的类装载器装载函数类
			func = (ExtendedFunction) RuleBase.getInstance().getClassLoader()
					.loadClass(className).newInstance();
			func.setDsName(FunctionManager.getInstance().getDsName(
					funcName.trim()));
		} catch (ClassNotFoundException e) {
			FunctionException ex = new FunctionException("SF30009", e);
			ex.setFuncName(funcName);
			ex.setClassName(className);
			throw ex;
		} catch (Exception e) {
			FunctionException ex = new FunctionException("SF30010", e);
			ex.setFuncName(funcName);
			ex.setClassName(className);
			throw ex;
		}
		List<FormulaValue> argList = new ArrayList<FormulaValue>();
		if (params != null) {
			for (Iterator<CalcResult> iter = params.iterator(); iter.hasNext();) {
				CalcResult parameter = iter.next();
				// Only the value is copied into each FormulaValue argument; the CalcResult type
				// code is not passed to the function.
				argList.add(translate2TranditionalValue(parameter));
			}
		}

		CalcResult result = null;
		try {
			ExtendedFunction extendedFunc = func;
			// The resource map must be set before getValue so the function can read engine state
			// during evaluation.
			extendedFunc.setResourceMap(resourceMap);

			FormulaValue fresult = extendedFunc.getValue(argList);

			result = transformTranditionalValue(fresult);
		} catch (FormulaException e) {
			// A FormulaException from the function is wrapped as SF30012, with its error code and
			// content joined into the new content.
			FunctionException ex = new FunctionException("SF30012", e);
			ex.setFuncName(funcName);
			ex.setClassName(className);
			ex.setContent(e.getErrorCode() + e.getContent());
			throw ex;
		} catch (Exception e) {
			FunctionException ex = new FunctionException("SF30011", e);
			ex.setFuncName(funcName);
			ex.setClassName(className);
			ex.setContent(e.getLocalizedMessage());
			throw ex;
		}

		// A null converted result is replaced by a null value with code 5, so callers never
		// receive a null CalcResult.
		if (result == null) {
			result = new CalcResult();
			result.setDataType(5);
			result.setValue(null);
		}

		return result;
	}

	/**
	 * 为参数赋值
	 *
	 * @param paramName
	 *            String 变量的名称
	 * @param result
	 *            CalcResult 变量的值
	 * @param valueMap
	 *            Map 运行期的变量集
	 * @param paramMap
	 *            Map 算法规则的全变量集
	 * @param resourceMap
	 *            Map 中间变量的变量集
	 * @throws FormulaException
	 * @return CalcResult
	 */
	public static CalcResult assignCalcResult(String paramName,
			CalcResult result, Map<String, Object> valueMap,
			Map<Object, Object> paramMap, Map<Object, Object> resourceMap)
			throws FormulaException {
		// Names starting with $$ are checked first because they also start with $. The name is not
		// trimmed here, unlike in getParamResult.
		if (paramName.startsWith("$$")) { //说明是全局常量
			FormulaException ex = new FormulaException("SF30013");
			ex.setContent("不能为全局常量【" + paramName + "】赋值");
			throw ex;
		} else if (paramName.startsWith("$")) { //说明是本地变量

			String varName = paramName.substring(1);

			// Only the value is stored; the type code is not kept, and the name is not checked
			// against paramMap. getParamResult later converts it again by the declared type.
			valueMap.put(varName, result.getValue());
			return result;
		} else {
			FormulaException ex = new FormulaException("SF30014");
			ex.setContent("不能为常量【" + paramName + "】赋值");
			throw ex;
		}
	}

	/**
	 * 返回布尔值
	 *
	 * @param result
	 *            CalcResult
	 * @throws FormulaException
	 * @return boolean
	 */
	public static boolean retBoolValue(CalcResult result) throws FormulaException {
		// A null value is rejected with SF30017 before any type check, so an unset variable cannot
		// act as false.
		Object value = result.getValue();
		if (value == null) {
			FormulaException ex = new FormulaException("SF30017");
			throw ex;
		}

		// With type code 3 the value is compared by its string form, which covers both Boolean
		// objects and the strings "true" and "false" left by constant lookup.
		if (result.getDataType() == 3) {
			String valueStr = String.valueOf(value);
			if (valueStr.equals("true")) {
				return true;
			} else if (valueStr.equals("false")) {
				return false;
			} else {
				FormulaException ex = new FormulaException("SF30018");
				ex.setContent("不能将【" + valueStr + "】确定为布尔值");
				throw ex;
			}
		}

		// Other type codes still pass if the value is a Boolean object; anything else raises
		// SF30019.
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}

		FormulaException ex = new FormulaException("SF30019");
		ex.setContent("值【" + value + "】不是布尔类型，不能进行条件判断");
		throw ex;
	}

	/**
	 * 将FormulaValue结果对象转换为CalcResult结果对象，以保持兼容性
	 */

	public static CalcResult transformTranditionalValue(FormulaValue oldValue) {
		CalcResult result = new CalcResult();
		if (oldValue == null) {
			result = new CalcResult();
			result.setDataType(5);
			result.setValue(null);
		} else {
			// The FormulaValue's own type code is copied over together with its value.
			result.setDataType(oldValue.nDataType);
			result.setValue(oldValue.getValue());
		}
		return result;
	}

	/**
	 * 将CalcResult结果对象转换为FormulaValue结果对象，以保持兼容性
	 */

	public static FormulaValue translate2TranditionalValue(CalcResult value) {
		FormulaValue oldValue = new FormulaValue();

		// Only the value is set on the new FormulaValue; no type code is assigned here.
		oldValue.setValue(value.getValue());
		return oldValue;
	}

}
