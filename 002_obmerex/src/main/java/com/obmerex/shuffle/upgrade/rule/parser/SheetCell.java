/*
 * Holds one table cell's string value and the number of rows it spans, which starts at 1. copy
 * returns a new cell holding the same value and span.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import java.io.Serializable;

/**
 * 参数表格单个单元的数据抽象，用来保存参数表格单个单元的信息
 */
public class SheetCell implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 单元格的值
	 */
	private String value;
	/**
	 * 该单元格占用的行数
	 */
	private int rowspans = 1;

	public SheetCell() {
		super();
	}

	public SheetCell(String value, int rowspans) {
		super();
		this.value = value;
		this.rowspans = rowspans;
	}

	/**
	 * 单元格的值
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 单元格的值
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 该单元格占用的行数
	 */
	public int getRowspans() {
		return rowspans;
	}

	/**
	 * 该单元格占用的行数
	 */
	public void setRowspans(int rowspans) {
		this.rowspans = rowspans;
	}

	public SheetCell copy() {
		return new SheetCell(this.value, this.rowspans);
	}
}
