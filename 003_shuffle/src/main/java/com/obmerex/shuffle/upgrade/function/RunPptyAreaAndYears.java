/*
 * Checks collateral detail rows against an area limit and an age limit, and returns a boolean that
 * is true unless some matching property breaks both limits. The three arguments give an area, an
 * age threshold as text and a market type. The rows come from the resources "LcApplCollObj" and
 * "LcCollDtlObj", and the reference day comes from "openday"; all three must be present before the
 * call.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.TimeUtil;

import java.util.List;

public class RunPptyAreaAndYears extends ExtendedFunction {

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		
		if ( argList.size() < 3 ){
			throw new FormulaException("Invalid paramaters for the Function " +
					"@ExecuteSQL('sql',value1,value2,....)!");
		}
		FormulaValue fv1 = (FormulaValue)argList.get(0);
		FormulaValue fv2 = (FormulaValue)argList.get(1);
		FormulaValue fv3 = (FormulaValue)argList.get(2);
		float area = 0;
		String pptyAge = "";
		String marketTyp = "";
		
		// The area must carry the type code read through dFloatValue, and the age and market type
		// must carry the code read through sStringValue; any other mix throws.
		if(fv1.nDataType != 1||fv2.nDataType != 2
				||fv3.nDataType != 2)
			{			
			throw new FormulaException("Invalid paramaters for the Function " +
					"@CountTransAmount('dateStr','monthNum')!");				
			}else
				{
				     area = fv1.dFloatValue();
				     pptyAge = fv2.sStringValue();
				     marketTyp = fv3.sStringValue();			
				}
		String collTyp = "";
		String collSeq = "";
		String ppty_cons_area="";
		String ppty_end_year="";
		String ppty_end_mth="";
		String ppty_market_typ="";
		
		String openday = (String)getResourceObj("openday");
		boolean reValue = true;
		IndexedCollection LcCollDtlIColl=(IndexedCollection)getResourceObj("LcCollDtlObj");
		IndexedCollection LcApplIColl=(IndexedCollection)getResourceObj("LcApplCollObj");
		// Only application rows with coll_typ "100" are checked, and each one is compared with
		// every detail row that has the same coll_seq.
		for(int i = 0 ; i < LcApplIColl.size() ; i ++){
			KeyedCollection LcApplColl=(KeyedCollection)LcApplIColl.get(i);
			collTyp=(String)LcApplColl.get("coll_typ");
			collSeq=(String)LcApplColl.get("coll_seq");
			if("100".equals(collTyp)){
				for(int j = 0 ; j < LcCollDtlIColl.size() ; j ++){
						KeyedCollection lcCollDtlKColl=(KeyedCollection)LcCollDtlIColl.get(j);						
						String collSeqDtl=(String)lcCollDtlKColl.get("coll_seq");
						if(collSeq.equals(collSeqDtl)){
								    ppty_cons_area=(String)lcCollDtlKColl.get("ppty_cons_area");
							        ppty_end_year=(String)lcCollDtlKColl.get("ppty_end_year");
						            ppty_end_mth=(String)lcCollDtlKColl.get("ppty_end_mth");
						            ppty_market_typ=(String)lcCollDtlKColl.get("ppty_market_typ");
						            // Non-numeric or missing year, month, area or age text makes
						            // the parse calls throw NumberFormatException, which leaves
						            // the function unwrapped.
						            int pptyAgeValue=TimeUtil.getBetweenYearsByYM(openday,
								            Integer.parseInt(ppty_end_year) ,
								            Integer.parseInt(ppty_end_mth));
						          // Example: area 90, age threshold "20", a detail row with the
						          // same market type, ppty_cons_area "120.5" and an age of 25
						          // years give 90 < 120.5 and 25 > 20, so the result turns false.
						          if(marketTyp.equals(ppty_market_typ)&&
						        		  area < Float.parseFloat(ppty_cons_area)
						        		  &&
						        		  pptyAgeValue > Integer.parseInt(pptyAge))
								                {
						        	              reValue=false;
						        	             // The break leaves only the inner loop; later
						        	             // application rows are still scanned, but reValue is
						        	             // never set back to true.
						        	             break;
								                }
						    }
				}			
		    }
	    }

		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 3;
		stResult.bBooleanValue(reValue);
		return stResult;
	}
}
