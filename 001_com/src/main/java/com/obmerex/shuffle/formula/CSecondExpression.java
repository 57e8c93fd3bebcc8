/*
 * Parses and evaluates one level of a formula: a chain of CThirdExpression operands joined by
 * multiply, divide or logical-and tokens. setContent reads tokens from the LexicalAnalyser into a
 * left operand plus two parallel lists of operators and right operands, stopping at a token that
 * ends this level. getValue then folds the chain left to right and promotes mixed numeric types.
 * getId and getVar merge the same data from every operand. The variable and function controllers
 * must be set before setContent, since each operand receives them only when it is created.
 */
package com.obmerex.shuffle.formula;

import com.obmerex.shuffle.exception.ExpressionException;
import com.obmerex.shuffle.exception.FormulaException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CSecondExpression {

	/**
	 * Operator tokens in source order; entry i joins the running result with entry i of
	 * rExpressionVector, so after a successful parse both lists have the same size.
	 */
	List operatorVector = new ArrayList();
	List rExpressionVector = new ArrayList();
	private VariableController variableCtrl = null;
	private FunctionController functionCtrl = null;
	/**
	 * First operand of the chain; null before parsing and after a failed parse.
	 */
	private CThirdExpression pLeft;

	public CSecondExpression() {
		pLeft = null;
	}

	/**
	 * Parses at once, so both controllers are still null when the operands are created; on failure
	 * only a console message is printed and the object is left empty.
	 */
	public CSecondExpression(LexicalAnalyser rTokens) {
		pLeft = null;

		if (!setContent(rTokens)) {
			System.out.println("General error in second level expression !");
		}
	}

	/**
	 * Empties both lists and drops the left operand so that a failed or repeated parse leaves no
	 * stale operands behind.
	 */
	private void clearContent() {
		if (pLeft != null)
			pLeft = null;

		operatorVector.clear();
		rExpressionVector.clear();
		pLeft = null;

	}

	/**
	 * Appends the identifiers of each right operand, in order, into the array returned by the left
	 * operand, and returns that array.
	 */
	public IdArray getId() {
		CThirdExpression pRight;

		IdArray l = pLeft.getId();

		for (int i = 0; i < rExpressionVector.size(); i++) {
			pRight = (CThirdExpression) rExpressionVector.get(i);
			IdArray r = pRight.getId();
			l.addArray(r);
		}
		return l;
	}

	/**
	 * Folds the chain left to right, each step's result becoming the next left value, so int
	 * operands 2 * 3 / 4 give 6 and then 1. With no operators the left operand's value is returned
	 * as is; an error (type 6) or empty (type 5) operand ends evaluation at once.
	 */
	public FormulaValue getValue() throws Exception {
		FormulaValue stResult;
		CThirdExpression pRight = null;
		Token pOperator = null;
		stResult = new FormulaValue();
		try {
			if (operatorVector.size() > 0) {

				int i;
				FormulaValue stLValue;
				FormulaValue stRValue = new FormulaValue();
				String operator = null;
				stLValue = pLeft.getValue();
				for (i = 0; i < operatorVector.size(); i++) {
					pOperator = (Token) operatorVector.get(i);
					pRight = (CThirdExpression) rExpressionVector.get(i);
					//除 && 外先计算右边；有错误或为空时直接返回
					if (pOperator.getType() != -14) {
						// Error is checked before empty on both sides, so an empty left with an
						// erroneous right gives error.
						stRValue = pRight.getValue();
						if (stLValue.nDataType == 6 || stRValue.nDataType == 6) {
							stResult.nDataType = 6;
							return stResult;
						} else if (stLValue.nDataType == 5 || stRValue.nDataType == 5) {
							//值为空
							stResult.nDataType = 5;
							return stResult;
						}
					} else {
						// For and, only the left side is checked here, because the right operand
						// is not evaluated yet and may be skipped.
						if (stLValue.nDataType == 6) {
							stResult.nDataType = 6;
							return stResult;
						} else if (stLValue.nDataType == 5) {
							stResult.nDataType = 5;
							return stResult;
						}
					}

					switch (pOperator.getType()) {
					case -14:
						// And needs a boolean left value; if it is false the result is false and
						// the right operand is never evaluated.
						if (stLValue.nDataType == 3) {
							stResult.nDataType = 3;
							if (!stLValue.bBooleanValue()) {
								stResult.bBooleanValue(false);
								break;
							}

							// The right side is evaluated only when the left is true, and a
							// non-boolean right value gives an error result.
							stRValue = pRight.getValue();
							if (stRValue.nDataType == 6) {
								stResult.nDataType = 6;
								return stResult;
							} else if (stRValue.nDataType == 5) {
								stResult.nDataType = 5;
								return stResult;
							} else if (stRValue.nDataType != 3) {
								//不是布尔类型
								stResult.nDataType = 6;
								return stResult;
							}
							stResult.bBooleanValue(stLValue.bBooleanValue() && stRValue.bBooleanValue());
							break;
						}

						// A non-boolean left value for and gives an error result, not an
						// exception.
						stResult.nDataType = 6;
						break;

					case 42: {
						operator = " * ";
						// Operands of equal type keep that type; types 2, 3 and 4 cannot be
						// multiplied and give an error result.
						if (stLValue.nDataType == stRValue.nDataType) {
							stResult.nDataType = stLValue.nDataType;
							switch (stLValue.nDataType) {
							case 0:
								stResult.nIntValue(stLValue.nIntValue() * stRValue.nIntValue());
								break;

							case 1:
								stResult.dFloatValue(stLValue.dFloatValue() * stRValue.dFloatValue());
								break;

							case 2:
								stResult.nDataType = 6;
								break;

							case 3:
								stResult.nDataType = 6;
								break;

							case 4:
								stResult.nDataType = 6;
								break;
							case 7:
								stResult.dDecimalValue(stLValue.decimalValue().multiply(stRValue.decimalValue()));
								break;
							case 8:
								stResult.dBigIntegerValue(stLValue.bigIntegerValue().multiply(stRValue.bigIntegerValue()));
								break;
							}

							break;
						}
						//decimal, bigInteger
						if (stLValue.nDataType == 0) {
							// An int left promotes to the right type: float with float, decimal
							// with decimal, big integer with big integer; the int is converted
							// through its string form.
							if (stRValue.nDataType == 1) {
								stResult.nDataType = 1;
								stResult.dFloatValue(stLValue.nIntValue() * stRValue.dFloatValue());
								break;
							} else if (stRValue.nDataType == 7) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal value = lValue.multiply(stRValue.decimalValue());
								stResult.dDecimalValue(value);
								break;
							} else if (stRValue.nDataType == 8) {
								stResult.nDataType = 8;
								BigInteger lValue = new BigInteger(stLValue.sStringValue());
								BigInteger value = lValue.multiply(stRValue.bigIntegerValue());
								stResult.dBigIntegerValue(value);
								break;
							}
							// Any other right type is reported as an invalid operation that names
							// both types through dataTypeStr.
							ExpressionException e = new ExpressionException("SF20001");
							e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
							throw e;
						}

						// A float left with a big integer right moves to decimal on both sides,
						// because a big integer cannot hold the fraction.
						if (stLValue.nDataType == 1) {
							if (stRValue.nDataType == 0) {
								stResult.nDataType = 1;
								stResult.dFloatValue(stLValue.dFloatValue() * stRValue.nIntValue());
								break;
							} else if (stRValue.nDataType == 7) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal value = lValue.multiply(stRValue.decimalValue());
								stResult.dDecimalValue(value);
								break;
							} else if (stRValue.nDataType == 8) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal rValue = new BigDecimal(stRValue.sStringValue());
								BigDecimal value = lValue.multiply(rValue);
								stResult.dDecimalValue(value);
								break;
							}

							ExpressionException e = new ExpressionException("SF20001");
							e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
							throw e;
						}
						//decimal
						if (stLValue.nDataType == 7) {
							// A decimal left takes int, float and big integer right values by
							// parsing their string form, and the product is decimal.
							BigDecimal value = stLValue.decimalValue();
							if (stRValue.nDataType == 0) {
								stResult.nDataType = 7;
								BigDecimal nvalue = value.multiply(new BigDecimal(stRValue.sStringValue()));
								stResult.dDecimalValue(nvalue);
								break;
							} else if (stRValue.nDataType == 1) {
								stResult.nDataType = 7;
								BigDecimal nvalue = value.multiply(new BigDecimal(stRValue.sStringValue()));
								stResult.dDecimalValue(nvalue);
								break;
							} else if (stRValue.nDataType == 8) {
								stResult.nDataType = 7;
								BigDecimal nvalue = value.multiply(new BigDecimal(stRValue.sStringValue()));
								stResult.dDecimalValue(nvalue);
								break;
							}
							ExpressionException e = new ExpressionException("SF20001");
							e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
							throw e;
						}

						if (stLValue.nDataType == 8) {
							// A big integer left keeps its type only with an int right; a float or
							// decimal right moves the product to decimal.
							BigInteger value = stLValue.bigIntegerValue();
							if (stRValue.nDataType == 0) {
								stResult.nDataType = 8;
								BigInteger nvalue = value.multiply(new BigInteger(stRValue.sStringValue()));
								stResult.dBigIntegerValue(nvalue);
								break;
							} else if (stRValue.nDataType == 1) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal rValue = new BigDecimal(stRValue.sStringValue());
								BigDecimal nvalue = lValue.multiply(rValue);
								stResult.dDecimalValue(nvalue);
								break;
							} else if (stRValue.nDataType == 7) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal nvalue = lValue.multiply(stRValue.decimalValue());
								stResult.dDecimalValue(nvalue);
								break;
							}
							ExpressionException e = new ExpressionException("SF20001");
							e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
							throw e;
						}

						// A left type with no mixed-type rule, such as boolean, reaches this
						// invalid-operation exception.
						ExpressionException e = new ExpressionException("SF20001");
						e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
						throw e;
					}

					case 47: {
						operator = " / ";
						if (stLValue.nDataType == stRValue.nDataType) {
							stResult.nDataType = stLValue.nDataType;
							switch (stLValue.nDataType) {
							case 0:
								// Integer division by zero gives an error result instead of an
								// exception; otherwise Java truncates toward zero, so 7 / 2 gives
								// 3 and -7 / 2 gives -3.
								if (stRValue.nIntValue() == 0) {
									stResult.nDataType = 6;
									break;
								}
								stResult.nIntValue(stLValue.nIntValue() / stRValue.nIntValue());
								break;

							case 1:
								try {
									stResult.dFloatValue(stLValue.dFloatValue() / stRValue.dFloatValue());
								} catch (Exception e1) {
									stResult.nDataType = 6;
									stResult.sStringValue(e1.getMessage());
								}
								break;

							case 2:
								stResult.nDataType = 6;
								break;

							case 3:
								stResult.nDataType = 6;
								break;

							case 4:
								stResult.nDataType = 6;
								break;
							case 7:
								// Decimal quotients are fixed at four places and rounded away from
								// zero, so 10 / 3 gives 3.3334; a zero divisor throws
								// ArithmeticException, which the outer handler turns into SF20002.
								stResult.dDecimalValue(stLValue.decimalValue().divide(stRValue.decimalValue(),4,BigDecimal.ROUND_UP));
								break;
							case 8:
								// Big integer division truncates, so 7 / 2 gives 3; a zero divisor
								// also ends as SF20002.
								stResult.dBigIntegerValue(stLValue.bigIntegerValue().divide(stRValue.bigIntegerValue()));
								break;
							}

							break;
						}
						//decimal
						if (stLValue.nDataType == 0) {
							if (stRValue.nDataType == 1) {
								stResult.nDataType = 1;
								// Int over float is floating-point division, so 1 / 2.0 gives 0.5
								// rather than 0.
								stResult.dFloatValue(stLValue.nIntValue() / stRValue.dFloatValue());
								break;
							} else if (stRValue.nDataType == 7) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								// Like the other decimal quotients, this is fixed at four places
								// and rounded away from zero, so 1 / 2.5 gives 0.4000.
								BigDecimal value = lValue.divide(stRValue.decimalValue(),4,BigDecimal.ROUND_UP);
								stResult.dDecimalValue(value);
								break;
							} else if (stRValue.nDataType == 8) {
								// Int over big integer stays big integer and truncates.
								stResult.nDataType = 8;
								BigInteger lValue = new BigInteger(stLValue.sStringValue());
								BigInteger value = lValue.divide(stRValue.bigIntegerValue());
								stResult.dBigIntegerValue(value);
								break;
							}
							ExpressionException e = new ExpressionException("SF20001");
							e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
							throw e;
						}

						if (stLValue.nDataType == 1) {
							if (stRValue.nDataType == 0) {
								stResult.nDataType = 1;
								stResult.dFloatValue(stLValue.dFloatValue() / stRValue.nIntValue());
								break;
							} else if (stRValue.nDataType == 7) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal value = lValue.divide(stRValue.decimalValue(),4,BigDecimal.ROUND_UP);
								stResult.dDecimalValue(value);
								break;
							} else if (stRValue.nDataType == 8) {
								// Float over big integer is done in decimal, so 1.5 / 2 gives
								// 0.7500.
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal rValue = new BigDecimal(stRValue.sStringValue());
								BigDecimal value = lValue.divide(rValue,4,BigDecimal.ROUND_UP);
								stResult.dDecimalValue(value);
								break;
							}
							ExpressionException e = new ExpressionException("SF20001");
							e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
							throw e;
						}
						//decimal
						if (stLValue.nDataType == 7) {
							BigDecimal value = stLValue.decimalValue();
							if (stRValue.nDataType == 0) {
								stResult.nDataType = 7;
								// Each division here parses the right operand's string form into a
								// decimal before dividing at scale four.
								BigDecimal nvalue = value.divide(new BigDecimal(stRValue.sStringValue()),4,BigDecimal.ROUND_UP);
								stResult.dDecimalValue(nvalue);
								break;
							} else if (stRValue.nDataType == 1) {
								stResult.nDataType = 7;
								BigDecimal nvalue = value.divide(new BigDecimal(stRValue.sStringValue()),4,BigDecimal.ROUND_UP);
								stResult.dDecimalValue(nvalue);
								break;
							} else if (stRValue.nDataType == 8) {
								stResult.nDataType = 7;
								BigDecimal nvalue = value.divide(new BigDecimal(stRValue.sStringValue()),4,BigDecimal.ROUND_UP);
								stResult.dDecimalValue(nvalue);
								break;
							}
							ExpressionException e = new ExpressionException("SF20001");
							e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
							throw e;
						}

						if (stLValue.nDataType == 8) {
							BigInteger value = stLValue.bigIntegerValue();
							if (stRValue.nDataType == 0) {
								stResult.nDataType = 8;
								// Only an int divisor keeps the big integer type; a float or
								// decimal divisor gives a four-place decimal.
								BigInteger nvalue = value.divide(new BigInteger(stRValue.sStringValue()));
								stResult.dBigIntegerValue(nvalue);
								break;
							} else if (stRValue.nDataType == 1) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal rValue = new BigDecimal(stRValue.sStringValue());
								BigDecimal nvalue = lValue.divide(rValue,4,BigDecimal.ROUND_UP);
								stResult.dDecimalValue(nvalue);
								break;
							} else if (stRValue.nDataType == 7) {
								stResult.nDataType = 7;
								BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
								BigDecimal nvalue = lValue.divide(stRValue.decimalValue(),4,BigDecimal.ROUND_UP);
								stResult.dDecimalValue(nvalue);
								break;
							}
							ExpressionException e = new ExpressionException("SF20001");
							e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
							throw e;
						}

						ExpressionException e = new ExpressionException("SF20001");
						e.setContent((new StringBuilder("Invalid operation ")).append(FormulaValue.dataTypeStr[stLValue.nDataType]).append(operator).append(FormulaValue.dataTypeStr[stRValue.nDataType]).toString());
						throw e;
					}
					// An operator type other than the three handled gives an error result.
					default:
						stResult.nDataType = 6;
						break;
					}

					// The result object becomes the next left value, so later steps read and
					// overwrite the same instance.
					stLValue = stResult;
				}

				return stResult;
			}
			return pLeft.getValue();
		} catch (FormulaException fe) {
			// A FormulaException passes through unchanged.
			throw fe;
		} catch (Exception e) {
			// Any other exception, such as NumberFormatException from a string conversion or
			// ArithmeticException from a zero decimal divisor, is replaced by SF20002, which keeps
			// only the cause's class name.
			ExpressionException ne = new ExpressionException("SF20002");
			ne.setContent(e.getClass().getName());
			throw ne;
		}
	}

	/**
	 * Merges variables the same way getId merges identifiers, collecting them into the object the
	 * left operand returned.
	 */
	public Var getVar() {

		CThirdExpression pRight;

		Var vl = pLeft.getVar();

		for (int i = 0; i < rExpressionVector.size(); i++) {
			pRight = (CThirdExpression) rExpressionVector.get(i);
			Var vr = pRight.getVar();
			vl.addArray(vr);
		}
		return vl;
	}

	/**
	 * Parses an operand, then operator and operand pairs, until a token ends this level. Returns
	 * true with that token still current, so the caller can consume it. Returns false after
	 * clearing all content on a failed operand or an unexpected token.
	 */
	public boolean setContent(LexicalAnalyser rTokens) {
		Token oOperator;

		clearContent();
		// Controllers are copied into each operand only here and at each right operand, so they
		// must be set before this call.
		pLeft = new CThirdExpression();
		pLeft.setVariableController(variableCtrl);
		pLeft.setFunctionController(functionCtrl);
		boolean bNoError = pLeft.setContent(rTokens);
		if (!bNoError) {
			clearContent();
			return false;
		}
		do {
			// Tokens of this type are skipped without ending the chain.
			if (rTokens.getCurrentToken().getType() == -21) {
				rTokens.nextToken();
				continue;
			}
			oOperator = rTokens.getCurrentToken();
			int nOperator = oOperator.getType();
			// These two token types make the parse fail.
			if (nOperator == -9 || nOperator == -19) {
				clearContent();
				return false;
			} else
			if (nOperator == -1 || nOperator == 44 || nOperator == 41 || 
			nOperator == 61 || nOperator == 60 || 
			nOperator == 62 || nOperator == -10 || 
			nOperator == -11 || nOperator == -12 || 
			nOperator == 43 || nOperator == 45 || nOperator == -15)
				return true;
			// Only multiply, divide and and extend the chain; any other token makes the parse
			// fail.
			if (nOperator != 42 && nOperator != -14 && nOperator != 47) {
				clearContent();
				return false;
			}
			// A new token holding just the type is stored, so only the operator kind is kept.
			Token pOperator = new Token();
			pOperator.setType(nOperator);
			operatorVector.add(pOperator);
			CThirdExpression pRight = new CThirdExpression();
			pRight.setVariableController(variableCtrl);
			pRight.setFunctionController(functionCtrl);
			// Moves past the operator so that the operand parse starts at its first token.
			rTokens.nextToken();
			bNoError = pRight.setContent(rTokens);
			if (!bNoError) {
				clearContent();
				return false;
			}
			// If the operand fails to parse, clearContent has already emptied both lists, so they
			// never stay out of step.
			rExpressionVector.add(pRight);
		} while (true);
	}

	/**
	 * Takes effect only for operands created by a later setContent call.
	 */
	public void setFunctionController(FunctionController functionCtrl) {
		this.functionCtrl = functionCtrl;

	}

	/**
	 * Like the function controller, reaches only operands created by a later setContent call.
	 */
	public void setVariableController(VariableController nVarCtrl) {
		variableCtrl = nVarCtrl;
	}
}
