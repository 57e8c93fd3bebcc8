/*
 * Compiles a result-style decision table, where each row pairs conditions with a script
 * expression, into rule-script text. doParseElement registers a boolean temporary parameter, reads
 * the check columns, the result column and the breakWhenMatch attribute, then calls translateCode.
 * translateCode splits the rows into groups of at most ten, each becoming a private child rule
 * that the main rule calls. Without breakWhenMatch, every child is called and every matching row
 * runs its expression. With it, rows form an else chain, and later children are skipped through
 * the temporary flag once a row has matched.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.rule.NewSheetRule;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResultSheetParser extends NewSheetParser {

	public static final String TEMP_RESULT_KEY = "T_结果型决策表临时结果";
	public static final String TEMP_RESULT_ALIAS = "__t_result_sheet_tmp_result__";

	private static final int MAX_FUNCTION_SHEET_ITEM = 10;
	
	/**
	 * Only getNextChildren changes this counter, so child ids keep rising across all rules parsed
	 * by this instance.
	 */
	private int childrenTotal = 0;

	@Override
	protected Rule getNewRule(String ruleId) {
		return new NewSheetRule(ruleId, false);
	}

	@Override
	protected void doParseElement(Element ruleElement, Rule rule,
			RuleSet ruleSet) throws ShuffleException {
		// 首先定义临时结果变量[T_结果型决策表临时结果]
		ruleSet.addParameter(TEMP_RESULT_KEY, createTempParameters());

		List<SheetColumn> checkcolumns = parseCheckColumns(ruleElement);
		SheetColumn resultColumn = parseResultColumn(ruleElement);
		// Without a result element, the rule gets an empty consequence and no child rules are
		// created.
		if (resultColumn == null) {
			rule.consequence = "";
		} else {
			// DOM returns an empty string for a missing attribute, and Boolean.valueOf yields true
			// only for "true" in any letter case, so an absent or other value means false.
			String breakWhenMatch = ruleElement.getAttribute("breakWhenMatch");
			rule.consequence = translateCode(checkcolumns, resultColumn, rule, ruleSet,
					breakWhenMatch==null?false:Boolean.valueOf(breakWhenMatch));	
		}
	}

	/**
	 * 结果型决策表代码生成：将行按每组最多 MAX_FUNCTION_SHEET_ITEM 行拆分为子规则并依次调用。
	 * breakWhenMatch为true时，以 $T_结果型决策表临时结果 为条件嵌套调用，匹配后不再执行后续子规则。
	 * 
	 * @param checkcolumns 判断列
	 * @param resultColumn 结果列
	 * @param rule 主规则
	 * @param ruleSet 规则集
	 * @param breakWhenMatch 匹配后是否中断
	 * @return 主规则代码
	 * @throws ShuffleException
	 */
	protected String translateCode(List<SheetColumn> checkcolumns,
			SheetColumn resultColumn, Rule rule, RuleSet ruleSet, boolean breakWhenMatch)
			throws ShuffleException {
		
		List<List<KeyValuePair>> checkrows = super
				.changeSheetColumns2Rows(checkcolumns);
		// The result column is expanded by rowspans like the check columns and must have at least
		// as many entries as there are check rows, since resultrows.get(i) is read for each row.
		List<KeyValuePair> resultrows = super.column2DelimitedCells(resultColumn);

		StringBuilder builder = new StringBuilder();

		builder.append("如果\n true").append(" \n那么{\n ");

		if (breakWhenMatch) {
			// 没进入规则之前先设置默认值
			builder.append("$").append(TEMP_RESULT_KEY).append(" := true;\n");
		}

		int rightBrikeNum = 0;

		List<List<KeyValuePair>> cRows = new ArrayList<List<KeyValuePair>>(
				MAX_FUNCTION_SHEET_ITEM);
		List<KeyValuePair> aRows = new ArrayList<KeyValuePair>(
				MAX_FUNCTION_SHEET_ITEM);

		int rowSize = checkrows.size();

		for (int i = 0; i < rowSize; i++) {

			cRows.add(checkrows.get(i));
			aRows.add(resultrows.get(i));

			if (cRows.size() >= MAX_FUNCTION_SHEET_ITEM) {
				NewSheetRule copySheet = copy(rule);

				// 添加子规则
				ruleSet.addRule(copySheet);
				rule.rules.add(copySheet);

				createSheetCode(cRows, aRows, copySheet, ruleSet, breakWhenMatch);

				// Only in break mode are calls nested under the flag; otherwise each call is
				// appended at top level and always runs.
				if (breakWhenMatch) {
					// 插入 如果$T_结果型决策表临时结果
					builder.append("如果\n ").append("$").append(TEMP_RESULT_KEY)
							.append("\n 那么{\n ");
					rightBrikeNum += 1;
				}

				builder.append("@规则调用('").append(copySheet.id).append("');")
						.append(newline);

				cRows.clear();
				aRows.clear();
			}
		}

		if (!cRows.isEmpty()) {
			NewSheetRule copySheet = copy(rule);

			// 添加子规则
			ruleSet.addRule(copySheet);
			rule.rules.add(copySheet);

			createSheetCode(cRows, aRows, copySheet, ruleSet, breakWhenMatch);

			if (breakWhenMatch) {
				// 插入 如果$T_结果型决策表临时结果
				builder.append("如果\n ").append("$").append(TEMP_RESULT_KEY)
						.append("\n 那么{\n ");
				rightBrikeNum += 1;
			}

			builder.append("@规则调用('").append(copySheet.id).append("');")
					.append(newline);
		}

		for (int i = 0; i < rightBrikeNum; i++) {
			builder.append(" \n}");
		}

		// With no check rows, the output is just the outer "if true" block, holding only the flag
		// default when breakWhenMatch is set.
		builder.append(" \n}");

		return builder.toString();
	}

	/**
	 * 结果型决策表编译
	 * @param cRows
	 * @param aRows
	 * @param rule
	 * @param ruleSet
	 * @param breakWhenMatch
	 * @throws ShuffleException
	 */
	protected void createSheetCode(List<List<KeyValuePair>> cRows,
			List<KeyValuePair> aRows, Rule rule, RuleSet ruleSet,
			boolean breakWhenMatch) throws ShuffleException {

		StringBuilder builder = new StringBuilder();
		int size = cRows.size();

		String expression = null;
		for (int i = 0; i < size; i++) {
			// Expressions are trimmed and given a trailing semicolon when missing, so " $x := 1 "
			// becomes "$x := 1;", while a null or blank value gives an empty body.
			expression = aRows.get(i).getValue();
			
			if (expression == null) {
				expression = "";
			} else {
				expression = expression.trim();
				if (!"".equals(expression) && (!expression.endsWith(";"))) {
					expression = expression + ";";
				}
			}

			builder.append("如果\n ")
					.append(translateCheckRow(cRows.get(i), ruleSet))
					.append(" \n那么{\n");

			// In break mode, a matching row clears the flag before its expression, which stops the
			// main rule from calling later children.
			if (breakWhenMatch) {
				builder.append("$").append(TEMP_RESULT_KEY)
						.append(" := false;");
			}

			// 添加结果列的表达式
			builder.append(expression);

			builder.append(" \n}");
			// 如breakWhenMatch为true，则规则体之间采用互斥符号
			if (breakWhenMatch && (i < (size - 1))) {
				builder.append(" \n否则{\n");
			}
		}

		// 有互斥符号则不要忘记最后的大括号
		if (breakWhenMatch) {
			for (int i = 0; i < size - 1; i++) {
				builder.append(" \n}");
			}
		}

		rule.consequence = builder.toString();
	}
	
	/**
	 * 解析&lt;result&gt;配置项，仅结果型决策表有该配置项
	 * @param ruleElement
	 * @return
	 */
	protected SheetColumn parseResultColumn(Element ruleElement) {
		// Only the first result element below the rule is read, and it is parsed like a check
		// column; its name attribute becomes each pair's key, but createSheetCode reads only the
		// values.
		NodeList resultColumnNodes = ruleElement.getElementsByTagName("result");
		if (resultColumnNodes.getLength() > 0) {
			Element e = (Element)resultColumnNodes.item(0);
			return super.parseColumn(e);
		}
		return null;
	}

	/**
	 * 拷贝基于决策表复杂规则的规则副本
	 * 拷贝内容：整体数据结构相同，【id】和【名称】不同。新的格式为： 父规则id/名称 + $_ + 序号
	 * 
	 * @param ruleTable
	 * @return
	 */
	private NewSheetRule copy(Rule ruleTable) {

		if (ruleTable == null)
			return null;
		
		int nextId = getNextChildren();

		// Example: parent id R1 and counter value 2 give the child id "R1$_2" and the same suffix
		// on the name.
		NewSheetRule rule = new NewSheetRule(new StringBuilder()
				.append(ruleTable.id).append("$_").append(nextId).toString(), false, ruleTable.ruleSet);
		rule.name = new StringBuilder().append(ruleTable.name).append("$_")
				.append(nextId).toString();

		rule.desc = ruleTable.desc;
		rule.levels = ruleTable.levels;
		rule.type = ruleTable.type;
		rule.appsign = ruleTable.appsign;
		rule.ruletype = ruleTable.ruletype;
		rule.conditions = ruleTable.conditions;
		rule.salience = ruleTable.salience;
		rule.isolation = ruleTable.isolation;
		rule.extClassName = ruleTable.extClassName;
		rule.extScript = null;
		rule.runStatus = ruleTable.runStatus;
		rule.version = ruleTable.version;
		rule.alertTarget = ruleTable.alertTarget;
		rule.alertType = ruleTable.alertType;
		rule.riskvalue = ruleTable.riskvalue;
		rule.ruleConstants = ruleTable.ruleConstants;

		rule.modifier = "private";

		return rule;
	}

	/**
	 * 递增并返回子规则的数量
	 * 
	 * @return
	 */
	private int getNextChildren() {
		childrenTotal += 1;

		return childrenTotal;
	}

	protected RulesParameter createTempParameters() {
		RulesParameter p = new RulesParameter(TEMP_RESULT_KEY, TEMP_RESULT_ALIAS, "BOOLEAN", "TEMP");
		return p;
	}
}
