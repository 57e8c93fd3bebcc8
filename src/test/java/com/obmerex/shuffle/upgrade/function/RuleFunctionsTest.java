/*
 * Calls each general rule function through the functions rule set, one rule per function, with
 * positional inputs x, y and z, and reads OUT_r. Successful calls must leave 异常信息 empty; failures
 * must show SF30011 with a Java exception name for bad conversions, or SF30012 with the function's
 * own text for wrong argument types or counts. Results are compared with equals, so type and
 * BigDecimal scale must match exactly.
 */
package com.obmerex.shuffle.upgrade.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 规则集functions(settings/rules/functions.rule): 每条规则以输入x、y、z调用一个规则函数, 结果在OUT_r.
 */
public class RuleFunctionsTest {

	@BeforeClass
	public static void start() {
		EngineSupport.ruleBase();
	}

	private static Map<?, ?> fire(String ruleId, Object... xyz) throws Exception {
		Map<String, Object> input = new HashMap<String, Object>();
		for (int i = 0; i < xyz.length; i++) {
			// Letters come from "xyz" by index, so a fourth value throws
			// StringIndexOutOfBoundsException.
			input.put(String.valueOf("xyz".charAt(i)), xyz[i]);
		}
		return new RuleSetInstance("functions").fireTargetRules(ruleId, input);
	}

	/** 规则的结果OUT_r, 规则须无异常 */
	private static Object r(String ruleId, Object... xyz) throws Exception {
		Map<?, ?> out = fire(ruleId, xyz);
		// The rule id is the assertion message, so a failure names the rule.
		assertNull(ruleId, out.get("异常信息"));
		return out.get("OUT_r");
	}

	/** 规则的异常信息须含错误码与函数给出的说明 */
	private static void fails(String code, String message, String ruleId, Object... xyz) throws Exception {
		// The error text must hold both the code and the message.
		String error = String.valueOf(fire(ruleId, xyz).get("异常信息"));
		assertTrue(error, error.contains(code) && error.contains(message));
	}

	private static BigDecimal dec(String value) {
		return new BigDecimal(value);
	}

	@Test
	public void arithmetic() throws Exception {
		// A string operand such as "0.75" is accepted; 1.5 times 2 keeps the scale as 3.0.
		assertEquals(dec("3.5"), r("add", dec("1.5"), 2));
		assertEquals(dec("-1.25"), r("add", "0.75", -2));
		assertEquals(dec("4.7"), r("subtract", 5, dec("0.3")));
		assertEquals(dec("3.0"), r("multiply", dec("1.5"), 2));
		// With scale 2, 1/8 = 0.125 becomes 0.12, not 0.13; with scale 0, 1/4 keeps 0.25, and 1/3
		// at scale 0 fails.
		assertEquals(dec("0.12"), r("division", 1, 8, 2));
		assertEquals(dec("0.25"), r("division", 1, 4, 0));
		// Round gives 2.35 for 2.345 and -1 for -0.5, so halves round away from zero.
		assertEquals(dec("2.35"), r("round", dec("2.345"), 2));
		assertEquals(dec("-1"), r("round", dec("-0.5"), 0));
		// Average and sum return Double even with int, float and BigDecimal mixed.
		assertEquals(2.0, r("average", 1, 2, dec("3")));
		assertEquals(6.5, r("sum", 1, 2.5f, dec("3")));
		// A value that cannot be parsed gives SF30011 with the exception name instead of SF30012.
		fails("SF30011", "NumberFormatException", "add", "abc", 2);
		fails("SF30012", "Division('decimal1'", "division", 1, 3, 0);
		fails("SF30012", "Round('String_value',int_num)", "round", "2.345", "2");
		fails("SF30012", "can not be averaged", "average", 1, 2, "x");
		fails("SF30012", "can not be sumed", "sum", 1, 2, "x");
	}

	@Test
	public void math() throws Exception {
		assertEquals(dec("2.718281828459045"), r("exp", 1));
		assertEquals("5", r("log", 100));
		// pow and power return strings; power(16, 2) is 4 and power(27, 3) is 3, the n-th root.
		assertEquals("1024", r("pow", 2, 10));
		assertEquals("4", r("power", 16, 2));
		assertEquals("3", r("power", 27, 3));
		// The mean of 1, 2, 2 is 5/3, shown with double precision.
		assertEquals(dec("1.6666666666666667"), r("eccMean", 1, 2, 2));
		// At 0, a normal distribution with mean 0 and deviation 1 gives 0.5; a deviation of 0
		// fails with NotStrictlyPositiveException.
		assertEquals(dec("0.5"), r("eccNormalDistribution", 0, 1, 0));
		assertEquals(dec("1.0"), r("eccStandardDeviation", 1, 2, 3));
		// Both bounds are inclusive, so 7 to 7 always gives 7; a minimum above the maximum fails.
		assertEquals(BigInteger.valueOf(7), r("getRandomIntRange", 7, 7));
		int random = ((BigInteger) r("getRandomIntRange", 1, 3)).intValue();
		assertTrue(random >= 1 && random <= 3);
		// These rules pass the wrong number of arguments to their function.
		for (String ruleId : new String[] { "expArity", "logArity", "powArity", "powerArity" }) {
			fails("SF30012", "Invalid Paramater function", ruleId, 1, 2);
		}
		fails("SF30011", "NumberFormatException", "eccMean", 1, 2, "x");
		fails("SF30011", "NotStrictlyPositiveException", "eccNormalDistribution", 0, 0, 0);
		fails("SF30012", "Error paramaters for  Function GetRandomIntRange", "getRandomIntRange", 3, 1);
	}

	@Test
	public void strings() throws Exception {
		assertEquals(6, r("length", "abcdef"));
		assertEquals("bcd", r("subString", "abcdef", 2, 3));
		// The start is 1-based, so (2, 3) gives "bcd"; a start of 0 or a range past the end gives
		// null.
		assertNull(r("subString", "abcdef", 0, 3));
		assertNull(r("subString", "abc", 2, 5));
		assertEquals("a-Bc", r("replace", "a*b#c", "*:-", "b:B"));
		// The second argument is a comma-separated list; true when the text contains any item.
		assertEquals(true, r("isContainSpecChars", "hello", "x,ll"));
		assertEquals(false, r("isContainSpecChars", "hello", "x,y"));
		assertEquals(2, r("specCharCout", "aab", "a,b"));
		assertEquals(0, r("specCharCout", "aab", "c"));
		// The text is split on the separator and only whole tokens match, so "a,bc" has no token
		// b.
		assertEquals(true, r("containsKey", "a,b,c", "b", ","));
		assertEquals(false, r("containsKey", "a,bc", "b", ","));
		assertEquals(true, r("containsKey", "a b c", "b", " "));
		// A Date is formatted with the given pattern; with one argument a number becomes its plain
		// string.
		assertEquals("2024-02-29", r("toString", new SimpleDateFormat("yyyyMMdd").parse("20240229"), "yyyy-MM-dd"));
		assertEquals("12", r("toString", 12));
		// formatData gives 2.34 for 2.345, where round gave 2.35.
		assertEquals(dec("2.34"), r("formatData", dec("2.345"), 2));
		assertEquals(dec("1234.6"), r("formatData", dec("1234.56"), 1));
		fails("SF30012", "Length('src')", "length", 12);
		fails("SF30011", "StringIndexOutOfBoundsException", "replace", "abc", "no colon");
		fails("SF30012", "@是否包含特定字符", "isContainSpecChars", 1, "x");
		fails("SF30012", "@字符串中特定字符出现的次数", "specCharCout", 1, "a");
		fails("SF30012", "@ContainsKey('strTotal','strPart','splitSign')", "containsKey", "a", 1, ",");
		fails("SF30011", "NumberFormatException", "formatData", "abc", 2);
	}

	@Test
	public void dates() throws Exception {
		long before = System.currentTimeMillis();
		// The returned date must fall between the two clock readings around the call.
		long now = ((Date) r("currentDate")).getTime();
		assertTrue(now >= before && now <= System.currentTimeMillis());
		assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240229"), r("stringToDate", "2024-02-29", "yyyy-MM-dd"));
		// Field order follows the pattern, so "02/01/2024" is January 2.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmm").parse("202401021530"), r("stringToDate", "02/01/2024 15:30", "dd/MM/yyyy HH:mm"));
		fails("SF30012", "Invalid date type string for function StringToDate", "stringToDate", "2024/02/29", "yyyy-MM-dd");
		// The date must be a string; the number 20240229 is refused.
		fails("SF30012", "StringToDate('dateStr', 'fmtStr')", "stringToDate", 20240229, "yyyyMMdd");
	}

	@Test
	public void conversions() throws Exception {
		// The scale is kept and exponent input stays in exponent form, 1.5E+3.
		assertEquals(dec("-12.50"), r("stringToDecimal", "-12.50"));
		assertEquals(dec("1.5E+3"), r("stringToDecimal", "1.5E3"));
		assertEquals(1.5f, r("stringToFloat", "1.5"));
		assertEquals(-2f, r("stringToFloat", "-2"));
		// A value within int range comes back as Integer; one beyond it as BigInteger; "12.5" is
		// refused.
		assertEquals(42, r("stringToInt", "42"));
		assertEquals(new BigInteger("3000000000"), r("stringToInt", "3000000000"));
		fails("SF30012", "StringToDecimal('src') [x]", "stringToDecimal", "x");
		fails("SF30012", "StringToFloat('src')! [x]", "stringToFloat", "x");
		fails("SF30012", "StringToInt('src'), [12.5]", "stringToInt", "12.5");
		fails("SF30012", "StringToInt('src')!", "stringToInt", 12);
	}

	/** 以出生日期造一个18位号码(末位为校验码) */
	private static String idcard(Calendar birthday) {
		// The body is a 6-digit prefix, the birthday as yyyyMMdd and 123; the last character
		// indexes "10X98765432" by the weighted digit sum mod 11.
		String body = "440301" + new SimpleDateFormat("yyyyMMdd").format(birthday.getTime()) + "123";
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * weights[i];
		}
		return body + "10X98765432".charAt(sum % 11);
	}

	@Test
	public void idcards() throws Exception {
		// fixIdcard turns a 15-digit number into 18 and back; month 13, a wrong last character or
		// another length give "".
		assertEquals("11010519491231002X", r("fixIdcard", "110105491231002"));
		assertEquals("110105491231002", r("fixIdcard", "11010519491231002X"));
		assertEquals("", r("fixIdcard", "110105491331002"));
		assertEquals("", r("fixIdcard", "110105194912310021"));
		assertEquals("", r("fixIdcard", "1101051949"));
		Calendar birthday = Calendar.getInstance();
		// The birthday is exactly 50 years ago today, so the age is 50; one day later it is still
		// 49, also through the 15-digit form from fixIdcard.
		birthday.add(Calendar.YEAR, -50);
		assertEquals(50, r("getAgeByIdcard", "0", idcard(birthday)));
		birthday.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(49, r("getAgeByIdcard", "0", (String) r("fixIdcard", idcard(birthday))));
		// A birthday in the future gives -1, as do a wrong last character and certificate type
		// "1".
		birthday.add(Calendar.YEAR, 50);
		assertEquals(-1, r("getAgeByIdcard", "0", idcard(birthday)));
		assertEquals(-1, r("getAgeByIdcard", "0", "110105194912310021"));
		assertEquals(-1, r("getAgeByIdcard", "1", "11010519491231002X"));
		fails("SF30012", "@FixIdcard('certNo')", "fixIdcard", 110105491);
		fails("SF30012", "@GetAgeByIdcard('certTyp','certNo')", "getAgeByIdcard", 0, "11010519491231002X");
	}

	@Test
	public void gradeIsNullAndDebugMessage() throws Exception {
		// The value can come before or after the spec string; 80 gives 5.0, 120 gives 10.0 and
		// 50.5 gives 0.0.
		assertEquals(5.0f, r("grade", "VAL|60|100|0|-0.25|10|", 80));
		assertEquals(10.0f, r("grade", 120, "VAL|60|100|0|-0.25|10|"));
		assertEquals(0.0f, r("grade", "VAL|60|100|0|-0.25|10|", 50.5f));
		// A string value is refused with a type message.
		fails("SF30012", "参数类型有误", "grade", "VAL|60|100|0|-0.25|10|", "80");
		// null, "", "0.00" and 0 all count as empty; "abc" and -3 do not.
		for (Object empty : new Object[] { null, "", "0.00", 0 }) {
			assertEquals(String.valueOf(empty), true, r("isNull", empty));
		}
		assertEquals(false, r("isNull", "abc"));
		assertEquals(false, r("isNull", -3));
		assertEquals("hi", r("printDebugMessage", "hi"));
		fails("SF30012", "@PrintDebugMessage('msg')", "printDebugMessage", 1);
	}

	@Test
	public void callAnotherRule() throws Exception {
		// The named output of the rule twice is returned, with or without the leading $; 21 gives
		// 42 and 2.5 gives 5.0.
		assertEquals(dec("42"), r("callRuleAndReturn", "twice", "OUT_twice", 21));
		assertEquals(dec("5.0"), r("callRuleAndReturn", "twice", "$OUT_twice", dec("2.5")));
		fails("SF30012", "函数调用失败", "callRuleAndReturn", "noSuchRule", "OUT_twice", 21);
	}

	@Test
	public void loops() throws Exception {
		// loopBody runs once per map, so OUT_r is 10 + 32 - 5 = 37; an empty list gives 0, and a
		// string instead of a List is refused.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int amount : new int[] { 10, 32, -5 }) {
			list.add(Collections.<String, Object>singletonMap("amount", amount));
		}
		Map<?, ?> out = fire("loopExecutor", list, "loopBody");
		assertEquals(dec("37"), out.get("OUT_r"));
		assertEquals("0", out.get("OUT_twice"));
		assertEquals(0, r("loopExecutor", Arrays.asList(), "loopBody"));
		fails("SF30012", "循环只支持List类型", "loopExecutor", "notalist", "loopBody");
	}
}
