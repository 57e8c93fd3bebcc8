/*
 * Holds one rule whose condition, description, then list and else list are filled by callers
 * through the setters and addUnit, and emits them as a Java if block. With a condition, the block
 * tests bn after the condition's code assigns it. Without one it emits if(true), so the then list
 * always runs. desc is kept for getDesc and is not emitted.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 逻辑判断语句
 */
public class LogicJudgementUnit extends SyntaxUnit {

	ConditionUnit condition = null;// if满足的条件表达式
	String desc = "";// 规则描述
	List<SyntaxUnit> thenSytaxList = new ArrayList<SyntaxUnit>();// 满足
	List<SyntaxUnit> elseSytaxList = new ArrayList<SyntaxUnit>();// 不满足

	public void setCondition(ConditionUnit condition) {
		this.condition = condition;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * type 1 appends to the then list and type 2 to the else list; any other value drops the unit
	 * silently.
	 */
	public void addUnit(SyntaxUnit unit, int type) {
		if (type == 1) {
			thenSytaxList.add(unit);
		} else if (type == 2) {
			elseSytaxList.add(unit);
		}
	}

	public StringBuilder translate() throws ComplieException {
		StringBuilder buffer = new StringBuilder();
		if (this.condition == null) {
			buffer.append("if(true){").append(TargetCodeBuilder.newline);
		} else {
			buffer.append(this.condition.translate());
			buffer.append("if (bn)");
			buffer.append(TargetCodeBuilder.newline);
			buffer.append("{");
			buffer.append(TargetCodeBuilder.newline);
		}

		for (int i = 0; i < this.thenSytaxList.size(); i++) {
			SyntaxUnit subUnit = this.thenSytaxList.get(i);
			buffer.append(subUnit.translate());
			buffer.append(TargetCodeBuilder.newline);
		}
		buffer.append("}");
		if (!this.elseSytaxList.isEmpty()) {
			buffer.append(" else {");
			buffer.append(TargetCodeBuilder.newline);

			for (int i = 0; i < this.elseSytaxList.size(); i++) {
				SyntaxUnit subUnit = this.elseSytaxList.get(i);
				buffer.append(subUnit.translate());
				buffer.append(TargetCodeBuilder.newline);
			}

			buffer.append("}");
		}
		return buffer;
	}

	/**
	 * Needs a condition to have been set, since it calls toString on the field directly.
	 */
	public String getConditionStr() {
		return this.condition.toString();
	}

	public String getDesc() {
		return this.desc;
	}

	/**
	 * Returns the live list, so changes made through it affect later translate calls.
	 */
	public List<SyntaxUnit> getElseSytaxList() {
		return this.elseSytaxList;
	}

	public List<SyntaxUnit> getThenSytaxList() {
		return this.thenSytaxList;
	}
}
