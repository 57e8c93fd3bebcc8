/*
 * Defines the integer token codes used by the formula package and pairs a lexeme with one of them.
 * Single-character operators use their own character code. Multi-character operators, keywords and
 * value kinds use negative codes, which cannot collide with any char code.
 */
package com.obmerex.shuffle.formula;

public class Symbol {
  public static final int T_ADD = '+';
  public static final int T_MINUS = '-';
  public static final int T_MULT = '*';
  public static final int T_DIV = '/';
  public static final int T_NOT = '!';
  public static final int T_EQUAL = '=';
  public static final int T_LESS = '<';
  public static final int T_GREAT = '>';
  public static final int T_LBRACKET = '(';
  public static final int T_RBRACKET = ')';
  public static final int T_COMMA = ',';

  /**
   * Negative codes for the two-character comparison operators, kept apart from the positive char
   * codes above.
   */
  public static final int T_LESSEQUAL = -10;
  public static final int T_GREATEQUAL = -11;
  public static final int T_NOTEQUAL = -12;

  /**
   * T_EOF and T_EOL have the same values as StreamTokenizer.TT_EOF and TT_EOL, the newline
   * character.
   */
  public static final int T_EOF = -1;
  public static final int T_EOL = 10;
  public static final int T_INT = -2;
  public static final int T_REAL = -3;
  public static final int T_WORD = -4;
  public static final int T_STRING = -5;
  public static final int T_DATE = -6;
  public static final int T_ID = -7;
  public static final int T_FUNID = -8;
  public static final int T_ERROR = -9;
  public static final int T_AND = -14;
  public static final int T_OR = -15;
  public static final int T_BOOLEAN = -18;
  public static final int T_NIL = -19;
  public static final int T_NOTHING = -20;
  public static final int T_ENDLINE = -21;

  public static final int T_BIG_INTEGER = -22;
  public static final int T_DECIMAL = -23;

  /**
   * Stores the lexeme as written, e.g. "<=", together with its code, e.g. T_LESSEQUAL.
   */
  private int fieldType = 0;
  private String fieldString;

  public Symbol(String name, int type) {
    super();
    setString(name);
    setType(type);
  }
  public String getString() {
    return fieldString;
  }
  public int getType() {
    return fieldType;
  }
  public void setString(String string) {
   fieldString=string;
  }
  public void setType(int type) {
    fieldType=type;
  }
}
