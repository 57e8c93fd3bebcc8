/*
 * Singleton that hands out exception handlers: a fresh DefaultExceptionHandler for the default
 * case, or an instance of a named class loaded through the RuleBase class loader.
 */
package com.obmerex.shuffle.exception.handle;

import com.obmerex.shuffle.rule.RuleBase;

/**
 * 异常处理器工厂
 */
public class ShuffleExceptionHandlerFactory {

    private static ShuffleExceptionHandlerFactory instance = new ShuffleExceptionHandlerFactory();

    /**
     * 获取工厂实例
     */
    public static ShuffleExceptionHandlerFactory getInstance() {
        return ShuffleExceptionHandlerFactory.instance;
    }

    /**
     * 获取缺省的异常处理器
     */
    public ShuffleExceptionHandler getNewExceptionHandler() {
        return new DefaultExceptionHandler();
    }

    /**
     * 获取异常处理器
     */
    public ShuffleExceptionHandler getNewExceptionHandler(String className)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The class needs an accessible no-argument constructor and must implement
        // ShuffleExceptionHandler; otherwise the cast throws ClassCastException.
        return (ShuffleExceptionHandler) RuleBase.getInstance().getClassLoader().loadClass(className).newInstance();
    }
}
