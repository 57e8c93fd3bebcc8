/*
 * Carries the fields read from a licence file: the build time, a basicInfo map keyed by the names
 * in the constants, and an expendInfo map for the other entries. Both maps keep insertion order.
 * The typed getters and setters read and write basicInfo under literal keys equal to those
 * constants. mappingKey turns a key into a Chinese display label through a table built on first
 * use.
 */
package com.obmerex.shuffle.licence;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 证书信息. <br/>
 * 包含证书基本信息,如: 版本号,编译日期,生效/过期时间等.
 */
public class LicenseInfo {

    /**
     * 证书创建时间
     */
    private String buildTime;

    /**
     * 证书序号.
     */
    public static final String LICENSE_CODE = "license_code";

    /**
     * 产品序号.
     */
    public static final String PRODUCT_CODE = "product_code";

    /**
     * 中文名称.
     */
    public static final String PRODUCT_NAME_ZH = "product_name_zh-cn";

    /**
     * 英文名称.
     */
    public static final String PRODUCT_NAME_EN = "product_name_en-us";

    /**
     * 主版本号.
     */
    public static final String VERSION_MAJOR = "version_major";

    /**
     * 子版本号.
     */
    public static final String VERSION_SUB = "version_sub";

    /**
     * 发布号.
     */
    public static final String VERSION_PUBLISH = "version_publish";

    /**
     * 编译日期.
     */
    public static final String COMPLIE_DATE = "complie_date";

    /**
     * 证书类型.
     */
    public static final String LICENSE_TYPE = "license_type";

    /**
     * 客户名称.
     */
    public static final String CUSTOMER_NAME = "customer_name";

    /**
     * 合同号.
     */
    public static final String CONTRACT_CODE = "contract_code";

    /**
     * 证书生效时间.
     */
    public static final String LICENSE_START_TIME = "license_start_time";

    /**
     * 证书过期时间.
     */
    public static final String LICENSE_END_TIME = "license_end_time";

    /**
     * Filled by LicenceUtils from element nodes in document order. checkLicence reads the English
     * product name and the start and end dates from here.
     */
    private Map<String, String> basicInfo = new LinkedHashMap<String, String>();

    /**
     * Holds entries whose key starts with expend_info, split at the colon in their text, plus
     * content nodes keyed by the attribute value the parser last saw.
     */
    private Map<String, String> expendInfo = new LinkedHashMap<String, String>();

    /**
     * Stays null until the first mappingKey call builds it.
     */
    private Map<String, String> mappingKey = null;

    /**
     * key映射表
     *
     * @param key 需要映射的key
     * @return 映射后的key
     */
    public String mappingKey(String key) {
        if (mappingKey == null) {
            initMappingKey();
        }
        String temp = mappingKey.get(key);
        // Keys without a label come back unchanged, so mappingKey("region") returns "region".
        if (temp == null) {
            return key;
        }
        return temp;
    }

    private void initMappingKey() {
        mappingKey = new HashMap<String, String>();
        mappingKey.put(LICENSE_CODE, "证书序号");
        mappingKey.put(PRODUCT_CODE, "产品序号");
        mappingKey.put(PRODUCT_NAME_ZH, "中文名称");
        mappingKey.put(PRODUCT_NAME_EN, "英文名称");
        mappingKey.put(VERSION_MAJOR, "主版本号");
        mappingKey.put(VERSION_SUB, "子版本号");
        mappingKey.put(VERSION_PUBLISH, "发 布 号");
        mappingKey.put(COMPLIE_DATE, "编译日期");
        mappingKey.put(LICENSE_TYPE, "证书类型");
        mappingKey.put(CUSTOMER_NAME, "客户名称");
        mappingKey.put(CONTRACT_CODE, "合 同 号");
        mappingKey.put(LICENSE_START_TIME, "证书生效日");
        mappingKey.put(LICENSE_END_TIME, "证书失效日");
    }

    /**
     * 添加基本信息，证书中约定的基本信息
     *
     * @param key   基本信息键
     * @param value 基本信息值
     */
    public void putBasicInfo(String key, String value) {
        // A repeated key overwrites the value but keeps the position where the key was first
        // added, as LinkedHashMap does.
        basicInfo.put(key, value);
    }

    public String getBasicInfo(String key) {
        return basicInfo.get(key);
    }

    /**
     * 添加除基本信息以外的其他信息
     *
     * @param key   附加信息键
     * @param value 附加信息值
     */
    public void putExpendInfo(String key, String value) {
        // Follows the same overwrite and ordering rule as putBasicInfo.
        expendInfo.put(key, value);
    }

    public String getExpendInfo(String key) {
        return expendInfo.get(key);
    }

    /**
     * Set from the license element's build-time attribute.
     */
    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    /**
     * The literal keys in these accessors must stay equal to the matching constants, because the
     * parser stores entries under the names read from the file.
     */
    public String getLicenseCode() {
        return basicInfo.get("license_code");
    }

    public void setLicenseCode(String licenseCode) {
        basicInfo.put("license_code", licenseCode);
    }

    public String getProductCode() {
        return basicInfo.get("product_code");
    }

    public void setProductCode(String productCode) {
        basicInfo.put("product_code", productCode);
    }

    public String getProductNameZh() {
        return basicInfo.get("product_name_zh-cn");
    }

    public void setProductNameZh(String productNameZh) {
        basicInfo.put("product_name_zh-cn", productNameZh);
    }

    public String getProductNameEn() {
        return basicInfo.get("product_name_en-us");
    }

    public void setProductNameEn(String productNameEn) {
        basicInfo.put("product_name_en-us", productNameEn);
    }

    public String getVersionMajor() {
        return basicInfo.get("version_major");
    }

    public void setVersionMajor(String versionMajor) {
        basicInfo.put("version_major", versionMajor);
    }

    public String getVersionSub() {
        return basicInfo.get("version_sub");
    }

    public void setVersionSub(String versionSub) {
        basicInfo.put("version_sub", versionSub);
    }

    public String getVersionPublish() {
        return basicInfo.get("version_publish");
    }

    public void setVersionPublish(String versionPublish) {
        basicInfo.put("version_publish", versionPublish);
    }

    public String getComplieDate() {
        return basicInfo.get("complie_date");
    }

    public void setComplieDate(String complieDate) {
        basicInfo.put("complie_date", complieDate);
    }

    public String getLicenseType() {
        return basicInfo.get("license_type");
    }

    public void setLicenseType(String licenseType) {
        basicInfo.put("license_type", licenseType);
    }

    public String getCustomerName() {
        return basicInfo.get("customer_name");
    }

    public void setCustomerName(String customerName) {
        basicInfo.put("customer_name", customerName);
    }

    public String getContractCode() {
        return basicInfo.get("contract_code");
    }

    public void setContractCode(String contractCode) {
        basicInfo.put("contract_code", contractCode);
    }

    /**
     * checkLicence parses this value with the yyyy-MM-dd pattern, and any other shape makes the
     * licence invalid.
     */
    public String getLicenseStartTime() {
        return basicInfo.get("license_start_time");
    }

    public void setLicenseStartTime(String licenseStartTime) {
        basicInfo.put("license_start_time", licenseStartTime);
    }

    public String getLicenseEndTime() {
        return basicInfo.get("license_end_time");
    }

    public void setLicenseEndTime(String licenseEndTime) {
        basicInfo.put("license_end_time", licenseEndTime);
    }

    /**
     * Returns the internal map itself, so changes made by the caller change this object.
     */
    public Map<String, String> getExpendInfo() {
        return expendInfo;
    }

    /**
     * Stores the given map itself, so a map without insertion order changes the order in which
     * entries are iterated.
     */
    public void setExpendInfo(Map<String, String> expendInfo) {
        this.expendInfo = expendInfo;
    }

    /**
     * Like getExpendInfo, returns the live basic-info map.
     */
    public Map<String, String> getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(Map<String, String> basicInfo) {
        this.basicInfo = basicInfo;
    }

}
