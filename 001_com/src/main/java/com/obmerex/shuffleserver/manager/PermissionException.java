/*
 * Checked exception for a failed user check, carrying only a message.
 */
package com.obmerex.shuffleserver.manager;

/**
 * 用户校验失败时抛出的异常（用户名为空、用户不存在、密码错误等）
 */
public class PermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public PermissionException(String message) {
		super(message);
	}
}
