/*
 * Contract for collecting errors and later reporting them into a value map.
 */
package com.obmerex.shuffle.exception.handle;

import java.util.Map;

public interface ShuffleExceptionHandler {
	public void handleException(Throwable e) throws Exception;
	public void destroy(Map<?, ?> valueMap) throws Exception;
}
