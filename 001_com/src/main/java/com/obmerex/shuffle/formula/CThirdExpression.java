/*
 * Parses and evaluates the innermost level of a formula: one factor read from a LexicalAnalyser,
 * which is a unary operator applied to another factor, a parenthesised CFormula, a literal
 * constant, a variable or a CFunction call. setContent consumes tokens, builds this node and its
 * children, and records the kind in nMode; getValue, getId and getVar then walk the same tree
 * recursively through pRight, pQuoted or pFunction. Variable values come from a VariableController
 * that must reach the node before getValue, either copied from the parent when the child is built
 * or pushed down later by the setters.
 */
package com.obmerex.shuffle.formula;

import com.obmerex.shuffle.exception.ExpressionException;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.UnKnownExpressionException;

import java.math.BigDecimal;
import java.math.BigInteger;

public class CThirdExpression{
	
	//当<非运算>时的操作符
    Token pOperator;
    //当<非运算>时的其他因子
    CThirdExpression pRight;
    //当<括号>时的加括号项
    CFormula pQuoted;
    //当单因子时的变量或常量值
    Token pVar;
    //当函数时的函数项
    CFunction pFunction;
    //节点模式：无内容、<非运算>、<括号>、<单因子>、<函数>
    public final static int Nothing = 0;
    public final static int SingleOP = 1;
    public final static int Quoted = 2;
    public final static int Variable = 3;
    /**
     * Const and Variable both keep their token in pVar; only nMode tells them apart, and only the
     * Variable case consults the VariableController.
     */
    public final static int Const = 4;
    public final static int Function = 5;
    /**
     * Selects which child field is meaningful; clearContent, getId, getValue and getVar all switch
     * on it, so it must always be set together with that field.
     */
    int nMode;

	/**
	 * 从外部取变量值的接口控制器.
	 */
	private VariableController variableCtrl = null;
	/**
	 * 从外部取函数值的接口控制器.
	 */
	private FunctionController functionCtrl = null;
    /**
     * 默认构造函数.
     */
    public CThirdExpression() {
        super();
        nMode = Nothing; //초기화
    }

    /**
     * setContent runs before any controller can be set; the setters called afterwards pass
     * the controllers on to the children built here.
     */
    public CThirdExpression(LexicalAnalyser rTokens) {
        super();
        nMode = Nothing;
        if (!setContent(rTokens)) {
            System.out.println("General error in third level expression!");
        }
    }

    /**
     * 内部方法：清空变量.
     */
    private void clearContent() {
    	// Uses the current nMode to decide which field to drop, so it must run before nMode
    	// changes; a node already in mode Nothing keeps its fields as they are.
    	switch(nMode){
    		case SingleOP: pOperator=null;pRight=null;break;
    		case Variable:
    		case Const:pVar=null;break;
    		case Quoted:pQuoted=null;break;
    		case Function:pFunction=null;break;
    	}
        nMode = Nothing;
    }

    /**
     * 获取本级别公式结构中引用的变量编号.
     * 本函数会沿着下级目录传递调用, 到达变量节点时, 取变量名去掉首字符后的数字作为编号,
     * 逐层向上合并, 返回全部编号.
     */
    public com.obmerex.shuffle.formula.IdArray getId() {
        // Const and Nothing nodes add nothing, so an expression made only of literals yields an
        // empty IdArray.
        IdArray ia = new IdArray();
    	switch (nMode) {
    		case SingleOP: {
                IdArray next = pRight.getId();
                ia.addArray(next);
                break;
            }
    		case Variable: {
    			String var = pVar.getTokenName();
    			// The first character is dropped and the rest must be a decimal integer, or
    			// Integer.parseInt throws NumberFormatException; for example a variable named $12
    			// contributes id 12.
    			var = var.substring(1);
    			ia.addItem(Integer.parseInt(var));
    			break;
    		}
    		case Quoted: {
                IdArray next = pQuoted.getId();
                ia.addArray(next);
                break;
            }
            case Function: {
                IdArray next = pFunction.getId();
                ia.addArray(next);
                break;
            }
    	}
    	
    	return ia;
    }
    
    /**
     * 获取本级别公式结构的运算结果.
     * 本函数会沿着下级目录传递调用, 到达叶子解析节点时, 变量调用variableCtrl的getVariableValue(name)函数取值,
     * 常量可直接取值;
     * 根据返回的FormulaValue结构, 逐层向上进行运算, 返回最顶层公式级的运算结果.
     */
    public FormulaValue getValue() throws Exception {
        FormulaValue stValue;
        FormulaValue stResult = new FormulaValue();
        try{
	    	switch (nMode) {
	    		case SingleOP:
	    			//获取子级别对象的内容
	    			stValue = pRight.getValue();
	    			// An error or unknown operand is passed up with its type but no value, and the
	    			// unary operator is not applied.
	    			if (stValue.nDataType == FormulaValue.dtERROR ||
	    					stValue.nDataType == FormulaValue.dtUNKNOWN) {
	    				stResult.nDataType = stValue.nDataType;
	    				break; //判断是否可能的单目运算
	    			}
	    			// setContent only ever stores '!', '+' or '-' in pOperator, so these three
	    			// cases cover every parsed unary node.
	    			switch (pOperator.getType()) {
	    				case '!': //逻辑非, 只容许布尔变换
	    					if (stValue.nDataType == FormulaValue.dtBOOL) {
	    						stResult.nDataType = FormulaValue.dtBOOL;
	    						stResult.bBooleanValue(!stValue.bBooleanValue());
	    					} else {
	    						stResult.nDataType = FormulaValue.dtERROR;
	    					}
	    					break;
	    				// Unary plus copies the value and keeps its type; for example +2.5 stays
	    				// dtFLOAT 2.5, while plus applied to a string or boolean becomes dtERROR.
	    				case '+': //正数, 只容许整数、浮点数、BigInteger或Decimal
	    					stResult.nDataType = stValue.nDataType;
	    					if (stResult.nDataType == FormulaValue.dtINTEGER) {
	    						stResult.nIntValue(stValue.nIntValue());
	    					} else if (stResult.nDataType == FormulaValue.dtFLOAT) {
	    						stResult.dFloatValue(stValue.dFloatValue());
	    					} else if (stResult.nDataType == FormulaValue.dtBIGINTEGER) {
	    						stResult.dBigIntegerValue(stValue.bigIntegerValue());
	    					} else if (stResult.nDataType == FormulaValue.dtDECIMAL) {
	    						stResult.dDecimalValue(stValue.decimalValue());
	    					} else {
	    						stResult.nDataType = FormulaValue.dtERROR;
	    					}
	    					break;
	    				case '-': //取负数, 只容许整数、浮点数、BigInteger或Decimal
	    					stResult.nDataType = stValue.nDataType;
	    					if (stResult.nDataType == FormulaValue.dtINTEGER) {
	    						stResult.nIntValue( -stValue.nIntValue());
	    					} else if (stResult.nDataType == FormulaValue.dtFLOAT) {
	    						stResult.dFloatValue( -stValue.dFloatValue());
	    					} else if (stResult.nDataType == FormulaValue.dtBIGINTEGER) {
	    						// BigInteger and BigDecimal values are negated by subtracting them
	    						// from zero, so a BigInteger 12 becomes -12 with the same type.
	    						stResult.dBigIntegerValue(new BigInteger("0").subtract(stValue.bigIntegerValue()));
	    					} else if (stResult.nDataType == FormulaValue.dtDECIMAL) {
	    						stResult.dDecimalValue(new BigDecimal("0").subtract(stValue.decimalValue()));
	    					} else {
	    						stResult.nDataType = FormulaValue.dtERROR;
	    					}
	    					break;
	    			}
	    			break;
	            case Const:
	            	// The token type stored by setContent picks the literal kind, and only the
	            	// matching getter is read because setContent copied just that one field.
	            	switch (pVar.getType()) {
	            		case -5: //字符串
			            	stResult.nDataType = FormulaValue.dtSTRING;
			            	stResult.sStringValue(pVar.getTokenName());
				        	break;
				        case -2: //整数
				        	stResult.nDataType = FormulaValue.dtINTEGER;
				        	stResult.nIntValue(pVar.getTokenInt());
		                	break;
				        case -3: //浮点数
				        	stResult.nDataType = FormulaValue.dtFLOAT;
				        	stResult.dFloatValue(pVar.getTokenReal());
				        	break;
				        case -18: //布尔变换
				        	stResult.nDataType = FormulaValue.dtBOOL;
				        	stResult.bBooleanValue(pVar.getTokenBool());
				        	break;
				        case -6:  /* 时间; */
				        	stResult.nDataType = FormulaValue.dtDATE;
				        	stResult.stDateValue(pVar.getTokenDate());
				        	break;
				        case -23:  /* Decimal; */
				        	stResult.nDataType = FormulaValue.dtDECIMAL;
				        	stResult.dDecimalValue(pVar.getTokenDecimal());
				        	break;
				        case -22:  /* BigInteger; */
				        	stResult.nDataType = FormulaValue.dtBIGINTEGER;
				        	stResult.dBigIntegerValue(pVar.getTokenBigInteger());
				        	break;
				        default: //未知常量类型视为错误
	    					stResult.nDataType = FormulaValue.dtERROR;
	    					break;
	            	}
	            	break;
	            case Variable: //变量
	            	try{
            			stResult.nDataType = FormulaValue.dtERROR;
            			String var = pVar.getTokenName();
            			// Without a controller no variable can be resolved, so evaluation fails
            			// with code SF20004; a controller that returns null fails with SF20005.
            			if (variableCtrl==null){
            				ExpressionException e=new ExpressionException("SF20004");
            				e.setContent("Failed to get valuable value for[" +
            						pVar.getTokenName() + "]!");
            				throw e;
            			}
            			// The controller's FormulaValue object itself becomes this node's result;
            			// it is not copied into the preset stResult.
            			stResult = variableCtrl.getVariableValue(var);
            			if (stResult==null){
            				ExpressionException e=new ExpressionException("SF20005");
            				e.setContent("Failed to get valuable value for[" +
            						pVar.getTokenName() + "]!");
            				throw e;
            			}
	            	}
	            	catch(FormulaException e)
	            	{
	            		throw e;
	            	}
	            	catch(Exception e)
	            	{
	            		// Exceptions that are not FormulaException, including runtime ones from
	            		// the controller, are wrapped with code SF20002 and keep the original as
	            		// target.
	            		UnKnownExpressionException ne = new UnKnownExpressionException("SF20002");
	            		ne.setTarget(e);
	            		throw ne;
	            	}
		        	break;            	
	            case Function: //函数值
	            	stResult = pFunction.getValue();
		        	break;
	            // A node that never parsed returns a fresh FormulaValue whose nDataType is the
	            // default 0, the value of dtINTEGER, with no value stored.
	            case Nothing:
	            	break;
	            case Quoted: //加括号, 返回加括号内的运算结果, 不定数据类型
	            	// Parentheses only group: the inner formula's result is returned as is,
	            	// whatever its type.
	            	stResult = pQuoted.getValue();
	            	break;
	    	}
	    	return stResult;
        }
        catch(FormulaException fe)
        {
        	throw fe;
        }        
        catch(Exception e)
        {
        	// Same rule as the variable case, except that the wrapper also records this class name
        	// as its content, so the error names the level that failed.
        	UnKnownExpressionException ne=new UnKnownExpressionException("SF20002");
        	ne.setContent(this.getClass().getName());
        	ne.setTarget(e);
        	throw ne;
        }
    }

    /**
     * 获取本级别公式结构的变量名.
     * 本函数会沿着下级目录传递调用, 到达变量节点时, 以'$'或'_'开头的变量名去掉首字符后加入结果;
     * 逐层向上合并, 返回最顶层公式级的全部变量名.
     */
    public Var getVar() {
        // Only variables whose name starts with '$' or '_' contribute a name; other variables,
        // constants and Nothing nodes add nothing.
        Var var = new Var();
    	switch (nMode) {
    		case SingleOP: {
                Var next = pRight.getVar();
                var.addArray(next);
                break;
            }
    		case Variable: {
    			String varString = pVar.getTokenName();
    			char mark = varString.charAt(0); //变量名首字符为标记
    			// The mark is stripped and the remainder trimmed, so a variable written as "$12 "
    			// contributes the name "12"; an empty variable name makes charAt throw
    			// StringIndexOutOfBoundsException.
    			varString = varString.substring(1);
    			if (mark == '$') {
                    var.addItem(varString.trim());
                } else if (mark == '_') {
					var.addItem(varString.trim());
                }
    			break;
    		}
    		case Quoted: {
                Var next = pQuoted.getVar();
                var.addArray(next);
                break;
            }
            case Function: {
                Var next = pFunction.getVar();
                var.addArray(next);
                break;
            }
    	}
    	return var;
    }
    
    /**
     * 从字符流开始读取属性内容.
     */
    public boolean setContent(LexicalAnalyser rTokens) {
        // Resetting first means a repeated call starts from mode Nothing, and each case below sets
        // nMode only for the kind it recognises.
        clearContent();
        //去空
        while (rTokens.getCurrentToken().getType() == -21) {
            rTokens.nextToken();
        }
        //取操作符
        Token oOperator = rTokens.getCurrentToken();
        int nOperator = oOperator.getType();
        switch (nOperator) {
            case -9:
            case -19:
                //这两类标记不能作为因子
                clearContent();
                return false;
            case '!':
            case '+':
            case '-':
                //- 单目运算
                pOperator = new Token();
                pOperator.setType(nOperator);
                pRight = new CThirdExpression();
				// Controllers are copied when the child is built. A later setter call on this node
				// also reaches existing children.
				pRight.setVariableController(variableCtrl);
				pRight.setFunctionController(functionCtrl);
                nMode = SingleOP;
                // The operator token is consumed before the child parses, and the child is itself
                // a CThirdExpression, so stacked operators such as - - 3 or ! ! flag nest one node
                // per operator.
                rTokens.nextToken();
                if (!pRight.setContent(rTokens)) {
                    // A failed operand discards the whole unary node, and the failure is reported
                    // to the caller.
                    clearContent();
                    return false;
                }
                break;
            case '(':
                //- 括号
            	pQuoted = new CFormula();
				pQuoted.setVariableController(variableCtrl);
				pQuoted.setFunctionController(functionCtrl);
                nMode = Quoted;
                rTokens.nextToken();
                if (!pQuoted.setContent(rTokens)) {
                    clearContent();
                      return false;
                }
                //检测右小括号
                if (rTokens.getCurrentToken().getType() != ')') {
                    clearContent();
                    return false;
                }
                // After the inner formula parses, the current token must be ')'; consuming it here
                // lets the caller resume at the token after the group.
                rTokens.nextToken();
                break;
            case -2:
            case -3:
            case -5:
            case -18:
            case -6:
            case -23:
            case -22:
                //-　常量 number、字符串、布尔变换、时间或BigDecimal、BigInteger
                pVar = new Token();
                nMode = Const;
                pVar.setType(nOperator); //类型标记
                if (nOperator == -2) {
                    pVar.setTokenInt(oOperator.getTokenInt());
                } else if (nOperator == -3) {
                	pVar.setTokenReal(oOperator.getTokenReal());
                } else if (nOperator == -5) {
                	pVar.setTokenName(oOperator.getTokenName());
                } else if (nOperator == -6) {
                	pVar.setTokenDate(oOperator.getTokenDate());
                } else if (nOperator == -18) {
                	pVar.setTokenBool(oOperator.getTokenBool());
                } else if (nOperator == -22) {
                	pVar.setTokenBigInteger(oOperator.getTokenBigInteger());
                } else if (nOperator == -23) {
                	pVar.setTokenDecimal(oOperator.getTokenDecimal());
                }
                // Each literal or variable consumes exactly one token.
                rTokens.nextToken();
                break;
            case -7:
                //- 变量
                pVar = new Token();
                nMode = Variable;
                pVar.setType(-7); //类型标记
                pVar.setTokenName(oOperator.getTokenName());
                rTokens.nextToken();
                break;
            case -8:
                //- 函数
                pFunction = new CFunction();
				pFunction.setVariableController(variableCtrl);
				pFunction.setFunctionController(functionCtrl);
                nMode = Function;
                // Unlike the unary and parenthesis cases, no token is consumed first;
                // CFunction.setContent starts reading at the type -8 token itself.
                if (!pFunction.setContent(rTokens)) {
                    clearContent();
                    return false;
                }
                break;
            default:
        		//除上述几类外的意外字符均视为错误
        		return false; //失败
        }
        return true; //成功
    }
	/**
	 * Stores the controller and forwards it to whichever child fields are non-null, so calling it
	 * on this node after parsing also updates the children already built.
	 */
	public void setFunctionController(FunctionController functionCtrl) {
		this.functionCtrl = functionCtrl;
		if (pRight != null) pRight.setFunctionController(functionCtrl);
		if (pQuoted != null) pQuoted.setFunctionController(functionCtrl);
		if (pFunction != null) pFunction.setFunctionController(functionCtrl);
	}
	/**
	 * Same propagation as setFunctionController, for variable lookup; getValue on a Variable node
	 * throws SF20004 if no controller reached the node.
	 */
	public void setVariableController(VariableController variableCtrl) {
		this.variableCtrl = variableCtrl;
		if (pRight != null) pRight.setVariableController(variableCtrl);
		if (pQuoted != null) pQuoted.setVariableController(variableCtrl);
		if (pFunction != null) pFunction.setVariableController(variableCtrl);
	}
}
