/*
 * Holds one formula value as a type code in nDataType, a text form in stringValue, an object form
 * in objValue and a cached Date in d. The argument-taking overloads and setValue set the type and
 * both forms together. The bool, float and int readers parse stringValue and replace objValue with
 * the result, leaving nDataType as it was. Dates are kept as text in the yyyy/MM/dd pattern.
 */
package com.obmerex.shuffle.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormulaValue {
	/**
	 * Holds one of the dt constants below, and dataTypeStr is indexed by the same numbers, so
	 * dataTypeStr[dtDATE] is "DATE".
	 */
	public int nDataType;
	private String stringValue;

	Date d;
	private Object objValue = null;
	public final static int dtINTEGER = 0;
	public final static int dtFLOAT = 1;
	public final static int dtSTRING = 2;
	public final static int dtBOOL = 3;
	public final static int dtDATE = 4;
	public final static int dtUNKNOWN = 5;
	public final static int dtERROR = 6;
	public final static int dtDECIMAL = 7;
	public final static int dtBIGINTEGER = 8;
	public final static int dtOBJECT = 9;

	public final static String[] dataTypeStr = new String[] { "INTEGER",
			"FLOAT", "STRING", "BOOL", "DATE", "UNKNOWN", "ERROR", "DECIMAL",
			"BIGINTEGER", "OBJECT" };

	public boolean bBooleanValue() {
		// Reads the stored text, not nDataType: only "true" in any letter case gives true, and any
		// other text, null included, gives false.
		objValue = Boolean.valueOf(stringValue);

		return Boolean.parseBoolean(stringValue);
	}

	public void bBooleanValue(boolean b) {
		nDataType = dtBOOL;
		stringValue = String.valueOf(b);
		objValue = b;
	}

	public float dFloatValue() {
		// Because the text is reparsed, a value stored by dFloatValue(double) comes back narrowed
		// to a Float, which also replaces objValue; non-numeric text throws NumberFormatException.
		objValue = new Float(stringValue);

		return ((Float) objValue).floatValue();
	}

	public void dFloatValue(double f) {
		nDataType = dtFLOAT;
		stringValue = String.valueOf(f);
		objValue = new Double(f);
	}

	public void dFloatValue(float f) {
		nDataType = dtFLOAT;
		stringValue = String.valueOf(f);
		objValue = new Float(f);
	}

	public Object getValue() {
		return objValue;
	}

	public void setValue(Object value) {
		// A null argument is ignored, and the previous value, type and text are kept.
		if (value == null)
			return;
		objValue = value;
		// Clearing the cached date first keeps stDateValue() from returning a date left by an
		// earlier value.
		d = null;
		nDataType = dtOBJECT;
		if (value instanceof String) {
			stringValue = value.toString();
			nDataType = dtSTRING;
		} else if (value instanceof Date) {
			nDataType = dtDATE;

			stDateValue((Date) value);
		} else if (value instanceof Float) {
			nDataType = dtFLOAT;
			stringValue = value.toString();
		} else if (value instanceof Double) {
			nDataType = dtFLOAT;
			stringValue = value.toString();
		} else if (value instanceof Long) {
			nDataType = dtINTEGER;
			stringValue = value.toString();
			long lv = ((Long) value).longValue();
			// A Long that fits in an int is stored as an Integer, so 42L becomes Integer 42, while
			// 3000000000L becomes a BigInteger with type dtBIGINTEGER.
			if (lv >= Integer.MIN_VALUE && lv <= Integer.MAX_VALUE)
				objValue = new Integer(stringValue);
			else
				dBigIntegerValue(BigInteger.valueOf(lv));
		} else if (value instanceof Integer) {
			nDataType = dtINTEGER;
			stringValue = value.toString();
		} else if (value instanceof Boolean) {
			nDataType = dtBOOL;
			stringValue = value.toString();
		} else if (value instanceof java.math.BigDecimal) {
			dDecimalValue((BigDecimal) value);
		} else if (value instanceof BigInteger) {
			dBigIntegerValue((BigInteger) value);
		} else {
			nDataType = dtOBJECT;
		}
	}

	public int nIntValue() {
		objValue = new Integer(stringValue);

		return Integer.parseInt(stringValue);
	}

	public void nIntValue(int i) {
		nDataType = dtINTEGER;
		stringValue = String.valueOf(i);
		objValue = Integer.valueOf(i);
	}

	public String sStringValue() {
		if (objValue == null) {
			return "";
		} else if (nDataType == dtOBJECT) {
			stringValue = objValue.toString();
			return stringValue;
		} else {
			// After this call getValue returns the String rather than the typed object, while
			// nDataType is unchanged.
			objValue = stringValue;
			return stringValue;
		}
	}

	public void sStringValue(String s) {
		nDataType = dtSTRING;
		stringValue = s;
		d = null;
		objValue = s;
	}

	public Date stDateValue() {
		// SimpleDateFormat.parse with a ParsePosition returns null instead of throwing when the
		// text does not match yyyy/MM/dd. A failed parse therefore leaves d null and objValue
		// untouched, and a successful one is cached for later calls.
		if (d == null) {
			java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
					"yyyy/MM/dd");
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			d = formatter.parse(stringValue, pos);
		}
		if (d != null) objValue = d;
		return d;
	}

	public void stDateValue(Date d) {
		nDataType = dtDATE;
		this.d = d;
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
				"yyyy/MM/dd");
		// The text keeps only the date part, while d keeps the full timestamp.
		String ss = formatter.format(d);
		stringValue = ss;
		objValue = d;
	}

	public Date stringToDate(String value) {
		Date d = null;
		String y, m, day;
		String s = value;
		// Drops the first character, then takes the year before the first slash and the month
		// between the slashes. The day is exactly the two characters after the second slash, so a
		// one-digit day must be zero-padded.
		s = s.substring(1);
		int e = s.indexOf('/');
		y = s.substring(0, e);
		int b = e + 1;
		e = s.indexOf('/', b);
		m = s.substring(b, e);
		day = s.substring(e + 1, e + 3);
		Calendar c = Calendar.getInstance();
		// Calendar months start at zero, hence the minus one, and the time-of-day fields keep the
		// current clock time from getInstance.
		c.set(Integer.parseInt(y), Integer.parseInt(m) - 1,
				Integer.parseInt(day));
		d = c.getTime();
		return d;
	}

	public void dDecimalValue(BigDecimal value) {
		nDataType = dtDECIMAL;
		objValue = value;
		stringValue = value.toString();
	}

	public BigDecimal decimalValue() {
		return (BigDecimal) objValue;
	}

	public void dBigIntegerValue(BigInteger value) {
		nDataType = dtBIGINTEGER;
		objValue = value;
		stringValue = value.toString();
	}

	public BigInteger bigIntegerValue() {
		return (BigInteger) objValue;
	}

	public String toString() {
		if ((nDataType == dtERROR) || (nDataType == dtUNKNOWN))
			return "ERROR: " + stringValue;
		else if (objValue == null)
			return "";
		return objValue.toString();
	}
}
