/*
 * Loads user names, passwords and permission types from userDefine.xml into a map and answers
 * login and permission checks from it. init must run before the other methods, because until then
 * the map is empty and every lookup fails.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.ShuffleServlet;
import com.obmerex.shufflestudio.permission.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GeneralUserManager implements UserManagerImpl {
	
	private String filePath = "";
	
	/**
	 * Static, so every instance shares the users loaded by any init call.
	 */
	static Map userInfoMap = new HashMap();
	
	public void init() throws Exception {

		filePath = ShuffleServlet.shufflepath + "\\userDefine.xml";
		if ((System.getProperty("file.separator") != null)
				&& (System.getProperty("file.separator").equals("/"))) {
			filePath = filePath.replaceAll("\\\\", "/");
		}

		// 使用java中的构造工厂，来创建DocumentBuilder 实例
		DocumentBuilder db = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		// 加载XML文档
		Document doc = db.parse(new File(filePath));
		// 获取文档的根结点
		Element root = doc.getDocumentElement();
		
		loadUserInfo(root);
	}
	
	private void loadUserInfo(Element root) {
		// getElementsByTagName matches "user" elements at any depth below the root, not just
		// direct children.
		NodeList userList = root.getElementsByTagName("user");
		for(int i=0; i<userList.getLength(); i++) {
			Element userNode = (Element)userList.item(i);
			// A missing attribute reads as an empty string, not null.
			String username = userNode.getAttribute("username");
			String password = userNode.getAttribute("password");
			UserInfo userInfo = new UserInfo(username, password);
			// If two user elements have the same username, the later one replaces the earlier.
			userInfoMap.put(username, userInfo);
			
			NodeList permissions = userNode.getElementsByTagName("permission");
			for(int j=0; j<permissions.getLength(); j++) {
				Element permissionNode = (Element)permissions.item(j);
				String pType = permissionNode.getAttribute("type");
				userInfo.addPermission(pType);
			}
		}
	}

	/**
	 * Throws a different message for a blank name, an unknown name and a wrong password. Returns
	 * the stored UserInfo only on a match.
	 */
	public UserInfo verifyUser(String userName, String password) throws PermissionException {
		if (userName == null || userName.trim().length() == 0) {
			throw new PermissionException("userName不能为空！");
		}
		
		if (!userInfoMap.containsKey(userName)) {
			throw new PermissionException("userName不存在！");
		} else {
			UserInfo aUser = (UserInfo)userInfoMap.get(userName);
			if (!aUser.getPassword().equals(password)) {
				throw new PermissionException("password输入错误！");
			} else {
				return aUser;
			}
		}
	}

	public boolean verifyPermission(String userName, String permissionType) {
		try {
			UserInfo aUser = (UserInfo)userInfoMap.get(userName);
			// For an unknown user, aUser is null. The exception this raises is caught below and
			// reported as false.
			if (!aUser.hasPermission(permissionType)) {
				return false;
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public boolean userExist(String userName) {
		if (userName == null || userName.trim().length() <= 0) return false;
		return userInfoMap.containsKey(userName);
	}

	public UserInfo getUserInfo(String userName) {
		// Returns null for names that were not loaded.
		return (UserInfo)userInfoMap.get(userName);
	}

}
