/*
 * Holds a value tagged with one of the dt type codes and routes each arithmetic, comparison,
 * assignment and unary operator to a calculator class chosen by that code. Each operator call
 * creates a new calculator through the static calcMap, copies this object's type and value into
 * it, and calls the same operator on it, so calculators share no state between calls.
 * guessUnKnownResult gives an UNKNOWN value a concrete type by trying the static obj2 converters
 * in a fixed order. Those converters also serve as general coercion helpers.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.calc.BigIntegerCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.BoolCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.DateCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.DecimalCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.ErrorCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.FloatCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.IntegerCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.NullCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.ObjectCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.StringCalculator;
import com.obmerex.shuffle.upgrade.runner.calc.UnKnownCalculator;
import com.obmerex.shuffle.util.DateUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalcResult {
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
	public final static int dtNULL = 10;
	public final static int dtTimeStamp = 11;
	
	/**
	 * Indexed by type code, so its order must match the constants above; index 11 is TIMESTAMP.
	 */
	public final static String[] dataTypeStr = new String[]{"INTEGER","FLOAT","STRING","BOOL","DATE","UNKNOWN","ERROR","DECIMAL","BIGINTEGER","OBJECT","NULL","TIMESTAMP"};
	
	/**
	 * Only codes 0 through 10 are registered; dtTimeStamp has no calculator here.
	 */
	private static final Map<Integer, Class<? extends CalcResult>> calcMap = new HashMap<Integer, Class<? extends CalcResult>>();
	
	static{
		calcMap.put(dtINTEGER, IntegerCalculator.class);
		calcMap.put(dtFLOAT, FloatCalculator.class);
		calcMap.put(dtSTRING, StringCalculator.class);
		calcMap.put(dtBOOL, BoolCalculator.class);
		calcMap.put(dtDATE, DateCalculator.class);
		calcMap.put(dtUNKNOWN, UnKnownCalculator.class);
		calcMap.put(dtERROR, ErrorCalculator.class);
		calcMap.put(dtDECIMAL, DecimalCalculator.class);
		calcMap.put(dtBIGINTEGER, BigIntegerCalculator.class);
		calcMap.put(dtOBJECT, ObjectCalculator.class);
		calcMap.put(dtNULL, NullCalculator.class);
	}
	
	
	/**
	 * One of the dt codes; it selects the calculator in getCalculator.
	 */
	protected int dataType;
	protected Object value;
	
	public CalcResult(){}
	
	public CalcResult(int dataType,Object value){
		this.dataType = dataType;
		this.value = value;
	}
	
	public void setDataType(int type){
		dataType = type;
	}
	
	public int getDataType(){
		return dataType;
	}
	
	public void setValue(Object value){
		this.value = value;
	}
	
	public Object getValue(){
		return value;
	}
	
	
	/**
	 * Every operator below follows this pattern: the argument is passed on untouched, and the
	 * calculator for this object's own type decides how to combine it.
	 */
	public CalcResult plus(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		CalcResult result = calculator.plus( calc);
		return result;
	}
	
	public CalcResult sub(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.sub(calc);
	}
	
	public CalcResult multiply(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.multiply(calc);
	}
	
	public CalcResult divide(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.divide(calc);
	}
	
	public CalcResult less(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.less(calc);
	}
	
	public CalcResult more(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.more(calc);
	}
	
	public CalcResult equal(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.equal(calc);
	}
	
	public CalcResult notEqual(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.notEqual(calc);
	}
	
	public CalcResult lessEqual(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.lessEqual(calc);
	}
	
	public CalcResult moreEqual(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.moreEqual(calc);
	}
	
	public CalcResult assign(CalcResult calc) throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.assign(calc);
	}
	
	public CalcResult reverse() throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.reverse();
	}
	
	
	public CalcResult minus() throws FormulaException{
		CalcResult calculator = getCalculator();
		return calculator.minus();
	}
	
	/**
	 * Relies on each registered class having an accessible no-argument constructor. A code with no
	 * entry, such as dtTimeStamp, gives a null class whose newInstance call fails, and, like any
	 * other reflection failure, this becomes FormulaException SF30002.
	 */
	private CalcResult getCalculator() throws FormulaException{
		CalcResult calc = null;
		try {
			calc = calcMap.get(dataType).newInstance();
		}catch (Exception e) {
			FormulaException ne = new FormulaException("SF30002");
			ne.setContent("运算符【" + calcMap.get(dataType) + "】对应的运算器尚未加载");
			throw ne;
		}
		// The fresh instance holds nothing until the type and value are copied in.
		calc.setDataType(dataType);
		calc.setValue(value);
		return calc;
	}
	
	
	/**
	 * Returns the argument itself unless it is UNKNOWN; a null value stays UNKNOWN with no value.
	 */
	public CalcResult guessUnKnownResult(CalcResult calc){
		if (calc.getDataType() != dtUNKNOWN) return calc;
		CalcResult result = new CalcResult();
		Object value = calc.getValue();
		result.setDataType(dtUNKNOWN);
		if (value==null) return result;
		Object retValue = null;
		// Order matters here: integer parsing comes first, so "12" becomes BIGINTEGER 12, while
		// "1.5" fails here and becomes DECIMAL 1.5. A Double also lands here and is truncated to a
		// BigInteger, and a blank string yields BigInteger zero.
		try{
			retValue = obj2BigInteger(value);
			result.setValue(retValue);
			result.setDataType(dtBIGINTEGER);
			return result;
		}catch(Exception e){}
		try{
			retValue = obj2Decimal(value);
			result.setValue(retValue);
			result.setDataType(dtDECIMAL);
			return result;
		}catch(Exception e){}
		try{
			retValue = obj2Boolean(value);
			// obj2Boolean returns false for any text except "true" or "TRUE", so the text must
			// read back as the result when case is ignored. "false" passes, while "abc" or "True"
			// is rejected and moves on to the date attempt.
			if (!(value instanceof Boolean) && !String.valueOf(value).equalsIgnoreCase(String.valueOf(retValue)))
				throw new IllegalArgumentException(String.valueOf(value));
			result.setValue(retValue);
			result.setDataType(dtBOOL);
			return result;
		}catch(Exception e){}
		try{
			retValue = obj2Date(value);
			result.setValue(retValue);
			result.setDataType(dtDATE);
			return result;
		}catch(Exception e){}
		// Nothing parsed, so strings keep their text and anything else is wrapped as OBJECT.
		if (value instanceof String){
			retValue = (String)value;
			result.setValue(retValue);
			result.setDataType(dtSTRING);
		}else{
			result.setValue(value);
			result.setDataType(dtOBJECT);
		}
		return result;
	}
	
	
	/**
	 * Null becomes the empty string rather than the text "null".
	 */
	public static String obj2String(Object obj){
		if (obj == null)
			return "";
		if (obj instanceof String)
			return (String)obj;
		return String.valueOf(obj);
	}
	
	/**
	 * Wider or fractional numbers are narrowed by intValue, so 3.9 gives 3. Other objects are
	 * parsed from their text, where "1.5" throws NumberFormatException. Null or blank gives 0.
	 */
	public static Integer obj2Integer(Object obj) throws Exception{
		if (obj instanceof Integer)
			return (Integer)obj;
		if (obj instanceof BigDecimal)
			return ((BigDecimal)obj).intValue();
		if (obj instanceof Double)
			return ((Double)obj).intValue();
		if (obj instanceof BigInteger)
			return ((BigInteger)obj).intValue();
		if (obj instanceof Float)
			return ((Float)obj).intValue();
		if (obj != null && hasText(obj)){
			return new Integer(String.valueOf(obj));
		}
		return 0;
	}
	
	
	public static BigInteger obj2BigInteger(Object obj) throws Exception{
		if (obj instanceof BigInteger)
			return (BigInteger)obj;
		if (obj instanceof BigDecimal)
			return ((BigDecimal)obj).toBigInteger();
		// The Double goes through its exact binary value and toBigInteger truncates toward zero,
		// so -2.7 gives -2.
		if (obj instanceof Double){
			BigDecimal decimal = new BigDecimal( ((Double)obj).doubleValue() );
			return decimal.toBigInteger();
		}
		// Float is cut to a long first, which also truncates toward zero.
		if (obj instanceof Float)
			return BigInteger.valueOf(((Float)obj).longValue());
		if (obj != null && hasText(obj))
			return new BigInteger(String.valueOf(obj));
		return BigInteger.ZERO;
	}
	
	
	public static Float obj2Float(Object obj) throws Exception{
		if (obj instanceof Float)
			return (Float)obj;
		if (obj instanceof Integer)
			return ((Integer)obj).floatValue();
		if (obj instanceof BigInteger)
			return ((BigInteger)obj).floatValue();
		if (obj instanceof BigDecimal)
			return ((BigDecimal)obj).floatValue();
		if (obj instanceof Double){
			BigDecimal decimal = new BigDecimal( ((Double)obj).doubleValue() );
			return decimal.floatValue();
		}
		// Text goes through the Float constructor, so "abc" throws NumberFormatException; null or
		// blank gives 0.
		if (obj != null && hasText(obj))
			return new Float(String.valueOf(obj));
		return 0F;
	}
	
	/**
	 * A Double is converted through its shortest decimal text, so 0.1 becomes 0.1. Text goes
	 * through the string constructor and stays exact. Non-numeric text throws
	 * NumberFormatException.
	 */
	public static BigDecimal obj2Decimal(Object obj){
		if (obj instanceof BigDecimal)
			return (BigDecimal)obj;
		if (obj instanceof Double){
			return BigDecimal.valueOf( ((Double)obj).doubleValue() );
		}
		// Other types, such as Integer or Float, are converted from their text, so a Float 0.1f
		// becomes 0.1.
		if (obj != null && hasText(obj))
			return new BigDecimal(String.valueOf(obj));
		return BigDecimal.ZERO;
	}
	
	public static Date obj2Date(Object obj) throws Exception{
		if (obj instanceof Date)
			return (Date)obj;
		String dateStr = obj2String(obj).trim();
		// Eight characters get hyphens after the fourth and sixth before parseDayFormat; ten
		// characters are handed over as they are, and nineteen go to parseSecFormat.
		if (dateStr.length() == 8)
			return DateUtils.parseDayFormat(dateStr.substring(0, 4) + "-" + dateStr.substring(4,6) +
															"-" +dateStr.substring(6, 8));
		if (dateStr.length() == 10)
			return DateUtils.parseDayFormat(dateStr);
		if (dateStr.length() == 19)
			return DateUtils.parseSecFormat(dateStr);
		// Other lengths, including the empty text from null, fall back to the default-locale
		// DateFormat, whose parse throws ParseException on text it cannot read.
		return DateFormat.getDateInstance().parse(dateStr);
	}
	
	public static Boolean obj2Boolean(Object obj) throws Exception{
		if (obj instanceof Boolean)
			return (Boolean)obj;
		if (obj != null && hasText(obj)){
			String boolStr = String.valueOf(obj);
			// Only these two exact spellings give true; "True" or "yes" gives false, as do null
			// and blank text.
			if (boolStr.equals("true") || boolStr.equals("TRUE"))
				return true;
			else
				return false;
		}else
			return false;
	}
	
	/**
	 * True when the object's text has at least one non-whitespace character.
	 */
	private static boolean hasText(Object Object1){
		if (Object1 == null)
			return false;
		String str = Object1.toString();
	    if (!hasLength(str)) {
	      return false;
	    }
	    int strLen = str.length();
	    for (int i = 0; i < strLen; ++i)
	      if (!Character.isWhitespace(str.charAt(i)))
	        return true;
	    return false;
	  }

	private static boolean hasLength(CharSequence str)
	  {
	    return ((str != null) && (str.length() > 0));
	  }
	@Override
	public String toString(){
		return String.valueOf(value);
	}
}
