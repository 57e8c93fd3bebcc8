/*
 * Parses a token stream into a comparison tree and evaluates it, usually to a boolean
 * FormulaValue. setContent builds a left CExpression, then, if the next token is one of six
 * comparison operators, consumes it and parses the rest as a right-hand CFormula, so chains group
 * to the right. getValue evaluates the left side and then the right side, and returns early when
 * either result has type 6 or 5. Otherwise it compares by operator and by the pair of operand data
 * types, converting mixed numeric types through BigDecimal or BigInteger built from their string
 * forms. The variable and function controllers must be set before setContent, which hands them to
 * every sub-expression and sub-formula it creates.
 */
package com.obmerex.shuffle.formula;

import com.obmerex.shuffle.exception.ExpressionException;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.UnKnownExpressionException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A formula is an expression, optionally followed by a comparison operator
 * (=, <, >, >=, <=, !=) and a right hand side formula.
 */
public class CFormula {
  /**
   * Left operand. It is null until setContent succeeds and null again after clearContent, and
   * getId, getVar and getValue all dereference it without a null check.
   */
  CExpression pLeft;
  /**
   * Also the only guard on pRight and pOperator: clearContent, getId, getVar and getValue read
   * those two fields only when this is true.
   */
  boolean bHaveRight; // whether there is a right hand side CFormula
  /**
   * Right-hand side, itself a full CFormula, so a = b < c is held as a = (b < c), and its value is
   * computed before this node compares against it.
   */
  CFormula pRight;
  /**
   * Only its type code is stored and read. setContent builds a fresh Token carrying just the
   * operator code rather than keeping the lexer's token.
   */
  Token pOperator;
  /**
   * Handed to the CExpression and sub-formula created in setContent. It stays null unless
   * setVariableController runs before parsing.
   */
  private VariableController variableCtrl = null;
  /**
   * Passed down the same way as variableCtrl, to both the left expression and the right
   * sub-formula.
   */
  private FunctionController functionCtrl = null;

  /**
   * The constructor. It is also init method.
   */
  public CFormula() {
    // Leaves an empty node. getId, getVar and getValue all need a successful setContent first,
    // because each of them dereferences pLeft.
    pLeft = null;
    bHaveRight = false;
  }

  /**
   * The constructor. (Call setContent()).
   * @param rTokens the ArrayList of tokens.
   */
  public CFormula(LexicalAnalyser rTokens) throws FormulaException {
    // Parses at once, before any setter can run, so every sub-expression built by this constructor
    // receives null variable and function controllers.
    pLeft = null;
    bHaveRight = false;
    // When setContent returns false it has already cleared this node, so no half-built tree is
    // left behind. The caller only gets the exception.
    if (!setContent(rTokens)) {
      // A parse failure is thrown, with the code getValue would give a cleared formula.
      System.out.println("General error in formula!");
      throw new UnKnownExpressionException("SF20002", "General error in formula!");
    }
  }

  /**
   * Empty the content structure.
   */
  private void clearContent() {
    // Drops only this node's references and does not walk the sub-trees. The controllers are kept,
    // so a later setContent passes them on again.
    if (pLeft != null)
      pLeft = null;
    // pRight and pOperator are only ever assigned together with bHaveRight = true, so they are
    // reset under the same flag.
    if (bHaveRight) {
      pRight = null;
      pOperator = null;
    }
    // Ends in the same state as the no-argument constructor: no left side and no right side.
    pLeft = null;
    bHaveRight = false;
  }

  /**
   * Returns ID name through the CFormula
   * @return ID name.
   */
  public IdArray getId() {
    // Takes the left expression's identifiers, merges the right formula's into that same IdArray
    // through addArray, and returns it. For a = b < c the right part recurses, so ids from all
    // three operands end up in the array returned by the leftmost getId.
    IdArray leftIds = pLeft.getId();
    if (bHaveRight) {
      IdArray rightIds = pRight.getId();
      leftIds.addArray(rightIds);
      return leftIds;
    } else {
      return leftIds;
    }
  }

  /**
   * Evaluates the tree bottom-up. With a right side the result is type 3 unless an operand of type
   * 6 or 5, or an ordering of booleans, changes the type. Without a right side the left value
   * passes through unchanged, so a bare expression can yield any type.
   */
  public FormulaValue getValue() throws FormulaException {
    // Each branch below either fills this value and returns it, or breaks out of the operator
    // switch and reaches the final return.
    FormulaValue stResult = new FormulaValue();
    try {
      if (bHaveRight) {
        String opStr = null;
        // The left side is evaluated first and the right side second. An exception from the left
        // stops evaluation before the right side runs, and both run before any type check.
        FormulaValue stLValue = pLeft.getValue();
        FormulaValue stRValue = pRight.getValue();

        // data types: 0 integer, 1 float, 2 string, 3 boolean, 4 date,
        // 7 decimal, 8 big integer; 6 and 5 are passed on as the result type
        if (stLValue.nDataType == 6
            || stRValue.nDataType == 6) {
          // Type 6 is tested before type 5, so a left value of type 5 with a right value of type 6
          // returns 6. Only the type is set; no boolean is filled in.
          stResult.nDataType = 6;
          return stResult;
        }

        // Reached only when neither side is type 6. The result again carries just the type, with
        // no boolean value.
        if (stLValue.nDataType == 5
            || stRValue.nDataType == 5) {
          stResult.nDataType = 5;
          return stResult;
        }
        // Default type for every comparison below. Branches only fill in the boolean, except for
        // ordering two booleans, which switches the type to 6.
        stResult.nDataType = 3;
        // Single-character operators switch on their own char code. The operators >=, <= and !=
        // arrive as the negative codes -11, -10 and -12, the same codes setContent accepts.
        switch (pOperator.getType()) {
        case '=': {
          opStr = " = ";
          // Matching types compare directly, and the break after the inner switch leaves the
          // operator switch. A shared type outside the listed cases leaves stResult as type 3 with
          // nothing assigned to its boolean.
          if (stLValue.nDataType == stRValue.nDataType) {
            switch (stLValue.nDataType) {
              case 2:
                // Equal only when compareTo returns zero, which means the same characters in the
                // same order. Case is not ignored, so "a" = "A" is false.
                stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) == 0);
                break;
              case 3:
                stResult.bBooleanValue(stLValue.bBooleanValue() == stRValue.bBooleanValue());
                break;
              case 0:
                stResult.bBooleanValue(stLValue.nIntValue() == stRValue.nIntValue());
                break;
              case 1:
                // Plain double ==, so 0.30000000000000004 and 0.3 are unequal, and a NaN never
                // equals itself.
                stResult.bBooleanValue(stLValue.dFloatValue() == stRValue.dFloatValue());
                break;
              case 4:
                stResult.bBooleanValue(stLValue.stDateValue().equals(stRValue.stDateValue()));
                break;
              case 7:
                // Uses compareTo rather than equals, so 2.0 and 2.00 compare equal although their
                // scales differ.
                stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) == 0);
                break;
              case 8:
                stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) == 0);
                break;
            }
            break;
          }
          // Mixed types start here. Each numeric left type has its own block for the other three
          // numeric types, and any other pairing, such as integer with string, falls to an SF20001
          // throw naming both types through FormulaValue.dataTypeStr.
          if (stLValue.nDataType == 0) {
            if (stRValue.nDataType == 1) {
              // Java's numeric promotion widens the integer side to double before ==, so 2 equals
              // 2.0.
              stResult.bBooleanValue(stLValue.nIntValue() == stRValue.dFloatValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // The integer is rebuilt as a BigDecimal from its string form. If that string does
              // not parse, NumberFormatException is raised and the general catch at the end turns
              // it into SF20002.
              boolean bValue = stRValue.decimalValue().compareTo(new BigDecimal(stLValue.sStringValue())) == 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              // Goes through BigInteger instead, so integer 5 and big integer 5 compare equal with
              // no rounding.
              boolean bValue = stRValue.bigIntegerValue().compareTo(new BigInteger(stLValue.sStringValue())) == 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            // Reached only for an integer left side whose right type is none of 1, 7 or 8.
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 1) {
            if (stRValue.nDataType == 0) {
              stResult.bBooleanValue(stLValue.dFloatValue() == stRValue.nIntValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // The float is converted through its string form, so the comparison uses whatever
              // digits sStringValue gives for it, not a new double conversion.
              boolean bValue = stRValue.decimalValue().compareTo(new BigDecimal(stLValue.sStringValue())) == 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              // Both sides become BigDecimal because a BigInteger cannot hold the float's
              // fraction. For 3.5 against 3, compareTo gives 1, so = is false.
              boolean bValue = new BigDecimal(stRValue.sStringValue()).compareTo(new BigDecimal(stLValue.sStringValue())) == 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 7) {
            // A decimal left side is compared with each other numeric type turned into a
            // BigDecimal from its string form.
            BigDecimal value = stLValue.decimalValue();
            if (stRValue.nDataType == 0) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              // A big integer 10 becomes BigDecimal 10, which compareTo treats as equal to decimal
              // 10.00.
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 8) {
            // With a big integer on the left, an integer right side is widened to BigInteger,
            // while a float or decimal right side forces both sides into BigDecimal.
            if (stRValue.nDataType == 0) {
              stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(new BigInteger(stRValue.sStringValue())) == 0);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              stResult.bBooleanValue(new BigDecimal(stLValue.sStringValue()).compareTo(new BigDecimal(stRValue.sStringValue())) == 0);
              return stResult;
            } else if (stRValue.nDataType == 7) {
              stResult.bBooleanValue(new BigDecimal(stLValue.sStringValue()).compareTo(stRValue.decimalValue()) == 0);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          }
          // Reached when the left type is non-numeric and differs from the right type, e.g. string
          // = integer or date = boolean.
          ExpressionException e = new ExpressionException("SF20001");
          e.setContent("Invalid operation "
              + FormulaValue.dataTypeStr[stLValue.nDataType]
              + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
          throw e;
        }
        case '<': {
          opStr = " < ";
          // Same-type ordering. Strings, numbers, dates and big numbers get a boolean, and
          // booleans get the type 6 marker instead.
          if (stLValue.nDataType == stRValue.nDataType) {
            switch (stLValue.nDataType) {
              case 2:
                stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) < 0);
                break;
              case 3:
                // Booleans have no order here, so the result type becomes 6, the same marker that
                // is passed through when an operand is type 6.
                stResult.nDataType = 6;
                break;
              case 0:
                stResult.bBooleanValue(stLValue.nIntValue() < stRValue.nIntValue());
                break;
              case 4:
                // before is strict, so two equal dates give false.
                stResult.bBooleanValue(stLValue.stDateValue().before(stRValue.stDateValue()));
                break;
              case 1:
                stResult.bBooleanValue(stLValue.dFloatValue() < stRValue.dFloatValue());
                break;
              case 7:
                // BigDecimal.compareTo returns only -1, 0 or 1, so == -1 means strictly less. 1.50
                // < 1.5 is false because the values are equal.
                stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) == -1);
                break;
              case 8:
                stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) == -1);
                break;
            }
            break;
          }

          // The integer left side against the other numeric types. The decimal and big integer
          // branches compare right against left, so their tests are mirrored.
          if (stLValue.nDataType == 0) {
            if (stRValue.nDataType == 1) {
              stResult.bBooleanValue(stLValue.nIntValue() < stRValue.dFloatValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // right.compareTo(left) == 1 means the right is greater, i.e. left < right. For left
              // 3 and right 3.5, 3.5 compareTo 3 gives 1, so the result is true.
              boolean bValue = stRValue.decimalValue().compareTo(new BigDecimal(stLValue.sStringValue())) == 1;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              // Mirrored in the same way for BigInteger. Left 7 and right 7 give 0, so 7 < 7 is
              // false.
              boolean bValue = stRValue.bigIntegerValue().compareTo(new BigInteger(stLValue.sStringValue())) == 1;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 1) {
            if (stRValue.nDataType == 0) {
              stResult.bBooleanValue(stLValue.dFloatValue() < stRValue.nIntValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // Here the left float is compared left to right, so == -1 directly means left <
              // right, without mirroring.
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = stRValue.decimalValue();
              boolean bValue = bdlvalue.compareTo(bdrvalue) == -1;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = new BigDecimal(stRValue.sStringValue());
              boolean bValue = bdlvalue.compareTo(bdrvalue) == -1;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 7) {
            // A decimal left side, compared left to right, so -1 from compareTo means the decimal
            // is smaller.
            BigDecimal value = stLValue.decimalValue();
            if (stRValue.nDataType == 0) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == -1;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == -1;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == -1;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 8) {
            if (stRValue.nDataType == 0) {
              // The integer right side is widened to BigInteger, and -1 means the big integer is
              // the smaller of the two.
              stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(new BigInteger(stRValue.sStringValue())) == -1);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              stResult.bBooleanValue(new BigDecimal(stLValue.sStringValue()).compareTo(new BigDecimal(stRValue.sStringValue())) == -1);
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // The big integer becomes a BigDecimal so a fraction on the right counts. 10 against
              // 10.5 gives -1, so the result is true.
              stResult.bBooleanValue(new BigDecimal(stLValue.sStringValue()).compareTo(stRValue.decimalValue()) == -1);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          }
          ExpressionException e = new ExpressionException("SF20001");
          e.setContent("Invalid operation "
              + FormulaValue.dataTypeStr[stLValue.nDataType]
              + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
          throw e;
        }
        case '>': {
          opStr = " > ";
          // Same-type ordering for >, mirroring the < block, again with type 6 for booleans.
          if (stLValue.nDataType == stRValue.nDataType) {
            switch (stLValue.nDataType) {
              case 2:
                stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) > 0);
                break;
              case 3:
                // Booleans are not ordered, so the result type is 6 instead of a boolean.
                stResult.nDataType = 6;
                break;
              case 0:
                stResult.bBooleanValue(stLValue.nIntValue() > stRValue.nIntValue());
                break;
              case 4:
                // after is strict, so equal dates are not greater.
                stResult.bBooleanValue(stLValue.stDateValue().after(stRValue.stDateValue()));
                break;
              case 1:
                stResult.bBooleanValue(stLValue.dFloatValue() > stRValue.dFloatValue());
                break;
              case 7:
                // == 1 means strictly greater. 2.10 against 2.1 gives 0, so the result is false.
                stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) == 1);
                break;
              case 8:
                stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) == 1);
                break;
            }
            break;
          }

          // The integer left side again uses mirrored tests for the decimal and big integer right
          // sides.
          if (stLValue.nDataType == 0) {
            if (stRValue.nDataType == 1) {
              stResult.bBooleanValue(stLValue.nIntValue() > stRValue.dFloatValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // right.compareTo(left) == -1 means the right is smaller, i.e. left > right. For
              // left 4 and right 3.9, compareTo gives -1, so the result is true.
              boolean bValue = stRValue.decimalValue().compareTo(new BigDecimal(stLValue.sStringValue())) == -1;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              // Same mirrored test through BigInteger. Left 8 and right 9 give 1, so 8 > 9 is
              // false.
              boolean bValue = stRValue.bigIntegerValue().compareTo(new BigInteger(stLValue.sStringValue())) == -1;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 1) {
            if (stRValue.nDataType == 0) {
              // The integer right side is widened to double by numeric promotion before the
              // comparison.
              stResult.bBooleanValue(stLValue.dFloatValue() > stRValue.nIntValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = stRValue.decimalValue();
              // Left-to-right comparison, so 1 from compareTo directly means the float is greater.
              boolean bValue = bdlvalue.compareTo(bdrvalue) == 1;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = new BigDecimal(stRValue.sStringValue());
              boolean bValue = bdlvalue.compareTo(bdrvalue) == 1;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 7) {
            // A decimal left side against the integer, float and big integer right sides, each
            // parsed from its string form.
            BigDecimal value = stLValue.decimalValue();
            if (stRValue.nDataType == 0) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == 1;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == 1;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) == 1;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 8) {
            if (stRValue.nDataType == 0) {
              // The integer right side is widened to BigInteger, so there is no limit on the size
              // of the left value.
              stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(new BigInteger(stRValue.sStringValue())) == 1);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              stResult.bBooleanValue(new BigDecimal(stLValue.sStringValue()).compareTo(new BigDecimal(stRValue.sStringValue())) == 1);
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // The big integer is turned into a BigDecimal so a decimal such as 5.01 on the right
              // can exceed a big integer 5.
              stResult.bBooleanValue(new BigDecimal(stLValue.sStringValue()).compareTo(stRValue.decimalValue()) == 1);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          }
          ExpressionException e = new ExpressionException("SF20001");
          e.setContent("Invalid operation "
              + FormulaValue.dataTypeStr[stLValue.nDataType]
              + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
          throw e;
        }
        case -11: {
          opStr = " >= ";
          // For >=, equal values also satisfy the test, so each case uses >= 0 or an equals check.
          if (stLValue.nDataType == stRValue.nDataType) {
            switch (stLValue.nDataType) {
              case 2:
                // Equal strings pass as well. "b" >= "abc" is true because 'b' sorts after 'a' at
                // the first character.
                stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) >= 0);
                break;
              case 3:
                // Ordering two booleans again yields type 6 instead of a boolean value.
                stResult.nDataType = 6;
                break;
              case 0:
                stResult.bBooleanValue(stLValue.nIntValue() >= stRValue.nIntValue());
                break;
              case 4:
                // Dates are tested with after or equals, so two equal dates give true.
                stResult.bBooleanValue(stLValue.stDateValue().after(stRValue.stDateValue()) || stLValue.stDateValue().equals(stRValue.stDateValue()));
                break;
              case 1:
                stResult.bBooleanValue(stLValue.dFloatValue() >= stRValue.dFloatValue());
                break;
              case 7:
                // >= 0 covers both the equal and the greater result of compareTo.
                stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) >= 0);
                break;
              case 8:
                stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) >= 0);
                break;
            }
            break;
          }
          if (stLValue.nDataType == 0) {
            if (stRValue.nDataType == 1) {
              // The integer is widened to double, so 3 >= 3.0 is true.
              stResult.bBooleanValue(stLValue.nIntValue() >= stRValue.dFloatValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // right compared with left, so the condition is reversed
              boolean bValue = stRValue.decimalValue().compareTo(new BigDecimal(stLValue.sStringValue())) <= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              // Mirrored form for big integers. Left 9 and right 9 give 0, which satisfies <= 0,
              // so 9 >= 9 is true.
              boolean bValue = stRValue.bigIntegerValue().compareTo(new BigInteger(stLValue.sStringValue())) <= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 1) {
            if (stRValue.nDataType == 0) {
              stResult.bBooleanValue(stLValue.dFloatValue() >= stRValue.nIntValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              BigDecimal dvalue1 = new BigDecimal(stLValue.sStringValue());
              BigDecimal dvalue2 = stRValue.decimalValue();
              // The float's string form is compared left to right, so no mirroring is needed for
              // this test.
              boolean bValue = dvalue1.compareTo(dvalue2) >= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = new BigDecimal(stRValue.sStringValue());
              boolean bValue = bdlvalue.compareTo(bdrvalue) >= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 7) {
            // A decimal left side is compared left to right against each converted right side.
            BigDecimal value = stLValue.decimalValue();
            if (stRValue.nDataType == 0) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) >= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) >= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) >= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 8) {
            if (stRValue.nDataType == 0) {
              // The integer right side is widened to BigInteger before the comparison.
              stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(new BigInteger(stRValue.sStringValue())) >= 0);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              // A float right side forces both sides into BigDecimal so its fraction is kept.
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = new BigDecimal(stRValue.sStringValue());
              boolean bValue = bdlvalue.compareTo(bdrvalue) >= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 7) {
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              stResult.bBooleanValue(bdlvalue.compareTo(stRValue.decimalValue()) >= 0);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          }
          ExpressionException e = new ExpressionException("SF20001");
          e.setContent("Invalid operation "
              + FormulaValue.dataTypeStr[stLValue.nDataType]
              + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
          throw e;
        }
        case -10: {
          opStr = " <= ";
          // For <=, equality also passes, mirroring the >= block.
          if (stLValue.nDataType == stRValue.nDataType) {
            switch (stLValue.nDataType) {
              case 2:
                // Strings compare by character code, so "10" <= "9" is true because '1' sorts
                // before '9'.
                stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) <= 0);
                break;
              case 3:
                // Ordering two booleans again yields type 6.
                stResult.nDataType = 6;
                break;
              case 0:
                stResult.bBooleanValue(stLValue.nIntValue() <= stRValue.nIntValue());
                break;
              case 4:
                // Dates are tested with before or equals, so two equal dates give true.
                stResult.bBooleanValue(stLValue.stDateValue().before(stRValue.stDateValue()) || stLValue.stDateValue().equals(stRValue.stDateValue()));
                break;
              case 1:
                stResult.bBooleanValue(stLValue.dFloatValue() <= stRValue.dFloatValue());
                break;
              case 7:
                stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) <= 0);
                break;
              case 8:
                stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) <= 0);
                break;
            }
            break;
          }
          if (stLValue.nDataType == 0) {
            if (stRValue.nDataType == 1) {
              // The integer is widened to double, so 2 <= 2.5 is true.
              stResult.bBooleanValue(stLValue.nIntValue() <= stRValue.dFloatValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // right compared with left, so the condition is reversed
              boolean bValue = stRValue.decimalValue().compareTo(new BigDecimal(stLValue.sStringValue())) >= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              // Mirrored test. For left 2 and right 5, 5 compareTo 2 gives 1, which satisfies >=
              // 0, so 2 <= 5 is true.
              boolean bValue = stRValue.bigIntegerValue().compareTo(new BigInteger(stLValue.sStringValue())) >= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 1) {
            if (stRValue.nDataType == 0) {
              stResult.bBooleanValue(stLValue.dFloatValue() <= stRValue.nIntValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              BigDecimal dvalue1 = new BigDecimal(stLValue.sStringValue());
              BigDecimal dvalue2 = stRValue.decimalValue();
              // The float's string form is compared left to right against the decimal.
              boolean bValue = dvalue1.compareTo(dvalue2) <= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = new BigDecimal(stRValue.sStringValue());
              boolean bValue = bdlvalue.compareTo(bdrvalue) <= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 7) {
            BigDecimal value = stLValue.decimalValue();
            if (stRValue.nDataType == 0) {
              // A decimal left side is compared left to right, so <= 0 reads directly as left <=
              // right.
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) <= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) <= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) <= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 8) {
            if (stRValue.nDataType == 0) {
              // The integer right side is widened to BigInteger before the comparison.
              stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(new BigInteger(stRValue.sStringValue())) <= 0);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = new BigDecimal(stRValue.sStringValue());
              boolean bValue = bdlvalue.compareTo(bdrvalue) <= 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // The big integer becomes a BigDecimal so it can be compared with a fractional
              // decimal.
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              stResult.bBooleanValue(bdlvalue.compareTo(stRValue.decimalValue()) <= 0);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          }
          ExpressionException e = new ExpressionException("SF20001");
          e.setContent("Invalid operation "
              + FormulaValue.dataTypeStr[stLValue.nDataType]
              + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
          throw e;
        }
        case -12: {
          opStr = " != ";
          // Same-type inequality. Unlike the ordering operators, booleans get a real boolean
          // result here.
          if (stLValue.nDataType == stRValue.nDataType) {
            switch (stLValue.nDataType) {
              case 2:
                stResult.bBooleanValue(stLValue.sStringValue().compareTo(stRValue.sStringValue()) != 0);
                break;
              case 3:
                // Booleans differ exactly when XOR is true: true ^ false gives true, and true ^
                // true gives false.
                stResult.bBooleanValue(stLValue.bBooleanValue() ^ stRValue.bBooleanValue());
                break;
              case 0:
                stResult.bBooleanValue(stLValue.nIntValue() != stRValue.nIntValue());
                break;
              case 1:
                // Double !=, so NaN != NaN is true, and 2.0 != 2.0 is false.
                stResult.bBooleanValue(stLValue.dFloatValue() != stRValue.dFloatValue());
                break;
              case 4:
                stResult.bBooleanValue(!stLValue.stDateValue().equals(stRValue.stDateValue()));
                break;
              case 7:
                // Uses compareTo, so 2.0 != 2.00 is false even though the scales differ.
                stResult.bBooleanValue(stLValue.decimalValue().compareTo(stRValue.decimalValue()) != 0);
                break;
              case 8:
                stResult.bBooleanValue(stLValue.bigIntegerValue().compareTo(stRValue.bigIntegerValue()) != 0);
                break;
            }
            break;
          }
          if (stLValue.nDataType == 0) {
            if (stRValue.nDataType == 1) {
              // The integer is widened to double, so 1 != 1.0 is false.
              stResult.bBooleanValue(stLValue.nIntValue() != stRValue.dFloatValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // Inequality is symmetric, so comparing right against left needs no mirroring here.
              boolean bValue = stRValue.decimalValue().compareTo(new BigDecimal(stLValue.sStringValue())) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              boolean bValue = stRValue.bigIntegerValue().compareTo(new BigInteger(stLValue.sStringValue())) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 1) {
            if (stRValue.nDataType == 0) {
              stResult.bBooleanValue(stLValue.dFloatValue() != stRValue.nIntValue());
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // The float's string form is compared right-first; that is still correct because !=
              // is symmetric.
              boolean bValue = stRValue.decimalValue().compareTo(new BigDecimal(stLValue.sStringValue())) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              // Both sides are parsed as BigDecimal from their string forms.
              boolean bValue = new BigDecimal(stRValue.sStringValue()).compareTo(new BigDecimal(stLValue.sStringValue())) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 7) {
            BigDecimal value = stLValue.decimalValue();
            if (stRValue.nDataType == 0) {
              // A decimal left side is compared with each other numeric type converted from its
              // string form.
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 8) {
              boolean bValue = value.compareTo(new BigDecimal(stRValue.sStringValue())) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          } else if (stLValue.nDataType == 8) {
            if (stRValue.nDataType == 0) {
              // The integer right side is widened to BigInteger before the comparison.
              boolean bValue = stLValue.bigIntegerValue().compareTo(new BigInteger(stRValue.sStringValue())) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 1) {
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              BigDecimal bdrvalue = new BigDecimal(stRValue.sStringValue());
              boolean bValue = bdlvalue.compareTo(bdrvalue) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            } else if (stRValue.nDataType == 7) {
              // The big integer becomes a BigDecimal, so 10 != 10.0 is false.
              BigDecimal bdlvalue = new BigDecimal(stLValue.sStringValue());
              boolean bValue = bdlvalue.compareTo(stRValue.decimalValue()) != 0;
              stResult.bBooleanValue(bValue);
              return stResult;
            }
            ExpressionException e = new ExpressionException("SF20001");
            e.setContent("Invalid operation "
                + FormulaValue.dataTypeStr[stLValue.nDataType]
                + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
            throw e;
          }
          ExpressionException e = new ExpressionException("SF20001");
          e.setContent("Invalid operation "
              + FormulaValue.dataTypeStr[stLValue.nDataType]
              + opStr + FormulaValue.dataTypeStr[stRValue.nDataType]);
          throw e;
        }
        default:
          // Reached only if pOperator holds a code other than the six handled above; setContent
          // stores only those six. The result is marked type 6 instead of an exception being
          // thrown.
          stResult.nDataType = 6;
          break;
        }
      } else {
        // Without a right side the left value is returned with its own type, so the type 3 default
        // does not apply.
        stResult = pLeft.getValue();
      }
    } catch (FormulaException fe) {
      // Formula errors raised above or in the sub-trees propagate unchanged and are not wrapped a
      // second time.
      throw fe;
    } catch (Exception e) {
      // Any other exception becomes SF20002, carrying this class name and the original exception
      // as its target. Examples are NumberFormatException from a BigDecimal or BigInteger parse,
      // or NullPointerException when pLeft is null.
      UnKnownExpressionException ne = new UnKnownExpressionException("SF20002");
      ne.setContent(this.getClass().getName());
      ne.setTarget(e);
      throw ne;
    }

    return stResult;
  }

  /**
   * Gets the CVariable through the CFormula structure.
   * @return the CVariable.
   */
  public Var getVar() {
    // Like getId: the right formula's variables are merged into the Var returned by the left
    // expression, and that same object is returned.
    Var leftVar = pLeft.getVar();
    if (bHaveRight) {
      Var rightVar = pRight.getVar();
      leftVar.addArray(rightVar);
      return leftVar;
    } else {
      return leftVar;
    }
  }

  /**
   * Sets the CFormula structure in tree style.
   *
   * @param rTokens the ArrayList of tokens.
   * @return whether there's error in construction process.
   */
  public boolean setContent(LexicalAnalyser rTokens) {
    int nOperator;
    boolean bNoError;
    Token oOperator;

    // Resets this node first, so reusing it for a new token stream never keeps an old right side.
    clearContent();
    pLeft = new CExpression();
    // The controllers are handed over before the new expression parses, since it is created and
    // filled here.
    pLeft.setVariableController(variableCtrl);
    pLeft.setFunctionController(functionCtrl);
    // The expression consumes tokens from rTokens and leaves the current token at the first one it
    // did not use.
    bNoError = pLeft.setContent(rTokens);
    if (bNoError == false) {
      // A failed left side leaves nothing behind: the node is emptied and false is returned.
      clearContent();
      return false;
    }
    // skip tokens of type -21
    while (rTokens.getCurrentToken().getType() == -21) {
      rTokens.nextToken();
    }
    // The token after the expression is only examined here. It is consumed below only when it is a
    // comparison operator.
    oOperator = rTokens.getCurrentToken();
    nOperator = oOperator.getType();
    switch (nOperator) {
      // Codes -9 and -19 after an expression fail the parse. The node is cleared and false is
      // returned.
      case -9:
      case -19:
        clearContent();
        return false;
      // These tokens end the formula successfully without being consumed, so an enclosing parser
      // still sees the comma or closing parenthesis as its current token.
      case -1:
      case ',':
      case ')':
        return true;
      case '=':
      case '<':
      case '>':
      case -12:
      case -10:
      case -11:
        // A new Token carrying only the type is stored, so getValue switches on the code alone.
        pOperator = new Token();
        pOperator.setType(nOperator);
        // The right side is a whole CFormula, which is what makes a < b = c parse as a < (b = c).
        pRight = new CFormula();
        pRight.setVariableController(this.variableCtrl);
        pRight.setFunctionController(functionCtrl);
        // The flag is set before the right side parses. A failure below clears it again through
        // clearContent.
        bHaveRight = true;
        // Consumes the operator so the right side starts at its first operand.
        rTokens.nextToken();
        bNoError = pRight.setContent(rTokens);
        if (bNoError == false) {
          clearContent();
          return false;
        }
        // Success leaves the current token at whatever ended the right formula, for the caller to
        // handle.
        return true;
      default:
        // Any other token, such as a second operand with no operator between, fails the parse and
        // empties the node.
        clearContent();
        return false;
    }
  }

  /**
   * @param functionCtrl the function controller passed on to sub formulas
   */
  public void setFunctionController(FunctionController functionCtrl) {
    // Affects only sub-expressions created by a later setContent. Trees already built keep the
    // controller they received.
    this.functionCtrl = functionCtrl;
  }

  /**
   * @param variableCtrl the variable controller passed on to sub formulas
   */
  public void setVariableController(VariableController variableCtrl) {
    // Same as the function controller: the new value is used only by the next setContent call.
    this.variableCtrl = variableCtrl;
  }
}
