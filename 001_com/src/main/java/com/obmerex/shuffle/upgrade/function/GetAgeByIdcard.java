/*
 * Returns an age derived from an identity number as an int value. It returns -1 when the
 * certificate type is not "0" or IdcardUtil.isIdcard rejects the number. The type and number come
 * either from two arguments or from one argument of the form type-number.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.ext.IdcardUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 计算证件号码中对应证件类型为身份证的对应客户的年龄。
 */
public class GetAgeByIdcard extends ExtendedFunction {
	
	private static final Log log = LogFactory.getLog(GetAgeByIdcard.class);
	
	public FormulaValue getValue(List argList) throws FormulaException {
		
		if(log.isDebugEnabled()){
			log.debug("invoke Function @GetAgeByIdcard");
		}
		
        // Only one or two arguments pass. The first must have type code 2, and the second is read
        // as a string without a type check.
        if (argList.size() > 2||argList.size()==0) {
            throw new FormulaException("Invalid paramaters for the Function"
                    + " @GetAgeByIdcard('certTyp','certNo')!");
        }
        
        int retValue = -1;
        
        String certTyp=null;
        String certNo=null;
        
        
        FormulaValue fv1 = (FormulaValue) argList.get(0);
        if (fv1.nDataType != 2) {
            throw new FormulaException("Invalid paramaters for the Function"
                    + " @GetAgeByIdcard('certTyp','certNo')!");
        }
        if (argList.size() == 1) {
            String custNo = fv1.sStringValue();
            if(custNo.indexOf("-")==-1){
                throw new FormulaException("Invalid paramaters for the Function"
                        + " @GetAgeByIdcard('certTyp','certNo')；客户号【"+custNo+"】格式不符合:证件类型-身份证号码!");
            }
            // The split is at the first hyphen, so "0-12-34" gives type "0" and number "12-34".
            certTyp = custNo.substring(0, custNo.indexOf("-"));
            certNo = custNo.substring(custNo.indexOf("-")+1,custNo.length());
        }else if (argList.size() == 2) {
            FormulaValue fv2 = (FormulaValue) argList.get(1);
            certTyp = fv1.sStringValue();
            certNo = fv2.sStringValue();
        }else{
            throw new FormulaException("Invalid paramaters for the Function"
                    + " @GetAgeByIdcard('certTyp','certNo')!");
        }
        if(log.isDebugEnabled()){
            log.debug("certTyp="+certTyp+";certNo="+certNo);
        }
        // Only type "0" is evaluated. Any other type, as in "1-123", returns -1 without calling
        // IdcardUtil.
        if (certTyp!=null&&certNo != null&&certTyp.equals("0")) {
            boolean isIdcard = IdcardUtil.isIdcard(certNo);
        	if(!isIdcard){
                retValue = -1;
            }else{
                retValue = IdcardUtil.getAgeByIdcard(certNo);
            }
        }else{
            retValue = -1;
        }

        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 0;
        stResult.nIntValue(retValue);
        
        return stResult;
    }
}
