package com.obmerex.shuffle.exception;

/**
 * <p>
 * 表达式错误
 *
 */
@Deprecated
public class ExpressionException extends FormulaException
{
	private static final long serialVersionUID = 1L;

	/**
	 * getContent and setContent use only this field. The initializer runs after the superclass
	 * constructor, so a constructor must assign the field itself for a content argument to be kept.
	 */
	private String content = null;

	public ExpressionException()
	{
		super();
	}

	public ExpressionException(String errorCode)
	{
		super(errorCode);
	}

	public ExpressionException(String errorCode, String content)
	{
		super(errorCode,content);
		this.content = content;
	}

	public ExpressionException(Throwable e)
	{
		super(e);
	}

	public ExpressionException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public ExpressionException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content, e);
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
