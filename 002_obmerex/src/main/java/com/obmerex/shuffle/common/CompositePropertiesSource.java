/*
 * Answers lookups from an ordered list of sources, with the first source that contains a key
 * winning. A key found in none of them yields null.
 */
package com.obmerex.shuffle.common;

import java.util.Arrays;
import java.util.List;

public class CompositePropertiesSource implements PropertiesSource {

	private List<PropertiesSource> propertiesSources;

	public CompositePropertiesSource(PropertiesSource... propertiesSources) {
		this.propertiesSources = Arrays.asList(propertiesSources);
	}

	@Override
	public boolean containsKey(String key) {
		for (PropertiesSource ps : propertiesSources) {
			if (ps.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getProperty(String key) {
		for (PropertiesSource ps : propertiesSources) {
			// Checks containsKey before getProperty, so a key that an earlier source holds with a
			// null value still stops the search.
			if (ps.containsKey(key)) {
				return ps.getProperty(key);
			}
		}
		return null;
	}

}
