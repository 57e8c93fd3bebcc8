/*
 * A licence error carrying only an error code, an optional content and a cause. toString prints
 * the error code, then the content, or ErrorCodeManager's description of the code when content is
 * null.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 许可证错误
 *
 */
public class LicenceException extends ShuffleException
{
	private static final long serialVersionUID = 1L;

	public LicenceException()
	{
		super();
	}

	public LicenceException(String errorCode)
	{
		super(errorCode);
	}

	public LicenceException(String errorCode, String content)
	{
		super(errorCode, content);
		// Content goes to the superclass constructor and is then set again through setContent, so
		// getContent returns it whatever that constructor does with the argument.
		setContent(content);
	}

	public LicenceException(Throwable e)
	{
		super(e);
	}

	public LicenceException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public LicenceException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content, e);
		// Same double assignment as the two-argument constructor, made directly on the superclass
		// setter.
		super.setContent(content);
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("错误码:").append(getErrorCode()).append("\n");
		String content = getContent();
		if (content != null)
		{
			buffer.append("错误说明:").append(content);
		} else
		{
			buffer.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(getErrorCode()));
		}
		return buffer.toString();
	}

}
