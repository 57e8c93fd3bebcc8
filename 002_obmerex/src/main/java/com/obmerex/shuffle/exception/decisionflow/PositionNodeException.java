/*
 * Flow exception for a node that computes a position, carrying a node description in addition to
 * the inherited error code, flow ID and source. The description is set through setNodeDesc after
 * construction and printed by toString under the 错误节点 label. Everything else in the report follows
 * FlowException.toString.
 */
package com.obmerex.shuffle.exception.decisionflow;

import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

/**
 * 计算岗位节点异常
 */
public class PositionNodeException extends FlowException {

	private static final long serialVersionUID = 1L;

	/**
	 * 计算岗位节点描述
	 */
	private String nodeDesc;

	public PositionNodeException() {
		super();
	}

	public PositionNodeException(String errorCode) {
		super(errorCode);
	}

	public PositionNodeException(String errorCode, String message) {
		super(errorCode, message);
	}

	public PositionNodeException(Throwable e) {
		super(e);
	}

	public PositionNodeException(String errorCode, Throwable e) {
		super(errorCode, e);
	}

	public PositionNodeException(String errorCode, String src, Throwable e) {
		super(errorCode, src, e);
	}

	/**
	 * 设置计算岗位节点描述
	 */
	public void setNodeDesc(String desc) {
		this.nodeDesc = desc;
	}

	/**
	 * 取得计算岗位节点描述
	 */
	public String getNodeDesc() {
		return this.nodeDesc;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("错误码:").append(getErrorCode()).append("\n");
		buffer.append("决策流ID:").append(getFlowId()).append("\n");
		// Printed unconditionally, so an unset description appears as null rather than being left
		// out of the report.
		buffer.append("错误节点:").append(nodeDesc).append("\n");
		String content = getContent();
		if (content != null) {
			buffer.append("错误说明:").append(content);
		} else {
			buffer.append("错误说明:").append(ErrorCodeManager.getInstance()
					.getErrorCodeDesc(getErrorCode()));
		}
		if (getTarget() != null) {
			buffer.append("\n");
			buffer.append("错误源:\n\t");
			String targetStr = getTarget().toString();
			targetStr = targetStr.replace("\n", "\n\t");
			buffer.append(targetStr);
		}
		return buffer.toString();
	}
}
