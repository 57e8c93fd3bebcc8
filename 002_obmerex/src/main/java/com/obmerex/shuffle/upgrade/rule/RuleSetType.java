/*
 * Maps rule file names to their kind by suffix, and kinds back to suffixes.
 */
package com.obmerex.shuffle.upgrade.rule;

public enum RuleSetType {

    RULE, CYRULE;

    public static RuleSetType of(String fileName) {
        // Matching is case-sensitive: "a.rule" gives RULE, "a.cyrule" gives CYRULE and "a.RULE"
        // gives null.
        if (fileName.endsWith(".rule")) {
            return RULE;
        } else if (fileName.endsWith(".cyrule")) {
            return CYRULE;
        }
        return null;
    }

    public String getFileExtension() {
        if (RULE == this) {
            return ".rule";
        }
        return ".cyrule";
    }

}
