/*
 * Models one two-operand expression node, either as generated Java source text (translate) or as a
 * value computed directly from the three maps (getValue). Arithmetic and comparison symbols are
 * looked up in funcMap and run as the left result's CalcResult method applied to the right result.
 * ":=" assigns to a parameter, and the and/or forms combine boolean values. The operator and both
 * operands must be set through the setters before either method is called.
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

/**
 * 双目运算符.
 */
public class BinaryOperatorStatment extends Statment {
	/************************************************************
	 * Field define
	 */
	private String opStr;//运算符名称
	private Statment leftStatment;//左侧表达式
	private Statment rightStatment;//右侧表达式

	/**
	 * Maps each arithmetic or comparison symbol to the name of a one-argument CalcResult method.
	 * The same name is written into the generated source and looked up by reflection in getValue,
	 * so every name here must exist on CalcResult.
	 */
	private static Map<String, String> funcMap = new HashMap<String, String>();
	static{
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

	/************************************************************
	 * Method define
	 */
	@Override
	public StringBuffer translate() throws ComplieException {
		StringBuffer buffer = new StringBuffer();
		// A null lookup means the operator is not arithmetic or comparison, so it is handled as
		// assignment, and/or, or rejected.
		String calcFuncName = funcMap.get(opStr);
		if(calcFuncName == null){
			if(opStr.equals(":=")){
				if(leftStatment instanceof ParamStatment){
					String paramName = ((ParamStatment)leftStatment).getParamName().trim();
					// The "$$" test must come before the "$" test, because a name such as "$$a"
					// also starts with "$".
					if(paramName.startsWith("$$")){
						SyntaxException e = new SyntaxException("SF00013");
						e.setContent("不能为全局常量【" + paramName + "】赋值");
						throw e;
					}else if(paramName.startsWith("$")){
						// For "$x := 5" this emits FD.acr("$x",<left
						// source>.assign(FD.gcr("5")),v, p, r), which relies on variables v, p and
						// r existing in the generated code.
						buffer.append("FD.acr(\"")
							.append(paramName)
							.append("\",").append(leftStatment.translate())
							.append(".assign(").append(rightStatment.translate())
							.append("),v, p, r)");
						return buffer;
					}else{
						SyntaxException e = new SyntaxException("SF00014");
						e.setContent("被赋值表达式【" + paramName + "】不是参数");
						throw e;
					}
				}else{
					SyntaxException e = new SyntaxException("SF00014");
					e.setContent("被赋值表达式不是参数");
					throw e;
				}
			}else if(opStr.equalsIgnoreCase("and") || opStr.equals("&")){
				// Each side is reduced to a boolean by FD.rbv, and Java's && skips the right side
				// when the left is false; the string "true" or "false" is then wrapped back into a
				// result by FD.gcr.
				buffer.append("FD.gcr(String.valueOf(")
					.append("FD.rbv(").append(leftStatment.translate())
					.append(")").append("&&")
					.append("FD.rbv(").append(rightStatment.translate())
					.append(")))");
				return buffer;
			}else if(opStr.equalsIgnoreCase("or") || opStr.equals("|")){
				buffer.append("FD.gcr(java.lang.String.valueOf(")
					.append("FD.rbv(").append(leftStatment.translate())
					.append(")").append("||")
					.append("FD.rbv(").append(rightStatment.translate())
					.append(")))");
				return buffer;
			}else{
				SyntaxException e = new SyntaxException("SF00015");
				e.setContent("双目运算符【" + opStr + "】不被支持");
				throw e;
			}
		}else{
			//必须使用leftResult.读取函数名(rightResult)形式
			buffer.append(leftStatment.translate())
				.append(".")
				.append(funcMap.get(opStr))
				.append("(")
				.append(rightStatment.translate())
				.append(")");
			return buffer;
		}
	}

	@Override
	public CalcResult getValue(Map valueMap, Map paramMap, Map resourceMap) throws ShuffleException {
		// The left side is evaluated before the operator is examined, so it runs for every
		// operator: for ":=" the parameter's current value is read before it is replaced, and an
		// unsupported operator still evaluates its left side.
		CalcResult lResult = leftStatment.getValue(valueMap, paramMap, resourceMap);
		String calcFuncName = funcMap.get(opStr);
		if(calcFuncName == null){
			if(opStr.equals(":=")){//赋值运算符
				if(leftStatment instanceof ParamStatment){
					String paramName = ((ParamStatment)leftStatment).getParamName().trim();
					if(paramName.startsWith("$$")){
						SyntaxException e = new SyntaxException("SF00013");
						e.setContent("不能为全局常量【" + paramName + "】赋值");
						throw e;
					}else if(paramName.startsWith("$")){
						CalcResult rResult = rightStatment.getValue(valueMap, paramMap, resourceMap);
						CalcResult result = lResult.assign(rResult);
						return FormulaDefiner.assignCalcResult(paramName, result, valueMap, paramMap, resourceMap);
					}else{
						SyntaxException e = new SyntaxException("SF00014");
						e.setContent("被赋值表达式【" + paramName + "】不是参数");
						throw e;
					}
				}else{
					SyntaxException e = new SyntaxException("SF00014");
					e.setContent("被赋值表达式不是参数");
					throw e;
				}
			}else if(opStr.equalsIgnoreCase("and") || opStr.equals("&")){//与运算符
				// The right side is evaluated only when the left is true, matching the &&
				// short-circuit in the translated form.
				boolean lflag = FormulaDefiner.retBoolValue(lResult);
				if(lflag){
					CalcResult rResult = rightStatment.getValue(valueMap, paramMap, resourceMap);
					boolean rflag = FormulaDefiner.retBoolValue(rResult);
					if(rflag){
						return FormulaDefiner.getConstantResult(String.valueOf(true));
					}else{
						return FormulaDefiner.getConstantResult(String.valueOf(false));
					}
				}else{
					return FormulaDefiner.getConstantResult(String.valueOf(false));
				}
			}else if(opStr.equalsIgnoreCase("or") || opStr.equals("|")){//或运算符
				boolean lflag = FormulaDefiner.retBoolValue(lResult);
				// A true left side returns at once, and the right side is never evaluated.
				if(lflag){
					return FormulaDefiner.getConstantResult(String.valueOf(true));
				}else{
					CalcResult rResult = rightStatment.getValue(valueMap, paramMap, resourceMap);
					boolean rflag = FormulaDefiner.retBoolValue(rResult);
					if(rflag){
						return FormulaDefiner.getConstantResult(String.valueOf(true));
					}else{
						return FormulaDefiner.getConstantResult(String.valueOf(false));
					}
				}
			}else{
				SyntaxException e = new SyntaxException("SF00015");
				e.setContent("双目运算符【" + opStr + "】不被支持");
				throw e;
			}
		}else{
			Class<?> clz = CalcResult.class;
			CalcResult result = null;
			try {
				CalcResult rResult = rightStatment.getValue(valueMap, paramMap, resourceMap);
				// The method is found on CalcResult by the name from funcMap, taking one
				// CalcResult parameter, and is invoked on the left result.
				Method method = clz.getMethod(calcFuncName, new Class[]{CalcResult.class});
				result = (CalcResult)method.invoke(lResult, new Object[]{rResult});
			} catch (ShuffleException e) {
				throw e;
			} catch (InvocationTargetException e) {
				// The exception thrown inside the invoked method is unwrapped, so callers see the
				// original ShuffleException, RuntimeException or Error rather than the reflection
				// wrapper.
				Throwable cause = e.getCause();
				if(cause instanceof ShuffleException){
					throw (ShuffleException)cause;
				}else if(cause instanceof RuntimeException){
					throw (RuntimeException)cause;
				}else if(cause instanceof Error){
					throw (Error)cause;
				}
				throw new RuntimeException(cause);
			} catch (NoSuchMethodException e) {
				// This branch is reached only when a funcMap entry names a method that CalcResult
				// lacks.
				throw new IllegalStateException(e);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return result;
		}
	}

	public void setOpStr(String op){
		// The operator is trimmed here, so surrounding spaces do not affect the lookups; op must
		// not be null.
		this.opStr = op.trim();
	}

	public String getOpStr(){
		return this.opStr;
	}

	public void setLeftStatment(Statment statment){
		this.leftStatment = statment;
	}

	public Statment getLeftStatment(){
		return this.leftStatment;
	}

	public void setRightStatment(Statment statment){
		this.rightStatment = statment;
	}

	public Statment getRightStatment(){
		return this.rightStatment;
	}

	@Override
	public String toString(){
		// If translation fails with a ShuffleException, an empty string is returned instead.
		try {
			return translate().toString();
		} catch (ShuffleException e) {
			return "";
		}
	}
}
