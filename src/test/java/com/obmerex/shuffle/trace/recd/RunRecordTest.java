/*
 * Connects a batch dispatcher to a rolling-file consumer in a temp directory and fires demo score
 * in two runs of 30 calls. RecdLogger is started before each run, first with the record setting
 * off and then with it on. Only the second run is recorded, each line tagged with the thread
 * context id, and the test reads the first events.log file.
 */
package com.obmerex.shuffle.trace.recd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.trace.RecordSettings;
import com.obmerex.shuffle.trace.recd.batch.BatchRecdEventsDispatcher;
import com.obmerex.shuffle.trace.recd.batch.file.RollingFileBatchRecdEventsConsumer;
import com.obmerex.shuffle.upgrade.RuleFirer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class RunRecordTest {

	private static void fire(int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Map<String, Object> input = new HashMap<String, Object>();
			input.put("age", 20);
			// Each call gets a different income, so its input record can be found by value.
			input.put("income", String.valueOf(i));
			RuleFirer.fire("demo", "score", input);
		}
	}

	@Test
	public void runRecordsGoToRollingFiles() throws Exception {
		EngineSupport.ruleBase();
		File dir = Files.createTempDirectory("recd").toFile();
		RollingFileBatchRecdEventsConsumer file = new RollingFileBatchRecdEventsConsumer(dir.getPath());
		file.start();
		BatchRecdEventsDispatcher dispatcher = new BatchRecdEventsDispatcher(file);
		dispatcher.start();
		File events = new File(dir, "shuffle/events.log");
		try {
			// setupRecordListener=false时start不生效, 运行记录被丢弃
			RecdLogger.getInstance().start(dispatcher);
			fire(30);
			RecordSettings.override("setupRecordListener", "true");
			try {
				// The override is needed only while start reads the setting.
				RecdLogger.getInstance().start(dispatcher);
			} finally {
				RecordSettings.restore();
			}
			// Records from this thread carry "ctx-9" until the id is removed.
			RecdLogger.getInstance().setThreadContextId("ctx-9");
			fire(30);
			RecdLogger.getInstance().removeThreadContextId();
			long end = System.currentTimeMillis() + 10000;
			// Waits up to 10 seconds, polling every 50 ms, for the first batch to reach the file.
			while (events.length() == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
		} finally {
			dispatcher.stop();
		}
		String text = FileUtils.readFileToString(events, StandardCharsets.UTF_8);
		String[] lines = text.split("\n");
		// 126 = 15 calls × 8 records + 6 records of the 16th call. The later records are not in
		// this file.
		assertEquals(126, lines.length);
		assertTrue(lines[0], lines[0].matches("ctx-9 \\S+ \\S+ 开始调用规则demo:score"));
		assertTrue(text, text.contains(" 调用规则demo:score结束"));
		// 每次调用8条记录, 第1次与第16次调用的输入都在文件中
		assertTrue(lines[3], lines[3].endsWith("获取参数$IN_收入结果为0"));
		// Index 123 = 15 × 8 + 3, the same record position as lines[3], here for the 16th call
		// with income 15.
		assertTrue(lines[123], lines[123].endsWith("获取参数$IN_收入结果为15"));
		file.stop();
	}
}
