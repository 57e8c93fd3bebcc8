/*
 * Records errors and reports them at the end of a run, in a mode read from the shared properties
 * when the handler is built. In debug mode handleException keeps only the latest throwable and
 * rethrows it at once, as a ShuffleException. A later destroy writes that throwable's message into
 * the value map and throws again. Otherwise errors pile up silently, and destroy joins all their
 * messages under the same key.
 */
package com.obmerex.shuffle.exception.handle;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.ShuffleException;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class DefaultExceptionHandler implements ShuffleExceptionHandler {

	public static final int HANDLE_LEVEL_ERROR = 2;
	public static final int HANDLE_LEVEL_LOG = 1;
	public static final int HANDLE_LEVEL_IGNORE = 0;

	private static final String newline = System.getProperty("line.separator");

	/** 异常堆栈 */
	private Stack<Throwable> excpStack = null;
	/** 调试模式 */
	private boolean debug = true;

	public DefaultExceptionHandler() {
		debug = PropertiesLoader.getInstance().getDebug();
	}

	public void handleException(Throwable e) throws Exception {
		if (debug) {
			if (excpStack == null) {
				excpStack = new Stack<Throwable>();
			}
			// Clearing first means the later destroy sees only this throwable.
			excpStack.clear();
			excpStack.add(e);

			if (e instanceof ShuffleException) {
				throw (ShuffleException) e;
			} else {
				throw new ShuffleException(e);
			}
		} else {
			if (excpStack == null) {
				excpStack = new Stack<Throwable>();
			}
			excpStack.add(e);
		}
	}

	public void destroy(Map valueMap) throws Exception {
		if (debug) {
			if (excpStack != null && excpStack.isEmpty() == false) {
				Throwable e = excpStack.pop();
				String errorMsg = null;

				// A ShuffleException is rendered with toString, any other throwable with
				// getMessage alone, which can be null.
				if (e instanceof ShuffleException) {
					errorMsg = e.toString();
				} else {
					errorMsg = e.getMessage();
				}

				valueMap.put("异常信息", errorMsg);
				throw new Exception(errorMsg);
			}
		} else {
			if (excpStack != null && excpStack.isEmpty() == false) {
				Iterator<Throwable> it = excpStack.iterator();
				StringBuffer buffer = new StringBuffer();
				Throwable e;
				String errorMsg = null;
				// Stack iteration runs bottom to top, so messages appear oldest first, each
				// followed by "\n".
				while (it.hasNext()) {
					e = it.next();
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
