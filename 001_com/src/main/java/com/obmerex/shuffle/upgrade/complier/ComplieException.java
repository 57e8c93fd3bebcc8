/*
 * Checked exception for pseudo-code compile failures; each constructor passes its message and
 * cause unchanged to Exception.
 */
package com.obmerex.shuffle.upgrade.complier;

/**
 * 伪码编译异常
 */
public class ComplieException extends Exception {

	private static final long serialVersionUID = 1L;

	public ComplieException() {
		super();
	}

	public ComplieException(String message) {
		super(message);
	}

	public ComplieException(Throwable cause) {
		super(cause);
	}

	public ComplieException(String message, Throwable cause) {
		super(message, cause);
	}
}
