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
