/*
 * Parses an expression string into a flat list of child units, then folds that list into a
 * Statment tree. parse walks the text one character at a time and hands quoted constants,
 * brackets, '@' functions, '$' parameters and operators to their own unit parsers. Plain text
 * between them becomes ConstantUnit values. analyze needs parse to have run first. It splits the
 * list recursively at the operator chosen by getTopLevelOperator, so the operator with the highest
 * level becomes the root and is applied last. Each parse call appends to the same childUnits list.
 */
package com.obmerex.shuffle.upgrade.complier.unit.basic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.logic.BinaryOperatorStatment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.Statment;
import com.obmerex.shuffle.upgrade.complier.unit.logic.UnaryOperatorStatment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeUnit extends Unit {
	/**
	 * 真正的对象内容
	 */
	private List<Unit> childUnits;
	
	/**
	 * Throws a SyntaxException when parse added no units, because the list is then null or empty.
	 */
	public Statment analyze() throws ComplieException {
		return ayalyze(childUnits);
	}
	
	/**
	 * Recurses on sub-lists. For [a, +, b, *, c], where '+' has the higher level, '+' at position
	 * 1 is chosen, the left side is [a] and the right side is [b, *, c].
	 */
	private Statment ayalyze(List<Unit> list)throws ComplieException{
		if (list==null || list.isEmpty()){
			SyntaxException e=new SyntaxException("SF00003");
			throw e;
		}
		//分析
		//1、找出最高优先级
		int pos=getTopLevelOperator(list);
		// With no operator, a single unit such as a bracket or parameter analyzes itself. Two
		// operands side by side are a syntax error.
		if(pos==-1){
			if(list.size()>1){
				SyntaxException e=new SyntaxException("SF00001");
				e.setContent("表达式【"+list.get(0)+"】与【"+list.get(1)+"】之间缺少运算符或关键字");
				throw e;
			}else{
				return (list.get(0)).analyze();
			}
		}else{
			//出现运算符
			OperatorUnit unit=(OperatorUnit)list.get(pos);
			if(unit.isUnaryOperator()){
				//单字运算符
				if(pos!=0){
					SyntaxException e=new SyntaxException("SF00004");
					e.setContent("单目运算符【"+unit.getOperator()+"】左边不能直接存在表达式");
					throw e;
				}
				UnaryOperatorStatment statment=new UnaryOperatorStatment();
				statment.setOpStr(unit.getOperator());
				Statment nextStatment=null;
				List<Unit> rList=null;
				for (int i=pos+1;i<list.size();i++){
					if(rList==null){
						rList=new ArrayList<Unit>();
					}
					rList.add(list.get(i));
				}
				// rList stays null only when the unary operator is the last unit.
				if(rList==null){
					SyntaxException e=new SyntaxException("SF00005");
					e.setContent("单目运算符【"+unit.getOperator()+"】右边表达式不能为空");
					throw e;
				}
				nextStatment=this.ayalyze(rList);
				if(nextStatment==null){
					SyntaxException e=new SyntaxException("SF00005");
					e.setContent("单目运算符【"+unit.getOperator()+"】右边表达式不能为空");
					throw e;
				}
				statment.setCalcStatment(nextStatment);
				return statment;
			}else if(unit.isBinaryOperator()){
				//双目运算符
				BinaryOperatorStatment statment=new BinaryOperatorStatment();
				statment.setOpStr(unit.getOperator());
				List<Unit> rList=null;
				List<Unit> lList=null;
				// Units before pos form the left operand and units after it form the right. The
				// operator itself is dropped.
				for(int i=0;i<list.size();i++){
					if(i<pos){
						if(lList==null){
							lList=new ArrayList<Unit>();
						}
						lList.add(list.get(i));
					}else if(i>pos){
						if(rList==null){
							rList=new ArrayList<Unit>();
						}
						rList.add(list.get(i));
					}
				}
				// For [a, +] nothing follows '+', so rList is null.
				if(rList==null){
					SyntaxException e=new SyntaxException("SF00006");
					e.setContent("双目运算符【"+unit.getOperator()+"】右边表达式不能为空");
					throw e;
				}
				if(lList==null){
					SyntaxException e=new SyntaxException("SF00007");
					e.setContent("双目运算符【"+unit.getOperator()+"】左边表达式不能为空");
					throw e;
				}
				Statment lStatment=this.ayalyze(lList);
				Statment rStatment = this.ayalyze(rList);
				if(rStatment==null){
					SyntaxException e=new SyntaxException("SF00006");
					e.setContent("双目运算符【"+unit.getOperator()+"】右边表达式不能为空");
					throw e;
				}
				if(lStatment==null){
					SyntaxException e=new SyntaxException("SF00007");
					e.setContent("双目运算符【"+unit.getOperator()+"】左边表达式不能为空");
					throw e;
				}
				statment.setLeftStatment(lStatment);
				statment.setRightStatment(rStatment);
				return statment;
			}else{
				SyntaxException e=new SyntaxException("SF00008");
				e.setContent("目前暂不支持运算符【"+unit.getOperator()+"】");
				throw e;
			}
		}
	}
	
	/**
	 * 获取最高处级别的运算符位置
	 * @param units
	 * @return 运算符位置，没有运算符时为-1
	 */
	private int getTopLevelOperator(List<Unit> units){
		// A null list has no operator. A list without OperatorUnit entries also gives -1.
		if(units==null){
			return -1;
		}
		//优先级
		int top=-1;
		int maxLevel=-1;
		for(int i=0;i<units.size();i++){
			Unit unit=units.get(i);
			if(unit instanceof OperatorUnit){
				int level=((OperatorUnit)unit).getOperatorLevel();
				// On ties a binary operator takes the rightmost position, so equal levels group
				// from the left; a unary operator keeps the leftmost position.
				if(level>maxLevel || (level==maxLevel && !((OperatorUnit)unit).isUnaryOperator())){
					top=i;
					maxLevel=level;
				}
			}
		}
		return top;
	}
	
	public static void main(String[] args){
		try{
			TreeUnit unit=new TreeUnit();
			unit.parse("$IN_输入值=12+$IN_输入值",0);
			Statment statment=unit.analyze();
			System.out.print(statment);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Parses the whole expression from its start.
	 */
	public int parse(String expression) throws ComplieException {
		return this.parse(expression,0);
	}
	
	/**
	 * 解析表达式
	 * @param expression  	表达式
	 * @param curIdx		当前位置
	 * @return				下一个位置
	 * @throws ComplieException
	 */
	public int parse(String expression, int curIdx)
			throws ComplieException {
		//主要用于分析出其真实的表达类型
		//首先确定是否有运算符，或者功能块
		String subString=expression.substring(curIdx);
		// Both indices are offsets into subString. beginIdx marks the start of pending plain text
		// that has not yet become a unit. The result adds curIdx back.
		int tempIdx=0;
		int beginIdx=0;
		while(tempIdx<subString.length()){
			//首先观察当前字符所属能力
			char curChar=subString.charAt(tempIdx);
			// Each child parser gets subString and tempIdx and returns the index just past what it
			// consumed.
			if(curChar=='\''){
				//常量
				ConstantUnit unit=new ConstantUnit();
				int retIdx=unit.parse(subString, tempIdx);
				// Non-blank pending text right before a new operand means two operands touch with
				// no operator between them.
				if(beginIdx!=tempIdx){
					String tempStr=subString.substring(beginIdx,tempIdx);
					
					if(!tempStr.trim().equals("")){
						SyntaxException e=new SyntaxException("SF00001");
						e.setContent("表达式【"+tempStr+"】与【"+unit.toString()+"】之间缺少运算符或关键字");
						throw e;
					}
				}
				this.addUnit(unit);
				tempIdx=retIdx;
				beginIdx=tempIdx;
			}else if(curChar=='('){
				BrackUnit unit=new BrackUnit();
				int retIdx=unit.parse(subString,tempIdx);
				// Text directly before '(' such as "f(" looks like a call, so the error tells the
				// user to start functions with '@'.
				if(beginIdx!=tempIdx){
					String tempStr=subString.substring(beginIdx,tempIdx);
					if(!tempStr.trim().equals("")){
						SyntaxException e=new SyntaxException("SF00002");
						e.setContent("表达式【"+tempStr+"】与【"+unit.toString()+"】之间缺少运算符或关键字，如果想要使用函数，请以@开头");
						throw e;
					}
				}
				this.addUnit(unit);
				tempIdx=retIdx;
				beginIdx=tempIdx;
			}else if(curChar=='@'){
				//分析
				FunctionUnit unit=new FunctionUnit();
				int retIdx=unit.parse(subString,tempIdx);	
				if(beginIdx!=tempIdx){
					String tempStr=subString.substring(beginIdx,tempIdx);
					if(!tempStr.trim().equals("")){
						SyntaxException e=new SyntaxException("SF00001");
						e.setContent("表达式【"+tempStr+"】与【"+unit.toString()+"】之间缺少运算符或关键字");
						throw e;
					}
				}
				this.addUnit(unit);
				tempIdx=retIdx;
				beginIdx=tempIdx;
			}else if(curChar=='$'){
				ParamUnit unit=new ParamUnit();
				int retIdx=unit.parse(subString,tempIdx);
				if(beginIdx!=tempIdx){
					String tempStr=subString.substring(beginIdx,tempIdx);
					if(!tempStr.trim().equals("")){
						SyntaxException e=new SyntaxException("SF00001");
						e.setContent("表达式【"+tempStr+"】与【"+unit.toString()+"】之间缺少运算符或关键字");
						throw e;
					}
				}
				this.addUnit(unit);
				tempIdx=retIdx;
				beginIdx=tempIdx;
				
			}else if(curChar==' '){
				if(beginIdx!=tempIdx){
					String tempStr=subString.substring(beginIdx,tempIdx);
					if(!tempStr.trim().equals("")){
						ConstantUnit unit=new ConstantUnit();
						unit.setConstantValue(tempStr.trim());
						this.addUnit(unit);
					}
				}
				tempIdx++;
				beginIdx=tempIdx;
			}else{
				// Any other character is checked as a possible operator start. If it is not one,
				// tempIdx just advances and the character stays in the pending text.
				String tempStr=subString.substring(tempIdx);
				if(OperatorUnit.isStartofOperator(tempStr)){
					OperatorUnit unit=new OperatorUnit();
					int retIdx=unit.parse(subString, tempIdx);
					String nextToken=unit.getOperator();
					if(OperatorUnit.isOperator(nextToken)){
						// '+' or '-' becomes unary when nothing was parsed and no text is pending,
						// or when the previous unit is an operator. "-3" gives minus- and so does
						// the '-' in "a*-3".
						if(nextToken.equals("+")||nextToken.equals("-")){
							//单目运算符，必须满足一个条件，前面是空字符串
							String beforeStr=subString.substring(beginIdx,tempIdx);
							if(childUnits==null || childUnits.size()==0){
								if("".equals(beforeStr.trim())){
									//满足条件，设置为单目运算符
									if("+".equals(nextToken)){
										unit.setOperator("positive+");
									}else{
										unit.setOperator("minus-");
									}
									this.addUnit(unit);
									// The sign is one character, so advancing by one skips it.
									tempIdx++;
									beginIdx=tempIdx;
									continue;
								}
							}else{
								//如果前一个单元是运算符，也可以设置为单目。
								Unit top=childUnits.get(childUnits.size()-1);
								if(top instanceof OperatorUnit){
									String lastStr=subString.substring(beginIdx,tempIdx);	
									if(lastStr.trim().equals("")){
										if("+".equals(nextToken)){
											unit.setOperator("positive+");
										}else{
											unit.setOperator("minus-");
										}
										this.addUnit(unit);
										tempIdx++;
										beginIdx=tempIdx;
										continue;
									}
								}
							}
						}  
						// Pending text before a binary operator is flushed untrimmed. In "12+$x"
						// the text "12" becomes a constant, then '+' is added and scanning resumes
						// at retIdx.
						if(beginIdx!=tempIdx){
							String lastStr=subString.substring(beginIdx,tempIdx);	
							if(!lastStr.trim().equals("")){
								ConstantUnit u=new ConstantUnit();
								u.setConstantValue(subString.substring(beginIdx,tempIdx));
								this.addUnit(u);
							}
						}
						this.addUnit(unit);
						tempIdx=retIdx;
						beginIdx=retIdx;
					}else{
						//不是运算符
						tempIdx++;
					}
				}else{
					tempIdx++;
				}
			}
		}
		// The loop ends with tempIdx at or past the end, so trailing text such as "12" in "a+12"
		// is flushed here.
		if(childUnits == null || childUnits.size()==0 || beginIdx != tempIdx){
			String tempStr=subString.substring(beginIdx,tempIdx);
			if(!tempStr.trim().equals("")){
				ConstantUnit unit=new ConstantUnit();
				unit.setConstantValue(tempStr);
				this.addUnit(unit);
			}
		}
		// The loop stops only when tempIdx reaches subString's length, so this is at least
		// expression.length().
		return curIdx+tempIdx;
	}

	/**
	 * Copies each child through its own copy. An unparsed unit gives a copy with no children.
	 */
	public Unit copy() {
		TreeUnit unit = new TreeUnit();
		if(childUnits!=null){
			Iterator<Unit> it=childUnits.iterator();
			while(it.hasNext()){
				unit.addUnit(it.next().copy());
			}
			return unit;
		}else{
			return unit;
		}
	}

	/**
	 * Joins the children's strings with no separators, so the spaces in the original text are not
	 * restored.
	 */
	public  String toString(){
		if(childUnits==null){
			return "";
		}
		StringBuffer buffer=new StringBuffer();
		Iterator<Unit> it=childUnits.iterator();
		while(it.hasNext()){
			Unit unit=it.next();
			buffer.append(unit.toString());
		}
		return buffer.toString();
	}
	
	/**
	 * Creates the list lazily, so a null childUnits means no unit was added yet.
	 */
	protected void addUnit(Unit unit){
		if(childUnits==null){
			childUnits= new ArrayList<Unit>();
		}		
		childUnits.add(unit);
	}
	
	/**
	 * Stores the given list as is, so later changes the caller makes to it show up here.
	 */
	protected void setChildUnits(List<Unit> childUnits) {
		this.childUnits = childUnits;
	}

	/**
	 * Returns the live list, or null if nothing was added.
	 */
	protected List<Unit> getChildUnits() {
		return childUnits;
	}
	
}
