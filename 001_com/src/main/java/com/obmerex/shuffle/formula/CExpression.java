/*
 * Parses and evaluates a chain of operands joined by '+', '-' or the operator with token type -15,
 * where CSecondExpression parses and evaluates each operand. setContent reads tokens from a
 * LexicalAnalyser. It stores the first operand in pLeft and puts each later operator and operand
 * at the same index of operatorList and rExpressionList, stopping successfully at a closing,
 * separator or comparison token. getValue folds those lists left to right, picking the result type
 * from both operand types, and evaluates the right side of a -15 step only when needed. getId and
 * getVar merge the same data from every operand.
 */
package com.obmerex.shuffle.formula;

import com.obmerex.shuffle.exception.ExpressionException;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.UnKnownExpressionException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds one parsed chain; the fields stay empty and pLeft stays null until setContent succeeds,
 * and any failed parse clears them again.
 */
public class CExpression {

	/**
	 * First operand; the chain's value starts from it, and every other operand is combined onto it
	 * in order.
	 */
	CSecondExpression pLeft;
	/**
	 * Tokens carrying only a type (43, 45 or -15); entry i joins the running result with entry i
	 * of rExpressionList, so both lists always have the same length.
	 */
	List operatorList = new ArrayList();
	List rExpressionList = new ArrayList();
	/**
	 * Passed to every CSecondExpression that setContent creates, so it must be set before parsing
	 * for operands to see it.
	 */
	private VariableController variableCtrl = null;
	private FunctionController functionCtrl = null;

	public CExpression() {
		pLeft = null;
	}

	/**
	 * Parses at once with both controllers still null, because no setter can run before the
	 * constructor; a parse failure only prints a message and leaves the object empty.
	 */
	public CExpression(LexicalAnalyser rTokens) {
		pLeft = null;
		if (!setContent(rTokens))
			System.out.println("General error in expression");
	}

	private void clearContent() {
		if (pLeft != null)
			pLeft = null;
		operatorList.clear();
		rExpressionList.clear();
		pLeft = null;
	}

	/**
	 * Appends each right operand's ids to the array returned by the left operand and returns that
	 * array; pLeft is null unless setContent succeeded, so calling this earlier throws a
	 * NullPointerException.
	 */
	public IdArray getId() {
		IdArray l = pLeft.getId();
		for (int i = 0; i < rExpressionList.size(); i++) {
			CSecondExpression pRight = (CSecondExpression) rExpressionList
					.get(i);
			IdArray r = pRight.getId();
			l.addArray(r);
		}
		return l;
	}

	/**
	 * Computes the chain left to right with no precedence, so "a - b + c" is (a - b) + c; operand
	 * types 0, 1, 2, 3, 4, 7 and 8 are read through nIntValue, dFloatValue, sStringValue,
	 * bBooleanValue, stDateValue, decimalValue and bigIntegerValue.
	 */
	public FormulaValue getValue() throws Exception {
		FormulaValue stLValue;
		FormulaValue stRValue;
		CSecondExpression pRight = null;
		Token pOperator = null;
		// One result object is reused for every step and becomes the next left operand at the end
		// of each step.
		FormulaValue stResult = new FormulaValue();
		try {
			// With no operator the left operand's value is returned directly, without any type
			// check.
			if (operatorList.size() > 0) {
				stLValue = pLeft.getValue();
				for (int i = 0; i < operatorList.size(); i++) {
					pOperator = (Token) operatorList.get(i);
					pRight = (CSecondExpression) rExpressionList.get(i);
					// For a -15 step the right operand is not evaluated here, so stRValue stays
					// null until the short-circuit branch below needs it.
					stRValue = null;
					// An operand of type 6 or 5 ends the evaluation at once and returns just that
					// type; type 6 is checked first, so a 6 beats a 5.
					if (pOperator.getType() != -15) {
						stRValue = pRight.getValue();
						if (stLValue.nDataType == 6
								|| stRValue.nDataType == 6) {
							stResult.nDataType = 6;
							return stResult;
						}
						if (stLValue.nDataType == 5
								|| stRValue.nDataType == 5) {
							stResult.nDataType = 5;
							return stResult;
						}
					} else {
						if (stLValue.nDataType == 6) {
							stResult.nDataType = 6;
							return stResult;
						}
						if (stLValue.nDataType == 5) {
							stResult.nDataType = 5;
							return stResult;
						}
					}
					// Holds the operator text used only in the "Invalid operation" message, for
					// example "int - string" built from dataTypeStr.
					String opStr = null;
					switch (pOperator.getType()) {
					// Works like a logical OR: a true left side gives true without evaluating the
					// right operand, a false one evaluates it, and a non-boolean on either side
					// gives type 6.
					case -15:
						if (stLValue.nDataType == 3) {
							stResult.nDataType = 3;
							if (stLValue.bBooleanValue())
								stResult.bBooleanValue(true);
							else {
								// The right side is evaluated only here, so any side effects of
								// the right operand happen only when the left side is false.
								stRValue = pRight.getValue();
								if (stRValue.nDataType == 6) {
									stResult.nDataType = 6;
									return stResult;
								}
								if (stRValue.nDataType == 5) {
									stResult.nDataType = 5;
									return stResult;
								}
								if (stRValue.nDataType != 3) {
									stResult.nDataType = 6;
									return stResult;
								} else {
									stResult.bBooleanValue(stLValue
											.bBooleanValue()
											|| stRValue.bBooleanValue());
								}
							}
						} else {
							stResult.nDataType = 6;
						}
						break;
					case 45: // '-'
						opStr = " - ";
						// When both types match, the type is kept, except that strings and
						// booleans give type 6 and dates give an int day count.
						if (stLValue.nDataType == stRValue.nDataType) {
							stResult.nDataType = stLValue.nDataType;
							switch (stLValue.nDataType) {
							case 0:
								stResult.nIntValue(stLValue.nIntValue()
										- stRValue.nIntValue());
								break;

							case 1:
								stResult.dFloatValue(stLValue.dFloatValue()
										- stRValue.dFloatValue());
								break;

							case 2:
								stResult.nDataType = 6;
								break;

							case 3:
								stResult.nDataType = 6;
								break;

							case 4:
								// difference in days; a partial non-negative day counts as a whole day
								Calendar c1 = Calendar.getInstance();
								Calendar c2 = Calendar.getInstance();
								c1.setTime(stLValue.stDateValue());
								c2.setTime(stRValue.stDateValue());
								long m1 = c1.getTime().getTime();
								long m2 = c2.getTime().getTime();
								// Example: a gap of 1.5 days (129600000 ms) divides to 1, leaves a
								// remainder and is not negative, so it becomes 2; a gap of -1.5
								// days truncates to -1 and stays -1.
								long nIntval = (m1 - m2) / 86400000L;
								if (nIntval * 86400000L != m1 - m2
										&& nIntval >= 0L)
									nIntval++;
								stResult.nIntValue((int) nIntval);
								stResult.nDataType = 0;
								break;

							case 7:
								stResult.dDecimalValue(stLValue.decimalValue()
										.subtract(stRValue.decimalValue()));
								break;

							case 8:
								stResult.dBigIntegerValue(stLValue
										.bigIntegerValue().subtract(
												stRValue.bigIntegerValue()));
								break;
							}
						} else
						{
							if (stLValue.nDataType == 0) {
								if (stRValue.nDataType == 1) {
									stResult.nDataType = 1;
									stResult.dFloatValue(stLValue.nIntValue()
											- stRValue.dFloatValue());
									break;
								}
								// int - decimal gives a decimal, and int - big integer stays a big
								// integer, as the next branch shows.
								if (stRValue.nDataType == 7) {
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(
											stLValue.sStringValue());
									BigDecimal value = lValue
											.subtract(stRValue.decimalValue());
									stResult.dDecimalValue(value);
									break;
								}
								if (stRValue.nDataType == 8) {
									stResult.nDataType = 8;
									BigInteger lValue = new BigInteger(
											stLValue.sStringValue());
									BigInteger value = lValue
											.subtract(stRValue
													.bigIntegerValue());
									stResult.dBigIntegerValue(value);
									break;
								}
								// Any other type paired with an int left side is rejected with
								// code SF20001 instead of a type-6 result.
								ExpressionException e = new ExpressionException(
										"SF20001");
								e.setContent((new StringBuilder(
										"Invalid operation ")).append(
										FormulaValue.dataTypeStr[stLValue.nDataType])
										.append(opStr)
										.append(FormulaValue.dataTypeStr[stRValue.nDataType])
										.toString());
								throw e;
							}
							if (stLValue.nDataType == 1) {
								if (stRValue.nDataType == 0) {
									stResult.nDataType = 1;
									stResult.dFloatValue(stLValue
											.dFloatValue()
											- stRValue.nIntValue());
									break;
								}
								if (stRValue.nDataType == 7) {
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(
											stLValue.sStringValue());
									BigDecimal value = lValue
											.subtract(stRValue.decimalValue());
									stResult.dDecimalValue(value);
									break;
								}
								// float with big integer has no exact integer form, so both sides
								// go to BigDecimal and the result is type 7.
								if (stRValue.nDataType == 8) {
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(
											stLValue.sStringValue());
									BigDecimal rValue = new BigDecimal(
											stRValue.sStringValue());
									BigDecimal value = lValue.subtract(rValue);
									stResult.dDecimalValue(value);
									break;
								}
								ExpressionException e = new ExpressionException(
										"SF20001");
								e.setContent((new StringBuilder(
										"Invalid operation ")).append(
										FormulaValue.dataTypeStr[stLValue.nDataType])
										.append(opStr)
										.append(FormulaValue.dataTypeStr[stRValue.nDataType])
										.toString());
								throw e;
							}
							// A decimal left side takes an int, float or big integer right side,
							// each turned into BigDecimal through its string form.
							if (stLValue.nDataType == 7) {
								BigDecimal value = stLValue.decimalValue();
								if (stRValue.nDataType == 0) {
									stResult.nDataType = 7;
									BigDecimal nvalue = value
											.subtract(new BigDecimal(stRValue
													.sStringValue()));
									stResult.dDecimalValue(nvalue);
									break;
								}
								if (stRValue.nDataType == 1) {
									stResult.nDataType = 7;
									BigDecimal nvalue = value
											.subtract(new BigDecimal(stRValue
													.sStringValue()));
									stResult.dDecimalValue(nvalue);
									break;
								}
								if (stRValue.nDataType == 8) {
									stResult.nDataType = 7;
									BigDecimal nvalue = value
											.subtract(new BigDecimal(stRValue
													.sStringValue()));
									stResult.dDecimalValue(nvalue);
									break;
								}
								ExpressionException e = new ExpressionException(
										"SF20001");
								e.setContent((new StringBuilder(
										"Invalid operation ")).append(
										FormulaValue.dataTypeStr[stLValue.nDataType])
										.append(opStr)
										.append(FormulaValue.dataTypeStr[stRValue.nDataType])
										.toString());
								throw e;
							}
							if (stLValue.nDataType == 8) {
								BigInteger value = stLValue.bigIntegerValue();
								if (stRValue.nDataType == 0) {
									stResult.nDataType = 8;
									BigInteger nvalue = value
											.subtract(new BigInteger(stRValue
													.sStringValue()));
									stResult.dBigIntegerValue(nvalue);
									break;
								}
								// big integer - float gives a decimal built from both string
								// forms, while big integer - int stays type 8.
								if (stRValue.nDataType == 1) {
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(
											stLValue.sStringValue());
									BigDecimal rValue = new BigDecimal(
											stRValue.sStringValue());
									BigDecimal nvalue = lValue.subtract(rValue);
									stResult.dDecimalValue(nvalue);
									break;
								}
								if (stRValue.nDataType == 7) {
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(
											stLValue.sStringValue());
									BigDecimal nvalue = lValue
											.subtract(stRValue.decimalValue());
									stResult.dDecimalValue(nvalue);
									break;
								}
								ExpressionException e = new ExpressionException(
										"SF20001");
								e.setContent((new StringBuilder(
										"Invalid operation ")).append(
										FormulaValue.dataTypeStr[stLValue.nDataType])
										.append(opStr)
										.append(FormulaValue.dataTypeStr[stRValue.nDataType])
										.toString());
								throw e;
							}
							// A left operand of any type other than 0, 1, 7 or 8 with an unequal
							// right type, such as a date minus an int, ends here.
							ExpressionException e = new ExpressionException(
									"SF20001");
							e.setContent((new StringBuilder(
									"Invalid operation ")).append(
									FormulaValue.dataTypeStr[stLValue.nDataType])
									.append(opStr)
									.append(FormulaValue.dataTypeStr[stRValue.nDataType])
									.toString());
							throw e;
						}
						break;

					case 43: // '+'
						opStr = " + ";
						// Same-type addition follows subtraction, except that strings join and
						// dates give type 6.
						if (stLValue.nDataType == stRValue.nDataType) {
							stResult.nDataType = stLValue.nDataType;
							switch (stLValue.nDataType) {
							case 0:
								stResult.nIntValue(stLValue.nIntValue()
										+ stRValue.nIntValue());
								break;

							case 1:
								stResult.dFloatValue(stLValue.dFloatValue()
										+ stRValue.dFloatValue());
								break;

							case 2:
								stResult.sStringValue((new StringBuilder(String
										.valueOf(stLValue.sStringValue())))
										.append(stRValue.sStringValue())
										.toString());
								break;

							case 3:
								stResult.nDataType = 6;
								break;

							case 4:
								stResult.nDataType = 6;
								break;

							case 7:
								stResult.dDecimalValue(stLValue.decimalValue()
										.add(stRValue.decimalValue()));
								break;

							case 8:
								stResult.dBigIntegerValue(stLValue
										.bigIntegerValue().add(
												stRValue.bigIntegerValue()));
								break;
							}
						} else {
							// A string on either side wins over every other mixed rule: both
							// string forms are joined, so the int 3 plus the string "a" gives
							// "3a".
							if (stRValue.nDataType == 2
									|| stLValue.nDataType == 2) {
								stResult.nDataType = 2;
								stResult.setValue((new StringBuilder(String
										.valueOf(stLValue.sStringValue())))
										.append(stRValue.sStringValue())
										.toString());
								break;
							}
							// The remaining mixed cases match subtraction's widening: int with
							// float gives float, float with big integer gives decimal, int with
							// big integer stays big integer.
							if (stLValue.nDataType == 0) {
								if (stRValue.nDataType == 1) {
									stResult.nDataType = 1;
									stResult.dFloatValue(stRValue
											.dFloatValue() + stLValue.nIntValue());
									break;
								}
								if (stRValue.nDataType == 7) {
									stResult.nDataType = 7;
									BigDecimal value = stRValue
											.decimalValue()
											.add(new BigDecimal(
													stLValue.sStringValue()));
									stResult.dDecimalValue(value);
									break;
								}
								if (stRValue.nDataType == 8) {
									stResult.nDataType = 8;
									BigInteger value = stRValue
											.bigIntegerValue()
											.add(new BigInteger(
													stLValue.sStringValue()));
									stResult.dBigIntegerValue(value);
									break;
								}
								ExpressionException e = new ExpressionException(
										"SF20001");
								e.setContent((new StringBuilder(
										"Invalid operation ")).append(
										FormulaValue.dataTypeStr[stLValue.nDataType])
										.append(opStr)
										.append(FormulaValue.dataTypeStr[stRValue.nDataType])
										.toString());
								throw e;
							}
							if (stLValue.nDataType == 1) {
								if (stRValue.nDataType == 0) {
									stResult.nDataType = 1;
									stResult.dFloatValue(stLValue
											.dFloatValue() + stRValue.nIntValue());
									break;
								}
								if (stRValue.nDataType == 7) {
									stResult.nDataType = 7;
									BigDecimal value = stRValue
											.decimalValue()
											.add(new BigDecimal(
													stLValue.sStringValue()));
									stResult.dDecimalValue(value);
									break;
								}
								if (stRValue.nDataType == 8) {
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(
											stLValue.sStringValue());
									BigDecimal rValue = new BigDecimal(
											stRValue.sStringValue());
									BigDecimal value = lValue.add(rValue);
									stResult.dDecimalValue(value);
									break;
								}
								ExpressionException e = new ExpressionException(
										"SF20001");
								e.setContent((new StringBuilder(
										"Invalid operation ")).append(
										FormulaValue.dataTypeStr[stLValue.nDataType])
										.append(opStr)
										.append(FormulaValue.dataTypeStr[stRValue.nDataType])
										.toString());
								throw e;
							}
							if (stLValue.nDataType == 7) {
								BigDecimal value = stLValue.decimalValue();
								if (stRValue.nDataType == 0) {
									stResult.nDataType = 7;
									BigDecimal nvalue = value
											.add(new BigDecimal(stRValue
													.sStringValue()));
									stResult.dDecimalValue(nvalue);
									break;
								}
								if (stRValue.nDataType == 1) {
									stResult.nDataType = 7;
									BigDecimal nvalue = value
											.add(new BigDecimal(stRValue
													.sStringValue()));
									stResult.dDecimalValue(nvalue);
									break;
								}
								if (stRValue.nDataType == 8) {
									stResult.nDataType = 7;
									BigDecimal nvalue = value
											.add(new BigDecimal(stRValue
													.sStringValue()));
									stResult.dDecimalValue(nvalue);
									break;
								}
								ExpressionException e = new ExpressionException(
										"SF20001");
								e.setContent((new StringBuilder(
										"Invalid operation ")).append(
										FormulaValue.dataTypeStr[stLValue.nDataType])
										.append(opStr)
										.append(FormulaValue.dataTypeStr[stRValue.nDataType])
										.toString());
								throw e;
							}
							if (stLValue.nDataType == 8) {
								BigInteger value = stLValue.bigIntegerValue();
								if (stRValue.nDataType == 0) {
									stResult.nDataType = 8;
									BigInteger nvalue = value
											.add(new BigInteger(stRValue
													.sStringValue()));
									stResult.dBigIntegerValue(nvalue);
									break;
								}
								if (stRValue.nDataType == 1) {
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(
											stLValue.sStringValue());
									BigDecimal rValue = new BigDecimal(
											stRValue.sStringValue());
									BigDecimal nvalue = lValue.add(rValue);
									stResult.dDecimalValue(nvalue);
									break;
								}
								if (stRValue.nDataType == 7) {
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(
											stLValue.sStringValue());
									BigDecimal nvalue = lValue.add(stRValue
											.decimalValue());
									stResult.dDecimalValue(nvalue);
									break;
								}
								ExpressionException e = new ExpressionException(
										"SF20001");
								e.setContent((new StringBuilder(
										"Invalid operation ")).append(
										FormulaValue.dataTypeStr[stLValue.nDataType])
										.append(opStr)
										.append(FormulaValue.dataTypeStr[stRValue.nDataType])
										.toString());
								throw e;
							}
							ExpressionException e = new ExpressionException(
									"SF20001");
							e.setContent((new StringBuilder(
									"Invalid operation ")).append(
									FormulaValue.dataTypeStr[stLValue.nDataType])
									.append(opStr)
									.append(FormulaValue.dataTypeStr[stRValue.nDataType])
									.toString());
							throw e;
						}
						break;

					// Only 43, 45 and -15 are stored by setContent, so this branch gives type 6
					// for any other operator type that reaches the list.
					default:
						stResult.nDataType = 6;
						break;
					}
					stLValue = stResult;
				}

			} else {
				stResult = pLeft.getValue();
			}
		} catch (FormulaException fe) {
			throw fe;
		} catch (Exception e) {
			UnKnownExpressionException ne = new UnKnownExpressionException(
					"SF20002");
			ne.setContent(getClass().getName());
			ne.setTarget(e);
			throw ne;
		}
		return stResult;
	}

	/**
	 * Merges the variables of every operand into the Var returned by the left operand, like getId,
	 * and has the same need for a prior successful parse.
	 */
	public Var getVar() {
		Var vl = pLeft.getVar();
		for (int i = 0; i < rExpressionList.size(); i++) {
			CSecondExpression pRight = (CSecondExpression) rExpressionList
					.get(i);
			Var vr = pRight.getVar();
			vl.addArray(vr);
		}

		return vl;
	}

	/**
	 * Returns true when it stops at a terminator and false on any error; after a failure all
	 * fields are cleared, so the object is never left half parsed.
	 */
	public boolean setContent(LexicalAnalyser rTokens) {
		clearContent();
		pLeft = new CSecondExpression();
		pLeft.setVariableController(variableCtrl);
		pLeft.setFunctionController(functionCtrl);
		// The operand parser advances rTokens, so the current token afterwards is the one after
		// the first operand.
		boolean bNoError = pLeft.setContent(rTokens);
		if (!bNoError) {
			clearContent();
			return false;
		}
		// Loops until a terminator or an error returns; each step either adds one operator and
		// operand or skips a -21 token.
		do {
			if (rTokens.getCurrentToken().getType() != -21) {
				Token oOperator = rTokens.getCurrentToken();
				int nOperator = oOperator.getType();
				switch (nOperator) {
				// Tokens -19 and -9 are rejected at once, even though they are not in the
				// terminator list.
				case -19:
				case -9:
					clearContent();
					return false;

				// These tokens end the chain without being consumed, so the caller that handles
				// them still sees them as the current token.
				case -1:
				case 41: // ')'
				case 44: // ','
				case 60: // '<'
				case 61: // '='
				case 62: // '>'
				case -10:
				case -11:
				case -12:
					return true;

				case 43: // '+'
				case 45: // '-'
				case -15:
					// A new Token carrying only the type is stored, so the list does not depend on
					// the analyser's token object after it moves on.
					Token pOperator = new Token();
					pOperator.setType(nOperator);
					operatorList.add(pOperator);
					CSecondExpression pRight = new CSecondExpression();
					pRight.setVariableController(variableCtrl);
					pRight.setFunctionController(functionCtrl);
					// Skips past the operator so that the right operand's parse starts at its
					// first token.
					rTokens.nextToken();
					bNoError = pRight.setContent(rTokens);
					if (!bNoError) {
						clearContent();
						return false;
					}
					// The operand is added only after it parses, keeping the two lists the same
					// length.
					rExpressionList.add(pRight);
					break;

				// Any other token right after an operand, such as an unmatched '(', makes the
				// whole chain invalid.
				default:
					clearContent();
					return false;
				}
			} else {
				// A -21 token is skipped without ending the chain, and the loop checks the next
				// token.
				rTokens.nextToken();
			}
		} while (true);
	}

	/**
	 * Takes effect only for operands created by a later call to setContent.
	 */
	public void setFunctionController(FunctionController functionCtrl) {
		this.functionCtrl = functionCtrl;
	}

	public void setVariableController(VariableController variableCtrl) {
		this.variableCtrl = variableCtrl;
	}
}
