/*
 * Base for statement units; each turns its parsed text into Java source through translate.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;

/**
 * 语法单元
 */
public abstract class SyntaxUnit {
    public abstract StringBuilder translate() throws ComplieException;
}
