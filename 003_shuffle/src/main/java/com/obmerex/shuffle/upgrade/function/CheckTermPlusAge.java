/*
 * Computes a customer's age at the end of the applied term. The first argument names an applicant
 * type, and the first record of that type in the LcApplAppt collection supplies a birth date:
 * appt_start_date, or else a date derived from id_no. The term in months (apply_tnr) comes from
 * the LcAppl record. The term is added to today's date, and the years from birth to that end date
 * are returned as a string. "0" is returned when the birth date or the term is missing.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.InvalidArgumentException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.util.StringUtil;
import com.yucheng.cmis.pub.util.TimeUtil;

import java.util.List;

/**
 * 计算客户在申请期限到期时的年龄
 *
 */
public class CheckTermPlusAge extends ExtendedFunction{

	@SuppressWarnings("unchecked")
	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		if(argList.size()<1){
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		
		FormulaValue stResult=new FormulaValue();
		stResult.nDataType= 2;
		
		FormulaValue sValue=(FormulaValue) (argList.get(0));
		
		if (sValue.nDataType!=2){
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}

		// Resource keys are resolved through StringUtil.getShuffleModel rather than used
		// literally.
		KeyedCollection	kColl = (KeyedCollection) this.getResourceObj(StringUtil.getShuffleModel("LcAppl"));
		IndexedCollection iColl = (IndexedCollection) this.getResourceObj(StringUtil.getShuffleModel("LcApplAppt"));
		
		// Starts as an empty record, so when no applicant matches, the lookups below run against
		// nothing.
		KeyedCollection apptColl = new KeyedCollection();
		String custType = "";
		// The first record whose appt_type equals the argument text wins. Records whose lookup
		// throws are skipped.
		for(int i=0; i<iColl.size(); i++){
			try {
				KeyedCollection appt = (KeyedCollection) iColl.get(i);
				custType =  appt.getDataValue("appt_type") + "";
				if(custType.equals(sValue.toString())){
					apptColl = appt;
					break;
				}
			} catch (ObjectNotFoundException e) {
				custType = "";
			} catch (InvalidArgumentException e) {
				custType = "";
			}
		}
		
		// Field keys are used in lower case.
		String field_name1 = "APPT_START_DATE";
		field_name1 =field_name1.toLowerCase();
		String field_name2 = "APPLY_TNR";
		field_name2 =field_name2.toLowerCase();
		String field_name3 = "ID_NO";
		field_name3 =field_name3.toLowerCase();
		String field_value1 = "";
    	String field_value2 = "";
    	field_value1 =  apptColl.get(field_name1)+"";
    	// Appending an empty string turns a null field into the text "null", so both forms of
    	// absence fall back to the id_no-derived birth date.
    	if(field_value1.equals("") || field_value1.equals("null")){
    		field_value1 = apptColl.get(field_name3)+"";
    		field_value1 = StringUtil.getBirthDate(field_value1);
    	}
    	if(StringUtil.isStrNull(field_value1)){
    		stResult.sStringValue("0");
    		return stResult;
    	}
    	
    	field_value2 =  kColl.get(field_name2)+"";
    	if(StringUtil.isStrNull(field_value2)){
    		stResult.sStringValue("0");
    		return stResult;
    	}
    	
    	// apply_tnr must be an integer string, or NumberFormatException propagates.
    	int n = Integer.parseInt(field_value2);
    	String curDate = TimeUtil.getCurDate();
    	// Example: a term of 12 months measures age at today's date plus twelve months.
    	String endDate = TimeUtil.ADD_MONTH(curDate,n);
    	
    	int age = TimeUtil.getBetweenYears(field_value1,endDate);

		stResult.sStringValue(Integer.toString(age));
            
        return stResult;
	}

}
