-- 规则引擎使用的H2表结构. 由数据源的INIT参数在每次建立连接时执行, 因此只用IF NOT EXISTS的建表语句

-- 规则函数(数据库): SetVariable更新的变量表, GetProvinceByIP查询的IP地址段表
-- (CountTransAmount(2)/SumTransAmt(2)的统计中间表SF_STAT_CACHE_{statId}/SF_STAT_CACHE2_{statId}由函数按statId自建)
CREATE TABLE IF NOT EXISTS sf_var (
	var_id VARCHAR(50) NOT NULL PRIMARY KEY,
	var_name VARCHAR(100) NOT NULL,
	var_type VARCHAR(20),
	var_value VARCHAR(500),
	var_desc VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS REWS_IP_INFO (
	start_ip BIGINT NOT NULL,
	end_ip BIGINT NOT NULL,
	province VARCHAR(50)
);

-- 贷款系统规则函数: CreateCsSfiResultSeq/SaveCsSfiResult/SaveCsSfiResultDtl取的流水号序列与写入的催收规则结果主表、明细表
CREATE SEQUENCE IF NOT EXISTS RULE_ENGINE_SEQ START WITH 1 INCREMENT BY 1;
CREATE TABLE IF NOT EXISTS CS_SFI_RULE_RESULT (
	SUFF_SEQ DECIMAL(20) NOT NULL PRIMARY KEY,
	CS_SEQ DECIMAL(20),
	SUFF_TYP VARCHAR(20),
	SUFF_RESULT VARCHAR(200),
	LAST_CHG_USR VARCHAR(50),
	LAST_CHG_DT VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS CS_SFI_RULE_RESULT_DTL (
	SUFF_DTL_SEQ DECIMAL(20) NOT NULL PRIMARY KEY,
	SUFF_SEQ DECIMAL(20),
	RULE_CDE VARCHAR(50),
	INDEX_NAME VARCHAR(100),
	INDEX_VALUE VARCHAR(200),
	INDEX_RESULT VARCHAR(200),
	LAST_CHG_USR VARCHAR(50),
	LAST_CHG_DT VARCHAR(20)
);

-- 规则编辑器服务端(ShuffleServlet/ServerFactory): 规则集基本信息(checkOut为锁定人或checkIn)、历史版本(pubInfo为published/unpublished)、
-- 应用分类目录, 规则常量, 规则交易及其关联的规则, 指标词典(GuideLine函数查表), 编辑器操作记录. 全局变量sf_var见上
CREATE TABLE IF NOT EXISTS sf_ruleSetInfo (
	name VARCHAR(100) NOT NULL PRIMARY KEY,
	cnname VARCHAR(200),
	descInfo VARCHAR(500),
	forder VARCHAR(100),
	checkOut VARCHAR(50),
	levels VARCHAR(50),
	type VARCHAR(50),
	appsign VARCHAR(50),
	publishext VARCHAR(200),
	sysid VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS sf_ruleSetVersion (
	name VARCHAR(100) NOT NULL,
	version VARCHAR(50) NOT NULL,
	versionDesc VARCHAR(500),
	pubInfo VARCHAR(20),
	PRIMARY KEY (name, version)
);
CREATE TABLE IF NOT EXISTS sf_appClassify (
	forder VARCHAR(100) NOT NULL PRIMARY KEY,
	cnname VARCHAR(200),
	descInfo VARCHAR(500),
	sysid VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS sf_constant (
	constant_id VARCHAR(50) NOT NULL PRIMARY KEY,
	constant_name VARCHAR(100),
	constant_type VARCHAR(20),
	constant_value VARCHAR(500),
	constant_desc VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS sf_trans (
	trans_id VARCHAR(50) NOT NULL PRIMARY KEY,
	trans_name VARCHAR(100),
	trans_permission VARCHAR(200),
	trans_ext VARCHAR(200),
	trans_desc VARCHAR(500),
	sysid VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS sf_transrule (
	trans_id VARCHAR(50) NOT NULL,
	rulesetid VARCHAR(100) NOT NULL,
	ruleid VARCHAR(2000),
	PRIMARY KEY (trans_id, rulesetid)
);
CREATE TABLE IF NOT EXISTS sf_guideline (
	gl_id VARCHAR(50) NOT NULL PRIMARY KEY,
	gl_name VARCHAR(100),
	gl_type VARCHAR(20),
	gl_value VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS sf_guideline_item (
	gl_id VARCHAR(50) NOT NULL,
	gli_formula VARCHAR(200),
	gli_value VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS sf_operation (
	OPERATION_ID VARCHAR(50) NOT NULL PRIMARY KEY,
	TRANS_TYPE VARCHAR(50),
	USER_ID VARCHAR(50),
	OPERATION_TIME VARCHAR(30),
	OPERATION_TYPE VARCHAR(50),
	OPERATION_CONTENT VARCHAR(2000)
);
