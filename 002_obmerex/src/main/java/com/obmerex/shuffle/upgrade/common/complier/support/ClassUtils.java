/*
 * Static helpers for the compiler and rule calls: a public-method lookup that returns null instead
 * of throwing, and a regex-based extraction of the main class's full name from Java source text.
 */
package com.obmerex.shuffle.upgrade.common.complier.support;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编译器及规则调用使用的类工具
 */
public final class ClassUtils {

    /** 源代码中的包声明 */
    private static final Pattern PACKAGE_PATTERN = Pattern.compile("^\\s*package\\s+([\\w$.]+)\\s*;", Pattern.MULTILINE);

    /** 源代码中第一个类型声明 */
    private static final Pattern CLASS_PATTERN = Pattern.compile("\\b(?:class|interface|enum)\\s+([\\w$]+)");

    private ClassUtils() {
    }

    /**
     * 查找类的公共方法, 找不到时返回null
     */
    public static Method searchMethod(Class clazz, String name, Class[] parameterTypes) {
        try {
            // getMethod finds public methods only, including inherited ones; non-public methods
            // give null.
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * 从源代码中取出主类的全名(包名.类名)
     */
    public static String getClassName(String code) {
        // MULTILINE lets ^ match at any line start, so a package declaration after leading
        // comments or blank lines is still found.
        Matcher packageMatcher = PACKAGE_PATTERN.matcher(code);
        String packageName = null;
        int start = 0;
        if (packageMatcher.find()) {
            packageName = packageMatcher.group(1);
            start = packageMatcher.end();
        }
        Matcher classMatcher = CLASS_PATTERN.matcher(code);
        // The class search starts after the package declaration, so a dotted package name is never
        // read as a type name; the first class, interface or enum keyword found wins.
        if (!classMatcher.find(start)) {
            throw new IllegalArgumentException("源代码中找不到类声明");
        }
        String simpleName = classMatcher.group(1);
        // For "package a.b; public class Foo" this gives "a.b.Foo"; source without a package gives
        // "Foo".
        return packageName == null ? simpleName : packageName + "." + simpleName;
    }
}
