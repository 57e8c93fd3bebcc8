/*
 * Process-wide registry of formula functions, keyed by their @-prefixed call names. A static
 * initializer registers one shared instance of each built-in when the class loads, and lookups go
 * through getFunction. Registering again under an existing name replaces the earlier function.
 */
package com.obmerex.shuffle.formula.function;

import java.util.HashMap;
import java.util.Map;

public class NativeFunctionManager {
  /**
   * Shared by every instance and by the static methods; keys are matched case-sensitively.
   */
  static Map funcs = new HashMap();
  static {
    Length lenFunc = new Length();
    NativeFunctionManager.registFunction("@Length", lenFunc);

    StringToBigInteger toBigInteger = new StringToBigInteger();
    NativeFunctionManager.registFunction("@StringToBigInteger", toBigInteger);

    StringToDate toDate = new StringToDate();
    NativeFunctionManager.registFunction("@StringToDate", toDate);

    StringToDecimal toDecimal = new StringToDecimal();
    NativeFunctionManager.registFunction("@StringToDecimal", toDecimal);

    StringToFloat toFloat = new StringToFloat();
    NativeFunctionManager.registFunction("@StringToFloat", toFloat);

    StringToInt toInt = new StringToInt();
    NativeFunctionManager.registFunction("@StringToInt", toInt);

    SubString subStr = new SubString();
    NativeFunctionManager.registFunction("@SubString", subStr);

    ToString toStr = new ToString();
    NativeFunctionManager.registFunction("@ToString", toStr);

    ToChinessCurrencyStr toChs = new ToChinessCurrencyStr();
    NativeFunctionManager.registFunction("@ToChineseCurrencyStr", toChs);

    IndexOfSubString idxOf = new IndexOfSubString();
    NativeFunctionManager.registFunction("@IndexOfSubString", idxOf);

    CurrentDate curDate = new CurrentDate();
    NativeFunctionManager.registFunction("@CurrentDate", curDate);

    IsExceptionFunc isException = new IsExceptionFunc();
    NativeFunctionManager.registFunction("@IsException", isException);

    IsNull isNull = new IsNull();
    NativeFunctionManager.registFunction("@IsNull", isNull);

  }
  /**
   * Returns null for a name that has no registered function.
   */
  public static Function getFunction(String functionName) {
    return (Function) funcs.get(functionName);
  }
  public static void registFunction(String functionName, Function function) {
    funcs.put(functionName, function);
  }
  public void addFunction(Function function) {
    String functionName = function.getName();
    if (functionName.charAt(0) != '@') {
      functionName = '@' + functionName;
    }
    funcs.put(functionName, function);
  }
}
