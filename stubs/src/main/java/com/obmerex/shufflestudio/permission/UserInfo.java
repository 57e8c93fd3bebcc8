/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 登录用户，含密码、操作权限、会话标识和最近访问时间。
 */
package com.obmerex.shufflestudio.permission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	private String password;

	private String sessionId;

	private long timestamp;

	// 权限类型，如open、create、edit、delete、publish
	private List<String> permissions = new ArrayList<String>();

	public UserInfo() {
	}

	public UserInfo(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void addPermission(String permissionType) {
		permissions.add(permissionType);
	}

	public boolean hasPermission(String permissionType) {
		return permissions.contains(permissionType);
	}
}
