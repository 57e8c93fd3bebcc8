/*
 * Base exception for decision-flow failures, adding to ShuffleException the ID of the flow that
 * failed and a separate reference to the source exception. Constructors that take a Throwable pass
 * it up as the cause and also keep it as the target. setFlowId and setTarget are called afterwards
 * by whoever raises it. toString builds a multi-line report, and each node subclass repeats that
 * report with one or two extra lines.
 */
package com.obmerex.shuffle.exception.decisionflow;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.handle.ErrorCodeManager;

public class FlowException extends ShuffleException {

    private static final long serialVersionUID = 1L;

    /**
     * 异常发生的决策流ID
     */
    private String flowId;

    /**
     * 异常源
     */
    private Throwable target;

    public FlowException() {
        super();
    }

    public FlowException(String errorCode) {
        super(errorCode);
    }

    public FlowException(String errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * Records the cause as target too, so toString can append it under 错误源. Constructors without a
     * Throwable leave target null until setTarget is called, and then the 错误源 section is dropped.
     */
    public FlowException(Throwable e) {
        super(e);
        target = e;
    }

    public FlowException(String errorCode, Throwable e) {
        super(errorCode, e);
        target = e;
    }

    public FlowException(String errorCode, String src, Throwable e) {
        super(errorCode, src, e);
        target = e;
    }

    /**
     * 设置打出异常的决策流
     * 
     * @param id
     */
    public void setFlowId(String id) {
        this.flowId = id;
    }

    /**
     * 取得打出异常的决策流
     */
    public String getFlowId() {
        return this.flowId;
    }

    /**
     * 设置原始异常源
     * 
     * @param e
     */
    public void setTarget(Throwable e) {
        this.target = e;
    }

    /**
     * 取得原始异常源
     */
    public Throwable getTarget() {
        return this.target;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("错误码:").append(getErrorCode()).append("\n");
        buffer.append("决策流ID:").append(getFlowId()).append("\n");
        String content = getContent();
        if (content != null) {
            buffer.append("错误说明:").append(content);
        } else {
            buffer
                    .append("错误说明:")
                    .append(
                            ErrorCodeManager.getInstance().getErrorCodeDesc(
                                    getErrorCode()));
        }
        if (getTarget() != null) {
            buffer.append("\n");
            buffer.append("错误源:\n\t");
            String targetStr = getTarget().toString();
            // Indents every line of the source's text by one tab so it nests under the 错误源 label.
            // For example, a target printing as A\nB ends up as 错误源:\n\tA\n\tB.
            targetStr = targetStr.replace("\n", "\n\t");
            buffer.append(targetStr);
        }
        return buffer.toString();
    }
}
