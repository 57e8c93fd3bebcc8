/*
 * Describes one table column by alias, name and its list of cells. copy duplicates each cell, so
 * editing the copy's cells leaves the original unchanged.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 参数表格列数据抽象，用来保存参数表格单个列的相关信息
 */
public class SheetColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 列的别名定义
	 */
	private String alias;
	/**
	 * 列的名称定义
	 */
	private String name;
	/**
	 * 该列内所含的所有单元
	 */
	private List<SheetCell> cells;

	public SheetColumn() {
		super();
	}

	public SheetColumn(String alias, String name, List<SheetCell> cells) {
		super();
		this.alias = alias;
		this.name = name;
		this.cells = cells;
	}

	/**
	 * 列的别名定义
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * 列的别名定义
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * 列的名称定义
	 */
	public String getName() {
		return name;
	}

	/**
	 * 列的名称定义
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 该列内所含的所有单元
	 */
	public List<SheetCell> getCells() {
		// A null list yields a fresh empty list that is not stored, so adding to it does not
		// change the column.
		return cells == null ? new ArrayList<SheetCell>(0) : cells;
	}

	/**
	 * 该列内所含的所有单元
	 */
	public void setCells(List<SheetCell> cells) {
		this.cells = cells;
	}

	public SheetColumn copy() {
		SheetColumn newc = new SheetColumn();
		newc.alias = this.alias;
		newc.name = this.name;
		// A column without cells keeps null cells in its copy rather than getting an empty list.
		if (this.cells != null) {
			List<SheetCell> ncells = new ArrayList<SheetCell>(this.cells.size());
			for (SheetCell cell : this.cells) {
				ncells.add(cell.copy());
			}
			newc.cells = ncells;
		}
		return newc;
	}
}
