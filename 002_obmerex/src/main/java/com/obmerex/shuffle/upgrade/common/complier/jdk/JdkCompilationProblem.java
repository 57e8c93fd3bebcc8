/*
 * CompilationProblem for a whole source file that failed to compile, built from a thrown
 * exception. It always reports an error and has no position information.
 */
package com.obmerex.shuffle.upgrade.common.complier.jdk;

import org.apache.commons.jci.problems.CompilationProblem;

/**
 * 单个源文件编译失败的问题, 错误信息取自编译时抛出的异常
 */
public class JdkCompilationProblem implements CompilationProblem {

    private final String fileName;

    private final String message;

    public JdkCompilationProblem(String fileName, Throwable e) {
        this.fileName = fileName;
        // Falls back to toString when the exception has no message, so the text is never null;
        // toString gives at least the exception's class name.
        this.message = e.getMessage() != null ? e.getMessage() : e.toString();
    }

    public boolean isError() {
        // Always an error, never a warning, so callers treat every instance as a failed compile.
        return true;
    }

    public String getFileName() {
        return fileName;
    }

    /** 异常中没有位置信息, 行列号为0 */
    public int getStartLine() {
        return 0;
    }

    public int getStartColumn() {
        return 0;
    }

    public int getEndLine() {
        return 0;
    }

    public int getEndColumn() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return fileName + ": " + message;
    }
}
