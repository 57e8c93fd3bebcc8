/*
 * Plain checked exception with an optional message and no state of its own.
 */
package com.obmerex.shuffle.upgrade;

public class TimeOutException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimeOutException() {
		super();
	}

	public TimeOutException(String msg) {
		super(msg);
	}
}
