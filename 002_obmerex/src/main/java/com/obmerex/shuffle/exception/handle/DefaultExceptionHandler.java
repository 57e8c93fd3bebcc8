/*
 * Exception handler whose behaviour is fixed at construction by the debug setting read from
 * PropertiesLoader. In debug mode, handleException keeps only the latest throwable and rethrows it
 * at once as a ShuffleException. Otherwise it records every throwable and returns, leaving destroy
 * to write them all into the caller's value map under the key 异常信息. The stack is created on first
 * use and belongs to this instance alone.
 */
package com.obmerex.shuffle.exception.handle;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.ShuffleException;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * 默认的异常处理器
 */
public class DefaultExceptionHandler implements ShuffleExceptionHandler {

    public static final int HANDLE_LEVEL_ERROR = 2;

    public static final int HANDLE_LEVEL_LOG = 1;

    public static final int HANDLE_LEVEL_IGNORE = 0;

    /**
     * 记录所有抛出的异常
     */
    private Stack<Throwable> excpStack = null;

    /**
     * 是否调试方式，调试方式将立即抛出异常，非调试方式记录所有异常
     */
    private boolean debug = true;

    /**
     * 构建异常处理器
     */
    public DefaultExceptionHandler() {
        debug = PropertiesLoader.getInstance().getDebug();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler#handleException
     * (java.lang.Throwable)
     */
    public void handleException(Throwable e) throws ShuffleException {
        // Debug path: anything that is not already a ShuffleException is wrapped, so only
        // ShuffleException escapes from this branch.
        if (this.debug) {
            if (excpStack == null) {
                excpStack = new Stack<Throwable>();
            }
            // 调试模式下清空异常信息，调试模式将只记录最新发生的异常，历史异常信息不会在log中显示，需要单步执行找到出错地方
            excpStack.clear();
            excpStack.add(e);
            if (e instanceof ShuffleException) {
                throw (ShuffleException) e;
            }
            throw new ShuffleException(e);
        } else {
            if (excpStack == null) {
                excpStack = new Stack<Throwable>();
            }
            excpStack.add(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler#destroy(java.util.Map)
     */
    @SuppressWarnings("rawtypes")
    public void destroy(Map valueMap) throws ShuffleException {

        String errorMsg = null;
        if (debug) {
            // Only reached if the caller caught the exception from handleException. The single
            // recorded entry is reported both into valueMap and as a new ShuffleException carrying
            // the same text.
            if (excpStack != null && !excpStack.isEmpty()) {
                Throwable e = excpStack.pop();
                if (e instanceof ShuffleException) {
                    errorMsg = e.toString();
                } else {
                    errorMsg = e.getMessage();
                }
                valueMap.put("异常信息", errorMsg);
                throw new ShuffleException(errorMsg);
            }
        } else {
            if (excpStack != null && !excpStack.isEmpty()) {
                // Stack iteration runs oldest first, so the report lists exceptions in the order
                // they were handled, each followed by a newline. For example, a ShuffleException
                // then another exception with message m gives the first one's toString, a newline,
                // then m. Entries stay on the stack afterwards.
                Iterator<Throwable> it = excpStack.iterator();
                StringBuffer buffer = new StringBuffer();
                while (it.hasNext()) {
                    Throwable e = it.next();
                    if (e instanceof ShuffleException) {
                        errorMsg = e.toString();
                    } else {
                        errorMsg = e.getMessage();
                    }
                    buffer.append(errorMsg).append("\n");
                }
                valueMap.put("异常信息", buffer.toString());
            }

        }
    }
}
