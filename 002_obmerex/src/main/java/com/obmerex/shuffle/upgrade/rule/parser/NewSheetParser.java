/*
 * Shared base for the decision-table parsers. It reads column and cell elements from XML, expands
 * each column by cell rowspans, and transposes the columns into rows. It then renders each row as
 * AND-joined conditions and renders key/value lists as assignment statements. Subclasses call
 * parseCheckColumns, then changeSheetColumns2Rows, then translateCheckRow once per row.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class NewSheetParser extends AbstractRuleParser {

	/**
	 * 判断决策表行代码转换：将一行中各单元格的条件以 AND 连接
	 * 
	 * @param row
	 * @param ruleSet
	 * @return
	 */
	protected String translateCheckRow(List<KeyValuePair> row,
			RuleSet ruleSet) throws ShuffleException {
		
		// Each pair's key is a column name and must already be a parameter in ruleSet.paramMap,
		// otherwise compilation fails with SF30005. Example: an age cell and a blank city cell
		// give "<age condition> AND true".
		int size = row.size();

		StringBuilder builder = new StringBuilder();
		RulesParameter parameter = null;

		for (int i = 0; i < size; i++) {
			KeyValuePair item = row.get(i);
			parameter = ruleSet.paramMap.get(item.getKey());

			if (parameter == null) {
				ComplieException e = new ComplieException("SF30005");
				e.setContent("变量'$" + item.getKey() + "'未定义");
				throw e;
			}

			builder.append(translateCheckCells(parameter, item.getValue()));

			if (i < size - 1) {
				builder.append(" AND ");
			}
		}

		return builder.toString();
	}

	protected List<List<KeyValuePair>> changeSheetColumns2Rows(
			List<SheetColumn> columns) {
		final List<List<KeyValuePair>> table = new ArrayList<List<KeyValuePair>>();
		// 按列展开每列的单元格
		columns.forEach(new Consumer<SheetColumn>() {

			@Override
			public void accept(SheetColumn column) {
				table.add(column2DelimitedCells(column));
			}

		});

		// No columns means no rows.
		if (table.isEmpty()) {
			return new ArrayList<List<KeyValuePair>>(0);
		}

		List<List<KeyValuePair>> result = new ArrayList<List<KeyValuePair>>();
		List<KeyValuePair> firstColumn = table.get(0);
		// 完成列转行
		int columnSize = columns.size();
		// The row count comes from the first expanded column, so every other column must expand to
		// at least as many cells or get(i) throws IndexOutOfBoundsException; extra cells in later
		// columns are ignored. Example: A = (x,2),(y,1) expands to x,x,y and B = (p,1),(q,2) to
		// p,q,q, giving rows [x,p], [x,q], [y,q].
		int rowSize = firstColumn.size();
		for (int i = 0; i < rowSize; i++) {
			List<KeyValuePair> row = new ArrayList<KeyValuePair>(columnSize);
			row.add(firstColumn.get(i));
			for (int j = 1; j < columnSize; j++) {
				row.add(table.get(j).get(i));
			}
			result.add(row);
		}
		return result;
	}

	/**
	 * 通过rowspans属性，进行决策表列内容的重新填充；
	 * 
	 * @param column
	 * @return
	 */
	protected List<KeyValuePair> column2DelimitedCells(SheetColumn column) {
		List<SheetCell> cells = column.getCells();

		final List<KeyValuePair> result = new ArrayList<KeyValuePair>();
		// 每个单元格按其rowspans重复填充
		cells.forEach(new Consumer<SheetCell>() {

			@Override
			public void accept(SheetCell cell) {
				// A cell is repeated rowspans times; a rowspans of zero or less contributes
				// nothing, which shifts every later cell of the column up one row.
				for (int i = 0; i < cell.getRowspans(); i++) {
					result.add(new KeyValuePair(column.getName(), cell.getValue()));
				}
			}

		});

		return result;
	}

	/**
	 * 判断决策表 进行一个cell的转换，空白单元格视为 true
	 * 
	 * @param parameter
	 * @param value
	 * @return
	 */
	protected String translateCheckCells(RulesParameter parameter, String value) throws ShuffleException {
		if (StringUtils.isBlank(value)) {
			return "true";
		}
		// Non-blank values are left to TableCellUtils to turn into a condition on the given
		// parameter.
		return TableCellUtils.translateCheckCell(parameter, value);
	}
	
	/**
	 * 为每个键值对生成赋值语句，如：
	 * <pre>
	 * $变量 := '值';
	 * </pre>
	 * 值为参数或函数时不加引号，值为null时赋空串。
	 * @param passops
	 * @return 
	 */
	protected String createAssignCode(List<KeyValuePair> passops) {
		if ((passops == null) || (passops.isEmpty())) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < passops.size(); i++) {
			KeyValuePair op = passops.get(i);
			builder.append("$").append(op.getKey()).append(" := ");
			
			String value = op.getValue();
			if (value != null) {
				// Example: key 结果 with value A gives "$结果 := 'A';", while a value TableCellUtils
				// reports as a parameter or function is written without quotes.
				if (TableCellUtils.isParamOrFunctionStr(value)) {
					builder.append(value);
				} else {
					builder.append("'").append(value).append("'");
				}
			} else {
				builder.append("''");
			}

			builder.append(";\n");
		}
		return builder.toString();
	}
	
	/**
	 * 解析&lt;checkcolumns&gt;配置项目。对于判断决策表，其&lt;result&gt;配置项会被忽略。
	 * @param ruleElement
	 * @return
	 */
	protected List<SheetColumn> parseCheckColumns(Element ruleElement) {
		NodeList checkcolumns = ruleElement.getElementsByTagName("checkcolumns");
		if (checkcolumns.getLength() > 0) {
			Element e = (Element)checkcolumns.item(0);
			return parseColumns(e);
		}
		return new ArrayList<SheetColumn>(0);
	}
	
	protected List<SheetColumn> parseColumns(Element parent) {
		List<SheetColumn> columns = new ArrayList<SheetColumn>();
		// getElementsByTagName searches all descendants, so column elements anywhere under parent
		// are collected in document order.
		NodeList columnEls = parent.getElementsByTagName("column");
		for (int i = 0; i < columnEls.getLength(); i++){
			Element columnEl = (Element)columnEls.item(i);
			columns.add(parseColumn(columnEl));
		}
		return columns;
	}
	
	protected SheetColumn parseColumn(Element columnEl) {
		String alias = columnEl.getAttribute("alias");
		String name = columnEl.getAttribute("name");
		return new SheetColumn(alias, name, parseCells(columnEl));
	}
	
	private List<SheetCell> parseCells(Element parent) {
		List<SheetCell> cells = new ArrayList<SheetCell>();
		NodeList cellEls = parent.getElementsByTagName("cell");
		for (int i = 0; i < cellEls.getLength(); i++){
			Element cellEl = (Element)cellEls.item(i);
			SheetCell cell = new SheetCell();
			cell.setValue(cellEl.getAttribute("value"));
			// rowspans must be a decimal integer; an absent attribute is an empty string under DOM
			// rules, and Integer.valueOf then throws NumberFormatException.
			cell.setRowspans(Integer.valueOf(cellEl.getAttribute("rowspans")));
			cells.add(cell);
		}
		return cells;
	}
}
