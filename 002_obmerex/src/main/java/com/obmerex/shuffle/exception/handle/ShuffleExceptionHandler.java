package com.obmerex.shuffle.exception.handle;

import com.obmerex.shuffle.exception.ShuffleException;

import java.util.Map;

/**
 * shuffle中的异常处理接口
 */
public interface ShuffleExceptionHandler {

    /**
     * 处理异常
     *
     * @param e 异常
     * @throws ShuffleException
     */
    void handleException(Throwable e) throws ShuffleException;

    /**
     * 注销处理器，返回前台 valueMap是会在前台返回的缓存信息，如果需要返回异常，则可以把异常信息通过valueMap返回给前台
     *
     * @param valueMap 参数列表
     * @throws ShuffleException
     */
    @Deprecated
    void destroy(Map<?, ?> valueMap) throws ShuffleException;
}
