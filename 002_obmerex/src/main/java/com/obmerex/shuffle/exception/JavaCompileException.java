/*
 * A rule exception for Java compilation failures that always uses the fixed error code SF00000. It
 * reports the code, the rule set id when set, and the content.
 */
package com.obmerex.shuffle.exception;

/**
 * Java编译错误
 *
 */
public class JavaCompileException extends RuleException
{
	private static final long serialVersionUID = 1L;

	public JavaCompileException()
	{
		super("SF00000");
	}

	public JavaCompileException(String content)
	{
		super("SF00000", content);
		setContent(content);
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("错误码:").append(getErrorCode()).append("\n");
		if (getRuleSetId() != null)
			buffer.append("规则集ID:").append(getRuleSetId()).append("\n");
		// There is no ErrorCodeManager fallback here, so a null content is appended as the text
		// null.
		buffer.append("错误说明:").append(getContent());
		return buffer.toString();
	}
}
