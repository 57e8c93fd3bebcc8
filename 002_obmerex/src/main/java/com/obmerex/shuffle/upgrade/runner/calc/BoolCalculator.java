/*
 * Implements the formula operators for a boolean left operand, using the operand's own value as
 * the left side and the argument as the right side. Only plus, equal, notEqual, assign and reverse
 * can produce a result. Any other operator throws a FormulaException with its own code. Type code
 * 5 operands go through guessUnKnownResult, and the method then calls itself again on the guessed
 * result. Type code 10 operands get the comparison handed back to them with the operands swapped.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

/**
 * Results come back as new CalcResult objects, but assign may change its argument's value.
 */
public class BoolCalculator extends CalcResult {

	@Override
	public CalcResult plus(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		// A type 2 operand is joined as text after this value; true plus "abc" gives "trueabc",
		// typed 2.
		case 2:
			result.setDataType(2);
			String valueStr = String.valueOf(this.value) + String.valueOf(calc.getValue());
			result.setValue(valueStr);
			break;
		case 5:
			// guessUnKnownResult returns type 5 when no type can be inferred, so the error is
			// raised. Otherwise plus runs again on the guessed operand, where a guessed type 2 is
			// concatenated and any other type reaches default and throws.
			result = guessUnKnownResult(calc);
			if(result.getDataType() == 5){
			    FormulaException ne = new FormulaException("SF30021");
			    ne.setContent("【"+dataTypeStr[3] + "+"
			            + dataTypeStr[result.getDataType()] + "】运算中无法推断【" + calc.getValue() + "】的类型");
				throw ne;
			}else{
				result = plus(result);
			}

			break;
        case 9:
            Object oValue = calc.getValue();
            // Each call peels off one level of a nested CalcResult and retries plus on the inner
            // value, so several levels unwrap through repeated recursion.
            if(oValue instanceof CalcResult)
            {
                CalcResult calcValue = (CalcResult)oValue;
                return plus(calcValue);
            }
            // not a nested result: falls through to the unsupported case
		default:
			FormulaException ne = new FormulaException("SF30021");
			ne.setContent("【"+dataTypeStr[3] + "+"
					+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		return result;
	}

	@Override
	public CalcResult sub(CalcResult calc) throws FormulaException {
		// Subtraction always throws. So do multiply, divide, less, more, lessEqual and moreEqual,
		// each with its own error code, so the code shows which operator was rejected.
		FormulaException ne = new FormulaException("SF30024");
		ne.setContent("【"+dataTypeStr[3] + "-"
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30027");
		ne.setContent("【"+dataTypeStr[3] + "*"
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult divide(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30030");
		ne.setContent("【"+dataTypeStr[3] + "/"
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult less(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30035");
		ne.setContent("【"+dataTypeStr[3] + "<"
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult more(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30038");
		ne.setContent("【"+dataTypeStr[3] + ">"
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult equal(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 3:
			try {
				// Both sides go through String.valueOf, then Boolean.valueOf, which is true only
				// for "true" in any case. A null value renders as "null" and counts as false, so
				// "TRUE" equals true and "yes" equals false.
				boolean lValue = Boolean.valueOf(String.valueOf(calc.getValue()));
				boolean rValue = Boolean.valueOf(String.valueOf(this.getValue()));
				result.setValue(lValue == rValue);
			} catch (Exception e) {
                FormulaException ne = new FormulaException("SF30042");
                ne.setContent("表达式【" + getValue() + "=" + calc.getValue() + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
			}

			break;
		case 5:
			// The inference works as in plus. A concrete guessed type re-enters equal, so a
			// guessed boolean is compared and any other guessed type reaches default and throws.
			result = guessUnKnownResult(calc);
			if(result.getDataType() != 5){
			    return equal(result);
			}else{
	            FormulaException ne = new FormulaException("SF30039");
	            ne.setContent("【"+dataTypeStr[3] + "="
	                    + dataTypeStr[result.getDataType()] + "】运算中无法推断【" + calc.getValue() + "】的类型");
	            throw ne;
			}
		case 10:
			// The type 10 operand performs the comparison itself, with this operand passed as its
			// argument.
			return calc.equal(this);
		default:
			FormulaException ne = new FormulaException("SF30041");
			ne.setContent("【"+dataTypeStr[3] + "="
					+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		return result;
	}

	@Override
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 3:
			try {
				// The conversion rules are the same as in equal, so "yes" != false gives false.
				boolean lValue = Boolean.valueOf(String.valueOf(calc.getValue()));
				Boolean rValue = Boolean.valueOf(String.valueOf(this.getValue()));
				result.setValue(lValue != rValue);
			} catch (Exception e) {
                FormulaException ne = new FormulaException("SF30045");
                ne.setContent("表达式【" + getValue() + "!=" + calc.getValue() + "】("
                        + dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;
			}
			break;
		case 10:
            // The operands are swapped and the type 10 operand decides, as in equal.
            return calc.notEqual(this);
		case 5:
			// A guessed non-5 type re-enters notEqual. A result still typed 5 means inference
			// failed.
			result = guessUnKnownResult(calc);
			if(result.getDataType() != 5){
			    return notEqual(result);
			}else{
			    FormulaException ne = new FormulaException("SF30042");
		        ne.setContent("【"+dataTypeStr[3] + "+"
		                + dataTypeStr[result.getDataType()]
		                + "】运算中无法推断【" + calc.getValue() + "】的类型");
			    throw ne;
			}

		default:
			FormulaException ne = new FormulaException("SF30044");
			ne.setContent("【"+dataTypeStr[3] + "!="
					+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}		
		return result;
	}

	@Override
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30047");
		ne.setContent("【"+dataTypeStr[3] + "<="
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30050");
		ne.setContent("【"+dataTypeStr[3] + ">="
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		try {
		    // The null is written into the caller's operand object, so that object holds null
		    // after assign returns.
		    if(calc.getDataType() == 10){
		        calc.setValue(null);//default -> null
		    }
		    
			// Any exception from the conversion becomes SF30052, naming the rejected right-hand
			// value.
			Boolean orgValue = obj2Boolean(calc.getValue());
			result.setValue(orgValue);
		} catch (Exception e) {
			FormulaException ne = new FormulaException("SF30052");
			ne.setContent("赋值表达式右侧的实际值" + calc.getValue() + "不是布尔类型，不能赋值给布尔变量");
			throw ne;
		}

		return result;
	}

	@Override
	public CalcResult reverse() throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(3);
		try {
			// If obj2Boolean returns null, unboxing in the negation throws NullPointerException.
			// That is caught and reported as the same SF30032 error.
			Boolean orgValue = obj2Boolean(this.getValue());
			result.setValue(new Boolean(!orgValue));
		} catch (Exception e) {
			FormulaException ne = new FormulaException("SF30032");
			ne.setContent("表达式的值不是布尔类型，无法进行!运算");
			throw ne;
		}

		return result;
	}
	
	@Override
	public CalcResult minus() throws FormulaException {
	    // Unary minus is never allowed on booleans. The message reports the operand's actual type
	    // name.
	    FormulaException ne = new FormulaException("SF30053");
        ne.setContent("负号运算表达式只支持数值类型，实际数值类型为【"+dataTypeStr[this.getDataType()]+"】");
        throw ne;
	}
}
