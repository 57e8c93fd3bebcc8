/*
 * String-in, string-out arithmetic and comparison helpers: each method parses its arguments into
 * BigDecimal or BigInteger, computes the result and returns it as a string or a boolean. A
 * malformed number makes the constructor throw NumberFormatException.
 */
package com.obmerex.shuffle.formula;

import java.math.BigDecimal;
import java.math.BigInteger;

public class EChannelsMath {  
    
 public EChannelsMath() {  
 }  

 /**
  * The exact sum is truncated toward zero to the given scale; for example "1.239" + "0.004" with
  * scale 2 is 1.243, returned as "1.24", and a negative -1.009 becomes "-1.00".
  */
 public static String addBigDecimal(String src1, String src2, int scale) {
  	BigDecimal value = new BigDecimal(src1);
  	value = value.add( new BigDecimal(src2) );
  	value = value.setScale(scale, BigDecimal.ROUND_DOWN);
  	return value.toString();
  }

 /**
  * Without a scale the result keeps the larger operand scale, so "1.5" + "2.25" returns "3.75" and
  * "1" + "2.0" returns "3.0".
  */
 public static String addBigDecimal(String src1, String src2) {
  	BigDecimal value = new BigDecimal(src1);
  	value = value.add( new BigDecimal(src2) );
  	return value.toString();
  }

 public static String subtractBigDecimal(String src1, String src2, int scale) {
  	BigDecimal value = new BigDecimal(src1);
  	value = value.subtract( new BigDecimal(src2) );
  	value = value.setScale(scale, BigDecimal.ROUND_DOWN);
  	return value.toString();
  }

 public static String subtractBigDecimal(String src1, String src2) {
  	BigDecimal value = new BigDecimal(src1);
  	value = value.subtract( new BigDecimal(src2) );
  	return value.toString();
  }

 /**
  * The exact product carries the sum of the operand scales before truncation; 1.25 × 1.5 is 1.875,
  * so scale 1 returns "1.8".
  */
 public static String multiplyBigDecimal(String src1, String src2, int scale) {
  	BigDecimal value = new BigDecimal(src1);
  	value = value.multiply( new BigDecimal(src2) );
  	value = value.setScale(scale, BigDecimal.ROUND_DOWN);
  	return value.toString();
  }

 /**
  * Product scale is the sum of the operand scales: "1.5" × "2.0" returns "3.00".
  */
 public static String multiplyBigDecimal(String src1, String src2) {
  	BigDecimal value = new BigDecimal(src1);
  	value = value.multiply( new BigDecimal(src2) );
  	return value.toString();
  }

 /**
  * This divide overload keeps the dividend's scale and truncates, so "10" / "3" returns "3" while
  * "10.00" / "3" returns "3.33"; a zero divisor throws ArithmeticException.
  */
 public static String divideBigDecimal(String src1, String src2) {
  	BigDecimal value = new BigDecimal(src1);
  	value = value.divide( new BigDecimal(src2), BigDecimal.ROUND_DOWN );
  	return value.toString();
  }
 public static String addBigInteger(String src1, String src2) {
  	BigInteger value = new BigInteger(src1);
  	value = value.add( new BigInteger(src2) );
  	return value.toString();
  }
 
 public static String subtractBigInteger(String src1, String src2) {
  	BigInteger value = new BigInteger(src1);
  	value = value.subtract( new BigInteger(src2) );
  	return value.toString();
  }
 
 public static String multiplyBigInteger(String src1, String src2) {
  	BigInteger value = new BigInteger(src1);
  	value = value.multiply( new BigInteger(src2) );
  	return value.toString();
  }
 
 /**
  * BigInteger division truncates toward zero: "-7" / "2" returns "-3"; a zero divisor throws
  * ArithmeticException.
  */
 public static String divideBigInteger(String src1, String src2) {
  	BigInteger value = new BigInteger(src1);
  	value = value.divide( new BigInteger(src2) );
  	return value.toString();
  }
 
 /**
  * BigDecimal.compareTo returns only -1, 0 or 1 and ignores scale, so "2.0" and "2.00" compare as
  * equal in every check here.
  */
 public static boolean bigThan(String str1, String str2) {
 	 BigDecimal value1=new BigDecimal(str1);
 	 BigDecimal value2=new BigDecimal(str2); 

 	 if (value1.compareTo(value2) ==1) {
 		  return true;
 	 }
 	 else {
 	  return false;
 	 }
   }
 
 public static boolean smallThan(String str1, String str2) {
  	 BigDecimal value1=new BigDecimal(str1);
  	 BigDecimal value2=new BigDecimal(str2); 

  	 if (value1.compareTo(value2) ==-1) {
  		  return true;
  	 }
  	 else {
  	  return false;
  	 }
    }
 
 /**
  * True when the first value is greater than or equal to the second; small_equalThan is the mirror
  * case.
  */
 public static boolean big_equalThan(String str1, String str2) {
  	 BigDecimal value1=new BigDecimal(str1);
  	 BigDecimal value2=new BigDecimal(str2); 

  	 if (value1.compareTo(value2) ==-1) {
  		  return false;
  	 }
  	 else {
  	  return true;
  	 }
    }
 
 public static boolean small_equalThan(String str1, String str2) {
  	 BigDecimal value1=new BigDecimal(str1);
  	 BigDecimal value2=new BigDecimal(str2); 

  	 if (value1.compareTo(value2) ==1) {
  		  return false;
  	 }
  	 else {
  	  return true;
  	 }
    }
 
 public static boolean not_equalThan(String str1, String str2) {
   	 BigDecimal value1=new BigDecimal(str1);
   	 BigDecimal value2=new BigDecimal(str2); 

   	 if (value1.compareTo(value2) ==0) {
   		  return false;
   	 }
   	 else {
   	  return true;
   	 }
     }
 
 /**
  * Only integer strings are accepted: "1.0" throws NumberFormatException here, while equalsFloat
  * treats "1.0" and "1.00" as equal.
  */
 public static boolean equalsint(String str1, String str2){
	 BigInteger value1=new BigInteger(str1);
	 BigInteger value2=new BigInteger(str2);
	 
	 if (value1.compareTo(value2)==0){
		 return true;
	 }
	 else
		 return false;
 }
 
 public static boolean equalsFloat(String str1,String str2){
	 BigDecimal value1=new BigDecimal(str1);
	 BigDecimal value2=new BigDecimal(str2);
	 
	 if (value1.compareTo(value2)==0){
		 return true;
	 }
	 else
		 return false;
	 
 }
 
}
