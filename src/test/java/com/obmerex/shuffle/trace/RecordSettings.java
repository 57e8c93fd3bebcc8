/*
 * Replaces the PropertiesLoader source with a wrapper that answers the given keys first and falls
 * back to the local properties for every other key. reload() makes the loader pick up the change.
 * restore() puts the local source back.
 */
package com.obmerex.shuffle.trace;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.common.LocalPropertiesSource;
import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.common.PropertiesSource;

import java.util.HashMap;
import java.util.Map;

/**
 * 测试辅助: 在shuffle.properties之上临时覆盖几项配置(如setupRecordListener), 用完以restore()恢复,
 * 以免影响同一JVM中共用RuleBase的其他测试.
 */
public final class RecordSettings {

	private RecordSettings() {
	}

	/** 以key, value成对给出要覆盖的配置项 */
	public static void override(String... pairs) {
		// Makes sure the engine home and local properties are set up before they are wrapped.
		EngineSupport.home();
		final Map<String, String> overrides = new HashMap<String, String>();
		// Pairs must come in an even count, or the last key reads past the end of the array. A
		// repeated key keeps its last value.
		for (int i = 0; i < pairs.length; i += 2) {
			overrides.put(pairs[i], pairs[i + 1]);
		}
		final PropertiesSource local = LocalPropertiesSource.getInstance();
		PropertiesLoader.getInstance().setPropertiesSource(new PropertiesSource() {
			public boolean containsKey(String key) {
				return overrides.containsKey(key) || local.containsKey(key);
			}

			public String getProperty(String key) {
				return overrides.containsKey(key) ? overrides.get(key) : local.getProperty(key);
			}
		}).reload();
	}

	/** 恢复为shuffle.properties中的配置 */
	public static void restore() {
		// Drops every override at once. Overrides do not nest, so this always returns to the
		// file's values.
		PropertiesLoader.getInstance().setPropertiesSource(LocalPropertiesSource.getInstance()).reload();
	}
}
