/*
 * Opens rule files whose names end in .cyrule as plain file streams, and returns null for any
 * other name.
 */
package com.obmerex.shuffle.util;

import com.obmerex.shuffle.upgrade.rule.RuleStreamFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 说明：规则加密filter
 *
 */
public class EncryptRuleStreamFilter implements RuleStreamFilter {

    @Override
    public InputStream translate(String streamName) throws IOException {
        // The suffix check is case-sensitive, so a name ending in .CYRULE also gets null.
        if (!streamName.endsWith(".cyrule")) {
            return null;
        }
        File file = new File(streamName);
        // The stream is returned still open, and the caller must close it.
        return new FileInputStream(file);// 解密由UpgradeRuleSetLoader按.cyrule类型进行
    }

}
