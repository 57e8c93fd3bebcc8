/*
 * Holds one formula value tagged with a type code and runs arithmetic, comparison, assignment and
 * negation on it by handing the work to a calculator class chosen by that code. Each operation
 * calls getCalculator, which looks up the class name for the current dataType in calcMap, creates
 * a fresh instance by reflection, copies dataType and value into it and calls the same operation
 * on that instance. The calculator classes must therefore be CalcResult subclasses, since the new
 * instance is cast to CalcResult. guessUnKnownResult turns an untyped value into a typed one by
 * trying the protected obj2 converters in a fixed order, and subclasses can use those converters
 * too.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.FormulaException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 定义了动态类型的运算结果,具体运算按数据类型委托给对应的运算器
 */
public class CalcResult {
	/**计算结果的数据类型：整型*/
	public final static int dtINTEGER   = 0;
	/**计算结果的数据类型：浮点数*/
	public final static int dtFLOAT     = 1;
	/**计算结果的数据类型：字符串*/
	public final static int dtSTRING    = 2;
	/**计算结果的数据类型：布尔类型*/
	public final static int dtBOOL      = 3;
	/**计算结果的数据类型：日期*/
	public final static int dtDATE      = 4;
	/**计算的数据类型：不确定*/
	public final static int dtUNKNOWN   = 5;
	/**计算的数据类型：错误*/
	public final static int dtERROR     = 6;
	/**计算的数据类型：高精度小数*/
	public final static int dtDECIMAL   = 7;
	/**计算的数据类型：超大整数*/
	public final static int dtBIGINTEGER   = 8;
	/**计算的数据类型：对象*/
	public final static int dtOBJECT     = 9;
	
	/**
	 * Type names indexed by code, so dataTypeStr[dtDECIMAL] is "DECIMAL"; the order must stay
	 * aligned with the constants 0 to 9.
	 */
	public final static String[] dataTypeStr=new String []{"INTEGER","FLOAT","STRING","BOOL","DATE","UNKNOWN","ERROR","DECIMAL","BIGINTEGER","OBJECT"};
	
	/**
	 * Maps each type code to the fully qualified calculator class that getCalculator loads; a code
	 * with no entry makes every operation fail with FormulaException SF30002.
	 */
	private static final Map<Integer, String > calcMap =new HashMap<Integer, String>();
	
	static{
		calcMap.put(dtINTEGER, "com.obmerex.shuffle.upgrade.runner.calc.IntegerCalculator");
		calcMap.put(dtFLOAT, "com.obmerex.shuffle.upgrade.runner.calc.FloatCalculator");
		calcMap.put(dtSTRING, "com.obmerex.shuffle.upgrade.runner.calc.StringCalculator");
		calcMap.put(dtBOOL, "com.obmerex.shuffle.upgrade.runner.calc.BoolCalculator");
		calcMap.put(dtDATE, "com.obmerex.shuffle.upgrade.runner.calc.DateCalculator");
		calcMap.put(dtUNKNOWN, "com.obmerex.shuffle.upgrade.runner.calc.UnKnownCalculator");
		calcMap.put(dtERROR, "com.obmerex.shuffle.upgrade.runner.calc.ErrorCalculator");
		calcMap.put(dtDECIMAL, "com.obmerex.shuffle.upgrade.runner.calc.DecimalCalculator");
		calcMap.put(dtBIGINTEGER, "com.obmerex.shuffle.upgrade.runner.calc.BigIntegerCalculator");
		calcMap.put(dtOBJECT, "com.obmerex.shuffle.upgrade.runner.calc.ObjectCalculator");
	}
	
	/**
	 * Callers keep dataType and value consistent; nothing in this class checks that value actually
	 * fits the code.
	 */
	protected int    dataType;
	protected Object value;

	public CalcResult() {
	}
	/**
	 * 构造一个运算结果
	 * @param dataType 数据类型,本类dtXXX常量之一
	 * @param value 对应类型的值
	 */
	public CalcResult(int dataType,Object value){
	   this.dataType=dataType;
	   this.value=value;
	}
	/**
	 * 设置数据类型
 	* @param type 本类dtXXX常量之一
	 */
	public void setDataType(int type){
	   this.dataType=type;
	}
	/**
	 * 获得数据类型
	 * @return
	 */
	public int getDataType(){
    	return dataType;
    }
	/**
	 * 设置计算结果的value，该value必须和dataType相对应
	 * @param value
	 */
	public void setValue(Object value){
	   this.value=value;
	}
	/**
	 * 获得计算结果的value
	 * @return
	 */
	public Object getValue(){
    	return value;
    }
	/**
	 * 两个同类型数据相加
	 * @param calc 需要相加的变量
	 * @return 返回相加后的值 
	 * @throws FormulaException
	 */
	public CalcResult plus(CalcResult calc) throws FormulaException{
		// The calculator is a separate object holding this result's type and value reference, so
		// this object's own fields are not changed by the delegation.
		CalcResult calculator=getCalculator();
		CalcResult result=calculator.plus(calc);
		return result;
	}
	
	/**
	 * 两个同类型数据相减
	 * @param calc 被减的变量
	 * @return 返回差
	 * @throws FormulaException
	 */
	public CalcResult sub(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.sub(calc);
	}
	
	/**
	 * 两个同类型数据相乘
	 * @param calc 相乘的变量
	 * @return 返回积
	 * @throws FormulaException
	 */
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.multiply(calc);
	}
	
	/**
	 * 两个同类型数据相除
	 * @param calc 被除的变量
	 * @return 返回商
	 * @throws FormulaException
	 */
	public CalcResult divide(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.divide(calc);
	}
	
	/**
	 * 判断变量是否小于某一变量
	 * @param calc 比较的变量
	 * @return 布尔型结果
	 * @throws FormulaException
	 */
	public CalcResult less(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.less(calc);
	}
	
	/**
	 * 判断变量是否大于某一变量
	 * @param calc 比较的变量
	 * @return 布尔型结果
	 * @throws FormulaException
	 */
	public CalcResult more(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.more(calc);
	}
	
	/**
	 * 判断变量是否等于某一变量
	 * @param calc 比较的变量
	 * @return 布尔型结果
	 * @throws FormulaException
	 */
	public CalcResult equal(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.equal(calc);
	}
	
	/**
	 * 判断变量是否不等于某一变量
	 * @param calc 比较的变量
	 * @return 布尔型结果
	 * @throws FormulaException
	 */
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.notEqual(calc);
	}
	
	/**
	 * 判断变量是否小于等于某一变量
	 * @param calc 比较的变量
	 * @return 布尔型结果
	 * @throws FormulaException
	 */
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.lessEqual(calc);
	}

	/**
	 * 判断变量是否大于等于某一变量
	 * @param calc 比较的变量
	 * @return 布尔型结果
	 * @throws FormulaException
	 */
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.moreEqual(calc);
	}
	
	/**
	 * 给变量赋值
	 * @param calc 被赋值的变量
	 * @return 返回赋值后的新变量
	 * @throws FormulaException
	 */
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.assign(calc);
	}
	
	
	/**
	 * 取非
	 * @return 布尔型结果
	 * @throws FormulaException
	 */
	public CalcResult reverse() throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.reverse();
	}

	/**
	 * 取负
	 * @return 取负后的结果
	 * @throws FormulaException
	 */
	public CalcResult minus() throws FormulaException {
		CalcResult calculator=getCalculator();
		return calculator.minus();
	}

	/**
	 * Loads and instantiates the calculator on every operation call, with no caching.
	 */
	private CalcResult getCalculator() throws FormulaException{
		CalcResult calc=null;
		try {
			// For an unmapped code calcMap returns null and Class.forName throws; any failure to
			// find, create or cast the class ends in the catch below.
			calc = (CalcResult)Class.forName(calcMap.get(dataType)).newInstance();
		} catch (Exception e) {
			FormulaException ne=new FormulaException("SF30002");
			ne.setContent("运算符【"+calcMap.get(dataType)+"】对应的运算器尚未加载");
			throw ne;
		} 
		// Copying type and value makes the new calculator stand for the same operand as this
		// object.
		calc.setDataType(dataType);
		calc.setValue(value);
		return calc;
	}

	/**
	 * Returns a typed argument unchanged and, for dtUNKNOWN, builds a new result from the first
	 * conversion that succeeds: BigInteger, then BigDecimal, then Boolean, then Date, then String
	 * or plain object. For example "12" becomes BIGINTEGER 12, "1.5" fails the BigInteger parse
	 * and becomes DECIMAL 1.5, and "true" becomes BOOL. An eight-digit text is taken as BIGINTEGER
	 * before a date is tried. A Float 1.5 goes through longValue and becomes BIGINTEGER 1, losing
	 * the fraction.
	 */
	public CalcResult guessUnKnownResult(CalcResult calc){
		if(calc.getDataType()!=dtUNKNOWN) return calc;
		
		CalcResult result=new CalcResult();
		Object value=calc.getValue();
		
		result.setDataType(dtUNKNOWN);
		// A null value is not guessed; the result stays dtUNKNOWN with a null value.
		if(value==null) return result;
		
		Object retValue=null;
		try{
			
			retValue=obj2BigInteger(value);
			result.setValue(retValue);
			result.setDataType(dtBIGINTEGER);
			return result;
		}
		catch(Exception e1){
			try{
				retValue=obj2Decimal(value);
				result.setValue(retValue);
				result.setDataType(dtDECIMAL);
				return result;
			}
			catch(Exception e2){
				try{
					retValue=obj2Boolean(value);
					result.setValue(retValue);
					result.setDataType(dtBOOL);
					return result;
				}
				catch(Exception e3){
					try{
						retValue=obj2Date(value);
						result.setValue(retValue);
						result.setDataType(dtDATE);
						return result;
					}
					catch(Exception e4){
						// Reached only when all four conversions threw; text is kept as STRING,
						// anything else is wrapped as OBJECT.
						if(value instanceof String){
							retValue=(String)value;
							result.setValue(retValue);
							result.setDataType(dtSTRING);
							return result;
						}
						else{
							result.setValue(value);
							result.setDataType(dtOBJECT);
							return result;
						}
					}
				}
			}
		}
		
	}
	/**
	 * Null maps to the empty string, unlike toString, which gives "null".
	 */
	protected String obj2String(Object obj){
		if(obj==null) return "";
		if(obj instanceof String) return (String)obj;
		return String.valueOf(obj);
	}
	
	/**
	 * BigDecimal, BigInteger and Float are narrowed with intValue, which drops any fraction and
	 * does not throw on overflow. Anything else is parsed from its text, so Double 2.0 gives "2.0"
	 * and null gives "null", and both throw NumberFormatException.
	 */
	protected Integer obj2Integer(Object obj) throws Exception{
		if(obj instanceof Integer) return (Integer)obj;
		else if(obj instanceof BigDecimal) return ((BigDecimal)obj).intValue();
		else if(obj instanceof BigInteger) return ((BigInteger)obj).intValue();
		else if(obj instanceof Float) return ((Float)obj).intValue();
		return new Integer(String.valueOf(obj));
	}
	
	/**
	 * BigDecimal 2.7 becomes 2 through toBigInteger. Other values are parsed from their text, so
	 * "1.5" or null throws NumberFormatException, which guessUnKnownResult relies on to move to
	 * the next type.
	 */
	protected BigInteger obj2BigInteger(Object obj) throws Exception{
		if(obj instanceof BigInteger) return (BigInteger)obj;
		else if(obj instanceof BigDecimal) return ((BigDecimal)obj).toBigInteger();
		else if(obj instanceof Float) return BigInteger.valueOf(((Float)obj).longValue());
		return new BigInteger(String.valueOf(obj));
	}
	
	/**
	 * Double and Long are not listed and go through text parsing, so Double 1.5 becomes "1.5" and
	 * then 1.5f; null becomes "null" and throws.
	 */
	protected Float obj2Float(Object obj) throws Exception{
		if(obj instanceof Float) return (Float)obj;
		else if(obj instanceof Integer) return ((Integer)obj).floatValue();
		else if(obj instanceof BigInteger) return ((BigInteger)obj).floatValue();
		else if(obj instanceof BigDecimal) return ((BigDecimal)obj).floatValue();
		return new Float(String.valueOf(obj));
	}
	
	/**
	 * A Double is converted through its shortest decimal text, so 0.1 becomes 0.1.
	 */
	protected BigDecimal obj2Decimal(Object obj) throws Exception{
		if(obj instanceof BigDecimal) return (BigDecimal)obj;
		else if(obj instanceof Double) return BigDecimal.valueOf(((Double)obj).doubleValue());
		// Other types, including Integer and Float, are parsed from their text; null becomes
		// "null" and throws NumberFormatException.
		return new BigDecimal(String.valueOf(obj));
	}
	
	/**
	 * Eight-character text in yyyyMMdd form is rewritten as yyyy-MM-dd before parsing, and
	 * ten-character text is parsed as yyyy-MM-dd. Other text uses the default locale's date
	 * format, so the strings accepted depend on the JVM locale. A failure throws ParseException.
	 */
	protected Date obj2Date(Object obj) throws Exception{
		if(obj instanceof Date) return (Date)obj;
		// Trimming keeps surrounding spaces from affecting the 8- and 10-character checks; null
		// becomes the text "null", which fails the default-format parse.
		String dateStr=String.valueOf(obj).trim();	
		if(dateStr.length()==8)
			return new SimpleDateFormat("yyyy-MM-dd").parse(dateStr.substring(0, 4)+"-"+dateStr.substring(4, 6)+"-"+dateStr.substring(6, 8));
		else if(dateStr.length()==10)
			return new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
		return DateFormat.getDateInstance().parse(dateStr);
	}
	
	protected Boolean obj2Boolean(Object obj) throws Exception{
		if(obj instanceof Boolean) return (Boolean)obj;
		String boolStr=String.valueOf(obj);
		// Only the exact lowercase words match; "TRUE", "1" or null fall through to the bare
		// Exception, which guessUnKnownResult reads as "not a boolean".
		if(boolStr.equals("true")) return true;
		if(boolStr.equals("false")) return false;
		throw new Exception();
	}
	
	/**
	 * Shows only the value, not the type code; a null value prints as "null".
	 */
	public String toString(){
		return String.valueOf(value);
	}
}
