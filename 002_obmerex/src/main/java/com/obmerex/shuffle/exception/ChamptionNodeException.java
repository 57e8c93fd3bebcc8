/*
 * A rule exception that also records the id of the node where the failure happened. toString
 * builds a multi-line report: the error code, then the rule set id, rule id and node id, each only
 * when set. Then comes the content or, when content is null, ErrorCodeManager's description of the
 * code.
 */
package com.obmerex.shuffle.exception;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

public class ChamptionNodeException extends RuleException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setNodeId is called; a null id is left out of toString.
	 */
	private String nodeId;

	public ChamptionNodeException()
	{
		super();
	}

	public ChamptionNodeException(String errorCode)
	{
		super(errorCode);
	}

	public ChamptionNodeException(String errorCode, String content)
	{
		super(errorCode, content);
	}

	public ChamptionNodeException(Throwable e)
	{
		super(e);
	}

	public ChamptionNodeException(String errorCode, Throwable e)
	{
		super(errorCode, e);
	}

	public ChamptionNodeException(String errorCode, String content, Throwable e)
	{
		super(errorCode, content, e);
	}

	public void setNodeId(String id)
	{
		nodeId = id;
	}

	public String getNodeId()
	{
		return nodeId;
	}

	@Override
	public String toString()
	{
		// Each optional line ends with a newline and the description line does not, so the report
		// has no trailing newline. Unlike RuleException, this report leaves out the cause.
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
		if (getNodeId() != null)
		{
			buffer.append("节点ID:").append(getNodeId()).append("\n");
		}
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
