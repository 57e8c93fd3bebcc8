/*
 * Converts an identity card number between its two lengths through IdcardUtil. A 15-character
 * string goes through fixIdcardTo18 and an 18-character string through fixIdcardTo15, and the
 * result comes back as a string value.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.ext.IdcardUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FixIdcard extends ExtendedFunction {
	
	private static final Log log = LogFactory.getLog(FixIdcard.class);
	
	public FormulaValue getValue(List argList) throws FormulaException {
		
		if(log.isDebugEnabled()){
			log.debug("invoke Function @FixIdcard");
		}
		
        if (argList.size() != 1) {
            throw new FormulaException("Invalid paramaters for the Function"
                    + " @FixIdcard('certNo')!");
        }
        
        String retValue = "";
        
        FormulaValue fv1 = (FormulaValue) argList.get(0);
        // The single argument must carry type code 2, the code that other functions read as a
        // string.
        if (fv1.nDataType != 2) {
            throw new FormulaException("Invalid paramaters for the Function"
                    + " @FixIdcard('certNo')!");
        }
        String certNo = fv1.sStringValue();
        if(log.isDebugEnabled()){
            log.debug("certNo="+certNo);
        }
        // Any other length, including the empty string, leaves the result empty; for example, a
        // 17-character input returns an empty string.
        if (certNo!=null&&certNo.length()==15) {
        	retValue = IdcardUtil.fixIdcardTo18(certNo);
        }else if (certNo!=null&&certNo.length()==18){
        	retValue = IdcardUtil.fixIdcardTo15(certNo);
        }

        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 2;
        stResult.sStringValue(retValue);
        return stResult;
    }
}
