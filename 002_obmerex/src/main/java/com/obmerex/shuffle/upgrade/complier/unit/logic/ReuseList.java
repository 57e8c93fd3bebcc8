/*
 * ArrayList of CalcResult whose addOne returns the list itself, so create().addOne(a).addOne(b)
 * builds [a, b].
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.util.ArrayList;

public class ReuseList extends ArrayList<CalcResult>{
	
	private static final long serialVersionUID = 1L;
	
	public static ReuseList create(){
		return new ReuseList();
	}
	
	public ReuseList addOne(CalcResult t){
		super.add(t);
		return this;
	}
}
