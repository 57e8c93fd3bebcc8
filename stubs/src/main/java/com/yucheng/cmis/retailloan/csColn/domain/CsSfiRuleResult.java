// Stand-in for the host loan system's bean of the collection rule result (master row, table
// CS_SFI_RULE_RESULT): only the members this project calls.
package com.yucheng.cmis.retailloan.csColn.domain;

import java.math.BigDecimal;

/**
 * 催收规则结果主表
 */
public class CsSfiRuleResult {

	/** 流水号 */
	private BigDecimal suffSeq;
	/** 催收序号 */
	private BigDecimal csSeq;
	/** 规则类别 */
	private String suffTyp;
	/** 总规则结果 */
	private String suffResult;
	/** 最后变更人 */
	private String lastChgUsr;
	/** 最后变更时间 */
	private String lastChgDt;

	public BigDecimal getSuffSeq() {
		return suffSeq;
	}

	public void setSuffSeq(BigDecimal suffSeq) {
		this.suffSeq = suffSeq;
	}

	public BigDecimal getCsSeq() {
		return csSeq;
	}

	public void setCsSeq(BigDecimal csSeq) {
		this.csSeq = csSeq;
	}

	public String getSuffTyp() {
		return suffTyp;
	}

	public void setSuffTyp(String suffTyp) {
		this.suffTyp = suffTyp;
	}

	public String getSuffResult() {
		return suffResult;
	}

	public void setSuffResult(String suffResult) {
		this.suffResult = suffResult;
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
