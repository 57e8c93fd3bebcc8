/*
 * Compiles an if/else block. The condition's fragment comes first and sets bn. It is followed by
 * an if (bn) block holding the translated then-units and, only when some exist, an else block with
 * the else-units, each group in insertion order. setCondition must be called before translate, and
 * units are added through addUnit.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.upgrade.complier.TargetCodeBuilder;

import java.util.ArrayList;
import java.util.List;

public class LogicJudgementUnit extends SyntaxUnit{
	ConditionUnit condition = null;
	String desc = "";
	
	List<SyntaxUnit> thenSytaxList = new ArrayList<SyntaxUnit>();
	List<SyntaxUnit> elseSytaxList = new ArrayList<SyntaxUnit>();

	@Override
	public StringBuffer translate() throws ComplieException{
		StringBuffer buffer = new StringBuffer();
		// The condition's code must come before the if, because bn is assigned only inside that
		// fragment.
		buffer.append(condition.translate());
		buffer.append("if (bn)");
		
		buffer.append(TargetCodeBuilder.newline);
		buffer.append("{");
		buffer.append(TargetCodeBuilder.newline);
		for(int i = 0;i < thenSytaxList.size();i++)
		{
			SyntaxUnit subUnit = thenSytaxList.get(i);
			buffer.append(subUnit.translate());
			buffer.append(TargetCodeBuilder.newline);
		}
		buffer.append("}");
		
		if(!this.elseSytaxList.isEmpty())
		{
			buffer.append(" else {");
			buffer.append(TargetCodeBuilder.newline);
			for(int i = 0;i < elseSytaxList.size();i++)
			{
				SyntaxUnit subUnit = elseSytaxList.get(i);
				buffer.append(subUnit.translate());
				buffer.append(TargetCodeBuilder.newline);
			}
			buffer.append("}");
		}
		return buffer;
	}
	
	public void setCondition(ConditionUnit condition) {
		this.condition = condition;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * A type of 1 adds to the then-branch and 2 adds to the else-branch. Any other value drops the
	 * unit without error.
	 */
	public void addUnit(SyntaxUnit unit, int type)
	{
		if(type == 1)
		{
			thenSytaxList.add(unit);
		}else if(type == 2)
		{
			elseSytaxList.add(unit);
		}
	}

	public String getConditionStr() {
		return condition.toString();
	}

	public String getDesc() {
		return desc;
	}

	public List<SyntaxUnit> getElseSytaxList() {
		return elseSytaxList;
	}

	public List<SyntaxUnit> getThenSytaxList() {
		return thenSytaxList;
	}
	
	
}
