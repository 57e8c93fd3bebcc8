/*
 * Compiles a check-style decision table from XML into rule-script text. doParseElement registers a
 * boolean temporary parameter on the rule set, reads the check columns and the optional passops
 * and rejectops lists, and passes them to transalteCode. transalteCode splits the rows into groups
 * of at most ten and turns each group into a private child rule through copy and createSheetCode.
 * A child rule clears the flag on its first matching row. The main rule calls the next child only
 * while the flag is still true, then runs one of the two assignment lists according to the flag.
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

public class CheckSheetParser extends NewSheetParser {

	private static final int MAX_FUNCTION_SHEET_ITEM = 10;

	public static final String TEMP_RESULT_KEY = "T_判断决策表临时结果";
	public static final String TEMP_RESULT_ALIAS = "__t_check_sheet_tmp_result__";

	/**
	 * Only getNextChildren changes this counter and nothing resets it, so child numbers keep
	 * rising across every rule parsed by the same parser instance.
	 */
	private int childrenTotal = 0;

	@Override
	protected Rule getNewRule(String ruleId) {
		return new NewSheetRule(ruleId, true);
	}

	@Override
	protected void doParseElement(Element ruleElement, Rule rule,
			RuleSet ruleSet) throws ShuffleException {
		// 首先定义临时结果变量[T_判断决策表临时结果]

		ruleSet.addParameter(TEMP_RESULT_KEY, createTempParameters());

		List<SheetColumn> columns = parseCheckColumns(ruleElement);
		// Only the first passops and rejectops elements below the rule element are read; an absent
		// one leaves its list null, for which createAssignCode emits nothing.
		List<KeyValuePair> passops = null;
		NodeList passopsEl = ruleElement.getElementsByTagName("passops");
		if (passopsEl.getLength() > 0) {
			passops = parseOps((Element) passopsEl.item(0));
		}

		List<KeyValuePair> rejectops = null;
		NodeList rejectopsEl = ruleElement.getElementsByTagName("rejectops");
		if (rejectopsEl.getLength() > 0) {
			rejectops = parseOps((Element) rejectopsEl.item(0));
		}

		rule.consequence = transalteCode(columns, passops, rejectops, rule,
				ruleSet);

	}

	/**
	 * 判断决策表代码生成：将行按每组最多 MAX_FUNCTION_SHEET_ITEM 行拆分为子规则，
	 * 子规则名称以 "$_" 加序号附加到父规则名称后；主规则中以 $T_判断决策表临时结果
	 * 为条件嵌套调用各子规则，最后根据临时结果执行 rejectops 或 passops 的赋值。
	 *
	 * @param columns 判断列
	 * @param passops 临时结果为false时的赋值项
	 * @param rejectops 临时结果为true时的赋值项
	 * @param rule 主规则
	 * @param ruleSet 规则集
	 * @return 主规则代码，无判断列时为空串
	 * @throws ShuffleException
	 */
	protected String transalteCode(List<SheetColumn> columns,
			List<KeyValuePair> passops, List<KeyValuePair> rejectops,
			Rule rule, RuleSet ruleSet) throws ShuffleException {
		if ((columns == null) || (columns.isEmpty())) {
			return "";
		}
		List<List<KeyValuePair>> rows = super.changeSheetColumns2Rows(columns);
		int rowSize = rows.size();
		List<List<KeyValuePair>> ruleRows = new ArrayList<List<KeyValuePair>>(
				MAX_FUNCTION_SHEET_ITEM);

		StringBuilder builder = new StringBuilder();

		// The flag starts true, meaning no row has matched yet.
		builder.append("如果\n true").append(" \n那么{\n ");
		// 没进入规则之前先设置默认值
		builder.append("$").append(TEMP_RESULT_KEY).append(" := true;\n");

		// Counts braces opened for full groups; they are closed together after the loop, so each
		// later call sits inside the previous flag check.
		int rightBrikeNum = 0;

		for (int i = 0; i < rowSize; i++) {
			ruleRows.add(rows.get(i));

			// With 25 rows, groups flush at i = 9 and i = 19 as children 1 and 2, and the last 5
			// rows go to the remainder block below.
			if (ruleRows.size() >= MAX_FUNCTION_SHEET_ITEM) {
				NewSheetRule copySheet = copy(rule);
				ruleSet.addRule(copySheet);
				rule.rules.add(copySheet);

				createSheetCode(ruleRows, copySheet, ruleSet);

				// 插入 如果$T_判断决策表临时结果
				builder.append("如果\n ").append("$").append(TEMP_RESULT_KEY).append(
						"\n 那么{\n ");

				builder.append("@规则调用('").append(copySheet.id).append(
						"');").append(newline);

				ruleRows.clear();

				rightBrikeNum++;
			}
		}

		// The remainder's block is closed at once, so it lies inside the innermost full-group
		// block: with 25 rows, child 3 runs only if children 1 and 2 left the flag true.
		if (!ruleRows.isEmpty()) {
			NewSheetRule copySheet = copy(rule);
			ruleSet.addRule(copySheet);
			rule.rules.add(copySheet);

			createSheetCode(ruleRows, copySheet, ruleSet);

			builder.append("如果\n ").append("$").append(TEMP_RESULT_KEY).append(
					"\n 那么{\n ");

			builder.append("@规则调用('").append(copySheet.id).append(
					"');").append(newline);

			builder.append(" \n} ");
		}

		for (int i = 0; i < rightBrikeNum; i++) {
			builder.append(" \n}");
		}

		// A flag still true here means no row in any child matched.
		builder.append("如果\n ").append("$").append(TEMP_RESULT_KEY).append(
				" \n那么{\n").append(createAssignCode(rejectops)).append(" \n}否则{\n").append(
				createAssignCode(passops)).append(" \n}");

		builder.append(" \n}");
		return builder.toString();
	}

	/**
	 * 判断决策表行列转换后，生成子规则代码：任一行满足时将临时结果置为false
	 *
	 * @param rows
	 * @param rule
	 * @param ruleSet
	 * @throws ShuffleException
	 */
	protected void createSheetCode(List<List<KeyValuePair>> rows, Rule rule,
			RuleSet ruleSet) throws ShuffleException {

		StringBuilder builder = new StringBuilder();
		int size = rows.size();

		// Rows form an if / else-if chain so only the first matching row clears the flag; three
		// rows nest as if r1 {...} else { if r2 {...} else { if r3 {...} } }, which needs size - 1
		// closing braces.
		for (int i = 0; i < size; i++) {

			builder.append("如果\n ").append(
					translateCheckRow(rows.get(i), ruleSet)).append(" \n那么{\n")
					.append("$").append(TEMP_RESULT_KEY).append(" := false;")
					.append(" \n}");
			if (i < ((size - 1))) {
				builder.append(" \n否则{\n");
			}
		}

		for (int i = 0; i < size - 1; i++) {
			builder.append(" \n}");
		}

		rule.consequence = builder.toString();
	}

	protected List<KeyValuePair> parseOps(Element parent) {
		List<KeyValuePair> ops = new ArrayList<KeyValuePair>();
		NodeList opEls = parent.getElementsByTagName("op");
		for (int i = 0; i < opEls.getLength(); i++) {
			Element opEl = (Element) opEls.item(i);
			ops.add(new KeyValuePair(opEl.getAttribute("key"), opEl
					.getTextContent()));
		}
		return ops;
	}

	protected RulesParameter createTempParameters() {
		RulesParameter p = new RulesParameter(TEMP_RESULT_KEY, TEMP_RESULT_ALIAS, "BOOLEAN", "TEMP");
		return p;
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

		// Example: parent id R1 and counter value 3 give the id "R1$_3" and the same suffix on the
		// name; object-valued fields below are shared by reference with the parent.
		NewSheetRule rule = new NewSheetRule(
				new StringBuilder().append(ruleTable.id).append("$_")
						.append(nextId).toString(), false, ruleTable.ruleSet);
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
}
