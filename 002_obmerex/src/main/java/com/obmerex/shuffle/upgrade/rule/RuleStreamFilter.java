/*
 * Contract for opening the rule resource at a path as a stream.
 */
package com.obmerex.shuffle.upgrade.rule;

import java.io.IOException;
import java.io.InputStream;

/**
 * 规则处理过滤器
 * 
 */
public interface RuleStreamFilter {

    public InputStream translate(String path) throws IOException;

}
