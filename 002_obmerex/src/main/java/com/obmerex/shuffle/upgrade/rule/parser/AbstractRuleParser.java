/*
 * Holds the shared part of parsing one rule element. parseElement gets an empty Rule from the
 * subclass's getNewRule, copies the common attributes and attaches constants from the matching
 * constants element. It then calls doParseElement for the kind-specific content. numberType is a
 * helper for subclasses that turns interval notation into an expression text.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shuffle.rule.RuleSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 抽象规则解析类,如果需要添加其它类型的规则解析时需要实现此接口
 */
public abstract class AbstractRuleParser implements RuleParser {

    /**
     * The platform line separator, used by subclasses when they emit generated rule code.
     */
    protected static final String newline = System.getProperty("line.separator");

    @Override
    public Rule parseElement(Element ruleElement, Element rcElement,
            RuleSet ruleSet) throws ShuffleException {
        // DOM getAttribute returns "" for a missing attribute, so the string fields below are
        // never null.
        String ruleid = ruleElement.getAttribute("id");
        Rule rule = getNewRule(ruleid);
        rule.name = ruleElement.getAttribute("name");
        rule.desc = ruleElement.getAttribute("desc");
        rule.levels = ruleElement.getAttribute("levels");
        rule.type = ruleElement.getAttribute("type");
        rule.appsign = ruleElement.getAttribute("appsign");
        rule.extClassName = ruleElement.getAttribute("extclassname");
        rule.extScript = ruleElement.getAttribute("extscript");
        rule.ruletype = ruleElement.getAttribute("ruletype");
        rule.version = ruleElement.getAttribute("version");
        rule.alertTarget = ruleElement.getAttribute("alertTarget");
        rule.alertType = ruleElement.getAttribute("alertType");
        rule.riskvalue = ruleElement.getAttribute("riskvalue");

        // runStatus and salience are parsed only when present and non-empty; otherwise the Rule's
        // defaults stay. Non-numeric text throws NumberFormatException out of this method.
        String runStatus = ruleElement.getAttribute("runStatus");
        if (runStatus != null && !runStatus.equals("")) {
            rule.runStatus = Integer.parseInt(runStatus);
        }

        String salience = ruleElement.getAttribute("salience");
        if (salience != null && !salience.equals("")) {
            rule.salience = Integer.parseInt(salience);
        }

        String isolation = ruleElement.getAttribute("isolation");
        // Only the exact value "yes" marks the rule as isolated; any other value leaves the
        // default.
        if (isolation != null && isolation.equals("yes")) {
            rule.isolation = '1';
        }
        if (rcElement != null) {
            // Every var descendant of the constants element becomes a RuleConstant, appended in
            // document order.
            NodeList nlvar = rcElement.getElementsByTagName("var");
            if (nlvar != null && nlvar.getLength() > 0) {
                for (int n = 0; n < nlvar.getLength(); n++) {
                    Element var = (Element) nlvar.item(n);
                    RuleConstant rc = new RuleConstant();
                    rc.id = var.getAttribute("id");
                    rc.name = var.getAttribute("name");
                    rc.type = var.getAttribute("type");
                    rc.value = var.getAttribute("value");
                    rc.desc = var.getAttribute("desc");
                    rule.ruleConstants.add(rc);
                }
            }

        }
        // Runs last so that subclasses can rely on the common fields and constants already being
        // filled in.
        doParseElement(ruleElement, rule, ruleSet);
        return rule;
    }

    protected abstract Rule getNewRule(String ruleId);

    protected abstract void doParseElement(Element ruleElement, Rule rule,
            RuleSet ruleSet) throws ShuffleException;

    /**
     * Example: name "age", value "0<$IN<=18;18<$IN<+∞" gives "((0<$age) and ($age<=18)) or
     * (18<$age)".
     */
    protected StringBuffer numberType(String name, String value) {
    	StringBuffer buffer = new StringBuffer();
    	String[] conditions = value.split(";");
    	int k = 0;
    	int len = conditions.length;
    	for(k = 0; k < len; k++) {
    		// Spaces are stripped first. Each segment must have the form bound, operator, $IN,
    		// operator, bound; segments without "<" are skipped.
    		String formula = conditions[k].replace(" ", "");
    		if(formula.indexOf("<") > -1) {
    			String sL = formula.substring(0, formula.indexOf("<"));
    			String opL = formula.substring(sL.length(), formula.indexOf("$IN"));
    			// Takes the two characters after $IN; unless they are "<=", the operator is taken
    			// as "<" and the right bound starts one character earlier.
    			String opR = formula.substring(formula.indexOf("$IN") + 3, formula.indexOf("$IN") + 5);
    			String sR;
    			if(opR.equals("<=")) {
    				sR = formula.substring(formula.indexOf("$IN") + 5 ,formula.length());
    			} else {
    				opR = "<";
    				sR = formula.substring(formula.indexOf("$IN") + 4 ,formula.length());
    			}
    			// A left bound of "-∞" or "∞" drops the lower comparison and a right bound of "+∞"
    			// or "∞" drops the upper one; when both are open, the condition is "(1=1)".
    			if(sL.equals("-∞") && sR.equals("+∞")) {
    				buffer.append("(1=1)");
    			}else if(sL.equals("-∞") || sL.equals("∞")) {
    				buffer.append("($" + name + opR + sR + ")");
    			} else if(sR.equals("+∞") || sR.equals("∞")){
    				buffer.append("(" + sL + opL + "$" + name + ")");
    			} else {
    				buffer.append("(");
    				buffer.append("(" + sL + opL + "$" + name + ")");
    				buffer.append(" and ");
    				buffer.append("($" + name + opR + sR + ")");
    				buffer.append(")");
    			}
    			
    			if(k < len - 1) {
    				buffer.append(" or ");
    			}
    		}
    	}
    	// Removes the " or " left behind when the last segment had no "<" and so appended nothing.
    	if(buffer.toString().endsWith(" or ")) {
    		buffer.setLength(buffer.length() - 4);
    	}
    	return buffer;
    }
}
