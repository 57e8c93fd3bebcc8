/*
 * A rule exception for a failing expression that can carry the expression text. Its toString lists
 * the error code, rule set id, rule id and expression, each when set. Then comes the content or
 * ErrorCodeManager's description, and, when there is a cause, the cause's own toString.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * <p>
 * 表达式类的错误
 * </p>
 *
 */
public class FormulaException extends RuleException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set only through setFormula; when it is null, the expression line is left out of the report.
	 */
	private String formula = null;

	public FormulaException()
	{
		super();
	}

	public FormulaException(String errorCode)
	{
		super(errorCode);
	}

	public FormulaException(String errorCode, String content)
	{
		super(errorCode,content);
	}

	public FormulaException(Throwable e)
	{
		super(e);
	}

	public FormulaException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public FormulaException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content, e);
	}

	public void setFormula(String formula)
	{
		this.formula = formula;
	}

	public String getFormula()
	{
		return formula;
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("错误码:").append(getErrorCode()).append("\n");
		if (getRuleSetId() != null)
		{
			buffer.append("规则集ID:").append(getRuleSetId()).append("\n");
		}
		if (getRuleId() != null)
		{
			buffer.append("规则ID:").append(getRuleId()).append("\n");
		}
		if (formula != null)
		{
			buffer.append("表达式:").append(formula).append("\n");
		}
		String content = getContent();
		if (content != null)
		{
			buffer.append("错误说明:").append(content);
		} else
		{
			buffer.append("错误说明:").append(ErrorCodeManager.getInstance().getErrorCodeDesc(getErrorCode()));
		}
		// The cause line begins with its own newline because the description line has none. A
		// multi-line cause string is appended as it is.
		if(getCause() !=null)
		{
			buffer.append("\n错误来源:").append(getCause().toString());
		}
		return buffer.toString();
	}
}
