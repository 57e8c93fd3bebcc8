/*
 * Activates Spring's in-memory JNDI context and binds each configured entry under its map key, so
 * later lookups of those names through a new InitialContext return the mapped objects.
 */
package com.obmerex.shuffle.spring.jndi;

import java.util.Map;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class DataSource2JNDI {

    private Map<String, Object> dataSources;

    /**
     * Must run after setDataSources; a null or empty map still activates an empty context.
     */
    public void init() throws Exception {
        SimpleNamingContextBuilder builder = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        if (this.dataSources != null && !this.dataSources.isEmpty()) {
            for (Map.Entry<String, Object> entry : dataSources.entrySet()) {
                builder.bind(entry.getKey(), entry.getValue());
            }
        }
    }

    public Map<String, Object> getDataSources() {
        return this.dataSources;
    }

    public void setDataSources(Map<String, Object> dataSources) {
        this.dataSources = dataSources;
    }
}
