/*
 * One recorded item that renders itself as a line of text on demand.
 */
package com.obmerex.shuffle.trace.recd;

public interface RunRecd {
   String format();
}
