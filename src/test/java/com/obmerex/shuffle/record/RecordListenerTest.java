/*
 * Builds a second RuleBase by reflection with record listeners turned on. It then runs two rule
 * sets, an unknown rule and two formula assignments through it, and checks the messages the
 * listeners log. Messages are captured by a logback ListAppender on the root logger. A log4j file
 * appender is added because DevideLogListener switches its file per rule set, which is why
 * DEMO.log and KINDS.log appear in the temp directory. The setting override lasts only for init().
 * The shared RuleBase and both appenders are restored in finally.
 */
package com.obmerex.shuffle.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandlerFactory;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.trace.RecordSettings;
import com.obmerex.shuffle.upgrade.FormulaProcesser;
import com.obmerex.shuffle.upgrade.RuleSetInstance;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.SimpleLayout;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class RecordListenerTest {

	/**
	 * Six class names separated by semicolons. The last class does not exist and is skipped, which
	 * leaves the five listeners asserted below.
	 */
	private static final String LISTENERS = "com.obmerex.shuffle.record.listener.RuleInvokeListener;"
			+ "com.obmerex.shuffle.record.listener.DevideLogListener;com.obmerex.shuffle.record.listener.ExceptionListener;"
			+ "com.obmerex.shuffle.record.listener.AssignInvokeListener;com.obmerex.shuffle.record.listener.FunctionInvokeListener;"
			+ "com.obmerex.shuffle.record.listener.NoSuchListener";

	@Test
	public void listenersLogRulesFormulasFunctionsAndExceptions() throws Exception {
		RuleBase shared = EngineSupport.ruleBase();
		// DevideLogListener经LoggerUtil切换log4j的CMISAppender的日志文件
		File logs = Files.createTempDirectory("logs").toFile();
		// The appender has to carry the name CMISAppender, because that is how the listener finds
		// it. The per-set files are created next to shuffle.log.
		FileAppender cmis = new FileAppender(new SimpleLayout(), new File(logs, "shuffle.log").getPath());
		cmis.setName("CMISAppender");
		org.apache.log4j.Logger.getRootLogger().addAppender(cmis);
		ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
		logged.start();
		Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
		root.addAppender(logged);
		// 另建一个打开setupRecordListener的RuleBase(不存在的监听器类只记日志并跳过)
		Constructor<RuleBase> constructor = RuleBase.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		// The private constructor bypasses getInstance(). setInstance then makes this RuleBase the
		// one that RuleSetInstance and FormulaProcesser use.
		RuleBase rb = constructor.newInstance();
		EngineSupport.setInstance(rb);
		try {
			// The override must be in place while init() runs, because that is when the listener
			// settings are read. It is undone right after so other tests are not affected.
			RecordSettings.override("setupRecordListener", "true", "recordListenerClass", LISTENERS);
			try {
				Method init = RuleBase.class.getDeclaredMethod("init");
				init.setAccessible(true);
				init.invoke(rb);
			} finally {
				RecordSettings.restore();
			}
			Field listeners = RecordSupport.class.getDeclaredField("listeners");
			listeners.setAccessible(true);
			// listeners is a private array in RecordSupport, so it is read by reflection. Its
			// length shows how many classes actually loaded.
			assertEquals(5, ((Object[]) listeners.get(rb.getSupport())).length);

			// 规则运行: 空的领域对象列表(没有年龄), 前后事件照常触发
			Map out = new RuleSetInstance("demo").fireTargetRulesWithDomain("adult", new ArrayList());
			assertEquals(String.valueOf(out), "未成年", out.get("OUT_结论"));
			assertTrue(new File(logs, "DEMO.log").exists());
			// 普通的规则调用同样触发前后事件; 不存在的规则抛出的异常交给ExceptionListener
			Map<String, Object> input = new HashMap<String, Object>();
			input.put("age", 30);
			input.put("income", "20000");
			out = new RuleSetInstance("kinds").fireTargetRules("free", input);
			assertEquals(String.valueOf(out), "A", out.get("OUT_等级"));
			assertTrue(new File(logs, "KINDS.log").exists());
			// Returns without throwing. The error goes to ExceptionListener, whose message with
			// SF20006 is asserted below.
			new RuleSetInstance("kinds").fireTargetRules("nope", new HashMap());

			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("OUT_x", new RulesParameter("OUT_x", "x", "decimal", "output"));
			Map<Object, Object> resourceMap = new HashMap<Object, Object>();
			// FormulaProcesser reads the exception handler and the rule set id from this map under
			// these keys.
			resourceMap.put("异常处理器", ShuffleExceptionHandlerFactory.getInstance().getNewExceptionHandler());
			resourceMap.put("_ruleSetId", "demo");
			Map<String, Object> valueMap = new HashMap<String, Object>();
			// Logs the assignment expression, the call to add with [1, 2] returning 3, and the
			// result 3, all checked below.
			FormulaProcesser.assign4ValueMap("OUT_x", "@add(1, 2)", paramMap, resourceMap, valueMap);
			// 未定义的函数: 触发异常事件
			FormulaProcesser.assign4ValueMap("OUT_x", "@noSuchFunction(1)", paramMap, resourceMap, valueMap);
		} finally {
			// The extra RuleBase is destroyed before the shared one is put back. The appenders are
			// removed so later tests do not write into them.
			rb.destroy();
			EngineSupport.setInstance(shared);
			root.detachAppender(logged);
			org.apache.log4j.Logger.getRootLogger().removeAppender(cmis);
		}
		StringBuilder text = new StringBuilder();
		// All formatted messages are joined with newlines so the contains checks can search the
		// whole run at once.
		for (ILoggingEvent event : logged.list) {
			text.append(event.getFormattedMessage()).append('\n');
		}
		String log = text.toString();
		assertTrue(log, log.contains("规则【DEMO——adult】开始执行！"));
		assertTrue(log, log.contains("规则【DEMO——adult】执行完毕！"));
		assertTrue(log, log.contains("规则【KINDS——free】开始执行！") && log.contains("规则【KINDS——free】执行完毕！"));
		assertTrue(log, log.contains("监测到异常信息：") && log.contains("SF20006"));
		assertTrue(log, log.contains("规则参数【OUT_x】的赋值表达式【$OUT_x := @add(1, 2)】"));
		assertTrue(log, log.contains("全局函数【add】入参【[1, 2]】调用后返回值3"));
		assertTrue(log, log.contains("规则参数【OUT_x】的赋值结果【3】"));
		assertTrue(log, log.contains("时存在全局函数未定义情况") && log.contains("函数名:@noSuchFunction"));
	}
}
