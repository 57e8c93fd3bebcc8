/*
 * Holds one lexical token: its type code from Symbol, its source text, and a typed value kept in a
 * single Object slot.
 */
package com.obmerex.shuffle.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class Token {
  public int tokenType = 0;
  public String tokenName = null;
  /**
   * Value slot shared by all the typed setters. Each getter casts it, so reading with the wrong
   * getter throws ClassCastException, and getTokenInt, getTokenReal or getTokenBool on an unset
   * slot throw NullPointerException.
   */
  private Object object = null;

  void newMethod() {
  }

  public boolean getTokenBool() {
    return ((Boolean) object).booleanValue();
  }
  public Date getTokenDate() {
    return ((Date) object);
  }
  public int getTokenInt() {
    return ((Integer) object).intValue();
  }
  public String getTokenName() {
    return tokenName;
  }
  public float getTokenReal() {
    return ((Float) object).floatValue();
  }
  public int getType() {
    return tokenType;
  }
  public void setTokenBool(boolean b) {
    tokenType = Symbol.T_BOOLEAN;
    object = Boolean.valueOf(b);
  }
  public void setTokenDate(Date date) {
    tokenType = Symbol.T_DATE;
    object = date;
  }
  /**
   * Unlike setTokenBool and setTokenDate, this setter and the real, BigInteger and decimal setters
   * leave tokenType unchanged, so callers must also call setType.
   */
  public void setTokenInt(int i) {
    object = Integer.valueOf(i);
  }
  public void setTokenName(String name) {
    tokenName = name;
  }
  public void setTokenReal(float f) {
    object = new Float(f);
  }
  public void setTokenBigInteger(BigInteger value) {
    object = value;
  }
  public BigInteger getTokenBigInteger() {
    return (BigInteger) object;
  }

  public void setTokenDecimal(BigDecimal value) {
    object = value;
  }
  public BigDecimal getTokenDecimal() {
    return (BigDecimal) object;
  }
  public void setType(int type) {
    tokenType = type;
  }
  /**
   * Produces the name and the type code, e.g. "x:-7" for an identifier token named x.
   */
  public String toString() {
    return (tokenName + ":" + tokenType);
  }
}
