/*
 * Takes one statement that ends in keyword 3, keeps the text before that keyword, and turns the
 * text into Java source. parse scans for the terminator outside single quotes and stores the
 * expression. translate then picks one of three code shapes by the expression's prefix: a
 * RuleCaller.call with one argument, a ChamptionNodeRunner.exec with three, or any other
 * expression parsed through TreeUnit. Each shape is wrapped in try/catch so that a Throwable goes
 * to he together with the quoted source text. parse must run before translate unless the text came
 * through the constructor.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;
import com.obmerex.shuffle.upgrade.complier.unit.basic.FunctionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;
import com.obmerex.shuffle.upgrade.complier.unit.logic.FunctionStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;

import java.util.List;

/**
 * 单表达式<br><br>
 *
 * 直接以";"结尾，并且分号前有表达式
 */
public class SingleExpressionUnit extends SyntaxUnit{
    /**
     * 表达式
     */
    private String expression;
    /**
     * Leaves expression null until parse stores one.
     */
    public SingleExpressionUnit(){

    }
    public SingleExpressionUnit(String expression){
        this.expression = expression;
    }

    /**
     * Sample run of parse on a quoted literal; any ComplieException is caught and dropped, so it
     * prints nothing.
     */
    public static void main(String[] args) {
        try {
            SingleExpressionUnit unit = new SingleExpressionUnit();
            unit.parse("$a:=';';", 0);
        } catch (ComplieException e) {
        }
    }
    /**
     * Scans from curIdx for keyword 3 outside single quotes and returns the index just past it, in
     * the full string. A backslash skips the next character. Any other keyword outside quotes
     * throws SF40009, as does reaching the end without keyword 3.
     */
    public int parse(String expression,int curIdx)
        throws ComplieException {
        // tempIdx is relative to this tail, which is why the stored expression and the error
        // messages are cut from subString.
        String subString = expression.substring(curIdx);
        int tempIdx = 0;
        boolean isStrContent = false;
        boolean isEnd = false;
        while(tempIdx < subString.length()){
            char curChar = subString.charAt(tempIdx);
            // Each single quote flips isStrContent; the backslash branch below jumps past an
            // escaped quote so that quote does not flip it.
            if('\''==curChar){
                isStrContent = !isStrContent;
                tempIdx++;
            }else if('\\'==curChar){
                // Skip the backslash and the character after it; Math.min stops tempIdx at the end
                // when the backslash is the last character.
                tempIdx = Math.min(tempIdx + 2, subString.length());
            }else{
                int keyWord = KeyWord.getNextKeyWord(subString, tempIdx);
                if(keyWord==3){
                    if(isStrContent){
                        tempIdx++;
                    }else {
                        // A terminator at position 0 stores nothing, so expression keeps whatever
                        // it held before, which is null after the no-argument constructor.
                        if(tempIdx>0){
                            this.expression = subString.substring(0, tempIdx);
                        }
                        // Step one character past the terminator so the returned index points
                        // after it; the break leaves isEnd true, which skips the error below.
                        tempIdx++;
                        isEnd=true;
                        break;
                    }
                }else if(keyWord==-1||isStrContent){
                    tempIdx++;
                }else{
					throw new ComplieException("SF40009","表达式["+subString.substring(0,tempIdx)+"没有以;结尾");
                }
            }
        }

        if(!isEnd){
			throw new ComplieException("SF40009","表达式["+subString.substring(0,tempIdx)+"没有以;结尾");
		}
        return curIdx+tempIdx;
    }
    @Override
    public StringBuilder translate() throws ComplieException {
        // Each whitespace character, tabs and line breaks included, becomes one space before
        // trimming, so the text fits on one line of generated code.
        expression = expression.replaceAll("\\s", " ").trim();
        // 表达式作为Java字符串字面量写入目标代码，需转义
        String quotedExpression = expression.replace("\\", "\\\\").replace("\"", "\\\"");
        StringBuilder buffer = new StringBuilder();
        // All three branches emit code that uses v, p, r and he, so these must be in scope
        // wherever the generated code is placed.
        if(expression.startsWith("@规则调用(")){
            buffer.append(TargetCodeBuilder.newline);
            buffer.append("try{");
            buffer.append(TargetCodeBuilder.newline);

            // FunctionUnit reads the outer call from the start of the expression; analyze must
            // yield a FunctionStatment, or the cast throws ClassCastException.
            FunctionUnit unit = new FunctionUnit();
            unit.parse(expression, 0);
            FunctionStatment statment = (FunctionStatment)unit.analyze();
            //取出唯一参数
            List<Statment> paramList = statment.getParamList();
            // Only the first argument is used, passed through String.valueOf; any further
            // arguments are ignored.
            buffer.append("RuleCaller.call(String.valueOf(").append(paramList.get(0).translate())
                .append("),v,p,r);");
            buffer.append(TargetCodeBuilder.newline);
            buffer.append("}catch(Throwable e){");
            buffer.append(TargetCodeBuilder.newline);
            buffer.append("he(e,r,").append("\"").append(quotedExpression).append("\");");
            buffer.append(TargetCodeBuilder.newline);
            buffer.append("}");
            buffer.append(TargetCodeBuilder.newline);
        }else if(expression.startsWith("@冠军规则调用(")){
            buffer.append("try{");
            buffer.append(TargetCodeBuilder.newline);

            FunctionUnit unit = new FunctionUnit();
            unit.parse(expression, 0);
            FunctionStatment statment = (FunctionStatment)unit.analyze();
            //取出前三个参数
            List<Statment> paramList = statment.getParamList();
            // Needs at least three arguments, since get throws IndexOutOfBoundsException on a
            // shorter list; a fourth or later argument is not used.
            buffer.append("com.obmerex.shuffle.upgrade.runner.ChamptionNodeRunner.exec(String.valueOf(")
                  .append(paramList.get(0).translate())
                  .append("),String.valueOf(")
                  .append(paramList.get(1).translate())
                  .append("),String.valueOf(")
                  .append(paramList.get(2).translate())
                  .append("),v,p,r);");
            buffer.append(TargetCodeBuilder.newline);
            buffer.append("}catch(Throwable e){");
            buffer.append(TargetCodeBuilder.newline);
            buffer.append("he(e,r,").append("\"").append(quotedExpression).append("\");");
            buffer.append(TargetCodeBuilder.newline);
            buffer.append("}");
            buffer.append(TargetCodeBuilder.newline);
        }else {
            buffer.append("try{");
            buffer.append(TargetCodeBuilder.newline);
            try {
                TreeUnit unit = new TreeUnit();
                unit.parse(expression, 0);
                Statment statment = unit.analyze();
                // The appended semicolon makes the analyzed tree's code one Java statement.
                buffer.append(statment.translate()).append(";");
                buffer.append(TargetCodeBuilder.newline);
            }catch (SyntaxException e){
                e.setFormula(expression);
                throw e;
            } catch (ComplieException e) {
                SyntaxException ne = new SyntaxException(e.getErrorCode(),e);
                ne.setContent(e.getContent());
                ne.setFormula(expression);
                throw ne;
            }
            buffer.append(TargetCodeBuilder.newline);
            buffer.append("}catch(Throwable e){");
            buffer.append("he(e,r,").append("\"").append(quotedExpression).append("\");");
            buffer.append("}");
            buffer.append(TargetCodeBuilder.newline);
        }
        return buffer;
    }
    @Override
    public String toString() {
        // Returns null, not "null;", when no expression was set.
        if(expression!=null) {
            return expression+";";
        }
        return expression;
    }

}
