/*
 * Adapts HadoopFileLoader to the RuleStreamFilter interface so rule files are read from Hadoop
 * paths.
 */
package com.obmerex.shuffle.util.hadoop;

import com.obmerex.shuffle.upgrade.rule.RuleStreamFilter;

import java.io.IOException;
import java.io.InputStream;

public class HadoopRuleStreamFilter implements RuleStreamFilter {

	@Override
	public InputStream translate(String nFileName) throws IOException {
        InputStream is = null;
        try {
			 is = HadoopFileLoader.getFileInputStream(nFileName);
		} catch (HadoopException e) {
			throw new IOException("获取Hadoop平台规则集失败",e);
		}
		// The stream can be null when the loader could not open the file.
		return is;
	}


}
