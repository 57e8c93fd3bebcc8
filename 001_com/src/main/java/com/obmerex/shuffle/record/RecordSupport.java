/*
 * Keeps an ordered listener list and delivers each fired event to every listener in turn on the
 * calling thread. The array is copy-on-write: add and remove build a new array under listenersLock
 * and publish it through the volatile field. The fire methods read one snapshot and iterate it
 * without locking. Each fire method builds its event only when at least one listener is
 * registered.
 */
package com.obmerex.shuffle.record;

import com.obmerex.shuffle.formula.FormulaValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * 监控事件支持(产生监控事件列表) 接口 不提供synchronized
 * 
 */
public final class RecordSupport {

	/**
	 * Never modified in place, so a snapshot taken by a fire method stays valid while listeners
	 * change.
	 */
	private volatile RecordListener[] listeners = new RecordListener[0];

	private final Object listenersLock = new Object();

	/**
	 * 触发监控事件
	 * 
	 * @param type
	 * @param formula
	 * @param resourceMap
	 */
	public void fireRecordEvent(String type, String formula, Map<String, Object> resourceMap) {
		if (listeners.length == 0){
			return;
		}
		RecordEvent event = new RecordEvent(resourceMap, type, formula);
		// The loop uses this local copy, so a listener added or removed mid-dispatch does not
		// affect this event. An exception from a listener stops delivery to the rest.
		RecordListener[] interested = listeners;
		for (int i = 0; i < interested.length; ++i) {
			interested[i].recordEvent(event);
		}
	}
	
	
	public void fireRecordEvent(String type, String outParam, String formula, String value, Map<String, Object> resourceMap){
		if (listeners.length == 0){
			return;
		}
		RecordEvent event = new RecordEvent(resourceMap, type, formula, outParam, value);
		RecordListener[] interested = listeners;
		for (int i = 0; i < interested.length; ++i) {
			interested[i].recordEvent(event);
		}
	}

	/**
	 * Function form: the argument list is the event source, so vars must not be null.
	 */
	public void fireRecordEvent(String type, String funcNm, String value, List<FormulaValue> vars) {
		if (listeners.length == 0){
			return;
		}
		RecordEvent event = new RecordEvent(vars, type, funcNm, value);
		RecordListener[] interested = listeners;
		for (int i = 0; i < interested.length; ++i) {
			interested[i].recordEvent(event);
		}
	}

	/**
	 * 触发监控事件
	 * 
	 * @param type
	 * @param resourceMap
	 */
	public void fireRecordEvent(String type, Map<String, Object> resourceMap) {
		if (listeners.length == 0){
			return;
		}
		RecordEvent event = new RecordEvent(resourceMap, type);
		RecordListener[] interested = listeners;
		for (int i = 0; i < interested.length; ++i) {
			interested[i].recordEvent(event);
		}
	}

	/**
	 * 触发监控事件
	 * 
	 * @param type
	 * @param formula
	 * @param value
	 */
	public void fireRecordEvent(String type, String formula, String value) {
		if (listeners.length == 0){
			return;
		}
		RecordEvent event = new RecordEvent(value, type, formula);
		RecordListener[] interested = listeners;
		for (int i = 0; i < interested.length; ++i) {
			interested[i].recordEvent(event);
		}
	}

	/**
	 * 触发监控事件
	 * 
	 * @param type
	 * @param exception
	 * @param resourceMap
	 */
	public void fireRecordEvent(String type, Map<String, Object> resourceMap, Throwable exception) {
		if (listeners.length == 0){
			return;
		}
		RecordEvent event = new RecordEvent(resourceMap, type, exception);
		RecordListener[] interested = listeners;
		for (int i = 0; i < interested.length; ++i) {
			interested[i].recordEvent(event);
		}
	}

	/**
	 * 增加记录监控事件
	 * 
	 * @param listener
	 */
	public void addRecordListener(RecordListener listener) {
		// Duplicates are not checked, so a listener added twice hears each event twice.
		synchronized (listenersLock) {
			RecordListener[] results = new RecordListener[listeners.length + 1];
			for (int i = 0; i < listeners.length; ++i) {
				results[i] = listeners[i];
			}
			results[listeners.length] = listener;
			this.listeners = results;
		}
	}

	/**
	 * 删除监控事件
	 * 
	 * @param listener
	 */
	public void removeRecordListener(RecordListener listener) {
		synchronized (listenersLock) {
			int n = -1;
			for (int i = 0; i < this.listeners.length; ++i) {
				// Matches by identity and removes only the first occurrence; an unknown listener
				// leaves the array as is.
				if (this.listeners[i] == listener) {
					n = i;
					break;
				}
			}
			if (n < 0) {
				return;
			}
			RecordListener[] results = new RecordListener[this.listeners.length - 1];
			int j = 0;
			for (int i = 0; i < this.listeners.length; ++i) {
				if (i != n) {
					results[(j++)] = this.listeners[i];
				}
			}
			this.listeners = results;
		}
	}
	
	/**
	 * Returns the static queue from RecordListener, so every RecordSupport shares the same queue.
	 */
	public BlockingQueue<String> getListenersMessage() {
		return RecordListener.message;
	}
}
