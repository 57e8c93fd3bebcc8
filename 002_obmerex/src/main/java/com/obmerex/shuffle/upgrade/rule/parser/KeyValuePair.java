/*
 * Immutable pair of two strings, set once in the constructor; either may be null, as nothing is
 * checked.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

/**
 * 键值对, 参数选项及规则表单元格使用
 */
public class KeyValuePair {

	private final String key;
	private final String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
