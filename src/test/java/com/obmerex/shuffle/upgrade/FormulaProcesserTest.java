/*
 * Exercises FormulaProcesser's helpers with three maps. paramMap holds parameter definitions,
 * valueMap holds current values by parameter name, and resourceMap holds the exception handler.
 * The test covers arithmetic, boolean expressions, an assignment, and a type mismatch whose error
 * is collected and read back by destroying the handler.
 */
package com.obmerex.shuffle.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandlerFactory;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FormulaProcesserTest {

	@Test
	public void olderEvaluatorComputesFormulas() throws Exception {
		EngineSupport.ruleBase();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("IN_金额", new RulesParameter("IN_金额", "amount", "decimal", "input"));
		paramMap.put("OUT_大写", new RulesParameter("OUT_大写", "text", "string", "output"));
		paramMap.put("IN_color", new RulesParameter("IN_color", "color", "string", "input"));
		Map<Object, Object> resourceMap = new HashMap<Object, Object>();
		resourceMap.put("异常处理器", ShuffleExceptionHandlerFactory.getInstance().getNewExceptionHandler());
		Map<String, Object> valueMap = new HashMap<String, Object>();
		// Values are given as strings and are converted according to the parameter's definition.
		valueMap.put("IN_金额", "1234.56");
		valueMap.put("IN_color", "red");

		// 1234.56 + 1 = 1235.56, returned as a string.
		assertEquals("1235.56", FormulaProcesser.retStringValue("@add($IN_金额, 1)", paramMap, resourceMap, valueMap));
		// 操作数之间的空格不改变公式的值
		assertEquals("6", FormulaProcesser.retStringValue("1 + 2 + 3", paramMap, resourceMap, valueMap));
		assertEquals("0.0009", FormulaProcesser.retStringValue("1 / $IN_金额", paramMap, resourceMap, valueMap));
		// 以or结尾的参数名不被拆开; 相同的日期相等
		assertTrue(FormulaProcesser.retBooleanValue("$IN_color = 'red'", paramMap, resourceMap, valueMap));
		assertTrue(FormulaProcesser.retBooleanValue("'$2024/01/02' = '$2024/01/02'", paramMap, resourceMap, valueMap));
		// 1234.56 > 1000 holds, but Length('abc') is 3, not 4, so the "and" is false. In the next
		// line the "or" is true only through its second part.
		assertFalse(FormulaProcesser.retBooleanValue("$IN_金额 > 1000 and @Length('abc') = 4", paramMap, resourceMap, valueMap));
		assertTrue(FormulaProcesser.retBooleanValue("$IN_金额 < 1000 or @Length('abc') = 3", paramMap, resourceMap, valueMap));
		FormulaProcesser.assign4ValueMap("OUT_大写", "@ToChineseCurrencyStr($IN_金额)", paramMap, resourceMap, valueMap);
		assertEquals("壹仟贰佰叁拾肆圆伍角陆分", valueMap.get("OUT_大写"));

		// 输入值与参数类型不符: 异常处理器收集SF20022, 输出参数赋空值
		valueMap.put("IN_金额", "abc");
		// "abc" is not a decimal, so the handler records SF20022 and OUT_大写 is set to null instead
		// of an exception being thrown.
		FormulaProcesser.assign4ValueMap("OUT_大写", "$IN_金额 * 2", paramMap, resourceMap, valueMap);
		assertNull(valueMap.get("OUT_大写"));
		Map<String, Object> errors = new HashMap<String, Object>();
		((com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler) resourceMap.get("异常处理器")).destroy(errors);
		assertTrue(String.valueOf(errors), String.valueOf(errors.get("异常信息")).contains("SF20022"));
	}
}
