package com.obmerex.shuffleserver.manager;

import com.obmerex.shufflestudio.permission.UserInfo;

/**
 * 用户管理接口，实现类由ShuffleServlet的userManagerClass参数指定
 */
public interface UserManagerImpl {

	/**
	 * 初始化，装载用户及权限信息
	 */
	public void init() throws Exception;

	/**
	 * 校验用户名和密码，成功时返回该用户信息
	 */
	public UserInfo verifyUser(String userName, String password) throws PermissionException;

	/**
	 * 判断用户是否拥有某一操作权限
	 */
	public boolean verifyPermission(String userName, String permissionType);

	/**
	 * 判断用户是否存在
	 */
	public boolean userExist(String userName);

	/**
	 * 获取用户信息
	 */
	public UserInfo getUserInfo(String userName);
}
