/*
 * Spring configuration that registers the object returned by RuleBase.getInstance() as the
 * RuleBase bean and logs once when that bean is created.
 */
package cn.com.torlario.yusp.config;

import com.obmerex.shuffle.rule.RuleBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RuleBaseConfiguration {
    private final Logger log = LoggerFactory.getLogger(RuleBaseConfiguration.class);

    @Bean
    public RuleBase ruleBase(){
        log.info("初始化RuleBase");
        return RuleBase.getInstance();
    }
}
