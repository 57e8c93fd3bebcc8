/*
 * Writes batches of recorded events to a log file that rolls over daily, using a logback appender
 * built in start and torn down in stop. Each batch passed to onEvents is formatted by
 * RecdEventsLayout and appended as a whole. start must run before onEvents or stop, because the
 * appender, policy and layout stay null until then.
 */
package com.obmerex.shuffle.trace.recd.batch.file;

import ch.qos.logback.core.Context;
import ch.qos.logback.core.ContextBase;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.obmerex.shuffle.trace.recd.RecdEvent;
import com.obmerex.shuffle.trace.recd.batch.BatchRecdEventsConsumer;

import java.util.List;

/**
 * 事件记录的基于文件的持久化实现。
 *  
 * 
 */
public class RollingFileBatchRecdEventsConsumer implements BatchRecdEventsConsumer {
	
	private String logDir;
	private RollingFileAppender<List<RecdEvent>> appender;
	private TimeBasedRollingPolicy<List<RecdEvent>> policy;
	private RecdEventsLayout layout;
	
	/**
	 * 构造函数，指定构造这些持久化事件记录的日志文件路径。
	 * 
	 * @param logDir 事件记录的日志文件路径
	 */
	public RollingFileBatchRecdEventsConsumer(String logDir)  {
		this.logDir = logDir;
	}
	
	/**
	 * 启动consumer。打开文件，准备进行持久化。
	 */
	public void start() {
		Context context = new ContextBase();
		appender = new RollingFileAppender<List<RecdEvent>>();
		appender.setAppend(true);
		appender.setContext(context);
		appender.setFile(logDir + "/shuffle/events.log");
		policy = new TimeBasedRollingPolicy<List<RecdEvent>>();
		policy.setFileNamePattern(logDir + "/shuffle/events-%d{yyyy-MM-dd}.log");
		// With a daily file-name pattern this keeps at most 10 periods of archives, that is ten
		// days.
		policy.setMaxHistory(10);
		policy.setContext(context);
		policy.setParent(appender);
		// The policy gets its parent and is started before the appender starts, so rollover is
		// ready when the file opens.
		policy.start();
		appender.setTriggeringPolicy(policy);
		
		layout = new RecdEventsLayout();
		layout.start();
		appender.setLayout(layout);
		appender.start();
	}
	
	/**
	 * 停止consumer。
	 * 关闭文件。停止记录事件。
	 */
	public void stop() {
		appender.stop();
		policy.stop();
		layout.stop();
	}

	/**
	 * 响应事件记录的方法。
	 * 将事件记录写为文件内容。
	 */
	@Override
	public void onEvents(List<RecdEvent> inEvents) {
		appender.doAppend(inEvents);
	}

}
