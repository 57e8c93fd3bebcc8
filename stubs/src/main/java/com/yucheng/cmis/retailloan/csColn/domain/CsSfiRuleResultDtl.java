// Stand-in for the host loan system's bean of the collection rule result detail (table
// CS_SFI_RULE_RESULT_DTL): only the members this project calls.
package com.yucheng.cmis.retailloan.csColn.domain;

import java.math.BigDecimal;

/**
 * 催收规则结果明细
 */
public class CsSfiRuleResultDtl {

	/** 明细流水号 */
	private BigDecimal suffDtlSeq;
	/** 主表流水号 */
	private BigDecimal suffSeq;
	/** 规则编号 */
	private String ruleCde;
	/** 指标项 */
	private String indexName;
	/** 指标值 */
	private String indexValue;
	/** 指标结果 */
	private String indexResult;
	/** 最后变更人 */
	private String lastChgUsr;
	/** 最后变更时间 */
	private String lastChgDt;

	public BigDecimal getSuffDtlSeq() {
		return suffDtlSeq;
	}

	public void setSuffDtlSeq(BigDecimal suffDtlSeq) {
		this.suffDtlSeq = suffDtlSeq;
	}

	public BigDecimal getSuffSeq() {
		return suffSeq;
	}

	public void setSuffSeq(BigDecimal suffSeq) {
		this.suffSeq = suffSeq;
	}

	public String getRuleCde() {
		return ruleCde;
	}

	public void setRuleCde(String ruleCde) {
		this.ruleCde = ruleCde;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getIndexValue() {
		return indexValue;
	}

	public void setIndexValue(String indexValue) {
		this.indexValue = indexValue;
	}

	public String getIndexResult() {
		return indexResult;
	}

	public void setIndexResult(String indexResult) {
		this.indexResult = indexResult;
	}

	public String getLastChgUsr() {
		return lastChgUsr;
	}

	public void setLastChgUsr(String lastChgUsr) {
		this.lastChgUsr = lastChgUsr;
	}

	public String getLastChgDt() {
		return lastChgDt;
	}

	public void setLastChgDt(String lastChgDt) {
		this.lastChgDt = lastChgDt;
	}
}
