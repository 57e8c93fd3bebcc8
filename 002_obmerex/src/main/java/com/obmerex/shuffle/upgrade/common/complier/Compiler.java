/*
 * Compiles one source string against a class loader into named byte arrays.
 */
package com.obmerex.shuffle.upgrade.common.complier;

import java.util.Map;

/**
 * 编译
 */
public interface Compiler {

    Map<String, byte[]> compile(String code, ClassLoader pClassLoader);

}
