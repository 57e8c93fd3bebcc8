/*
 * Turns an assign sheet into rule code that applies the assignments of the first row whose checks
 * match. Check and assign columns become rows. Every ten rows go into a child NewSheetRule, whose
 * consequence is an if/else chain built by createSheetCode. The parent's consequence calls each
 * child in turn while a boolean temp flag is still true. Each child is registered both in the rule
 * set and in the parent's rules list.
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

public class AssignSheetParser extends NewSheetParser {
    /**
     * Set to true before any child runs and set to false by a matching row; each later child is
     * called only while it is still true, so matching stops at the first row that fits.
     */
    public static final String TEMP_RESULT_KEY   = "T_判断决策表临时结果";
    public static final String TEMP_RESULT_ALIAS = "__t_check_sheet_tmp_result__";
    /**
     * Rows per child rule.
     */
    private static final int MAX_FUNCTION_SHEET_ITEM = 10;
    /**
     * Counts children per parser instance and is never reset. The loader makes a new parser for
     * each element, so suffixes start at $_1 for each rule.
     */
    private int childrenTotal = 0;

    @Override
    protected Rule getNewRule(String ruleId) {
        return new NewSheetRule(ruleId, false);
    }

    @Override
    protected void doParseElement(Element ruleElement, Rule rule,
            RuleSet ruleSet) throws ShuffleException {
        // Registers the flag parameter each time an assign sheet is parsed, before any generated
        // code refers to it.
        ruleSet.addParameter(TEMP_RESULT_KEY, createTempParameters());
        List<SheetColumn> checkcolumns = parseCheckColumns(ruleElement);
        List<SheetColumn> assigncolumns = parseAssignColumns(ruleElement);
        // When both column sets are empty, the consequence is empty and no child rules are made.
        if (assigncolumns.isEmpty() && checkcolumns.isEmpty()) {
            rule.consequence = "";
        } else {
            rule.consequence = translateCode(checkcolumns, assigncolumns, rule,
                    ruleSet);
        }
    }

    /**
     * Example: 23 check rows flush full children at rows 10 and 20, leaving rightBrikeNum at 2.
     * The remaining 3 rows form a third child, so the parent becomes an always-true block holding
     * nested "如果 $flag 那么{ call }" blocks, each later call placed inside the previous one.
     */
    protected String translateCode(final List<SheetColumn> checkcolumns,
            final List<SheetColumn> assigncolumns,
            final Rule rule,
            final RuleSet ruleSet) throws ShuffleException {
        List<List<KeyValuePair>> checkrows = super
                .changeSheetColumns2Rows(checkcolumns);
        List<List<KeyValuePair>> assignkrows = super
                .changeSheetColumns2Rows(assigncolumns);
        StringBuilder builder = new StringBuilder();
        builder.append("如果\n true").append(" \n那么{\n ");
        builder.append("$").append(TEMP_RESULT_KEY).append(" := true;\n");
        List<List<KeyValuePair>> cRows = new ArrayList<List<KeyValuePair>>(
                MAX_FUNCTION_SHEET_ITEM);
        List<List<KeyValuePair>> aRows = new ArrayList<List<KeyValuePair>>(
                MAX_FUNCTION_SHEET_ITEM);
        int rowSize = checkrows.size();
        int rightBrikeNum = 0;
        for (int i = 0; i < rowSize; i++) {
            cRows.add(checkrows.get(i));
            // Assign rows are paired with check rows by index; a check row without an assign row
            // gets no assignments. With no check rows no child is made.
            aRows.add(i < assignkrows.size() ? assignkrows.get(i)
                    : new ArrayList<KeyValuePair>(0));
            // A full chunk becomes a child now, and its call block is left open so that the next
            // call nests inside it.
            if (cRows.size() >= MAX_FUNCTION_SHEET_ITEM) {
                NewSheetRule copySheet = copy(rule);
                ruleSet.addRule(copySheet);
                rule.rules.add(copySheet);
                createSheetCode(cRows, aRows, copySheet, ruleSet);
                builder.append("如果\n ").append("$")
                        .append(TEMP_RESULT_KEY).append("\n 那么{\n ");
                builder.append("@规则调用('").append(copySheet.id).append("');")
                        .append(newline);
                cRows.clear();
                aRows.clear();
                rightBrikeNum++;
            }
        }
        // The last partial chunk gets its own child, and its call block is closed at once.
        if (!cRows.isEmpty()) {
            NewSheetRule copySheet = copy(rule);
            ruleSet.addRule(copySheet);
            rule.rules.add(copySheet);
            createSheetCode(cRows, aRows, copySheet, ruleSet);
            builder.append("如果\n ").append("$")
                    .append(TEMP_RESULT_KEY).append("\n 那么{\n ");
            builder.append("@规则调用('").append(copySheet.id).append("');")
                    .append(newline);
            builder.append(" \n}");
        }
        // Closes the call blocks left open by full chunks, then the outer always-true block.
        for (int i = 0; i < rightBrikeNum; i++) {
            builder.append(" \n}");
        }
        builder.append(" \n}");
        return builder.toString();
    }

    /**
     * Builds an if/else chain: each row tests its checks, clears the flag and applies its
     * assignments; every row except the last opens a "否则{" branch. Three rows need two extra
     * closing braces, which is size - 1.
     */
    protected void createSheetCode(final List<List<KeyValuePair>> cRows,
            final List<List<KeyValuePair>> aRows, final Rule rule,
            final RuleSet ruleSet) throws ShuffleException {
        StringBuilder builder = new StringBuilder();
        int size = cRows.size();
        for (int i = 0; i < size; i++) {
            builder.append("如果\n ")
                    .append(translateCheckRow(cRows.get(i),ruleSet))
                    .append(" \n那么{\n").append("$")
                    .append(TEMP_RESULT_KEY).append(" := false;")
                    .append(createAssignCode(aRows.get(i))).append(" \n}");
            if (i < size - 1) {
                builder.append(" \n否则{\n");
            }
        }
        // 否则结束
        for (int i = 0; i < size - 1; i++) {
            builder.append(" \n}");
        }
        rule.consequence = builder.toString();
    }

    /**
     * Only the first assigncolumns descendant is read; without one, the list is empty.
     */
    protected List<SheetColumn> parseAssignColumns(final Element ruleElement) throws ShuffleException {
        NodeList assigncolumns = ruleElement
                .getElementsByTagName("assigncolumns");
        if (assigncolumns.getLength() > 0) {
            Element e = (Element) assigncolumns.item(0);
            return parseColumns(e);
        }
        return new ArrayList<SheetColumn>(0);
    }

    protected RulesParameter createTempParameters() {
        return new RulesParameter(TEMP_RESULT_KEY, TEMP_RESULT_ALIAS,
                "BOOLEAN", "TEMP");
    }

    /**
     * Returns null for a null rule. Otherwise the child gets id and name suffixed with "$_" and
     * the next counter value. It holds the same conditions and ruleConstants objects as the
     * parent, has no extScript, and is marked private.
     */
    private NewSheetRule copy(final Rule ruleTable) {
        if (ruleTable == null) {
            return null;
        }
        int nextId = getNextChildren();
        NewSheetRule rule = new NewSheetRule(ruleTable.id + "$_" + nextId,
                false, ruleTable.ruleSet);
        rule.name = ruleTable.name + "$_" + nextId;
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

    private int getNextChildren() {
        childrenTotal++;
        return childrenTotal;
    }
}
