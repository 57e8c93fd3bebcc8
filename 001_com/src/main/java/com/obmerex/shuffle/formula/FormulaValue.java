package com.obmerex.shuffle.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 公式运算结果及中间结果结构类. 读取数值文本并进行数据类型转换.
 */
public class FormulaValue {
	
	/**
	 * (non-javadoc) 数据类型：整数, 浮点数, 字符串, 布尔变换, 时间, 未定义类型, 出错, Decimal, BigInteger, 对象.
	 */
	public int nDataType;
	/**
	 * (non-javadoc) 值的字符串类型. 所有数值统一都在保存一份字符串, 以备进行强制类型转换时方便.
	 */
	private String stringValue;
	/**
	 * stringValue is the shared store. Getters re-parse it and overwrite objValue with the parsed
	 * type, so getValue() reflects the last getter called.
	 */
	private Object objValue=null;
	/**
	 * 中间变量--日期值.
	 */
	Date d;
	/**
	 * These codes index dataTypeStr; the two must stay in step.
	 */
	public static final int dtINTEGER = 0;
	public static final int dtFLOAT = 1;
	public static final int dtSTRING = 2;
	public static final int dtBOOL = 3;
	public static final int dtDATE = 4;
	public static final int dtUNKNOWN = 5;
	public static final int dtERROR = 6;
	public static final int dtDECIMAL = 7;
	public static final int dtBIGINTEGER = 8;
	public static final int dtOBJECT = 9;
	/**
	 * (non-javadoc) 数据类型文字, 按数据类型编号排列.
	 */
	public static final String[] dataTypeStr = {"INTEGER", "FLOAT", "STRING",
		"BOOL", "DATE", "UNKNOWN", "ERROR", "DECIMAL", "BIGINTEGER", "OBJECT"};

	/**
	 * 构造函数.
	 */
	public FormulaValue() {
		super();
	}

  /**
   * (non-javadoc) 获取布尔类型的值.
   *
   * @return boolean 布尔类型的值
   */
	public boolean bBooleanValue() {
		// parseBoolean accepts "true" in any letter case; any other text, or null, gives false.
		objValue=Boolean.valueOf(stringValue);
    return Boolean.parseBoolean(stringValue);
  }

  /**
   * (non-javadoc) 设置布尔类型的值.
   *
   * @param b 待设置的值
   */
	public void bBooleanValue(boolean b) {
		nDataType = dtBOOL;
    stringValue = String.valueOf(b);
    objValue=Boolean.valueOf(b);
  }

  /**
   * (non-javadoc) 获取浮点类型的值.
   *
   * @return float 浮点类型的值
   */
	public float dFloatValue() {
		// Always parses as Float, so a value set as double loses precision here and objValue
		// becomes a Float.
		objValue = new Float(stringValue);
    return ((Float)objValue).floatValue();
  }

  /**
   * (non-javadoc) 设置浮点类型的值.
   *
   * @param f 待设置的值
   */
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

  /**
   * (non-javadoc) 设置对象值, 并按对象类型确定数据类型.
   *
   * @param value 待设置的值, 为null时不做处理
   */
  public void setValue(Object value) {
	  // Null leaves the previous value and type untouched. Any other value clears the cached date.
	  if(null==value)return;
	  objValue=value;
	  d=null;
	  nDataType=dtOBJECT;
	if (value instanceof String) {
    	stringValue=value.toString();
      nDataType = FormulaValue.dtSTRING;
    }
    else if (value instanceof java.util.Date) {
      nDataType = FormulaValue.dtDATE;
      stDateValue((java.util.Date)value);
    }
    else if (value instanceof Float) {
      nDataType = FormulaValue.dtFLOAT;
      stringValue = value.toString();
    }
    else if (value instanceof Double) {
        nDataType = FormulaValue.dtFLOAT;
        stringValue = value.toString();
      }
    else if (value instanceof Long) {
      nDataType = FormulaValue.dtINTEGER;
  	stringValue = value.toString();
      // A Long outside the int range throws NumberFormatException here.
      objValue=new Integer(stringValue);
    }
    else if (value instanceof Integer) {
      nDataType = FormulaValue.dtINTEGER;
  	stringValue = value.toString();
    }
    else if (value instanceof Boolean) {
      nDataType = FormulaValue.dtBOOL;
  	stringValue = value.toString();
    }
    else if (value instanceof BigDecimal) {
    	dDecimalValue( (BigDecimal)value);
    }
    else if (value instanceof BigInteger) {
    	dBigIntegerValue( (BigInteger)value);
    }
    else {
      // stringValue keeps its old content; sStringValue() then uses objValue.toString().
      nDataType = FormulaValue.dtOBJECT;
    }
  
  }
  /**
   * (non-javadoc) 获取整数类型的值.
   * 
   * @return int 整数类型的值
   */
	public int nIntValue() {
		objValue=new Integer(stringValue);
    return Integer.parseInt(stringValue);
  }

  /**
   * (non-javadoc) 设置整数类型的值.
   *
   * @param i 待设置的值
   */
  public void nIntValue(int i) {
    nDataType = dtINTEGER;
    stringValue = String.valueOf(i);
    objValue=i;
  }

  /**
   * (non-javadoc) 获取字符串类型的值.
   *
   * @return String 字符串类型的值
   */
	public String sStringValue() {
		// With nothing set this returns an empty string. For types other than object, objValue is
		// replaced by the string.
		if(objValue==null)return "";
		if(nDataType==dtOBJECT){
			stringValue=objValue.toString();
			return stringValue;
		}
		objValue=stringValue;
    return stringValue;
  }

  /**
   * (non-javadoc) 设置字符串类型的值.
   *
   * @param s 待设置的值
   */
	public void sStringValue(String s) {
		nDataType = dtSTRING;
    stringValue = s;
    // Clears the cached date so stDateValue() re-parses the new text.
    d=null;
    objValue=s;
  }

	/**
	 * (non-javadoc) 获取日期类型的值. 没有日期时按"yyyy/MM/dd"解析字符串值, 解析失败返回null;
	 * 
	 * @return Date 日期类型的值
	 */
	public Date stDateValue() {
		// A parse failure returns null instead of throwing. A parsed date stays cached until
		// setValue, sStringValue(String) or stDateValue(Date) replaces it.
		if (d == null) {
			SimpleDateFormat formatter = new SimpleDateFormat (
					"yyyy/MM/dd");
		    ParsePosition pos = new ParsePosition(0);
			d = formatter.parse(stringValue, pos);
		}
		if (d != null) objValue=d;
		return d;
	}

  /**
   * (non-javadoc) 设置日期类型的值.
   *
   * @param d 待设置的值, 字符串值按"yyyy/MM/dd"格式保存
   */
	public void stDateValue(Date d) {
		nDataType = dtDATE;
		this.d=d;
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
	    String ss = formatter.format(d);
	    stringValue = ss;
	    objValue=d;
	}
	  /**
	   * (non-javadoc) 字符串转日期.
	   *
	   */
	  
	  public Date stringToDate(String value){
		    int firstSlash = 0; //第一个斜杠的位置
		    int secondSlash = 0; //第二个斜杠的位置
		    Date d = null;
		    String s = value;
		    // The first character is dropped. The rest must be year/month/day with a two-digit
		    // day, else StringIndexOutOfBoundsException.
		    s = s.substring(1); //去掉首字符
		    firstSlash = s.indexOf('/'); //搜索第一个斜杠
		    String y = s.substring(0, firstSlash); //取年
		    secondSlash = s.indexOf('/', firstSlash+1); //搜索第二个斜杠
		    String m = s.substring(firstSlash+1, secondSlash); //取月
		    String day = s.substring(secondSlash+1, secondSlash+3); //取日
		    Calendar c = Calendar.getInstance();  
		    // The month is 1-based in the text and 0-based in Calendar. Hour, minute and second
		    // keep the current time.
		    c.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(day));
		    d = c.getTime();
		   
	    return d;
	  }
	public void dDecimalValue(BigDecimal value) {
		nDataType = dtDECIMAL;
		objValue=value;
		stringValue=value.toString();
	}
	/**
	 * Valid only after a decimal setter; otherwise the cast throws ClassCastException, e.g. after
	 * nIntValue(int).
	 */
	public BigDecimal decimalValue(){
		return (BigDecimal)objValue;
	}
	public void dBigIntegerValue(BigInteger value) {
		nDataType = dtBIGINTEGER;
		objValue=value;
		stringValue=value.toString();
	}
	
	public BigInteger bigIntegerValue(){
		return (BigInteger)objValue;
	}
  
  @Override
  public String toString(){
	if(nDataType==FormulaValue.dtERROR||nDataType==FormulaValue.dtUNKNOWN){
		return "ERROR: "+stringValue;
	}
	if(objValue==null)return "";
	return objValue.toString();
  }
}
