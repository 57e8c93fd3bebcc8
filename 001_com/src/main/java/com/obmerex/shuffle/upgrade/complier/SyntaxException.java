/*
 * Checked exception for pseudo-code syntax errors; it passes a message and optional cause straight
 * to Exception.
 */
package com.obmerex.shuffle.upgrade.complier;

/**
 * 伪码语法分析异常
 */
public class SyntaxException extends Exception {
	private static final long serialVersionUID = 1L;

	public SyntaxException() {
		super();
	}

	public SyntaxException(String errorMsg) {
		super(errorMsg);
	}

	public SyntaxException(String errorMsg, Throwable e) {
		super(errorMsg, e);
	}
}
