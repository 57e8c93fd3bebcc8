/*
 * Implements the formula operators for a date left operand, with the argument as the right side.
 * Only plus (text concatenation), the four comparisons less, more, equal and notEqual, and assign
 * produce results. Every other operator throws a FormulaException with its own code. Comparisons
 * return type 3 results. A type code 10 operand gets equal or notEqual handed back to it with the
 * operands swapped.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.util.Date;

/**
 * Error messages name this operand's type through dataTypeStr[this.dataType].
 */
public class DateCalculator extends CalcResult{

	@Override
	public CalcResult plus(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		switch (calc.getDataType()) {
		// A type 2 operand is appended to String.valueOf(this.value), which for a Date value is
		// its toString form, giving a type 2 result.
		case 2:
			result.setDataType(2);			
			String valueStr = String.valueOf(this.value) + String.valueOf(calc.getValue());
			result.setValue(valueStr);
			break;
		default:
			// Any operand type other than 2 cannot be added to a date.
			FormulaException ne = new FormulaException("SF30021");
			ne.setContent("【"+dataTypeStr[this.dataType] + "+"
					+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		return result;
	}

	@Override
	public CalcResult sub(CalcResult calc) throws FormulaException {
		// Subtraction always throws. So do multiply, divide, lessEqual and moreEqual, each with
		// its own error code.
		FormulaException ne = new FormulaException("SF30024");
		ne.setContent("【"+dataTypeStr[this.dataType] + "-"
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult multiply(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30027");
		ne.setContent("【"+dataTypeStr[this.dataType] + "*"
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult divide(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30030");
		ne.setContent("【"+dataTypeStr[this.dataType] + "/"
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult less(CalcResult calc) throws FormulaException {
		// Ordering is only defined against another type 4 operand. Every other type throws
		// SF30035.
		if (calc.getDataType() == 4) {
			CalcResult result = new CalcResult();
			result.setDataType(3);
			Date left = null;
			Date right = null;
			try {
				// The right value is converted before the left, so when both fail, the reported
				// error names the right side.
				right = obj2Date(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【"+dataTypeStr[7] + "<"
						+ dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue()
						+ "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			
			try {
				left = obj2Date(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【"+dataTypeStr[7] + "<"
						+ dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + getValue()
						+ "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}	
			
			// before is strict, so two equal instants give false.
			result.setValue(left.before(right));
			return result;
		} else {
			FormulaException ne = new FormulaException("SF30035");
			ne.setContent("【"+dataTypeStr[this.dataType] + "<"
					+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}

	}

	@Override
	public CalcResult more(CalcResult calc) throws FormulaException {
		// The type check and the order of conversions are the same as in less.
		if (calc.getDataType() == 4) {
			CalcResult result = new CalcResult();
			result.setDataType(3);
			Date left = null;
			Date right = null;
			try {
				right = obj2Date(calc.getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【"+dataTypeStr[7] + "<"
						+ dataTypeStr[calc.getDataType()]
						+ "】运算中，右侧实际值【" + calc.getValue()
						+ "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}
			
			try {
				left = obj2Date(getValue());
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【"+dataTypeStr[7] + "<"
						+ dataTypeStr[calc.getDataType()]
						+ "】运算中，左侧实际值【" + getValue()
						+ "】无法转化为【" + dataTypeStr[calc.getDataType()] + "】");
				throw ne;
			}	
			
			// right.before(left) means the left date is strictly later; equal instants give false.
			result.setValue(right.before(left));
			return result;
		} else {
			FormulaException ne = new FormulaException("SF30038");
			ne.setContent("【"+dataTypeStr[this.dataType] + ">"
					+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
	}

	@Override
	public CalcResult equal(CalcResult calc) throws FormulaException {
		switch (calc.getDataType()) {
		case 4:
			CalcResult result = new CalcResult();
			result.setDataType(3);
			Object l = this.getValue(), r = calc.getValue();
			// Two Date values are compared by milliseconds. Otherwise the string forms are
			// compared, so text equals a Date only when it matches that Date's toString exactly,
			// and two nulls are equal because both render as "null".
			if (l instanceof Date && r instanceof Date ? ((Date) l).getTime() != ((Date) r).getTime()
					: !String.valueOf(l).equals(String.valueOf(r))) {
				result.setValue(false);
			} else {
				result.setValue(true);
			}
			return result;
		case 10:
            // The type 10 operand decides the comparison, with this operand passed as its
            // argument.
            return calc.equal(this);		    
		default:
			FormulaException ne = new FormulaException("SF30041");
			ne.setContent("【"+dataTypeStr[this.dataType] + "="
					+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}
		
	}

	@Override
	public CalcResult notEqual(CalcResult calc) throws FormulaException {
		switch (calc.getDataType()) {
		case 4:
			CalcResult result = new CalcResult();
			result.setDataType(3);
			Object l = this.getValue(), r = calc.getValue();
			// The condition is the exact opposite of equal's, with the same rule: milliseconds for
			// two Dates, string forms otherwise.
			if (l instanceof Date && r instanceof Date ? ((Date) l).getTime() == ((Date) r).getTime()
					: String.valueOf(l).equals(String.valueOf(r))) {
				result.setValue(false);
			} else {
				result.setValue(true);
			}
			return result;
		case 10:
            // The comparison is delegated with the operands swapped, as in equal.
            return calc.notEqual(this);		    
		default:
			FormulaException ne = new FormulaException("SF30044");
			ne.setContent("【"+dataTypeStr[this.dataType] + "!="
					+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
			throw ne;
		}		
	}

	@Override
	public CalcResult lessEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30047");
		ne.setContent("【"+dataTypeStr[this.dataType] + "<="
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult moreEqual(CalcResult calc) throws FormulaException {
		FormulaException ne = new FormulaException("SF30050");
		ne.setContent("【"+dataTypeStr[this.dataType] + "<="
				+ dataTypeStr[calc.getDataType()] + "】运算不被支持");
		throw ne;
	}

	@Override
	public CalcResult assign(CalcResult calc) throws FormulaException {
		CalcResult result = new CalcResult();
		result.setDataType(4);
		// A type 4 value is stored unchanged, without passing through obj2Date.
		if (calc.getDataType() == 4) {
			result.setValue(calc.getValue());
		} else if(calc.getDataType() == 10){			
			result.setValue(null);//default -> null
		} else {
			try {
				// Any other type is converted by obj2Date. Any exception becomes SF30052, quoting
				// the value and the expected type.
				result.setValue(obj2Date(calc.getValue()));
			} catch (Exception e) {
				FormulaException ne = new FormulaException("SF30052");
				ne.setContent("赋值表达式中实际值【" + calc.getValue()
						+ "】与数值类型【" + dataTypeStr[this.dataType]
						+ "】不符");
				throw ne;
			}
		}
		return result;
	}

	@Override
	public CalcResult reverse() throws FormulaException {
	    // Logical negation is never supported on dates.
	    FormulaException ne = new FormulaException("SF30032");
        ne.setContent("【!】运算符操作的表达式不是布尔类型");
        throw ne;
	}
	
	@Override
	public CalcResult minus() throws FormulaException {
        // Unary minus always throws. The message reports the actual operand type name.
        FormulaException ne = new FormulaException("SF30053");
        ne.setContent("负号运算表达式只支持数值类型，实际数值类型为【"+dataTypeStr[this.getDataType()]+"】");
        throw ne;
    }

}
