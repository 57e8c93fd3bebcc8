/*
 * Exposes the rule engine over HTTP under /api/shuffle. The GET endpoints read rule set IDs, rule
 * IDs, rule set details, transaction configs and global constants from the injected RuleBase.
 * fireTargetRule instead runs one rule through a new RuleSetInstance. Every response is wrapped in
 * ResultDto, and the transaction, constant and rule-firing paths turn a null result into an empty
 * response or map instead of wrapping null.
 */
package cn.com.torlario.yusp.web.rest;

import cn.com.torlario.yusp.commons.web.rest.dto.ResultDto;

import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.RuleSetInstance;
import com.obmerex.shuffle.upgrade.trans.TransConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/shuffle")
public class RuleResource {
    private static Logger log = LoggerFactory.getLogger(RuleResource.class);
    @Autowired
    RuleBase ruleBase;

    /**
     * 根据规则集ID查询该规则集的所有规则ID
     * @param ruleSetId 规则集ID
     */
    @GetMapping("/findRuleIdListByRuleSetId")
    public ResultDto<List<String>> findRuleIdListByRuleSetId(String ruleSetId){
        if(log.isInfoEnabled()){
            log.info("查询规则集{}的全部规则！",ruleSetId);
        }
            // ruleSetId is bound from the query parameter of the same name, and the returned list
            // is wrapped as is with no null check.
            return new ResultDto<>(ruleBase.findRuleIdsByRuleSetId(ruleSetId));

    }

    /**
     * 查询全量的规则集清单
     */
    @GetMapping("/findAllRuleSetIds")
    public ResultDto<List<String>> findAllRuleSetIds(){
        if(log.isInfoEnabled()){
            log.info("查询全部规则集ID！");
        }
        return new ResultDto<>(ruleBase.findRuleSetIdList());
    }


    /**
     *  根据规则集ID查询详细信息清单
     * @param ruleSetId 规则集ID
     */
    @GetMapping("/findRuleSetIdInfoById")
    public ResultDto<RuleSet> findRuleSetIdInfoById(String ruleSetId){
        if(log.isInfoEnabled()){
            log.info("查询规则集{}的详细信息！",ruleSetId);
        }
        // A null rule set is wrapped directly, unlike the transaction and constant endpoints,
        // which check for null.
        return new ResultDto<>(ruleBase.getRuleSet(ruleSetId));
    }

    /**
     *  根据交易ID查询详细信息
     * @param transId 交易ID
     */
    @GetMapping("/findTransConfigInfoById")
    public ResultDto<TransConfig> findTransConfigInfoById(String transId){
        if(log.isInfoEnabled()){
            log.info("查询交易{}的详细信息！",transId);
        }

        TransConfig trans =ruleBase.findTransById(transId);
        // A missing transaction gives a ResultDto from the no-argument constructor rather than one
        // wrapping null.
        if (trans == null)
            return new ResultDto<>();
        else
            return new ResultDto<>(trans);

    }

    /**
     * 查询全局常量信息
     */
    @GetMapping("/findGlobalConstMap")
    public ResultDto<Map<String,String>> findGlobalConstMap(){
        if(log.isInfoEnabled()){
            log.info("查询全局常量信息！");
        }

        // The constant map is checked for null the same way as a transaction lookup.
        Map<String,String> gConstMap = ruleBase.getGlobalConstMap();
        if (gConstMap == null)
            return new ResultDto<>();
        else
            return new ResultDto<>(gConstMap);
    }

    /**
     * 执行规则
     * @param ruleSetId 规则集ID
     * @param ruleId    规则Id
     */
    @PostMapping("/fireTargetRule")
    public ResultDto<Map<String,String>> fireTargetRule(String ruleSetId, String ruleId, @RequestBody Map inputValueMap){
        if(log.isInfoEnabled()){
            log.info("调用规则集{}的规则{}",ruleSetId, ruleId);
        }

        // Each call builds a fresh RuleSetInstance from the two query parameters rather than going
        // through the injected ruleBase, and inputValueMap is the raw request body.
        RuleSetInstance ins = new RuleSetInstance(ruleSetId, ruleId);
        Map<String,String> outMap = new HashMap<>();
        try {
            outMap = ins.fireTargetRules(inputValueMap);
        } catch (Exception e) {
            // Any exception is logged with its stack trace and reported inside the map under the
            // RuleSetInstance.errorMessage key. String.valueOf(e) supplies the exception class and
            // message, so the endpoint still returns a normal ResultDto.
            log.error("调用规则集{}的规则{}失败", ruleSetId, ruleId, e);
            outMap = new HashMap<String, String>();
            outMap.put(RuleSetInstance.errorMessage, String.valueOf(e));
        }
        // Covers fireTargetRules returning null, so the response body always carries a map.
        if (outMap == null)
            outMap = new HashMap<String, String>();
        return new ResultDto<>(outMap);
    }
}
