/*
 * Implements the arithmetic, comparison, assignment and sign operators for a left operand whose
 * value is handled as a BigDecimal, and every operator returns a newly built CalcResult. Each
 * arithmetic and comparison method switches on the right operand's type code. For codes 0, 1, 7
 * and 8 it converts the right and then the left value through the inherited obj2Decimal and
 * applies one BigDecimal operation. Code 5 is first resolved through guessUnKnownResult and code 9
 * is unwrapped to the CalcResult it holds, and both then re-enter the same operator with the new
 * right operand. Arithmetic results carry a numeric type code, comparisons carry code 3 with a
 * Boolean value, and division rounds to the scale and rounding mode read from PropertiesLoader.
 * Any conversion, calculation or unsupported-type failure surfaces as a FormulaException carrying
 * an SF code and a message that names the operator and the operand types through
 * CalcResult.dataTypeStr.
 */
package com.obmerex.shuffle.upgrade.runner.calc;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.math.BigDecimal;

/**
 * 实数型表达式计算类
 * 1、将参与运算的数据转换为实数（BigDecimal）进行计算
 * 
 * 2、除法运算采用PropertiesLoader.getInstance().getDecimalScale()精度，
 * 并采用PropertiesLoader.getInstance().getDecimalRoundingMode()的模式截取到精度位
 */
public class DecimalCalculator extends CalcResult
{
	/**
	 * 功能描述：加法运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult plus(CalcResult calc)
			throws FormulaException {
		// A new result object is built on every call and given its type code inside the matching
		// case. In the 5 case it is discarded and replaced by the object returned from the
		// recursive call.
		CalcResult result = new CalcResult();
		// Only the right operand's type code picks the branch. The left side is this instance in
		// every case, and its value is converted inside each numeric case rather than once up
		// front.
		switch (calc.getDataType()) {
		// The sum is typed 7. The value is the exact BigDecimal sum
		// with no rounding.
		case 0:
			result.setDataType(7);
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// The right value is converted before the left one, so when both fail the message
				// reports the right side. Any exception from obj2Decimal, checked or unchecked, is
				// caught here and replaced by SF30020; only the code and the message below travel
				// up to the caller.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				// The message is built from dataTypeStr entries 7 and 0 and quotes the raw right
				// value as it was received, before any conversion.
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[0]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[0] + "】");
                throw ne;							}
			try
			{
				// The left operand is read through getValue on this instance. A failure here
				// raises the same SF30020 code, but the message quotes the left value so the two
				// sides can be told apart.
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[0]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[0] + "】");
                throw ne;							}
				
			try
			{
				// BigDecimal.add is exact and takes the larger of the two scales, so 1.5 + 2 gives
				// 3.5 and 1.50 + 2 gives 3.50. No rounding or precision limit applies.
				result.setValue(lInteger.add(rInteger));
			}
			catch(Exception e)
			{
				// A failure during the addition itself is reported under a separate code, SF30022.
				// Its message shows both converted operands and the right operand's type name.
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lInteger + "+" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// For a type 1 right operand the steps match the type 0 case exactly, and the sum is again
		// tagged 7.
		case 1:
			result.setDataType(7);
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				// The conversion failure message for this case names dataTypeStr[1] in both the
				// operator label and the target type.
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[1]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[1] + "】");
                throw ne;							}
			try
			{
				// The left value is converted only after the right one has succeeded.
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[1]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[1] + "】");
                throw ne;							}
			
			try
			{
				// The sum is exact, for example 0.25 + 0.5 gives 0.75.
				result.setValue(lFloat.add(rFloat));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lFloat + "+" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 2 right operand turns + into text concatenation rather than a sum, and the result
		// is tagged 2.
		case 2:
			result.setDataType(2);
			// Both parts pass through String.valueOf: the left comes from the inherited value
			// field and the right from getValue. So 1.5 + "kg" becomes "1.5kg", and a null on
			// either side appears as the four characters "null". No conversion is attempted, so
			// this branch cannot raise SF30020.
			String valueStr = String.valueOf(value) + String.valueOf(calc.getValue());
			result.setValue(valueStr);
			break;
		case 5:
			// Type 5 is handed to guessUnKnownResult, which is inherited from CalcResult. If it
			// still reports type 5, no type could be inferred and SF30021 is thrown; otherwise the
			// call resolves through whichever case matches the returned type code.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30021");
				// At this point guessResult's type code is 5, so the first type name in the
				// message is dataTypeStr[5]. The text also quotes the raw right value.
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getValue() + "】的类型");
                throw ne;
			}
			// plus is called again with the resolved operand, and this instance stays the left
			// side. If the guess produced code 2, for example, the outcome becomes a concatenated
			// string.
			result = plus(guessResult);
			break;
		// When both operands are type 7 the values are added as they stand after conversion, and
		// the result stays type 7.
		case 7:
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				// The SF30020 message for this pair names dataTypeStr[7] on both sides of the
				// operator.
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[7]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[7] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[7]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[7] + "】");
                throw ne;							}
			
			try
			{
				// An exact sum again, for example 10.125 + -0.125 gives 10.000, keeping scale 3.
				result.setValue(lDecimal.add(rDecimal));
			}
			catch(Exception e)
			{
				// This message hard-codes the type label DECIMAL instead of looking up
				// dataTypeStr.
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lDecimal + "+" + rDecimal + "】"
	                      + "(DECIMAL)计算错误");
                throw ne;							}
			break;
		// A type 8 right operand is handled through BigDecimal like the other numeric cases.
		case 8:
			// The sum is tagged 8 here, and sub also tags this pair 8. In multiply and divide the
			// same right type produces a result tagged 7.
			result.setDataType(8);
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				// The conversion failure message for this pair names dataTypeStr[8] as the target
				// type.
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[8]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[8] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30020");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[8]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[8] + "】");
                throw ne;							}
			
			try
			{
				// With two whole-number inputs the sum stays whole, for example 7 + 5 gives 12 at
				// scale 0.
				result.setValue(lBigInteger.add(rBigInteger));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30022");
				ne.setContent("加法表达式【" + lBigInteger + "+" + rBigInteger + "】("
	                      + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// Type 9 carries another CalcResult as its value. That object becomes the new right
		// operand, and plus is re-entered with it, so each call peels off one level of nesting.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				// The recursive result is returned directly, bypassing the result object built at
				// the top of this method.
				return plus((CalcResult)oValue);
			}
		// There is no break above, so a type 9 operand whose value is not a CalcResult falls into
		// this branch. Codes with no case of their own, such as 3, 4 or 6, land here as well.
		default:
			// The type code indexes dataTypeStr to name the unsupported pairing in the SF30021
			// message.
			FormulaException ne = new FormulaException("SF30021");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + "+" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		// This is reached only by the cases that end in break, and each of them has set both the
		// type code and the value.
		return result;
	}
	
	/**
	 * 功能描述：减法运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult sub(CalcResult calc)
			throws FormulaException {
		// sub follows the same shape as plus, but it has no type 2 case, so subtracting a
		// string-typed operand always ends in the unsupported branch.
		CalcResult result = new CalcResult();
		// Code 2 and every other code without a case here fall to the default branch and raise
		// SF30024.
		switch (calc.getDataType()) {
		// The difference is typed 7, with the exact BigDecimal value.
		case 0:
			result.setDataType(7);
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// In sub, conversion failures on either side raise SF30023. The message indexes
				// dataTypeStr with the right operand's actual code rather than a fixed index.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				// For this case the message names dataTypeStr[0], because calc.getDataType() is 0
				// here.
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
				
			try
			{
				// subtract is exact, and the result's scale is the larger of the two scales: 5 -
				// 7.25 gives -2.25.
				result.setValue(lInteger.subtract(rInteger));
			}
			catch(Exception e)
			{
				// A failure in subtract itself is reported as SF30025 and shows both converted
				// values.
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lInteger + "-" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// For a type 1 right operand the conversion and subtraction steps match the other numeric
		// cases.
		case 1:
			// This difference is tagged 1, while plus, multiply and divide tag the same right type
			// 7. The stored value is still the BigDecimal produced below.
			result.setDataType(1);
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
				
			try
			{
				// For example, 3 - 0.5 stores 2.5, under type code 1.
				result.setValue(lFloat.subtract(rFloat));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lFloat + "-" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// This is the same inference step as in plus. If the guess also fails, SF30023 is
			// raised, and the message quotes the type code 5 rather than the raw value.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// Recursion keeps this instance on the left, so the result type follows whichever case
			// the resolved right operand selects, including the type 1 case above.
			result = sub(guessResult);
			break;
		// When both operands are type 7 the difference is tagged 7.
		case 7:
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
				
			try
			{
				// For example, 1.000 - 0.001 gives 0.999, keeping scale 3.
				result.setValue(lDecimal.subtract(rDecimal));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lDecimal + "-" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 8 right operand goes through BigDecimal like the other numeric cases.
		case 8:
			// As in plus, a type 8 right operand makes the difference type 8.
			result.setDataType(8);
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30023");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
				
			try
			{
				// For example, 100 - 250 gives -150, and no range check follows the subtraction.
				result.setValue(lBigInteger.subtract(rBigInteger));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30025");
				ne.setContent("减法表达式【" + lBigInteger + "-" + rBigInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 operand is unwrapped and sub is re-entered with the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return sub((CalcResult)oValue);
			}
		// If the type 9 value is not a CalcResult, control falls through to this branch.
		default:
			// SF30024 marks an operator and type pairing that sub does not handle at all, as
			// distinct from a value that failed to convert.
			FormulaException ne = new FormulaException("SF30024");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + "-" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		// This is reached after one of the break-terminated numeric cases or after the type 5
		// recursion.
		return result;
	}
	
	/**
	 * 功能描述：乘法运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult multiply(CalcResult calc)
			throws FormulaException {
		// multiply follows the same shape as sub, with SF30026 for conversion failures, SF30028
		// for calculation failures and SF30027 for unsupported types.
		CalcResult result = new CalcResult();
		// Every numeric case here, including type 8, tags the product 7.
		switch (calc.getDataType()) {
		case 0:
			// A type 0 right operand produces a type 7 product.
			result.setDataType(7);
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// The right value is converted before the left one, as in the other operators.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// BigDecimal.multiply is exact, and the product's scale is the sum of the operand
				// scales: 1.5 * 2.25 gives 3.375, and 0.10 * 0.10 gives 0.0100. Repeated
				// multiplication therefore grows the scale without limit.
				result.setValue(lInteger.multiply(rInteger));
			}
			catch(Exception e)
			{
				// Any exception thrown by multiply is reported as SF30028, with both operands
				// shown in the message.
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lInteger + "*" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// For a type 1 right operand the steps match the type 0 case, and the product is again
		// tagged 7.
		case 1:
			result.setDataType(7);
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 0.2 * 3 gives 0.6.
				result.setValue(lFloat.multiply(rFloat));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lFloat + "*" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// An inferred type replaces code 5 before the product is computed. If inference fails,
			// SF30026 is raised, the same code used for conversion failures.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// The recursive multiply returns its own result object, which replaces the one built
			// above.
			result = multiply(guessResult);
			break;
		// When both operands are type 7 the product stays type 7.
		case 7:
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, -1.5 * -2 gives 3.0 at scale 1.
				result.setValue(lDecimal.multiply(rDecimal));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lDecimal + "*" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 8 right operand is converted through obj2Decimal in the same way as the other
		// numeric cases.
		case 8:
			// Here a type 8 right operand yields type 7, while plus and sub tag the same pairing
			// 8.
			result.setDataType(7);
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30026");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 12 * 12 gives 144, and the value stays a BigDecimal at scale 0.
				result.setValue(lBigInteger.multiply(rBigInteger));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30028");
				ne.setContent("乘法表达式【" + lBigInteger + "*" + rBigInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 operand is unwrapped, and multiply recurses on the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return multiply((CalcResult)oValue);
			}
		default:
			// This branch takes non-numeric codes and type 9 values that are not CalcResult
			// objects.
			FormulaException ne = new FormulaException("SF30027");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + "*" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		// This returns the product built by one of the numeric cases or by the type 5 recursion.
		return result;
	}
	
	/**
	 * 功能描述：除法运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult divide(CalcResult calc)
			throws FormulaException {
		// divide is the only operator here that rounds. Every numeric case tags the quotient 7.
		CalcResult result = new CalcResult();
		// Codes 0, 1, 7 and 8 each use the same rounding division, and they differ only in their
		// message texts.
		switch (calc.getDataType()) {
		case 0:
			// A type 0 divisor still produces a decimal quotient, tagged 7.
			result.setDataType(7);
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// Conversion failures in divide use SF30029 for both sides.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// The scale and the rounding mode are read from the PropertiesLoader singleton
				// each time a division runs. With scale 4 and half-up rounding, for example, 1 / 3
				// gives 0.3333 and 2 / 3 gives 0.6667. A zero divisor makes BigDecimal.divide
				// throw ArithmeticException, and the catch below turns that into SF30031.
				result.setValue(lInteger.divide(rInteger, PropertiesLoader.getInstance().getDecimalScale(),
						PropertiesLoader.getInstance().getDecimalRoundingMode()));
			}
			catch(Exception e)
			{
				// Division by zero and any other failure inside divide end up here. The message
				// shows both converted values, for example 5/0.
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lInteger + "/" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 1 divisor follows the same rounding path as type 0.
		case 1:
			result.setDataType(7);
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 10 / 4 at scale 2 gives 2.50, because the configured scale is
				// applied even when the quotient is exact.
				result.setValue(lFloat.divide(rFloat, PropertiesLoader.getInstance().getDecimalScale(),
						PropertiesLoader.getInstance().getDecimalRoundingMode()));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lFloat + "/" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// An inferred type is divided through the case it matches. If inference fails, SF30029
			// is raised.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// The recursion keeps this instance as the dividend.
			result = divide(guessResult);
			break;
		// When both operands are type 7 the quotient is still rounded to the configured scale.
		case 7:
			result.setDataType(7);
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 1.00 / 8 at scale 2 with half-up rounding gives 0.13, because the
				// exact 0.125 is rounded to two places.
				result.setValue(lDecimal.divide(rDecimal, PropertiesLoader.getInstance().getDecimalScale(),
						PropertiesLoader.getInstance().getDecimalRoundingMode()));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lDecimal + "/" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 8 divisor gets the same conversion and rounding as the other numeric cases.
		case 8:
			// Division is the one operation where a type 8 divisor always gives a type 7 result,
			// since the quotient may not be whole.
			result.setDataType(7);
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30029");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 7 / 2 gives 3.5 padded to the configured scale, not the whole
				// number 3.
				result.setValue(lBigInteger.divide(rBigInteger, PropertiesLoader.getInstance().getDecimalScale(),
						PropertiesLoader.getInstance().getDecimalRoundingMode()));
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30031");
				ne.setContent("除法表达式【" + lBigInteger + "/" + rBigInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 divisor is unwrapped, and divide recurses on the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return divide((CalcResult)oValue);
			}
		default:
			// SF30030 covers divisors whose type code has no case in this method.
			FormulaException ne = new FormulaException("SF30030");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + "/" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		// This returns the rounded quotient, or the result of the type 5 recursion.
		return result;
	}
	
	/**
	 * 功能描述：小于运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult less(CalcResult calc)
			throws FormulaException {
		// less returns a truth value rather than a number, and neither operand's value is stored
		// in the result.
		CalcResult result = new CalcResult();
		// The type is set once before the switch, so each comparison case only has to fill in the
		// Boolean value. A type 5 result is replaced by the recursive call's own result, which is
		// also type 3.
		result.setDataType(3);
		// The set of supported right types matches sub: 0, 1, 5, 7, 8 and 9.
		switch (calc.getDataType()) {
		case 0:
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// Conversion failures in less raise SF30034.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				// The message uses the right operand's own code for both type names.
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// compareTo ignores scale, so 2.0 and 2.00 compare as 0 and 2.0 < 2.00 is false.
				// The result is true only when cmp is negative.
				int cmp = lInteger.compareTo(rInteger);
				// Only the sign of cmp is used, never its magnitude.
				if ( cmp < 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lInteger + "<" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 1:
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[0] + "】");
                throw ne;							}
			
			try
			{
				// For example, 0.1 < 0.25 gives cmp of -1, so the result is true.
				int cmp = lFloat.compareTo(rFloat);
				if ( cmp < 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lFloat + "<" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// Inference failure in less raises SF30034, the same code used for conversion
			// failures.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// The recursive less builds and returns its own type 3 result.
			result = less(guessResult);
			break;
		// For a type 7 right operand the values are compared directly, with no rounding.
		case 7:
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
				
			try
			{
				// For example, -3 < -3.0 is false, because the two values compare as equal.
				int cmp = lDecimal.compareTo(rDecimal);
				if ( cmp < 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lDecimal + "<" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 8 right operand is compared on its BigDecimal form, so it can be compared with a
		// fractional left value.
		case 8:
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30034");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 9.99 < 10 is true, because the comparison is numeric rather than
				// textual.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if ( cmp < 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30036");
				ne.setContent("表达式【" + lBigInteger + "<" + rBigInteger + "】("
	                      + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 operand is unwrapped, and less recurses on the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return less((CalcResult)oValue);
			}
		default:
			// SF30035 is the unsupported-type code for <. Type 2 lands here too, because string
			// comparison is not handled.
			FormulaException ne = new FormulaException("SF30035");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		return result;
	}
	
	/**
	 * 功能描述：大于运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult more(CalcResult calc)
			throws FormulaException {
		// more mirrors less, but it tests for a positive cmp and uses SF30037, SF30038 and
		// SF30039.
		CalcResult result = new CalcResult();
		// The Boolean result is type 3 in every case.
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0:
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// The right value is converted first, so a bad right value is reported even when
				// the left value is also bad.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// The result is true only when cmp is positive. So 3.10 > 3.1 is false, because
				// compareTo treats the two values as equal.
				int cmp = lInteger.compareTo(rInteger);
				// A cmp of zero falls to false, which keeps > strict.
				if ( cmp > 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lInteger + ">" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 1:
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[0] + "】");
                throw ne;							}
			
			try
			{
				// For example, 2.5 > 2 gives cmp of 1, so the result is true.
				int cmp = lFloat.compareTo(rFloat);
				if ( cmp > 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lFloat + ">" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// If inference fails, SF30037 is raised, and the message quotes the type code.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// The recursive call decides the comparison through the case that matches the resolved
			// type.
			result = more(guessResult);
			break;
		case 7:
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 0 > -0.0 is false, because both values compare as zero.
				int cmp = lDecimal.compareTo(rDecimal);
				if ( cmp > 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lDecimal + ">" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 8:
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30037");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 1000 > 999.999 is true.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if ( cmp > 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30039");
				ne.setContent("表达式【" + lBigInteger + ">" + rBigInteger + "】("
	                      + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 operand is unwrapped, and more recurses on the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return more((CalcResult)oValue);
			}
		default:
			// Unsupported right types for > end here with SF30038.
			FormulaException ne = new FormulaException("SF30038");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + ">" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		return result;
	}
	
	/**
	 * 功能描述：相等运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult equal(CalcResult calc)
			throws FormulaException {
		// equal compares numeric values, so operands that differ only in representation can still
		// be equal.
		CalcResult result = new CalcResult();
		// The result is type 3 in every successful path.
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0:
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// Conversion failures raise SF30040 for both sides.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// Equality uses compareTo rather than equals, so values that differ only in scale
				// match: 1.0 = 1.00 gives true, although BigDecimal.equals would return false for
				// the same pair.
				int cmp = lInteger.compareTo(rInteger);
				if ( cmp == 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lInteger + "=" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 1:
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[0] + "】");
                throw ne;							}
			
			try
			{
				// For example, 0.50 = 0.5 is true.
				int cmp = lFloat.compareTo(rFloat);
				if ( cmp == 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lFloat + "=" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// If inference fails, SF30040 is raised, the same code used for conversion failures.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// The recursive equal keeps this instance as the left operand.
			result = equal(guessResult);
			break;
		case 7:
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 100 = 1E+2 is true, since both compare as one hundred.
				int cmp = lDecimal.compareTo(rDecimal);
				if ( cmp == 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lDecimal + "=" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 8:
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30040");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 7 = 7.000 is true.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if ( cmp == 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30042");
				ne.setContent("表达式【" + lBigInteger + "=" + rBigInteger + "】("
	                      + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 operand is unwrapped, and equal recurses on the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return equal((CalcResult)oValue);
			}
		default:
			// SF30041 marks an unsupported right type for =. Type 2 is included, so a number is
			// never compared with a string.
			FormulaException ne = new FormulaException("SF30041");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + "=" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		return result;
	}
	
	/**
	 * 功能描述：不相等运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult notEqual(CalcResult calc)
			throws FormulaException {
		// notEqual gives the opposite answer to equal for every supported right type, using the
		// same compareTo test.
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0:
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// Conversion failures in notEqual raise SF30043.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// The result is true whenever cmp is not zero. So 1.0 != 1.00 is false, because
				// the scale difference is ignored.
				int cmp = lInteger.compareTo(rInteger);
				if ( cmp != 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lInteger + "!=" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 1:
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[0] + "】");
                throw ne;							}
			
			try
			{
				// For example, 0.3 != 0.30 is false, and 0.3 != 0.31 is true.
				int cmp = lFloat.compareTo(rFloat);
				if ( cmp != 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lFloat + "!=" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// If inference fails, SF30043 is raised.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// The recursive call resolves the comparison with the inferred operand.
			result = notEqual(guessResult);
			break;
		case 7:
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, -5 != 5 is true, because compareTo takes the sign into account.
				int cmp = lDecimal.compareTo(rDecimal);
				if ( cmp != 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lDecimal + "!=" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 8:
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30043");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 42 != 42.0 is false.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if ( cmp != 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30045");
				ne.setContent("表达式【" + lBigInteger + "!=" + rBigInteger + "】("
	                      + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 operand is unwrapped, and notEqual recurses on the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return notEqual((CalcResult)oValue);
			}
		default:
			// SF30044 covers the right types that != does not handle.
			FormulaException ne = new FormulaException("SF30044");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + "!=" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		return result;
	}

	/**
	 * 功能描述：小于等于运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult lessEqual(CalcResult calc)
			throws FormulaException {
		// lessEqual is the non-strict form of less, and it reports failures as SF30046, SF30047
		// and SF30048.
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0:
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// The right value is converted before the left one, as in every other operator.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// The test cmp <= 0 covers both less-than and equal, so 4 <= 4.000 is true.
				int cmp = lInteger.compareTo(rInteger);
				if ( cmp <= 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lInteger + "<=" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 1:
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[0] + "】");
                throw ne;							}
			
			try
			{
				// For example, 0.99 <= 1 is true and 1.01 <= 1 is false.
				int cmp = lFloat.compareTo(rFloat);
				if ( cmp <= 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lFloat + "<=" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// If inference fails, SF30046 is raised.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// The recursion keeps the left operand fixed and dispatches on the inferred type.
			result = lessEqual(guessResult);
			break;
		case 7:
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 2.50 <= 2.5 is true, because the two values compare as equal.
				int cmp = lDecimal.compareTo(rDecimal);
				if ( cmp <= 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lDecimal + "<=" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 8:
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30046");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 10 <= 9 is false.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if ( cmp <= 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30048");
				ne.setContent("表达式【" + lBigInteger + "<=" + rBigInteger + "】("
	                      + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 operand is unwrapped, and lessEqual recurses on the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return lessEqual((CalcResult)oValue);
			}
		default:
			// SF30047 is the unsupported-type code for <=.
			FormulaException ne = new FormulaException("SF30047");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + "<=" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		return result;
	}

	/**
	 * 功能描述：大于等于运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult moreEqual(CalcResult calc)
			throws FormulaException {
		// moreEqual is the non-strict form of more, and it reports failures as SF30049, SF30050
		// and SF30051.
		CalcResult result = new CalcResult();
		result.setDataType(3);
		switch (calc.getDataType()) {
		case 0:
			BigDecimal rInteger = null;
			BigDecimal lInteger = null;
			try
			{
				// Conversion failures on either side raise SF30049.
				rInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// The test cmp >= 0 accepts equal values, so 5.0 >= 5 is true.
				int cmp = lInteger.compareTo(rInteger);
				if ( cmp >= 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lInteger + ">=" + rInteger + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 1:
			BigDecimal rFloat = null;
			BigDecimal lFloat = null;
			try
			{
				rFloat = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lFloat = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[0] + "】");
                throw ne;							}
			
			try
			{
				// For example, 0.125 >= 0.13 is false.
				int cmp = lFloat.compareTo(rFloat);
				if ( cmp >= 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lFloat + ">=" + rFloat + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 5:
			// If inference fails, SF30049 is raised.
			CalcResult guessResult = guessUnKnownResult(calc);
			if (guessResult.getDataType() == 5)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent(
                        "【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[guessResult.getDataType()] + "】运算中无法推断【" 
                        + calc.getDataType() + "】的类型");
                throw ne;
			}
			// The recursive call performs the comparison with the inferred operand.
			result = moreEqual(guessResult);
			break;
		case 7:
			BigDecimal rDecimal = null;
			BigDecimal lDecimal = null;
			try
			{
				rDecimal = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lDecimal = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, -1.5 >= -2 is true.
				int cmp = lDecimal.compareTo(rDecimal);
				if ( cmp >= 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lDecimal + ">=" + rDecimal + "】("+ CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		case 8:
			BigDecimal rBigInteger = null;
			BigDecimal lBigInteger = null;
			try
			{
				rBigInteger = obj2Decimal(calc.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，右侧实际值【" + calc.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			try
			{
				lBigInteger = obj2Decimal(this.getValue());
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30049");
				ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()]
		                              + "】运算中，左侧实际值【" + this.getValue() + "】无法转化为【"
		                              + CalcResult.dataTypeStr[calc.getDataType()] + "】");
                throw ne;							}
			
			try
			{
				// For example, 3 >= 3.00 is true.
				int cmp = lBigInteger.compareTo(rBigInteger);
				if ( cmp >= 0)
					result.setValue(true);
				else
					result.setValue(false);
			}
			catch(Exception e)
			{
				FormulaException ne = new FormulaException("SF30051");
				ne.setContent("表达式【" + lBigInteger + ">=" + rBigInteger + "】("
	                      + CalcResult.dataTypeStr[calc.getDataType()] + ")计算错误");
                throw ne;							}
			break;
		// A type 9 operand is unwrapped, and moreEqual recurses on the CalcResult it holds.
		case 9:
			Object oValue = calc.getValue();
			if (oValue instanceof CalcResult)
			{
				return moreEqual((CalcResult)oValue);
			}
		default:
			// SF30050 covers the right types that >= does not handle.
			FormulaException ne = new FormulaException("SF30050");
			ne.setContent("【" + CalcResult.dataTypeStr[7] + ">=" + CalcResult.dataTypeStr[calc.getDataType()] + "】运算不被支持");
            throw ne;
		}
		return result;
	}

	/**
	 * 功能描述：赋值运算，数据含义：右数据类型的取值范围
	 * @param calc 右表达式
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult assign(CalcResult calc)
			throws FormulaException {
		// Assignment does not switch on the right type. It either keeps the right value as it is
		// or converts it.
		CalcResult result = new CalcResult();
		// The result takes this instance's own dataType field rather than the right operand's
		// code, so the target's type code is carried into the assigned result.
		result.setDataType(dataType);
		// A type 7 right value is taken as it stands. Every other code, including 5 and 9, goes
		// through obj2Decimal instead.
		if ( calc.getDataType() == 7){
			// No conversion is done on this path, so whatever object the type 7 operand holds is
			// placed in the result.
			result.setValue(calc.getValue());
		}
		else
		{
			try {
				// If conversion succeeds, the value stored in the result is a BigDecimal, whatever
				// form it arrived in.
				result.setValue(obj2Decimal(calc.getValue()));
			}
			catch(Exception e)
			{
				// Any conversion failure becomes SF30052, with a message that quotes the raw value
				// and dataTypeStr[7].
				FormulaException ne = new FormulaException("SF30052");
				ne.setContent("赋值表达式中实际值【" + calc.getValue() + "】与数值类型【" + CalcResult.dataTypeStr[7] + "】不符");
				throw ne;
			}
		}

		// This returns the new result; neither operand's fields are set by this method.
		return result;
	}
	
	/**
	 * 功能描述：非运算，实数类型不支持，直接抛出异常
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult reverse()
			throws FormulaException {		
		// Logical negation is not supported here: every call throws SF30032 without reading the
		// value.
		FormulaException ne = new FormulaException("SF30032");
		// The message tells the user that the ! operator needs a Boolean operand.
		ne.setContent("【!】运算符操作的表达式不是布尔类型");
        throw ne;
	}
	
	/**
	 * 功能描述：负号运算，数据含义：该类型的取值范围
	 * @return 计算结果
	 * @throws FormulaException
	 */
	@Override
	public CalcResult minus()
			throws FormulaException {
		// Unary minus produces a new result and leaves this instance's value untouched.
		CalcResult result = new CalcResult();
		// The type code is copied from this instance, so the negated value keeps the same type as
		// the original.
		result.setDataType(dataType);
		// Conversion and negation share one try block, so a failure in either step ends as
		// SF30054.
		try {
			// This local name hides the inherited value field inside the block, and the current
			// value is read through getValue.
			BigDecimal value = obj2Decimal(getValue());
			// negate keeps the scale, so 2.50 becomes -2.50 and 0 stays 0.
			result.setValue(value.negate());
		}
		catch(Exception e)
		{
			// The message quotes the raw value and the type name dataTypeStr[8].
			FormulaException ne = new FormulaException("SF30054");
			ne.setContent("负号运算表达式中实际值【" + getValue() + "】与数值类型【" + CalcResult.dataTypeStr[8] + "】不符");
			throw ne;
		}
		// The result holds the negated BigDecimal and the copied type code.
		return result;
	}

}
