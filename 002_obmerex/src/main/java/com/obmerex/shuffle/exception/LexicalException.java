/*
 * A deprecated compile-time exception that keeps its content in its own field instead of the
 * parent's. The constructors that take content pass only the error code and cause upward and store
 * the content locally. So getContent, and ComplieException's toString through it, sees only that
 * field.
 */
package com.obmerex.shuffle.exception;

@Deprecated
public class LexicalException extends ComplieException
{
	private static final long serialVersionUID = 1L;

	/**
	 * getContent and setContent use only this field, which stays null unless a constructor or setContent sets it.
	 */
	private String content = null;

	public LexicalException()
	{
		super();
	}

	public LexicalException(String errorCode)
	{
		super(errorCode);
	}

	public LexicalException(String errorCode, String content)
	{
		super(errorCode);
		this.content = content;
	}

	public LexicalException(Throwable e)
	{
		super(e);
	}

	public LexicalException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public LexicalException(String errorCode, String content, Throwable e)
	{
		super(errorCode, e);
		this.content = content;
	}

	@Override
	public void setContent(String content)
	{
		this.content = content;
	}

	@Override
	public String getContent()
	{
		return content;
	}

}
