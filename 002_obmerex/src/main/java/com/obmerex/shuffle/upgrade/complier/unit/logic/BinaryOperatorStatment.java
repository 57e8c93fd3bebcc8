/*
 * Turns a two-operand formula node into generated source text (translate) or evaluates it directly
 * (getValue), following the same operator rules in both paths. Operators found in funcMap become a
 * call of the mapped method on the left operand's result, with the right operand's result as
 * argument. ":=" assigns to a parameter whose name starts with a single "$". "and"/"&" and
 * "or"/"|" combine the two operands as booleans and short-circuit. Every other operator raises
 * SyntaxException SF00015.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;
import com.obmerex.shuffle.upgrade.runner.FormulaDefiner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BinaryOperatorStatment extends Statment {

	private String opStr;

	private Statment leftStatment;

	private Statment rightStatment;

	/**
	 * Maps each arithmetic or comparison operator to the name of a one-argument CalcResult method;
	 * operators absent from this map fall through to the assignment and logic branches.
	 */
	private static Map funcMap;
	static {
		funcMap = new HashMap();
		funcMap.put("+", "plus");
		funcMap.put("-", "sub");
		funcMap.put("*", "multiply");
		funcMap.put("/", "divide");
		funcMap.put("<", "less");
		funcMap.put(">", "more");
		funcMap.put("=", "equal");
		funcMap.put("!=", "notEqual");
		funcMap.put("<=", "lessEqual");
		funcMap.put(">=", "moreEqual");
	}

	public StringBuffer translate() throws ComplieException {
		StringBuffer buffer = new StringBuffer();
		String calcFuncName = (String) funcMap.get(opStr);
		if (calcFuncName == null) {// not the calculate func
			// For example, "$x := 1" produces FD.acr("$x",FD.gcr("1"),v, p, r), and the left side
			// is never translated here.
			if (opStr.equals(":=")) {
				if (leftStatment instanceof ParamStatment) {
					String paramName = ((ParamStatment) leftStatment).getParamName().trim();
					// "$$" must be checked before "$", since every "$$" name also starts with "$"
					// and would otherwise be accepted as assignable.
					if (paramName.startsWith("$$")) {
						SyntaxException e = new SyntaxException("SF00013");
						e.setContent("不能为全局常量【" + paramName + "】赋值");
						throw e;
					}
					if (paramName.startsWith("$")) {
						buffer.append("FD.acr(\"").append(paramName).append("\",")
								.append(rightStatment.translate()).append(",v, p, r)");
					} else {
						SyntaxException e = new SyntaxException("SF00014");
						e.setContent("被赋值表达式【" + paramName + "】不是参数");
						throw e;
					}
				} else {
					SyntaxException e = new SyntaxException("SF00014");
					e.setContent("被赋值表达式不是参数");
					throw e;
				}
			} else if (opStr.equalsIgnoreCase("and") || opStr.equals("&")) {
				// The generated Java uses && so the right operand is only evaluated when the left
				// one is true, matching getValue.
				buffer.append("FD.gcr(String.valueOf(").append("FD.rbv(").append(leftStatment.translate())
						.append(")&&").append("FD.rbv(").append(rightStatment.translate()).append(")))");
			} else if (opStr.equalsIgnoreCase("or") || opStr.equals("|")) {
				buffer.append("FD.gcr(java.lang.String.valueOf(").append("FD.rbv(").append(leftStatment.translate())
						.append(")||").append("FD.rbv(").append(rightStatment.translate()).append(")))");
			} else {
				SyntaxException e = new SyntaxException("SF00015");
				e.setContent("双目运算符【" + opStr + "】不被支持");
				throw e;
			}
		} else {
			// For example, opStr "+" over constants 1 and 2 gives FD.gcr("1").plus(FD.gcr("2")).
			buffer.append(leftStatment.translate()).append(".").append(funcMap.get(opStr)).append("(")
					.append(rightStatment.translate()).append(")");
		}
		return buffer;
	}

	public CalcResult getValue(Map valueMap, Map paramMap, Map resourceMap) throws ShuffleException {
		// The left operand is evaluated before the operator is examined, so even for ":=" the
		// parameter is read first and its result receives assign(rResult).
		CalcResult lResult = leftStatment.getValue(valueMap, paramMap, resourceMap);
		String calcFuncName = (String) funcMap.get(opStr);
		if (calcFuncName == null) {// not the calculate func
			if (opStr.equals(":=")) {
				if (leftStatment instanceof ParamStatment) {
					String paramName = ((ParamStatment) leftStatment).getParamName().trim();
					if (paramName.startsWith("$$")) {
						SyntaxException e = new SyntaxException("SF00013");
						e.setContent("不能为全局常量【" + paramName + "】赋值");
						throw e;
					}
					if (paramName.startsWith("$")) {
						CalcResult rResult = rightStatment.getValue(valueMap, paramMap, resourceMap);
						CalcResult result = lResult.assign(rResult);
						return FormulaDefiner.assignCalcResult(paramName, result, valueMap, paramMap, resourceMap);
					} else {
						SyntaxException e = new SyntaxException("SF00014");
						e.setContent("被赋值表达式【" + paramName + "】不是参数");
						throw e;
					}
				} else {
					SyntaxException e = new SyntaxException("SF00014");
					e.setContent("被赋值表达式不是参数");
					throw e;
				}
			} else if (opStr.equalsIgnoreCase("and") || opStr.equals("&")) {
				// If the left side is false, the right side is not evaluated at all; the result is
				// always a fresh constant "true" or "false".
				boolean b = FormulaDefiner.retBoolValue(lResult);
				if (b) {
					CalcResult rResult = rightStatment.getValue(valueMap, paramMap, resourceMap);
					b = FormulaDefiner.retBoolValue(rResult);
					if (b) {
						return FormulaDefiner.getConstantResult(String.valueOf(true));
					}
				}
				return FormulaDefiner.getConstantResult(String.valueOf(false));
			} else if (opStr.equalsIgnoreCase("or") || opStr.equals("|")) {
				boolean b = FormulaDefiner.retBoolValue(lResult);
				if (b) {
					return FormulaDefiner.getConstantResult(String.valueOf(true));
				}
				CalcResult rResult = rightStatment.getValue(valueMap, paramMap, resourceMap);
				b = FormulaDefiner.retBoolValue(rResult);
				if (b) {
					return FormulaDefiner.getConstantResult(String.valueOf(true));
				}
				return FormulaDefiner.getConstantResult(String.valueOf(false));
			} else {
				SyntaxException e = new SyntaxException("SF00015");
				e.setContent("双目运算符【" + opStr + "】不被支持");
				throw e;
			}
		} else {
			Class clz = CalcResult.class;
			try {
				// The right operand is evaluated inside the try so its ShuffleException is caught
				// by the first handler and rethrown unwrapped, instead of reaching the generic
				// catch.
				CalcResult rResult = rightStatment.getValue(valueMap, paramMap, resourceMap);
				// The method is looked up by name with one CalcResult parameter; a funcMap entry
				// with no such method surfaces as IllegalStateException.
				Method method = clz.getMethod(calcFuncName,
						new Class[] { com.obmerex.shuffle.upgrade.runner.CalcResult.class });
				return (CalcResult) method.invoke(lResult, new Object[] { rResult });
			} catch (ShuffleException e) {
				throw e;
			} catch (InvocationTargetException e) {
				// Unwrapping the reflective wrapper lets callers see the operator's own
				// ShuffleException, RuntimeException or Error; only other checked causes are
				// wrapped.
				Throwable cause = e.getCause();
				if (cause instanceof ShuffleException) {
					throw (ShuffleException) cause;
				}
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void setOpStr(String op) {
		// Trimming here means " + " still matches the map key "+"; a null op throws
		// NullPointerException.
		opStr = op.trim();
	}

	public String getOpStr() {
		return opStr;
	}

	public void setLeftStatment(Statment statment) {
		leftStatment = statment;
	}

	public Statment getLeftStatment() {
		return leftStatment;
	}

	public void setRightStatment(Statment statment) {
		rightStatment = statment;
	}

	public Statment getRightStatment() {
		return rightStatment;
	}

	public String toString() {
		try {
			// Rendering reuses translate; a ShuffleException during translation yields an empty
			// string instead of propagating.
			return translate().toString();
		} catch (ShuffleException e) {
			return "";
		}
	}
}
