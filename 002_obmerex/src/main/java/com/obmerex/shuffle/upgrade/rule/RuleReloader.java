/*
 * Reloads rule sets at run time. reloadRuleSet parses a rule file into a RuleSet, registers it and
 * compiles its generated class to bytes. reloadClassLoader then writes those bytes into a resource
 * store and refreshes the rule base's class loader. The constructor attaches that store to the
 * loader, which is how compiled classes become loadable, and removeRuleSet deletes a set's class
 * from it.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.common.UpgradeClassGenerator;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.jci.utils.ConversionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleReloader {

    private final static Logger logger = LoggerFactory.getLogger(RuleReloader.class);

    private UpgradeRuleSetLoader ruleSetLoader;

    private final ResourceStore transactionalStore;

    private RuleBase ruleBase = null;

    private final com.obmerex.shuffle.upgrade.common.complier.Compiler compiler;

    public RuleReloader(RuleBase rb, com.obmerex.shuffle.upgrade.common.complier.Compiler compiler) {
        this(rb, compiler, new MemoryResourceStore());
    }

    public RuleReloader(RuleBase ruleBase, com.obmerex.shuffle.upgrade.common.complier.Compiler compiler,
            ResourceStore transactionalStore) {
        ruleSetLoader = new UpgradeRuleSetLoader();
        this.compiler = compiler;
        this.transactionalStore = transactionalStore;
        ruleBase.getClassLoader().addResourceStore(transactionalStore);
        this.ruleBase = ruleBase;
    }

    /**
     * 重新加载规则集
     * 
     * @param is
     * @param fileId
     * @return
     * @throws Exception
     */
    public Map<String, byte[]> reloadRuleSet(InputStream is, String fileId) throws Exception {
        // Parsing sits outside the try, so a bad file throws before anything is registered. The
        // set is added before compiling, so it stays registered even if compiling fails.
        RuleSet rs = this.ruleSetLoader.addFromURL(ruleBase, is, fileId);
        try {
            ruleBase.addRuleSet(rs.id, rs);
            StringBuilder buffer = UpgradeClassGenerator.getInstance().generateRuleSetClass(ruleBase, rs);;
            // The bytes are only returned, not loaded; pass them to reloadClassLoader to make the
            // class usable.
            return compiler.compile(buffer.toString(), ruleBase.getClassLoader());
        } catch (Exception e) {
            logger.error("编译规则集{}的class类异常", rs.id, e);
            try {
                // On failure, a default class is generated from the caught exception and compiled
                // instead; only if that also fails is the error thrown.
                StringBuilder buffer = UpgradeClassGenerator.getInstance().generateDefaultRuleSetClass(ruleBase, rs, e);
                return compiler.compile(buffer.toString(), ruleBase.getClassLoader());
            } catch (Exception e1) {
                logger.error("编译规则集{}的默认class类异常", rs.id, e1);
                throw e1;
            }
        }
    }

    /**
     * 移除规则集
     * 
     * @param rulesetId
     * @return
     */
    public RuleSet removeRuleSet(String rulesetId) {
        RuleSet rs = ruleBase.removeRuleSet(rulesetId);
        if (rs != null) {
            // The key is the class's resource path, the same form reloadClassLoader matches on;
            // the loader itself is not notified here.
            transactionalStore.remove(ConversionUtils.convertClassToResourcePath(rs.classname));
        }
        return rs;
    }

    /**
     * 重新加载规则类加载器
     * 
     * @param classBytes
     */
    public void reloadClassLoader(Map<String, byte[]> classBytes) {
        if (classBytes != null && !classBytes.isEmpty()) {
            Iterator<Map.Entry<String, byte[]>> its = classBytes.entrySet().iterator();
            while (its.hasNext()) {
                Map.Entry<String, byte[]> entrys = its.next();
                transactionalStore.write(entrys.getKey(), entrys.getValue());
            }
        }
        // Notification runs even when no bytes were given. Then, for each set whose class was just
        // written, its public methods named like one of its rules are appended to listRuleMethod.
        ruleBase.getClassLoader().handleNotification();
        // 在规则库中保存在线生成的类中与规则对应的方法
        for (RuleSet rs : ruleBase.ruleSets.values()) {
            if (classBytes != null && classBytes.containsKey(ConversionUtils.convertClassToResourcePath(rs.classname))) {
                try {
                    for (Method method : ruleBase.getClassLoader().loadClass(rs.classname).getMethods()) {
                        if (rs.containsRule(method.getName()))
                            ruleBase.listRuleMethod.add(method);
                    }
                } catch (ClassNotFoundException e) {
                    logger.error("加载规则集{}的class类异常", rs.id, e);
                }
            }
        }
    }

    /**
     * 动态编译文件
     * 
     * @param code
     * @return
     */
    public Map<String, byte[]> compileJavaFile(String code) {
        // Compiles against the rule base's loader but writes nothing to the store.
        return compiler.compile(code, ruleBase.getClassLoader());
    }

}
