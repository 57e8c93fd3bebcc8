// Stand-in for the host loan system's module service factory: only the members this project calls.
// It knows the one service the rule functions ask for, the collection module's CsColnServiceInterface.
package com.yucheng.cmis.pub;

import java.util.HashMap;
import java.util.Map;

import com.yucheng.cmis.pub.exception.ComponentException;
import com.yucheng.cmis.retailloan.csColn.msi.CsColnServiceImpl;

/**
 * 模块服务工厂：按模块编号与服务编号取模块服务
 */
public class CMISModuleServiceFactory {

	private static CMISModuleServiceFactory instance = new CMISModuleServiceFactory();

	// 模块编号 + "." + 服务编号 -> 服务实例
	private Map<String, Object> serviceMap = new HashMap<String, Object>();

	private CMISModuleServiceFactory() {
		serviceMap.put("csColn.CsColnServiceInterface", new CsColnServiceImpl());
	}

	public static CMISModuleServiceFactory getInstance() {
		return instance;
	}

	/**
	 * 取模块服务
	 * 
	 * @param serviceId 服务编号
	 * @param moduleId 模块编号
	 * @return 服务实例
	 * @throws ComponentException 服务不存在
	 */
	public Object getModuleServiceById(String serviceId, String moduleId) throws ComponentException {
		Object service = serviceMap.get(moduleId + "." + serviceId);
		if (service == null) {
			throw new ComponentException("模块【" + moduleId + "】的服务【" + serviceId + "】不存在！");
		}
		return service;
	}
}
