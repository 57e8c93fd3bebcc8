/*
 * Writes a decision flow whose only condition points at a position p9 that does not exist, and
 * checks that parstTheFile rejects it with SAXException and that
 * DecisionFlowManager.loadSingleFile returns without registering its id; TemporaryFolder deletes
 * the file after the test.
 */
package com.obmerex.shuffle.upgrade.decisionflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class DecisionFlowUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void malformedFileIsRefusedAndNotLoaded() throws Exception {
		File file = folder.newFile("flow_i5_bad.xml");
		FileUtils.writeStringToFile(file, "<decisionflow id=\"flow_i5_bad\"><position id=\"p1\">"
				+ "<condition content=\"1 = 1\" target=\"p9\"/></position></decisionflow>", StandardCharsets.UTF_8);
		try {
			DecisionFlowUtil.parstTheFile(file.getAbsolutePath());
			fail("出口条件指向不存在的位置节点时应报错");
		} catch (SAXException e) {
			// 预期
		}
		// loadSingleFile must return normally here, so the test reaches the isExisted check.
		DecisionFlowManager.getInstance().loadSingleFile(file);
		assertFalse(DecisionFlowManager.getInstance().isExisted("flow_i5_bad"));
	}
}
