/*
 * Unit tests for CalcResult's static conversions and operators, which run without the engine. The
 * conversions pin the null and blank cases: null gives empty text, zero or false, and blank text
 * gives BigInteger zero. Fractions are truncated, not rounded, when converted to integers (2.9
 * gives 2, 7.9 gives 7). Boolean text must be exactly TRUE, and text that is no number throws.
 */
package com.obmerex.shuffle.upgrade.runner;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;

public class CalcResultTest {

	@Test
	public void conversionsBetweenTypesIncludingNull() throws Exception {
		assertEquals("", CalcResult.obj2String(null));
		assertEquals("12", CalcResult.obj2String(12));
		assertEquals(Integer.valueOf(0), CalcResult.obj2Integer(null));
		assertEquals(Integer.valueOf(2), CalcResult.obj2Integer(new BigDecimal("2.9")));
		assertEquals(Integer.valueOf(5), CalcResult.obj2Integer(5L));
		assertEquals(BigInteger.ZERO, CalcResult.obj2BigInteger(" "));
		assertEquals(BigInteger.valueOf(7), CalcResult.obj2BigInteger(7.9d));
		assertEquals(Float.valueOf(0F), CalcResult.obj2Float(null));
		assertEquals(Float.valueOf(1.5F), CalcResult.obj2Float("1.5"));
		assertEquals(BigDecimal.ZERO, CalcResult.obj2Decimal(null));
		// Text keeps its scale (0.10). A double converts through its short decimal form and equals
		// 0.1 exactly, not its long binary expansion.
		assertEquals(new BigDecimal("0.10"), CalcResult.obj2Decimal("0.10"));
		assertEquals(new BigDecimal("0.1"), CalcResult.obj2Decimal(0.1d));
		assertEquals(Boolean.FALSE, CalcResult.obj2Boolean(null));
		assertEquals(Boolean.TRUE, CalcResult.obj2Boolean("TRUE"));
		assertEquals(Boolean.FALSE, CalcResult.obj2Boolean("True"));
		// A date with dashes and one without them parse to the same value.
		assertEquals(CalcResult.obj2Date("2024-03-05"), CalcResult.obj2Date("20240305"));
	}

	@Test
	public void operatorsTypeTheirResults() throws Exception {
		// Type codes are passed as plain ints. equal on two equal strings gives true, and reverse
		// turns it into false.
		assertEquals(Boolean.FALSE, new CalcResult(2, "a").equal(new CalcResult(2, "a")).reverse().getValue());
		// (1.5 + 1) * 2 = 5. compareTo ignores scale, so a result of 5 or 5.0 both pass.
		Object product = new CalcResult(7, new BigDecimal("1.5")).plus(new CalcResult(0, 1)).multiply(new CalcResult(0, 2)).getValue();
		assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) product));
		Date day = new Date();
		// Dates compare by value, so a separate Date for the same instant counts as equal.
		assertEquals(Boolean.TRUE, new CalcResult(4, day).equal(new CalcResult(4, new Date(day.getTime()))).getValue());
		// 引号中的日期常量与JVM的区域设置无关
		assertEquals(4, FormulaDefiner.getConstantResult("'2024-03-05'").getDataType());
	}

	@Test(expected = NumberFormatException.class)
	public void textThatIsNoNumberIsRefused() throws Exception {
		// Non-numeric text throws NumberFormatException, while null gives 0.
		CalcResult.obj2Integer("abc");
	}
}
