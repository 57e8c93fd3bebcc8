/*
 * Runs the two client main methods against a server on the default port. Their answers are read
 * back from captured log output rather than from return values.
 */
package com.obmerex.shuffle;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/** 客户端main(写死 http://localhost:8080/ShuffleRun/ShuffleRunServlet)调用示例规则集risk_resu_consume */
public class ClientMainsTest {

	private final ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();

	@Before
	public void start() {
		WebServer.url();
		// Skips rather than fails when the server did not get DEFAULT_PORT, since both mains post
		// to a fixed address.
		assumeTrue("8080端口被占用", WebServer.port() == WebServer.DEFAULT_PORT);
		appender.start();
		// Casting to logback's Logger needs logback as the SLF4J binding; the appender is detached
		// again after each test.
		logger(SfClient.class).addAppender(appender);
		logger(ShuffleRunServlet.class).addAppender(appender);
	}

	@After
	public void stop() {
		logger(SfClient.class).detachAppender(appender);
		logger(ShuffleRunServlet.class).detachAppender(appender);
	}

	private static Logger logger(Class<?> type) {
		return (Logger) LoggerFactory.getLogger(type);
	}

	private String answer(String loggerName) {
		List<ILoggingEvent> events = appender.list;
		// Scans newest first and returns the latest message from that logger that starts with {,
		// skipping other log lines; returns null when there is none.
		for (int i = events.size() - 1; i >= 0; i--) {
			if (events.get(i).getLoggerName().equals(loggerName) && events.get(i).getFormattedMessage().startsWith("{")) {
				return events.get(i).getFormattedMessage();
			}
		}
		return null;
	}

	@Test
	public void sfClientMainGetsTheRiskConclusion() {
		SfClient.main(new String[0]);
		String answer = answer(SfClient.class.getName());
		assertTrue(answer, answer.contains("flag=true") && answer.contains("OUT_风险结论=通过"));
	}

	@Test
	public void servletMainSendsTheActionWithOneQuestionMark() {
		ShuffleRunServlet.main(new String[0]);
		String answer = answer(ShuffleRunServlet.class.getName());
		assertTrue(answer, answer.contains("flag=true") && answer.contains("OUT_风险结论=通过"));
	}
}
