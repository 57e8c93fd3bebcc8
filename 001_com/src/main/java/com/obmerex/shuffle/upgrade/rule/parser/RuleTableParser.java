/*
 * Turns a scoring-table rule element into generated rule text. The parent's consequence sets
 * $out_score to 0 when it is null. Then, for each tabitem, it calls a private child rule and adds
 * $<name>_score to the total when that score is not null. Each child, built by
 * createRuleTableCode, registers <name>_score as a float output parameter if missing, writes
 * weight*default as a fallback, then tests formula keys in a chain of if/否则 blocks where the first
 * match sets weight*(value). Child ids use childrenTotal, which persists across rules parsed by
 * the same instance.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.rule.RuleTable;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RuleTableParser extends AbstractRuleParser {

	/**
	 * 在一个规则中，按步骤生成的子规则的个数，为了便于生成子规则ID，加以设定
	 */
	private int childrenTotal = 0;
	
	@Override
	protected void doParseElement(Element ruleElement, Rule rule,
			RuleSet ruleSet) {
	    RuleTable ruleTable = (RuleTable)rule;

	    
	    String out_score = ruleElement.getAttribute("out_score").trim();
		if (out_score != null && !out_score.equals("")) {
			ruleTable.out_score = out_score;
		}

		ruleTable.conditions.add("true");
		
		NodeList nlTabItem = ruleElement.getElementsByTagName("tabitem");// 获取所有的行信息

		StringBuffer buffer = new StringBuffer();
		
		buffer.append("如果").append(newline);
		buffer.append("1=1").append(newline);
		buffer.append("那么{").append(newline);
		
		buffer.append("如果").append(newline);
		// Starts the total at 0 only when it is null, so a value already present is kept and the
		// item scores are added to it.
		buffer.append("true=@isNull($").append(ruleTable.out_score).append(")")
				.append(newline);
		buffer.append("那么{").append(newline);
		String outScore = "$" + ruleTable.out_score;
		buffer.append(outScore).append(" := ").append(0).append(";").append(newline);
		buffer.append("}").append(newline);
		for (int j = 0; j < nlTabItem.getLength(); j++) {
			Element tabitemElement = (Element) nlTabItem.item(j);
			String itemname = tabitemElement.getAttribute("name");
			RuleTable copyTable = copy(ruleTable);
			// The child's out_score becomes the item name, replacing the value copy took from the
			// parent.
			copyTable.out_score = itemname;
			// 每次调用一个对应每一项的打分规则，并且将该打分结果累加
			buffer.append("@规则调用('").append(copyTable.id).append("');").append(
					newline);
			buffer.append("如果").append(newline);
			// The sum is guarded per item: for items age and income the parent adds $age_score and
			// $income_score, each only when that score is not null.
			buffer.append("false = @isNull($").append(itemname).append("_score)").append(newline);
			buffer.append("那么{").append(newline);
			buffer.append(outScore).append(" := ").append(outScore).append(" + ").append("$")
					.append(itemname).append("_score;").append(newline);
			buffer.append("}").append(newline);
			ruleSet.addRule(copyTable);
			createRuleTableCode(tabitemElement, copyTable, ruleSet);
		}
		buffer.append("}");

		ruleTable.consequence = buffer.toString();
	}

	private void createRuleTableCode(Element tabitemElement, Rule ruleTable,
			RuleSet ruleSet) {
		String itemname = tabitemElement.getAttribute("name");
		String itemscore = itemname + "_score";

		StringBuffer buffer = new StringBuffer();

		buffer.append("如果").append(newline);
		buffer.append("1=1").append(newline);
		buffer.append("那么{").append(newline);

		// 若规则集中没有该项的得分参数，则添加为输出参数
		RulesParameter itemScoreField = ruleSet.paramMap.get(itemscore);
		// Checked by name, so two items with the same name register the score parameter only once.
		if (itemScoreField == null) {
			RulesParameter newParam = new RulesParameter(itemscore, null,
					"float", "output");
			ruleSet.addParameter(itemscore, newParam);
		}

		String type = tabitemElement.getAttribute("type")
				.toUpperCase();
		// Weight and default are pasted in as text: weight 2 and default 5 give $age_score := 2*5;
		// an empty weight becomes 1.
		String weight = tabitemElement.getAttribute("weight");
		if (weight == null || weight.equals(""))
			weight = "1";
		String defaultvalue = tabitemElement.getAttribute("default");
		if (defaultvalue != null && (!defaultvalue.equals(""))){
			buffer.append("\t$").append(itemscore).append(" := ").append(
					weight + "*" + defaultvalue).append(";").append(newline);
		}

		// The key chain runs only when the item value is not null; otherwise the default
		// assignment, if any, stands.
		buffer.append("如果").append(newline);
		buffer.append("false = @isNull($").append(itemname).append(")").append(
				newline);
		buffer.append("那么{").append(newline);
		
		NodeList nlFormula = tabitemElement.getElementsByTagName("formula");
		Element formulaElement = null;

		String formula = null;
		String score = null;
		int nItem=0;
		for (int k = 0; k < nlFormula.getLength(); k++) {
			formulaElement = (Element) nlFormula.item(k);

			formula = formulaElement.getAttribute("key").trim();
			//去掉首尾的分号
			while(formula.startsWith(";"))
			{
				formula = formula.substring(1).trim();
			}
			while(formula.endsWith(";"))
			{
				formula = formula.substring(0,formula.length()-1).trim();
			}
			score = formulaElement.getAttribute("value");

			// Blank keys emit nothing and are not counted in nItem, so they open no 否则 block.
			if (formula != null && formula.length() > 0) {
				nItem++;

				buffer.append("如果").append(newline);

				// Parts split on | or ; are joined with or as string equalities: key A|B on item x
				// gives (($x = 'A') or ($x = 'B')).
				if ("STRING".equals(type)) {
					String[] conditions = formula.split("[\\|;]");
					int len = conditions.length;
					if (len > 0) {
						buffer.append("(");
						for (int m = 0; m < len; m++) {

							buffer.append(
									"($" + itemname + " = " + "'"
											+ conditions[m] + "'" + ")");
							if (m < len - 1) {
								buffer.append(" or ");
							}
						}
						buffer.append(")");
						buffer.append(newline);
					}
				} else if ("BOOLEAN".equals(type)) {
					buffer.append("($" + itemname + " = " + formula + ")");
					buffer.append(newline);
				} else if ("LIST".equals(type)) {
					String[] conditions = formula.split("[\\|;]");
					int len = conditions.length;
					if (len > 0) {
						buffer.append("(");
						for (int m = 0; m < len; m++) {

						    String tempStr=conditions[m];
							if(!tempStr.trim().equals("")){
							    int index=tempStr.indexOf(':');
							    if(index > -1){
							    	buffer.append("(");
							    	String value=tempStr.substring(index+1);
									buffer.append("@转换为字符串($" + itemname + ") = '"+value+"'");
							    	buffer.append(")");
							    }else{
							    	buffer.append("(");
							    	buffer.append("@转换为字符串($" + itemname + ") = '"+tempStr+"'");
							    	buffer.append(")");
							    }
							    if (m < len - 1) {
									buffer.append(" or ");
								}
							}
						}
						buffer.append(")");
					}

				} else {
					// A missing type attribute gives an empty type and lands here. A key
					// containing '<' is split like the others, and each non-blank part becomes a
					// condition through numberType; any other key becomes a plain equality with
					// the key text unquoted.
					if (formula.indexOf("<") > -1) {
						String[] conditions = formula.split("[\\|;]");
						int len = conditions.length;
						if (len > 0) {
							buffer.append("(");
							for (int m = 0; m < len; m++) {
								String tempStr=conditions[m];
								if(!tempStr.trim().equals("")){
									buffer.append("(");
									buffer.append(numberType(itemname, tempStr));
									buffer.append(")");
									if (m < len - 1) {
										buffer.append(" or ");
									}
								}
							}
							buffer.append(")");
						}
					} else {
						buffer.append("($" + itemname + " = " + formula + ")");
						buffer.append(newline);
					}
				}

				// The match sets the score, then 否则{ is left open so that the next key is tested
				// only when this one failed; nItem counts these open blocks.
				buffer.append(newline).append("那么{").append(newline);

				buffer.append("$").append(itemscore).append(" := ").append(
						weight).append("*(").append(score).append(");").append(
						newline);

				buffer.append("}");

				buffer.append("否则{").append(newline);
			}
		}
		// Closes the nItem open 否则 blocks; with three keys that is three braces, then one brace
		// closes the null check and one closes the outer block.
		for(int k=0;k<nItem;k++){
			buffer.append("}").append(newline);
		}
		buffer.append("}").append(newline);
		
		buffer.append("}").append(newline);// 加了个双重括弧

		ruleTable.consequence = buffer.toString();
	}

	@Override
	protected Rule getNewRule(String ruleId) {
		return new RuleTable(ruleId);
	}
	
	/**
	 * 创建子规则，复制父规则的属性，ID 为父规则ID加上 "$_" 和序号
	 * @param ruleTable	父规则
	 * @return 新建的子规则，父规则为 null 时返回 null
	 */
	private RuleTable copy(RuleTable ruleTable) {
		if (ruleTable == null) {
			return null;
		}
		RuleTable rule = new RuleTable(ruleTable.id + "$_"
				+ getNextChildren(), ruleTable.ruleSet);
		rule.name = ruleTable.name;
		rule.desc = ruleTable.desc;
		rule.levels = ruleTable.levels;
		rule.type = ruleTable.type;
		rule.appsign = ruleTable.appsign;
		rule.ruletype = ruleTable.ruletype;
		rule.dbcolumns = ruleTable.dbcolumns;
		rule.conditions = ruleTable.conditions;
		rule.salience = ruleTable.salience;
		rule.isolation = ruleTable.isolation;
		rule.extClassName = ruleTable.extClassName;
		rule.extScript = ruleTable.extScript;
		rule.runStatus = ruleTable.runStatus;
		rule.version = ruleTable.version;
		rule.alertTarget = ruleTable.alertTarget;
		rule.alertType = ruleTable.alertType;
		rule.riskvalue = ruleTable.riskvalue;
		rule.ruleConstants = ruleTable.ruleConstants;
		rule.out_score = ruleTable.out_score;
		// 设为私有
		rule.modifier = "private";
		return rule;
	}
	
	private int getNextChildren() {
		// Pre-increment, so the first child made by a fresh parser gets 1.
		return ++childrenTotal;
	}
	

}
