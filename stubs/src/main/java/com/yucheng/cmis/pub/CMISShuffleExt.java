// Stand-in for the host loan system's rule extension (named in a rule's extclassname): it hands the
// business objects the host sends along with a rule call (LcApplObj, LcApplApptObj, overdueMap,
// openday, retValueList, ...) to the run's resource map, where the loan system's rule functions read
// them with getResourceObj.
package com.yucheng.cmis.pub;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.ext.ShuffleExtClass;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 规则扩展：把随规则调用传入的业务对象（非规则参数的输入项）放入资源图
 */
public class CMISShuffleExt extends ShuffleExtClass {

	private static final Log log = LogFactory.getLog(CMISShuffleExt.class);

	/**
	 * @return Boolean.TRUE，规则继续执行
	 */
	@Override
	public Object doExecute(Map paramMap, Map resourceMap, Map valueMap) throws ShuffleException {
		Iterator iterator = valueMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// 规则参数留在值图中，其余有值的输入项为业务对象
			if (!paramMap.containsKey(entry.getKey()) && entry.getValue() != null) {
				resourceMap.put(entry.getKey(), entry.getValue());
				if (log.isDebugEnabled()) {
					log.debug("业务对象【" + entry.getKey() + "】已放入资源图");
				}
			}
		}
		return Boolean.TRUE;
	}
}
