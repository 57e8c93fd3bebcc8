/*
 * Checked exception type with only the default constructor, so it carries no message or cause.
 */
package com.obmerex.shuffle.util.hadoop;

/**
 * 读取Hadoop文件系统中的规则文件时的异常
 */
public class HadoopException extends Exception {

	private static final long serialVersionUID = 1L;
}
