/*
 * Manages rule sets for the studio side of the server: each rule set is a row in sf_ruleSetInfo,
 * with version rows in sf_ruleSetVersion, plus Java-serialized RuleSetWrapper files in the wrapper
 * folder, either a working copy named <id>.ruleset or a checked-in copy named
 * <id>.<version>.version. The checkout column acts as a lock: null or "checkIn" means free, and
 * any other value is the user holding it. Most operations read or write the lock, then move or
 * rewrite files with createRuleSetFile, getRuleSetWrapper and deleteRuleSetFile, and report
 * through a ReturnObj built by setRObj. Database work goes through queryList, queryOne and
 * execute, which borrow a pooled connection from the shared DbControl, bind every parameter as a
 * string and release the connection. The same class also maintains the constant, variable,
 * transaction and guideline tables, and reads extension classes and organisation data.
 */
package com.obmerex.shuffleserver.factory;

import com.obmerex.shuffle.db.DbControl;
import com.obmerex.shuffle.org.OrgFactory;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.upgrade.ext.UNID;
import com.obmerex.shuffleserver.ShuffleServlet;
import com.obmerex.shuffleserver.manager.GeneralUserManager;
import com.obmerex.shuffleserver.manager.PermissionException;
import com.obmerex.shuffleserver.manager.PublishExtIF;
import com.obmerex.shuffleserver.manager.PublishManagerImpl;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.view.AppClassify;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;
import com.obmerex.shufflestudio.ui.view.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerFactory {
	/**
	 * Shared DbControl singleton set by the constructor; every helper and table method takes its
	 * connections from it and gives them back to it.
	 */
	DbControl db = null;

	public ServerFactory(){
		db = DbControl.getInstance();
	}
	
	/**
	 * Parses the XML file at filePath and hands the root element to
	 * FunctionsWrapper.translate2Wrapper; a missing file, a parse error or a conversion error is
	 * swallowed and yields null.
	 */
	public FunctionsWrapper getFunctions(String filePath){
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			//禁止解析外部实体
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External general and parameter entities are switched off, so the parser does not
			// load entity content from outside the file.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This local builder hides the db field within this method only.
			DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
			Document doc = db.parse(new File(filePath));
			Element root = doc.getDocumentElement();
			return FunctionsWrapper.translate2Wrapper(root);
		}catch(Exception ex){
		}
		return null;
	}
	
	/**
	 * Builds a UserInfo from the map's userName and password and returns it as the payload only
	 * when GeneralUserManager.verifyUser does not throw; a PermissionException becomes a failed
	 * result that carries its message.
	 */
	public ReturnObj login(Map map){
		UserInfo userInfo = new UserInfo();
		String userName = (String)map.get("userName");
		String password = (String)map.get("password");
		
		userInfo.setUserName(userName);
		userInfo.setPassword(password);
		// 按userDefine.xml中的用户校验用户名和密码
		try {
			new GeneralUserManager().verifyUser(userName, password);
		} catch (PermissionException e) {
			return setRObj(false, e.getMessage(), null);
		}
		
		ReturnObj obj = setRObj(true, "登陆成功", userInfo);
		
		return obj;
	}
	/**
	 * Checks out the rule set given by "name" for "userName": it refuses if another user holds the
	 * lock, copies the newest .version file into a fresh .ruleset working file, then writes the
	 * user into the checkout column. The file is written before the lock, so the lock update runs
	 * only once a working copy exists.
	 */
	public ReturnObj checkOut(Map map){
		ReturnObj obj = new ReturnObj();
		String name = (String)map.get("name");
		String userName = (String)map.get("userName");
		//先判断该规则集是否被有人checkOut
		String sqlStr = "select * from sf_ruleSetInfo where name=?"; 
		Map rsMap = null;
		try{
			rsMap = queryOne(sqlStr, name);
		}catch(SQLException e){
			obj = setRObj(false, "查询规则集基本信息出错", null);
			e.printStackTrace();
			return obj;
		}
		
		// queryList lowercases column labels, so the checkOut column is read as "checkout".
		// queryOne returns an empty map for an unknown name, which makes this null.
		String checkOut = (String)rsMap.get("checkout");

		// The lock is free when the value is null or "checkIn"; any other value is the holder's
		// user name and blocks the checkout, even if that name is the caller's own.
		if(!"checkIn".equals(checkOut)&&checkOut!=null){
			obj = setRObj(false, "该规则集已被用户"+checkOut+"锁定", null);
			return obj;
		}
		
		String version = null;
		try {
			// When no version rows exist this is "", so the file looked up next is
			// "<name>..version". For name "loan" that is loan..version, and the lookup then
			// reports a failure for the missing file.
			version = getVersionNum(name);
		} catch (SQLException e1) {
			obj = setRObj(false, "获取最新版本失败", null);
			e1.printStackTrace();
			return obj;
		} 
		
		try {
			obj = getRuleSetWrapper(name+"."+version,".version");
		} catch (Exception e) {
			obj = setRObj(false, "获取最新版本失败", null);
			e.printStackTrace();
			return obj;
		}
		
		if(!obj.isFlag()){
			return obj;
		}
		// Only reached when the lookup succeeded, so the payload is the deserialized latest
		// version.
		RuleSetWrapper rsWra = (RuleSetWrapper)obj.getObj();
		ReturnObj o = null;
		// The working copy is written as <id>.ruleset, using the wrapper's own id, which replaces
		// any older working file.
		o = createRuleSetFile(rsWra, ".ruleset");
		if(o.isFlag()==true){
			obj.setFlag(true);
		}else {
			return o;
		}
		
		String sql = "update sf_ruleSetInfo set checkOut=? where name=?";
		try{
			execute(sql, userName, name);
		}catch(SQLException e){
			obj = setRObj(false, "checkOut失败", null);
			e.printStackTrace();
			return obj;
		}
		
		return obj;
	}
	
	/**
	 * Returns the version string from the first row when rows are ordered by the version column in
	 * descending order, so the highest value under the database's ordering of that column wins; it
	 * returns "" when the rule set has no versions.
	 */
	public String getVersionNum(String name) throws SQLException{
		String sql = "select * from sf_ruleSetVersion where name=? order by version desc";
		List list = queryList(sql, name);
		if(list!=null&&list.size()>0){
			Map map = (Map)list.get(0);
			String version = (String)map.get("version");
			return version;
		}else {
			return "";
		}
	}
	/**
	 * Opens rule set rsId for userName. The lock holder receives its .ruleset working copy with
	 * editable=true; anyone else receives the newest .version file with editable=false. On success
	 * the payload is a map with keys "editable" and "rsWra".
	 */
	public ReturnObj open(Map map){
		ReturnObj rObj = new ReturnObj();
		String rsId = (String)map.get("rsId");
		String userName = (String)map.get("userName");
		
		RuleSetWrapper ruleSetWra = null;
		String sql = "select * from sf_ruleSetInfo where name=?";
		Map returnMap = new HashMap();
		Map rsMap;
		try {
			rsMap = queryOne(sql, rsId);
		} catch (SQLException e) {
			rObj = setRObj(false, "查询规则集基本信息出错", null);
			e.printStackTrace();
			return rObj;
		}
		String checkOut = (String)rsMap.get("checkout");
		// userName must be non-null here. A free lock (null or "checkIn") never equals a user
		// name, so such rule sets always take the read-only branch.
		if(userName.equals(checkOut)){//如果打开人就是锁定人，则返回的是ruleset文件，编辑权限为true
			try {
				rObj = getRuleSetWrapper(rsId,".ruleset");
			} catch (Exception e) {
				e.printStackTrace();
				rObj = setRObj(false, "得到.ruleset对象出错", null);
				return rObj;
			}
			if(rObj.isFlag()==true){
				returnMap.put("editable", true);
				returnMap.put("rsWra", rObj.getObj());
				rObj.setObj(returnMap);
			}
		}else{//如果打开人不是锁定人，则返回的是version文件，编辑权限为false
			String sqlStr = "select * from sf_ruleSetVersion where name=?";
			List list;
			try {
				// Confirms at least one version row exists, so a rule set with no versions is
				// reported as having none instead of failing on the ..version file lookup.
				list = queryList(sqlStr, rsId);
				if(list.size()==0){
					rObj = setRObj(false, "该规则集当前无历史版本", null);
					return rObj;
				}
			} catch (SQLException e1) {
				rObj = setRObj(false, "查询历史版本信息出错", null);
				e1.printStackTrace();
				return rObj;
			}
			
			String version = null;
			try {
				version = getVersionNum(rsId);
			} catch (SQLException e1) {
				rObj = setRObj(false, "获取最新版本失败", null);
				e1.printStackTrace(); 
				return rObj;
			} 
			try {
				rObj = getRuleSetWrapper(rsId+"."+version,".version");
			} catch (Exception e) {
				e.printStackTrace();
				return rObj;
			} 
			if(rObj.isFlag()==true){
				returnMap.put("editable", false);
				returnMap.put("rsWra", rObj.getObj());
				rObj.setObj(returnMap);
			}
		}
		if(!rObj.isFlag()){
			return rObj;
		}
		rObj.setFlag(true);
		return rObj;
	}
	/**
	 * Loads the newest checked-in version of ruleSetId from its .version file; the payload is the
	 * RuleSetWrapper. It does not look at the lock or at the working copy.
	 */
	public ReturnObj getRuleSet(Map map){
		ReturnObj rObj = new ReturnObj();
		rObj.setFlag(false);
		String ruleSetId = (String)map.get("ruleSetId");
		
		RuleSetWrapper ruleSetWra = null;
		String version = null;
		try {
			version = getVersionNum(ruleSetId);
		} catch (SQLException e1) {
			rObj = setRObj(false, "获取最新版本失败", null);
			e1.printStackTrace(); 
			return rObj;
		}
		try {
			rObj = getRuleSetWrapper(ruleSetId+"."+version,".version");
		} catch (Exception e) {
			e.printStackTrace();
			return rObj;
		} 
	
		return rObj;
	}
	/**
	 * Loads the newest version like getRuleSet and then replaces the payload with the ModelWrapper
	 * that RuleSetWrapper.getRule returns for ruleId.
	 */
	public ReturnObj getRule(Map map){
		ReturnObj rObj = new ReturnObj();
		rObj.setFlag(false);
		String ruleSetId = (String)map.get("ruleSetId");
		String ruleId = (String)map.get("ruleId");
		
        
		RuleSetWrapper ruleSetWra = null;
		String version = null;
		try {
			version = getVersionNum(ruleSetId);
		} catch (SQLException e1) {
			rObj = setRObj(false, "获取最新版本失败", null);
			e1.printStackTrace(); 
			return rObj;
		}
		try {
			rObj = getRuleSetWrapper(ruleSetId+"."+version,".version");
		} catch (Exception e) {
			e.printStackTrace();
			return rObj;
		} 
		if(rObj.isFlag()==true){
			RuleSetWrapper rsWrapper = (RuleSetWrapper)rObj.getObj();
			ModelWrapper wm = rsWrapper.getRule(ruleId);
			rObj.setObj(wm);
		}
		return rObj;
	}
	
	/**
	 * Lists rule sets as RuleSetInfo objects. With a "sysid" key only that system's rows are read;
	 * without it only rows whose sysid is null or empty. An empty list still counts as success.
	 */
	public ReturnObj getAllRuleSet(Map uMap){
		ReturnObj rObj = new ReturnObj();
		String userName = (String)uMap.get("userName");

		String sql = "select * from sf_ruleSetInfo";
		Object[] params = new Object[0];
		if(uMap.containsKey("sysid")) {
			sql+=" where sysid=?";
			// The key's presence picks the filter, so a "sysid" entry holding null is bound as SQL
			// NULL, and "sysid=?" with NULL matches no rows.
			params = new Object[]{(String)uMap.get("sysid")};
		}
		else{
			sql+=" where sysid is null or sysid=''";
		}
		List list = null;
		try {
			list = queryList(sql, params);
		} catch (SQLException e) {
			rObj = setRObj(false, "查询数据库表出错", null);
			e.printStackTrace();
			return rObj;
		}
		List resultList = new ArrayList();
		for(int i=0;i<list.size();i++){
			Map map = (Map)list.get(i);
			String forder = (String)map.get("forder");
			String id = (String)map.get("name");
			String name = (String)map.get("cnname");
			String desc = (String)map.get("descinfo");
			String checkOut = (String)map.get("checkout");
			
			// The name column becomes the id and cnname becomes the display name; descinfo fills
			// both the info property and the desc field.
			RuleSetInfo ruleSetInfo = new RuleSetInfo(id,name);
			ruleSetInfo.setForder(forder);
			ruleSetInfo.setInfo(desc);
			ruleSetInfo.setCheckOut(checkOut);
			ruleSetInfo.desc=(String)map.get("descinfo");
			ruleSetInfo.levels=(String)map.get("levels");
			ruleSetInfo.type=(String)map.get("type");
			ruleSetInfo.appsign=(String)map.get("appsign");
			ruleSetInfo.setPublishExtClass((String)map.get("publishext"));
			
			resultList.add(ruleSetInfo);
		}
		rObj = setRObj(true, "查询成功", resultList);
		return rObj;
	}
	/**
	 * Lists application folders (forder, cnname, descinfo) filtered by sysid like getAllRuleSet,
	 * except that an empty result is a failure whose payload is the empty list.
	 */
	public ReturnObj getAllAppClassify(Map uMap){
		ReturnObj rObj = new ReturnObj();
		
		String sql = "select * from sf_appClassify";
		Object[] params = new Object[0];
		if(uMap.containsKey("sysid")) {
			sql+=" where sysid=?";
			params = new Object[]{(String)uMap.get("sysid")};
		}
		else{
			sql+=" where sysid is null or sysid=''";
		}
		
		List list = null;
		try {
			list = queryList(sql, params);
		} catch (SQLException e) {
			rObj = setRObj(false, "查询数据库表出错", null);
			e.printStackTrace();
			return rObj;
		}
		List resultList = new ArrayList();
		for(int i=0;i<list.size();i++){
			Map map = (Map)list.get(i);
			String forder = (String)map.get("forder");
			String cnname = (String)map.get("cnname");
			String descInfo = (String)map.get("descinfo");
			
			AppClassify app = new AppClassify(forder,cnname);
			app.setInfo(descInfo);

			resultList.add(app);
		}
		if(resultList.size()==0){
			rObj = setRObj(false, "未查到相应记录", resultList);
			return rObj;
		}
		rObj = setRObj(true, "查询成功", resultList);
		
		return rObj;
	}
	
	/**
	 * Deletes the application folder named by "forder", but only when no rule set row points to
	 * it. Every sf_ruleSetInfo row is read and the folders are compared in Java, not in SQL.
	 */
	public ReturnObj deleteApp(Map map){
		ReturnObj rObj = new ReturnObj();
		String forder = (String)map.get("forder");
		
		//先从规则集基本信息表中查询该应用分类目录下是否有规则集
		String sql = "select * from sf_ruleSetInfo";
		List list = new ArrayList();
		try {
			list = db.queryAllInfos(sql);
			if(list.size()==0){
			}else {
				for(int i=0;i<list.size();i++){
					Map rsMap = (Map)list.get(i);
					String rsForder = (String)rsMap.get("forder");
					if(rsForder.equals(forder)){
						rObj = setRObj(false, "该应用分类下存在规则集，无法删除！", null);
						return rObj;
					}
				}
			}
			String sqlStr = "delete from sf_appClassify where forder=?";
			// execute either returns true or throws, so database failures arrive in the
			// SQLException handler below.
			boolean flag = execute(sqlStr, forder);
			if(flag==false){
				rObj = setRObj(false, "删除应用分类信息时出错", null);
				return rObj;
			}
		}catch (SQLException e) {
			rObj = setRObj(false, "查询规则集基本信息出错", null);
			e.printStackTrace();
			return rObj;
		}
		rObj.setFlag(true);
		return rObj;
	}
	/**
	 * Moves rule set rsId to folder forder. Allowed when the lock is free or held by the caller;
	 * only the forder column changes, the files stay where they are.
	 */
	public ReturnObj move(Map map){
		ReturnObj rObj = new ReturnObj();
		String userName = (String)map.get("userName");
		String forder = (String)map.get("forder");
		String rsId = (String)map.get("rsId");
		
		//先查询该rsId的锁定状态，检查是否被用户锁定
		String SQLString = "select * from sf_ruleSetInfo where name=?";
		String checkOut = null;
		try{
			Map oldMap = queryOne(SQLString, rsId);
			checkOut = (String)oldMap.get("checkout");
			if(checkOut!=null&&!checkOut.equals(userName)&&!checkOut.equals("checkIn")){
				rObj = setRObj(false, "该规则集已被用户"+checkOut+"锁定，您无法移动", null);
				return rObj;
			}
		} catch (SQLException e2) {
			e2.printStackTrace();
			rObj = setRObj(false, "查询规则集信息表失败", null);
			return rObj;
		}
		String sql = "update sf_ruleSetInfo set forder=? where name=?";
		try{
			boolean flag = execute(sql, forder, rsId);
			if(flag==true){
				rObj.setFlag(true);
			}else{
				rObj = setRObj(false, "更改规则集目录信息出错", null);
				return rObj;
			}
		}catch(SQLException e){
			rObj = setRObj(false, "更改规则集目录信息出错", null);
			e.printStackTrace();
			return rObj;
		}
		return rObj;
	}
	/**
	 * Lists the versions of rsId in ascending version order as VersionInfo objects. A rule set
	 * without versions yields a failure whose payload is still an empty list, which the delete
	 * methods depend on; a SQL error yields a null payload.
	 */
	public ReturnObj queryVersions(String rsId){
		ReturnObj obj = new ReturnObj();
		String sql = "select * from sf_ruleSetVersion where name=? order by version";
		try {
			List list = queryList(sql, rsId);
			List resultList = new ArrayList();
			for(int i=0;i<list.size();i++){
				Map map = (Map)list.get(i);
				String name = (String)map.get("name");
				String version = (String)map.get("version");
				String versionDesc = (String)map.get("versiondesc");
				String pubInfo = (String)map.get("pubinfo");
				VersionInfo versionInfo = new VersionInfo();
				versionInfo.setName(name);
				versionInfo.setVersion(version);
				versionInfo.setVersionDesc(versionDesc);
				versionInfo.setPubInfo(pubInfo);
				resultList.add(versionInfo);
			}
			if(resultList.size()==0){
				obj = setRObj(false, "该规则集未创建历史版本", resultList);
				return obj;
			}
			obj = setRObj(true, "查询版本信息成功",resultList);
			return obj;
		} catch (SQLException e) {
			obj = setRObj(false, "查询版本信息失败", null);
			e.printStackTrace();
			return obj;
		}
	}
	/**
	 * name must already combine id and version, for example "loan.3", which reads loan.3.version.
	 */
	public ReturnObj getVersionWra(String name) throws IOException, ClassNotFoundException{
		ReturnObj obj = new ReturnObj();
		obj = getRuleSetWrapper(name, ".version");
		return obj;
	}
	
	/**
	 * Deletes rule set rsId. The lock is checked first, then the info row is deleted, then the
	 * .ruleset file if the caller holds the lock, and, when delAll is "yes", all version rows and
	 * every listed .version file. Each step auto-commits, so steps done before a failure stay
	 * done.
	 */
	public ReturnObj deleteRuleSet(Map map){
		ReturnObj rObj = new ReturnObj();
		String ruleSetId = (String)map.get("rsId");
		String delAll = (String)map.get("delAll");
		String userName = (String)map.get("userName");
		
		//先查询规则集的检出状态，如果是check out状态，而且不是被自己检出，则不允许删除
		String sqlString = "select * from sf_ruleSetInfo where name=?";
		Map rsMap = new HashMap();
		try {
			rsMap = queryOne(sqlString, ruleSetId);
		} catch (SQLException e) {
			rObj = setRObj(false, "查询规则集基本信息出错", null);
			e.printStackTrace();
			return rObj;
		}
		// An unknown rsId gives an empty map, so checkOut is null and the lock check passes.
		String checkOut = (String)rsMap.get("checkout");
		if(checkOut!=null&&!"checkIn".equals(checkOut)&&!userName.equals(checkOut)){
			rObj = setRObj(false, "该规则集被用户"+checkOut+"锁定，您无法删除", null);
			return rObj;
		}
		
		boolean flag = false;
		String sqlStr = "delete from sf_ruleSetInfo where name=?";
		try {
			flag = execute(sqlStr, ruleSetId);
			rObj = setRObj(true, "删除基本信息成功", null);
		} catch (Exception e) {
			rObj = setRObj(false, "删除规则集基本信息失败", null);
			return rObj;
		}
		// Only the lock holder can have a working file, so a null or "checkIn" lock skips this
		// file deletion.
		if(checkOut!=null&&checkOut.equals(userName)){
			rObj = deleteRuleSetFile(ruleSetId, ".ruleset");
		}
		
		// delAll must be non-null. When it is not "yes", the version rows and files are kept.
		if(delAll.equals("yes")){
			// queryVersions puts an empty list in the payload when no versions exist, so size()
			// works here. It is called before the rows are deleted, because the file names come
			// from those rows.
			List<VersionInfo> verList = (List)queryVersions(ruleSetId).getObj();
			if(verList.size()==0)return rObj;
			String sql = "delete from sf_ruleSetVersion where name=?";
			try {
				execute(sql, ruleSetId);
			} catch (SQLException e) {
				e.printStackTrace();
				rObj = setRObj(false, "删除规则集版本信息失败", null);
				return rObj;
			}
			// The result reports only the last file deletion; earlier outcomes are overwritten.
			for(int i=0;i<verList.size();i++){
				VersionInfo verInfo = (VersionInfo)verList.get(i);
				String version = verInfo.getVersion();
				rObj = deleteRuleSetFile(ruleSetId+"."+version,".version");
			}
			return rObj;
		}
		
		return rObj;
	}
	
	/**
	 * Removes the versions of rsId whose pubInfo is "unpublished". The list is read before the
	 * rows are deleted so their pubInfo is still known for choosing files. Rows match
	 * 'unpublished' through SQL, while files are chosen by a case-insensitive match on the listed
	 * pubInfo.
	 */
	public ReturnObj deleteRuleSetUnpublished(Map map){
		ReturnObj rObj = new ReturnObj();
		String ruleSetId = (String)map.get("rsId");
		
		List<VersionInfo> verList = (List)queryVersions(ruleSetId).getObj();
		// With no versions it returns the ReturnObj created at the start, untouched by setRObj.
		if(verList.size()==0)return rObj;
		String sql = "delete from sf_ruleSetVersion where name=? and pubinfo='unpublished'";
		try {
			execute(sql, ruleSetId);
		} catch (SQLException e) {
			e.printStackTrace();
			rObj = setRObj(false, "删除规则集版本信息失败", null);
			return rObj;
		}
		for(int i=0;i<verList.size();i++){
			VersionInfo verInfo = (VersionInfo)verList.get(i);
			if(verInfo.getPubInfo()!=null&&verInfo.getPubInfo().equalsIgnoreCase("unpublished")){
				String version = verInfo.getVersion();
				rObj = deleteRuleSetFile(ruleSetId+"."+version,".version");
			}
		}
		
		return rObj;
	}
	
	/**
	 * Deletes one version row and then the file <rsId>.<version>.version. If the file is missing
	 * the result is a failure even though the row is already gone.
	 */
	public ReturnObj deleteRuleSetVersion(Map map){
		ReturnObj rObj = new ReturnObj();
		String rsId = (String)map.get("rsId");
		String version = (String)map.get("version");

		String sql ="delete from sf_ruleSetVersion where name=? and version=?";
		try {
			execute(sql, rsId, version);
		} catch (SQLException e) {
			e.printStackTrace();
			rObj = setRObj(false, "删除规则集版本信息失败", null);
			return rObj;
		}
		rObj = deleteRuleSetFile(rsId + "." + version,".version");
		
		return rObj;
	}
	/**
	 * Restores an older version as the working copy. When the lock is free or held by the caller,
	 * it reads <name>.<version>.version, replaces <name>.ruleset with it and, if the state was
	 * "checkIn", locks the rule set to the caller. The payload is the restored wrapper.
	 */
	public ReturnObj retrieveVersion(Map map){
		ReturnObj rObj = new ReturnObj();
		String userName = (String)map.get("userName");
		String name = (String)map.get("name");
		String version = (String)map.get("version");
		
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		Map rsMap = null;
		try{
			rsMap = queryOne(sqlStr, name);
			String checkOut = (String)rsMap.get("checkout");
			if(!"checkIn".equals(checkOut)&&!userName.equals(checkOut)&&!checkOut.equals(null)){
				rObj = setRObj(false, "该规则集已被用户"+checkOut+"锁定，您无法进行恢复", null);
				return rObj;
			}
			RuleSetWrapper rsWra = null;
			try {
				// Any read error becomes a failed result, which the flag check below returns.
				rObj = getVersionWra(name+"."+version);
			} catch (Exception e1) {
				rObj = setRObj(false, "得到最新版本规则集失败", null);
				e1.printStackTrace();
			}
			if(!rObj.isFlag()){
				return rObj;
			}
			rsWra = (RuleSetWrapper)rObj.getObj();
			String path = ShuffleServlet.getWrapperFolderPath();
			// The existing working file is deleted before the version is written under the same
			// name.
			File file = new File(path+"/"+name+".ruleset");
			if(file.exists()){
				file.delete();
			}
			//根据验证信息来决定要不要修改checkOut状态
				rObj = createRuleSetFile(rsWra, ".ruleset");
				if(rObj.isFlag()==false){
					return rObj;
				}
				// Only the exact "checkIn" state is changed to the caller's name; a caller who
				// already holds the lock keeps it unchanged.
				if("checkIn".equals(checkOut)){
					String sql ="update sf_ruleSetInfo set checkOut=? where name=?";
					boolean flag = execute(sql, userName, name);
					if(flag==false){
						rObj = setRObj(false, "更改规则集checkOut状态出错", null);
					}
				}
				rObj = setRObj(true, "恢复成功", rsWra);
		}catch(SQLException e){
			rObj = setRObj(false, "查询规则集基本信息出错", null);
			e.printStackTrace();
			return rObj;
		}
		
		return rObj;
	}
	
	/**
	 * Publishes version "version" of rule set "id". It marks every version unpublished and then
	 * the chosen one published, loads that version's file, stamps the version on the wrapper, and
	 * sends its publishSource() to publishManager under the name <id>.rule in the rule set's
	 * folder. Finally it runs the optional extension class on the wrapper.
	 */
	public ReturnObj publish(Map map,PublishManagerImpl publishManager){
		ReturnObj rObj = new ReturnObj();
		String userName = (String)map.get("userName");
		String id = (String)map.get("id");
		String version = (String)map.get("version");
		
		//先查询应用分类目录
		String SQL = "select * from sf_ruleSetInfo where name=?";
		Map rsInfoMap = new HashMap();
		String forder = null;
		try{
			rsInfoMap = queryOne(SQL, id);
			forder = (String)rsInfoMap.get("forder");
		}catch(SQLException e1){
			e1.printStackTrace();
			rObj = setRObj(false, "查询应用分类目录失败", null);
			return rObj;
		}
		
		//先把所有的版本都更新一遍
		String sql = "update sf_ruleSetVersion set pubInfo='unpublished' where name=?";
		try {
			boolean flag = execute(sql, id);
			if(flag == false){
				rObj = setRObj(false, "更新版本信息时出错", null);
				return rObj;
			}
		} catch (SQLException e) {
			rObj = setRObj(false, "更新版本信息时出错", null);
			e.printStackTrace();
			return rObj;
		}
		String sqlStr = "update sf_ruleSetVersion set pubInfo='published' where name=? and version=?";
		try{
			boolean flag = execute(sqlStr, id, version);
			if(flag==false){
				rObj = setRObj(false, "更新失败", null);
				return rObj;
			}
		}catch(SQLException e2){
			rObj = setRObj(false, "更新版本信息时出错", null);
			e2.printStackTrace();
			return rObj;
		}
		try{
			ReturnObj rsReturnObj = getRuleSetWrapper(id+"."+version, ".version");
			RuleSetWrapper rsWra = (RuleSetWrapper)rsReturnObj.getObj();
			// The version number is set on the loaded wrapper before publishSource() builds the
			// output.
			rsWra.version=version;
			Source source = rsWra.publishSource();
			publishManager.publish2TargetServer(source,forder,id+".rule");

			String publishExtClass = rsWra.publishExtClass;
			// The trimmed class name must be longer than one character; "" or "x" skip the
			// extension. The class must have a public no-argument constructor and implement
			// PublishExtIF, otherwise the cast or instantiation throws and the publish is reported
			// as failed.
			if(publishExtClass!=null&&publishExtClass.trim().length()>1){
				PublishExtIF pe = (PublishExtIF)Class.forName(publishExtClass).newInstance();
				pe.doExecute(rsWra);
			}
		}catch(Exception e){
			rObj = setRObj(false, "发布规则集出现异常", null);
			e.printStackTrace();
			return rObj;
		}
		
		rObj.setFlag(true);
		return rObj;
	}
	
	/**
	 * Creates a new rule set: it refuses an id already present in sf_ruleSetInfo, writes a fresh
	 * <id>.ruleset built by RuleSetWrapper.createRuleSet, then inserts the info row with checkOut
	 * set to the creator, so a new rule set starts locked by the user who made it.
	 */
	public ReturnObj insertRuleSet(Map map){
		ReturnObj rObj = new ReturnObj();
		String id = (String)map.get("id");
		String name = (String)map.get("name");
		String desc = (String)map.get("desc");
		String forder = (String)map.get("forder");
		String userName = (String)map.get("userName");
		
		//先查询，这个id是否已经存在
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		try {
			Map m = queryOne(sqlStr, id);
			// queryOne returns an empty map when no row matches, so size 0 means the id is free.
			if(m.size()==0){
				//就是不存在，可以插入
			}else{
				rObj = setRObj(false, "该规则集已存在，请更换规则集名称！", null);
				return rObj;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false, "查询规则集信息表失败[SQLException]", null);
			return rObj;
		}
		
		//先创建一个规则集文件
		RuleSetWrapper wrapper = RuleSetWrapper.createRuleSet(id, name);
		wrapper.desc=desc;
		wrapper.levels=(String)map.get("levels");
		wrapper.type=(String)map.get("type");
		wrapper.appsign=(String)map.get("appsign");
		wrapper.publishExtClass = (String)map.get("publishext");
		
			// The file is written before the row is inserted. If the insert fails, the working
			// file is left in the folder.
			rObj = createRuleSetFile(wrapper,".ruleset");
			if(rObj.isFlag()==false){
				return rObj;
			}
			
			String sql ="";
			Object[] params = null;
			// The sysid column is filled only when the caller supplies the key, which matches the
			// filters in getAllRuleSet and getAllAppClassify.
			if(map.containsKey("sysid")){
				sql = "insert into sf_ruleSetInfo(name,cnname,descInfo,forder,checkOut,levels,type,appsign,publishext,sysid) values(?,?,?,?,?,?,?,?,?,?)";
				params = new Object[]{id,name,desc,forder,userName,(String)map.get("levels"),(String)map.get("type"),(String)map.get("appsign"),(String)map.get("publishext"),(String)map.get("sysid")};
				
			}
			else{
				sql = "insert into sf_ruleSetInfo(name,cnname,descInfo,forder,checkOut,levels,type,appsign,publishext) values(?,?,?,?,?,?,?,?,?)";
				params = new Object[]{id,name,desc,forder,userName,(String)map.get("levels"),(String)map.get("type"),(String)map.get("appsign"),(String)map.get("publishext")};
			}
			
			try{
				execute(sql, params);
			}catch(SQLException e){
				rObj = setRObj(false, "插入规则集基本信息失败", null);
				return rObj;
			}
			rObj = setRObj(true, "创建规则集成功", null);
			return rObj;
	}
	
	/**
	 * Reports existence through the flag: true means a row with this id exists, false means it
	 * does not or the query failed, and the message tells these apart.
	 */
	public ReturnObj ifRuleSetExist(Map map){
		ReturnObj rObj = new ReturnObj();
		String id = (String)map.get("id");
		
		//先查询，这个id是否已经存在
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		try {
			Map m = queryOne(sqlStr, id);
			if(m.size()==0){
				rObj = setRObj(false, "该规则集不存在",null);
			}else{
				rObj = setRObj(true, "该规则集已存在",null);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false, "查询规则集信息表失败[SQLException]", null);
			return rObj;
		}
		
		return rObj;
	}
	
	/**
	 * Imports a RuleSetWrapper passed in the map. Its id and name come from the wrapper, while the
	 * description, folder and the other columns come from the map. It works like insertRuleSet:
	 * reject duplicates, write the working file, then insert the row locked to the importing user.
	 * No sysid is stored.
	 */
	public ReturnObj importRS(Map map){
		ReturnObj rObj = new ReturnObj();
		String forder = (String)map.get("forder");
		String descInfo = (String)map.get("descInfo");
		RuleSetWrapper rsWra = (RuleSetWrapper)map.get("rsWra");
		String id = rsWra.getId();
		String name = rsWra.getName();
		String userName = (String)map.get("userName");
		
		//先查询，这个id是否已经存在
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		try {
			Map m = queryOne(sqlStr, id);
			if(m.size()==0){
				//就是不存在，可以插入
			}else{
				rObj = setRObj(false, "该规则集已存在，请更换规则集名称！", null);
				return rObj;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false, "查询规则集信息表失败[SQLException]", null);
			return rObj;
		}
		
			rObj = createRuleSetFile(rsWra,".ruleset");
			if(rObj.isFlag()==false){
				return rObj;
			}
			
			String sql = "insert into sf_ruleSetInfo(name,cnname,descInfo,forder,checkOut,levels,type,appsign,publishext) values(?,?,?,?,?,?,?,?,?)";
			
			try{
				execute(sql, id, name, descInfo, forder, userName, (String)map.get("levels"), (String)map.get("type"), (String)map.get("appsign"), (String)map.get("publishext"));
			}catch(SQLException e){
				rObj = setRObj(false, "插入规则集基本信息失败", null);
				return rObj;
			}
			rObj = setRObj(true, "创建规则集成功", null);
			return rObj;
	}
	
	/**
	 * Overwrites <id>.ruleset with the wrapper from the map, using the wrapper's own id; the lock
	 * is not checked here.
	 */
	public ReturnObj saveRuleSet(Map map){
		ReturnObj rObj = new ReturnObj();
		RuleSetWrapper wrapper = (RuleSetWrapper)map.get("rsWra");
		
		    //更新规则集wrapper文件
			rObj = createRuleSetFile(wrapper,".ruleset");
			if(rObj.isFlag()==false){
				return rObj;
			}
		return rObj;
	}
	
	/**
	 * Checks in the working copy as a new version. For name "loan" and version "3", loan.ruleset
	 * is renamed to loan.3.version, a version row is inserted with pubInfo 'unpublished', and the
	 * lock column is set to 'checkIn'.
	 */
	public ReturnObj checkIn(Map map){
		ReturnObj rObj = new ReturnObj();

		String name = (String)map.get("name");
		String version = (String)map.get("version");
		String versionDesc = (String)map.get("versionDesc");
		String userName = (String)map.get("userName");
		
		try{
			//将.ruleset文件重命名为版本文件
			String path = ShuffleServlet.getWrapperFolderPath();
			File file = new File(path+"/"+name+".ruleset");
			if(!file.exists()){
				rObj = setRObj(false, "规则集.ruleset文件不存在", null);
				return rObj;
			}
			File vFile = new File(path+"/"+name+"."+version+".version");
			// renameTo reports failure only through its return value, and the result can depend on
			// the platform, for example when the target file already exists.
			if(!file.renameTo(vFile)){
				rObj = setRObj(false, "重命名出现异常", null);
				return rObj;
			}
		}catch(Exception e){
			rObj = setRObj(false, "重命名出现异常", null);
			return rObj;
		}
		//将新创建的版本信息插入数据库
		String sql = "insert into sf_ruleSetVersion(name,version,versionDesc,pubInfo) values(?,?,?,'unpublished')";
		try {
			execute(sql, name, version, versionDesc);
		} catch (SQLException e) {
			rObj = setRObj(false, "插入版本信息失败", null);
			e.printStackTrace();
			return rObj;
		}
		//将规则集基本信息表中的checkOut状态更改
		String sqlStr = "update sf_ruleSetInfo set checkOut='checkIn' where name=?";
		try {
			execute(sqlStr, name);
		} catch (SQLException e) {
			rObj = setRObj(false, "修改checkOut状态出错", null);
			e.printStackTrace();
			return rObj;
		}
		rObj.setFlag(true);
		return rObj;
	}
	
	/**
	 * Creates an application folder after checking the forder key is not already used; the sysid
	 * column is written only when the map has that key.
	 */
	public ReturnObj createApp(Map map){
		ReturnObj rObj = new ReturnObj();
		String forder = (String)map.get("forder");
		String cnname = (String)map.get("cnname");
		String descInfo = (String)map.get("descInfo");
		//先查询该应用分类是否已存在
		String sql = "select * from sf_appClassify where forder=?";
		try{
			Map m = queryOne(sql, forder);
			if(m.size()==0){
			}else{
				rObj = setRObj(false, "该应用分类已存在，请更换名称", null);
				return rObj;
			}
		}catch(SQLException e){
			rObj = setRObj(false, "查询应用分类信息出错", null);
			e.printStackTrace();
			return rObj;
		}
		
		String sqlStr = "";
		Object[] params = null;
		if(map.containsKey("sysid")){
			sqlStr = "insert into sf_appClassify(forder,cnname,descInfo,sysid) values(?,?,?,?)";
			params = new Object[]{forder,cnname,descInfo,(String)map.get("sysid")};
		}
		else{
			sqlStr = "insert into sf_appClassify(forder,cnname,descInfo) values(?,?,?)";
			params = new Object[]{forder,cnname,descInfo};
		}
		try{
			execute(sqlStr, params);
		}catch(SQLException e){
			rObj = setRObj(false, "新增应用分类信息", null);
			e.printStackTrace();
			return rObj;
		}
		rObj.setFlag(true);
		return rObj;
	}
	
	/**
	 * Renames rule set oldId to id and updates its display name, description and other columns. It
	 * rejects an id taken by another rule set and a lock held by someone else. It rewrites the
	 * working file when the caller holds the lock, updates the info row, re-saves every version
	 * file under the new id and marks all versions unpublished.
	 */
	public ReturnObj rename(Map map){
		ReturnObj rObj = new ReturnObj();
		String id = (String)map.get("id");
		String name = (String)map.get("name");
		String oldId = (String)map.get("oldId");
		String userName = (String)map.get("userName");
		
		//修改前先查询该规则集是否已存在，名称无重复
		String SQL = "select * from sf_ruleSetInfo where name=?";
		Map m;
		try {
			m = queryOne(SQL, id);
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false, "查询规则集信息表失败", null);
			return rObj;
		}
		// Keeping the same id is allowed so that only the other fields change; in that case the
		// row found is the rule set itself.
		if(m.size()==0||id.equals(oldId)){
			//名称不重复，可以重命名
		}else{
			rObj = setRObj(false, "规则集名称已存在，请更换！", null);
			return rObj;
		}
		
		//先查询该rsId的锁定状态，检查是否被用户锁定
		String SQLString = "select * from sf_ruleSetInfo where name=?";
		String checkOut = null;
		try{
			Map oldMap = queryOne(SQLString, oldId);
			checkOut = (String)oldMap.get("checkout");
			if(checkOut!=null&&!checkOut.equals(userName)&&!checkOut.equals("checkIn")){
				rObj = setRObj(false, "该规则集已被用户"+checkOut+"锁定，您无法进行重命名", null);
				return rObj;
			}
		} catch (SQLException e2) {
			e2.printStackTrace();
			rObj = setRObj(false, "查询规则集信息表失败", null);
			return rObj;
		}
		
		String path = ShuffleServlet.getWrapperFolderPath();
		RuleSetWrapper rsWra = null;
		// Only the lock holder has a working file, so only then is the .ruleset reloaded, given
		// the new fields, deleted and rewritten as <id>.ruleset.
		if(checkOut!=null&&checkOut.equals(userName)){
			
		File file = new File(path+"/"+oldId+".ruleset");
		if(!file.exists()){
			rObj = setRObj(false, ".ruleset文件不存在", null);
			return rObj;
		}
			try {
				rObj = getRuleSetWrapper(oldId, ".ruleset");
			} catch (Exception e1) {
				rObj = setRObj(false, "获得.ruleset对象失败", null);
				e1.printStackTrace();
				return rObj;
			}
			rsWra = (RuleSetWrapper)rObj.getObj();
			rsWra.setId(id);
			rsWra.setName(name);
			rsWra.setDesc((String)map.get("desc"));
			rsWra.levels=(String)map.get("levels");
			rsWra.type=(String)map.get("type");
			rsWra.appsign=(String)map.get("appsign");
			rsWra.publishExtClass = (String)map.get("publishext");
			
			file.delete();
			createRuleSetFile(rsWra, ".ruleset");
			
		}
		
		String sql = "update sf_ruleSetInfo set name=?,cnname=?,descInfo=?,levels=?,type=?,appsign=?,publishext=? where name=?";
		try {
			execute(sql, id, name, (String)map.get("desc"), (String)map.get("levels"), (String)map.get("type"), (String)map.get("appsign"), (String)map.get("publishext"), oldId);
		} catch (SQLException e) {
			rObj = setRObj(false, "更新规则集信息表失败", null);
			e.printStackTrace();
			return rObj;
		}
		//如果有历史版本，还需要将历史版本文件重命名
		String sqlStr = "select * from sf_ruleSetVersion where name=?";
		List list = new ArrayList();
		try {
			list = queryList(sqlStr, oldId);
		} catch (SQLException e) {
			rObj = setRObj(false, "查询规则集版本信息失败", null);
			e.printStackTrace();
			return rObj;
		}
		if(list.size()==0){
		}else{
			File directory = new File(path);
			File[] verFile = directory.listFiles();
			for(int i=0;i<verFile.length;i++){
				String fileName = verFile[i].getName();
				// The id is everything before the first dot, so "loan.3.version" gives "loan".
				// This scan runs after the working file has been rewritten under the new id.
				String subName = fileName.substring(0,fileName.indexOf("."));
				if(subName.equals(oldId)){
					try {
						// fileName already carries its extension, so the extension argument is
						// empty.
						rObj = getRuleSetWrapper(fileName,"");
					} catch (Exception e1) {
						rObj = setRObj(false, "获得.version对象失败", null);
						e1.printStackTrace();
						return rObj;
					}
					RuleSetWrapper verWra = (RuleSetWrapper)rObj.getObj();
					verWra.setId(id);
					verWra.setName(name);
					
					verFile[i].delete();
					// The part from the first dot onward is kept, so loan.3.version with new id
					// "credit" is rewritten as credit.3.version.
					createRuleSetFile(verWra, fileName.substring(fileName.indexOf(".")));
				}
			}
			
			//更新版本信息表
			String sqlString = "update sf_ruleSetVersion set name=?,pubInfo='unpublished' where name=?";
			try{
				execute(sqlString, id, oldId);
			}catch(SQLException e){
				rObj = setRObj(false, "更新版本信息失败", null);
				e.printStackTrace();
				return rObj;
			}
		}
		rObj = setRObj(true, "重命名成功", rsWra);
		return rObj;
	}
	
	
	/** 创建规则集文件 */
	public ReturnObj createRuleSetFile(RuleSetWrapper wrapper,String expandName){
		ReturnObj rObj = new ReturnObj();
		String name = wrapper.getId();
		try {
			String path = ShuffleServlet.getWrapperFolderPath();
			File file = new File(path+"/"+name+expandName);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					rObj = setRObj(false, "创建文件失败", null);
					e.printStackTrace();
					return rObj;
				}
			}
			FileOutputStream stream = new FileOutputStream(file);
			try{
				ObjectOutputStream objOut = new ObjectOutputStream(stream);
				objOut.writeObject(wrapper);

				// On success the object stream is closed first, which closes the file stream
				// beneath it; on failure the file stream is closed directly.
				stream.flush();
				objOut.close();
				stream.close();
			}catch(Exception e){
				rObj = setRObj(false, "IO异常", null);
				e.printStackTrace();
				try{stream.close();}catch(IOException ex){ex.printStackTrace();}
				return rObj;
			}
			
			rObj = setRObj(true, "保存成功", null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return rObj;
	}
	
	/** 根据Id取得规则集对象 */
	public ReturnObj getRuleSetWrapper(String ruleSetId,String expandName) throws IOException,ClassNotFoundException{
		ReturnObj obj = new ReturnObj();
		RuleSetWrapper ruleSetWra = null;
		
		String path = ShuffleServlet.getWrapperFolderPath();
		File file = new File(path+"/"+ruleSetId+expandName);
		if(file.exists()){
			FileInputStream input = new FileInputStream(file);
			try{
				ObjectInputStream objInput = new ObjectInputStream(input);
				ruleSetWra = (RuleSetWrapper)objInput.readObject();
				objInput.close();
			}finally{
				// The finally block closes the file stream even if readObject or the cast throws.
				input.close();
			}
			
			obj = setRObj(true, "得到规则集对象", ruleSetWra);
		}else{
			System.out.println("规则集文件不存在");
			obj = setRObj(false, "规则集文件不存在", null);
		}
		return obj;
	}
		
	
	/**
	 * Deletes <folder>/<name><expandName> and reports success whenever the file existed, without
	 * checking the return value of delete(); a missing file is reported as a failure.
	 */
	public ReturnObj deleteRuleSetFile(String name,String expandName){
		ReturnObj obj = new ReturnObj();
		
		String path = ShuffleServlet.getWrapperFolderPath();
		File file = new File(path+"/"+name+expandName);
		if(file.exists()){
			file.delete();
			obj = setRObj(true, "删除成功", null);
		}else{
			obj = setRObj(false, "删除规则集文件失败", null);
		}
		
		return obj;
	}
	
	/**
	 * Turns any checked exception from DbControl.getConnection into a SQLException carrying its
	 * toString() text; SQLExceptions and runtime exceptions pass through unchanged.
	 */
	private Connection openConnection() throws SQLException{
		try{
			return db.getConnection();
		}catch(Exception e){
			if(e instanceof SQLException) throw (SQLException)e;
			if(e instanceof RuntimeException) throw (RuntimeException)e;
			throw new SQLException(e.toString());
		}
	}
	
	/**
	 * Binds parameters in order at 1-based positions, each as a string: Integer 5 becomes "5", and
	 * null stays SQL NULL.
	 */
	private void bindParams(PreparedStatement ps,Object[] params) throws SQLException{
		for(int i=0;i<params.length;i++){
			ps.setString(i+1, params[i]==null?null:String.valueOf(params[i]));
		}
	}
	
	/**
	 * Each close sits in its own try so a failure does not skip the rest; the connection is handed
	 * back with releaseConnection rather than closed.
	 */
	private void closeAll(ResultSet rs,PreparedStatement ps,Connection conn){
		try{if (rs!=null) rs.close();}catch(Exception e){e.printStackTrace();}
		try{if (ps!=null) ps.close();}catch(Exception e){e.printStackTrace();}
		try{if (conn!=null) db.releaseConnection(conn);}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Returns every row as a HashMap keyed by the lowercased column label with string values. A
	 * column labelled CHECKOUT or checkOut is therefore read as "checkout", which is how the
	 * callers look it up.
	 */
	private List queryList(String sql,Object... params) throws SQLException{
		Connection conn = openConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = conn.prepareStatement(sql);
			bindParams(ps, params);
			rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			List list = new ArrayList();
			while(rs.next()){
				Map row = new HashMap();
				// Column numbers start at 1 in JDBC, so the loop runs up to and including
				// getColumnCount().
				for(int i=1;i<=md.getColumnCount();i++){
					row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				list.add(row);
			}
			return list;
		}finally{
			closeAll(rs, ps, conn);
		}
	}
	
	/**
	 * Never returns null: no match gives an empty map, and several matches give only the first, so
	 * callers test size()==0 or isEmpty() for absence.
	 */
	private Map queryOne(String sql,Object... params) throws SQLException{
		List list = queryList(sql, params);
		return list.isEmpty() ? new HashMap() : (Map)list.get(0);
	}
	
	/**
	 * Auto-commit is switched on, so each statement is committed on its own; methods that call
	 * this more than once are not atomic. It returns true or throws, never false.
	 */
	private boolean execute(String sql,Object... params) throws SQLException{
		Connection conn = openConnection();
		PreparedStatement ps = null;
		try{
			conn.setAutoCommit(true);
			ps = conn.prepareStatement(sql);
			bindParams(ps, params);
			ps.executeUpdate();
			return true;
		}finally{
			closeAll(null, ps, conn);
		}
	}
	
	/** 为返回对象赋值 */
	public ReturnObj setRObj(boolean flag,String info,Object o){
		ReturnObj rObj = new ReturnObj();
		rObj.setFlag(flag);
		rObj.setInfo(info);
		rObj.setObj(o);
		return rObj;
	}
	
    /** 获取规则常量表内容 */
    public ReturnObj getConstant(){
    	try{
            List list=db.queryAllInfos("select * from sf_constant order by constant_id");

            Map varMap=new LinkedHashMap();
            for (int i=0;i<list.size();i++) {
                Map hm=(Map)list.get(i);
                String constant_id=(String)hm.get("constant_id");
                Map hm2=new HashMap();
                hm2.put("varid", constant_id);
                hm2.put("varname", (String)hm.get("constant_name"));
                hm2.put("vartype", (String)hm.get("constant_type"));
                hm2.put("varvalue", hm.get("constant_value")==null?"":(String)hm.get("constant_value"));
                hm2.put("vardesc", hm.get("constant_desc")==null?"":(String)hm.get("constant_desc"));
                varMap.put(constant_id,hm2);
            }
            ReturnObj obj=setRObj(true,"读取规则常量成功",varMap);
            return obj;
    	}catch(Exception e){
    		e.printStackTrace();
    		ReturnObj obj=setRObj(false,"读取规则常量失败",new HashMap());
    		return obj;
    	}
    }
    
    /**
     * Replaces the whole constant table with the entries of varMap, which uses the layout
     * getConstant produces. A null or empty map is refused before anything is deleted.
     */
    public ReturnObj setConstant(Map varMap){
        if (varMap==null || varMap.isEmpty()) {
            return setRObj(false,"设置规则常量失败",null);
        }
    	Connection conn=null;
        PreparedStatement ps=null;
        try{
             conn=db.getConnection();
             // Auto-commit is off, so the delete and all inserts commit together or roll back
             // together on any exception.
             conn.setAutoCommit(false);
             //清空原有记录
             ps=conn.prepareStatement("delete from sf_constant");
             ps.execute();
             ps.close();
             //将Map中的数据插入数据库
             ps=conn.prepareStatement("insert into sf_constant(constant_id,constant_name,constant_type,constant_value,constant_desc) values(?,?,?,?,?)");
             // The outer keys are ignored; each row's id comes from the entry's own "varid".
             Iterator it=varMap.keySet().iterator();
             while(it.hasNext()){
               Map hm=(Map)varMap.get(it.next());
               ps.clearParameters();
               ps.setString(1,(String)hm.get("varid"));
               ps.setString(2,(String)hm.get("varname"));
               ps.setString(3,(String)hm.get("vartype"));
               ps.setString(4,(String)hm.get("varvalue"));
               ps.setString(5,(String)hm.get("vardesc"));
               ps.execute();
             }
             conn.commit();
        }catch(Exception e){
             if (conn!=null) {
               try{conn.rollback();}catch(Exception ex){ex.printStackTrace();}
             }
             e.printStackTrace();
             return setRObj(false,"设置规则常量失败",null);
        }finally{
             try{
               if (ps!=null){
                 ps.close();
               }
               if (conn!=null){
                 db.releaseConnection(conn);
               }
             }catch(Exception e){
                e.printStackTrace();
             }
        }
        ReturnObj obj=setRObj(true,"设置规则常量成功",null);
        return obj;
    }

   
    /**
     * Reads sf_var ordered by var_id into the same varid, varname, vartype, varvalue, vardesc
     * entry layout that getConstant uses, keyed by var_id in table order.
     */
    public ReturnObj getVariable(){
    	try{
            List list=db.queryAllInfos("select * from sf_var order by var_id");

            Map varMap=new LinkedHashMap();
            for (int i=0;i<list.size();i++) {
                Map hm=(Map)list.get(i);
                String var_id=(String)hm.get("var_id");
                Map hm2=new HashMap();
                hm2.put("varid", var_id);
                hm2.put("varname", (String)hm.get("var_name"));
                hm2.put("vartype", (String)hm.get("var_type"));
                hm2.put("varvalue", hm.get("var_value")==null?"":(String)hm.get("var_value"));
                hm2.put("vardesc", hm.get("var_desc")==null?"":(String)hm.get("var_desc"));
                varMap.put(var_id,hm2);
            }
            ReturnObj obj=setRObj(true,"读取规则常量成功",varMap);
            return obj;
    	}catch(Exception e){
    		e.printStackTrace();
    		ReturnObj obj=setRObj(false,"读取规则常量失败",new HashMap());
    		return obj;
    	}
    }
    
    /**
     * Replaces all rows of sf_var in one transaction like setConstant, then has RuleBase reload
     * its variables.
     */
    public ReturnObj setVariable(Map varMap){
        if (varMap==null || varMap.isEmpty()) {
            return setRObj(false,"设置全局变量失败",null);
        }
        Connection conn=null;
        PreparedStatement ps=null;
        try{
             conn=db.getConnection();
             conn.setAutoCommit(false);
             //清空原有记录
             ps=conn.prepareStatement("delete from sf_var");
             ps.execute();
             ps.close();
             //将Map中的数据插入数据库
             ps=conn.prepareStatement("insert into sf_var(var_id,var_name,var_type,var_value,var_desc) values(?,?,?,?,?)");
             Iterator it=varMap.keySet().iterator();
             while(it.hasNext()){
               Map hm=(Map)varMap.get(it.next());
               ps.clearParameters();
               ps.setString(1,(String)hm.get("varid"));
               ps.setString(2,(String)hm.get("varname"));
               ps.setString(3,(String)hm.get("vartype"));
               ps.setString(4,(String)hm.get("varvalue"));
               ps.setString(5,(String)hm.get("vardesc"));
               ps.execute();
             }
             conn.commit();
             // The reload runs after the commit so RuleBase reads the stored rows.
             RuleBase.getInstance().initVariable();
        }catch(Exception e){
             if (conn!=null) {
               try{conn.rollback();}catch(Exception ex){ex.printStackTrace();}
             }
             e.printStackTrace();
             return setRObj(false,"设置全局变量失败",null);
        }finally{
             try{
               if (ps!=null){
                 ps.close();
               }
               if (conn!=null){
                 db.releaseConnection(conn);
               }
             }catch(Exception e){
                e.printStackTrace();
             }
        }
        ReturnObj obj=setRObj(true,"设置全局变量成功",null);
        return obj;
    }
    /** 获取规则交易清单*/
    public ReturnObj getTransList(Map map){
    	String sysid=null;
    	if (map.containsKey("sysid")) {
    		sysid=(String)map.get("sysid");
    	}
        Map transMap=new LinkedHashMap();
        try{
            String sql="select * from sf_trans";
            Object[] params=new Object[0];
            if (sysid!=null) {
                sql+=" where sysid=?";
                params=new Object[]{sysid};
            }
            sql+=" order by trans_id";
            List<Map> list=queryList(sql,params);
            for (Map hm:list) {
                String trans_id=(String)hm.get("trans_id");
                Map hm2=new HashMap();
                hm2.put("id",trans_id);
                hm2.put("name",(String)hm.get("trans_name"));
                hm2.put("desc",hm.get("trans_desc")==null?"":(String)hm.get("trans_desc"));
                hm2.put("permission",hm.get("trans_permission")==null?"":(String)hm.get("trans_permission"));
                hm2.put("ext",hm.get("trans_ext")==null?"":(String)hm.get("trans_ext"));
                Map hm3=new HashMap();
                // One extra query per transaction reads its rule links.
                List<Map> al=queryList("select * from sf_transrule where trans_id=?",trans_id);
                for (Map m:al) {
                    String rulesetid=(String)m.get("rulesetid");
                    String ruleid=(String)m.get("ruleid");
                    List ruleList=new ArrayList();
                    if (ruleid!=null && ruleid.length()>0) {
                        // Stored rule ids are separated by semicolons: "r1;r2" becomes
                        // ["r1","r2"], and an empty or null column gives an empty list.
                        StringTokenizer st=new StringTokenizer(ruleid,";");
                        while (st.hasMoreElements()) {
                            ruleList.add((String)st.nextElement());
                        }
                    }
                    hm3.put(rulesetid,ruleList);
                }
                hm2.put("ruleMap",hm3);
                transMap.put(trans_id,hm2);
            }
            ReturnObj obj=setRObj(true,"读取规则交易设置成功",transMap);
            return obj;
        }catch(Exception e){
            e.printStackTrace();
            ReturnObj obj=setRObj(false,"读取规则交易设置失败",new HashMap());
            return obj;
        }
    }
    /**
     * Inserts one transaction row; a missing sysid is stored as "" rather than NULL. A map without
     * "id" is refused.
     */
    public ReturnObj newTrans(Map transMap){
        if (transMap==null || !transMap.containsKey("id")) {
            return setRObj(false,"新建规则交易失败",null);
        }
        String sysid=null;
    	if (transMap.containsKey("sysid")) {
    		sysid=(String)transMap.get("sysid");
    	}
        try{
            String transid=(String)transMap.get("id");
            //向规则交易表插入一条记录
            String sql="insert into sf_trans(trans_id,trans_name,trans_permission,trans_ext,trans_desc,sysid) values(?,?,?,?,?,?)";
            execute(sql,transid,(String)transMap.get("name"),(String)transMap.get("permission"),(String)transMap.get("ext"),(String)transMap.get("desc"),sysid==null?"":sysid);
            return setRObj(true,"新建规则交易成功",null);
        }catch(Exception e){
            e.printStackTrace();
            return setRObj(false,"新建规则交易失败",null);
        }
    }
    /**
     * Deletes the transaction row and then its rule links, each auto-committed on its own, and
     * then has RuleBase reload its transactions.
     */
    public ReturnObj removeTrans(Map transMap){
        if (transMap==null || !transMap.containsKey("id")) {
            return setRObj(false,"删除规则交易失败",null);
        }
        try{
            String transid=(String)transMap.get("id");
            //删除规则交易表中的一条记录
            String sql="delete from sf_trans where trans_id=?";
            execute(sql,transid);
            //删除规则条件中的关联记录
            sql="delete from sf_transrule where trans_id=?";
            execute(sql,transid);
            //重置规则库缓存里的信息
            RuleBase.getInstance().initTrans();
            return setRObj(true,"删除规则交易成功",null);
        }catch(Exception e){
            e.printStackTrace();
            return setRObj(false,"删除规则交易失败",null);
        }
    }
    /**
     * Updates name, permission, ext and desc of a transaction; sysid is changed only when a
     * non-empty one is given.
     */
    public ReturnObj updateTrans(Map transMap){
        if (transMap==null || !transMap.containsKey("id")) {
            return setRObj(false,"修改规则交易失败",null);
        }
        String sysid=null;
    	if (transMap.containsKey("sysid")) {
    		sysid=(String)transMap.get("sysid");
    	}
        try{
            String transid=(String)transMap.get("id");
            //修改规则交易表中的一条记录
            List params=new ArrayList();
            String sql="update sf_trans set trans_name=?,";
            params.add((String)transMap.get("name"));
            sql+="trans_permission=?,";
            params.add((String)transMap.get("permission"));
            sql+="trans_ext=?,";
            params.add((String)transMap.get("ext"));
            sql+="trans_desc=?";
            params.add((String)transMap.get("desc"));
            if (sysid!=null && sysid.length()>0) {
            	sql+=",sysid=?";
            	params.add(sysid);
            }
            sql+=" where trans_id=?";
            params.add(transid);
            execute(sql,params.toArray());
            //重置规则库缓存里的信息
            RuleBase.getInstance().initTrans();
            return setRObj(true,"修改规则交易成功",null);
        }catch(Exception e){
            e.printStackTrace();
            return setRObj(false,"修改规则交易失败",null);
        }
    }
    
    /**
     * Replaces all rule links of a transaction: it deletes the old sf_transrule rows and inserts
     * one row per rule set in ruleMap, then reloads RuleBase.
     */
    public ReturnObj saveTrans(Map transMap){
        if (transMap==null || !transMap.containsKey("id")) {
            return setRObj(false,"保存规则交易失败",null);
        }
        String sysid=null;
    	if (transMap.containsKey("sysid")) {
    		sysid=(String)transMap.get("sysid");
    	}
        try{
            String transid=(String)transMap.get("id");
            //清空该交易原有的规则关联记录
            execute("delete from sf_transrule where trans_id=?",transid);
            Map ruleMap=(Map)transMap.get("ruleMap");
            if (ruleMap!=null && !ruleMap.isEmpty()) {
                Iterator it=ruleMap.keySet().iterator();
                while (it.hasNext()) {
                    String rulesetid=(String)it.next();
                    List al=(List)ruleMap.get(rulesetid);
                    String ruleid="";
                    if (al!=null && al.size()>0) {
                        for (int i=0;i<al.size();i++) {
                            // Each id gets a leading ";" which is cut off below: ["r1","r2"] gives
                            // ";r1;r2", then "r1;r2". An empty list stores "".
                            ruleid+=";"+al.get(i);
                        }
                    }
                    if (ruleid.length()>0) ruleid=ruleid.substring(1);
                    execute("insert into sf_transrule(trans_id,rulesetid,ruleid) values(?,?,?)",transid,rulesetid,ruleid);
                }
            }
            //重置规则库缓存里的信息
            RuleBase.getInstance().initTrans();
            return setRObj(true,"保存规则交易成功",null);
        }catch(Exception e){
            e.printStackTrace();
            return setRObj(false,"保存规则交易失败",null);
        }
    }
    /**
     * Adds one rule to the link of rulesetid for each transaction id that is a key of transMap. A
     * missing link row is inserted; otherwise ruleid is appended, so "r1" plus "r3" becomes
     * "r1;r3", and a blank existing value is replaced. RuleBase reloads its transactions
     * afterwards.
     */
    public ReturnObj saveTransByRule(String rulesetid,String ruleid,Map transMap){
        try{
            Iterator it=transMap.keySet().iterator();
            while (it.hasNext()) {
                String transid=(String)it.next();
                Map map=queryOne("select ruleid from sf_transrule where trans_id=? and rulesetid=?",transid,rulesetid);
                if (map.isEmpty()) {
                    execute("insert into sf_transrule(trans_id,rulesetid,ruleid) values(?,?,?)",transid,rulesetid,ruleid);
                }else{
                    String s_ruleid=(String)map.get("ruleid");
                    if (s_ruleid==null || s_ruleid.trim().length()==0) s_ruleid=ruleid;
                    else s_ruleid+=";"+ruleid;
                    execute("update sf_transrule set ruleid=? where trans_id=? and rulesetid=?",s_ruleid,transid,rulesetid);
                }
            }
            //重置规则库缓存里的信息
            RuleBase.getInstance().initTrans();
            return setRObj(true,"保存规则交易成功",null);
        }catch(Exception e){
            e.printStackTrace();
            return setRObj(false,"保存规则交易失败",null);
        }
    }
   
    /** 获取扩展类清单 */
    public ReturnObj getExtClass(){
    	Map hm=new LinkedHashMap();
    	InputStream is=null;
    	try{
	        String varFilePath=ShuffleServlet.shufflepath+"\\extclass.xml";
	        if (System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")) {
	        	// replaceAll takes a regex, so "\\\\" matches a single backslash. On "/" systems
	        	// "/opt/sf\extclass.xml" becomes "/opt/sf/extclass.xml".
	        	varFilePath=varFilePath.replaceAll("\\\\","/");
	        }
	        File varFile=new File(varFilePath);
	        if (varFile.exists() && varFile.isFile())  {
	        	is=new FileInputStream(varFile);
	            DocumentBuilderFactory documentBuilderFactory=DocumentBuilderFactory.newInstance();
	            //禁止解析外部实体
	            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
	            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
	            DocumentBuilder db=documentBuilderFactory.newDocumentBuilder();
	            Document doc=db.parse(is);
	            Element root=doc.getDocumentElement();
	            NodeList nodeList=root.getElementsByTagName("ec");
	            int i=0;
	            for (i=0;i<nodeList.getLength();i++) {
	                Element element=(Element)nodeList.item(i);
	                hm.put(element.getAttribute("name"),element.getAttribute("implClass"));
	            }
	            is.close();
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	ReturnObj obj=setRObj(true,"读取扩展实现类成功",hm);
    	return obj;
    }
    
    /**
     * Collects each name that follows "$$" in str as a key with value "". A name ends at
     * whitespace, a bracket, an operator or a similar delimiter, or at the end of the text.
     * "a=$$x+1" yields "x", and "$$a;$$b" yields "a" then "b".
     */
    private void readVar(Map hm,String str){
        if (str!=null && str.length()>0) {
            String s=str;
            int curIdx=0;
            while (s.indexOf("$$")!=-1) {
                // Each pass keeps only the text after the next "$$", so the loop ends once no "$$"
                // remains.
                s=s.substring(s.indexOf("$$")+2,s.length());
                for (curIdx=0;curIdx<s.length();curIdx++) {
                    char chr=s.charAt(curIdx);
                    if (chr==' ' || chr=='\r' || chr=='\n' || chr=='\t' || chr=='{' || chr=='}' || chr=='(' || chr==')' || chr==';' || chr=='#' || chr==':' || chr=='+' || chr=='-' || chr=='*' || chr=='%' || chr=='/' || chr=='@' || chr=='=' || chr==',' || chr=='!' || chr=='>' || chr=='<' || chr=='&' || chr=='|' || chr=='$') break;
                }
                hm.put(s.substring(0,curIdx),"");
            }
        }
    }
    /** 获取指标词典选项设置 */
    public ReturnObj getGuideLine(){
    	try{
	        List list=db.queryAllInfos("select gl_id,gl_name from sf_guideline order by gl_id");
	        Map varMap=new LinkedHashMap();
	        for (int i=0;i<list.size();i++) {
	            Map hm=(Map)list.get(i);
	            varMap.put(hm.get("gl_id"), hm.get("gl_name"));
	        }
	        ReturnObj obj=setRObj(true,"读取指标词典参数成功",varMap);
	        return obj;
    	}catch(Exception e){
    		e.printStackTrace();
    		ReturnObj obj=setRObj(false,"读取规则常量失败",new HashMap());
    		return obj;
    	}
    }
    
    /** 用户操作记录 */
    public ReturnObj recordStudioOperation(Map map){
    	ReturnObj obj=new ReturnObj();
    	String userName = (String)map.get("userName");
    	String TRANS_TYPE = (String)map.get("TRANS_TYPE");
    	String OPERATION_TYPE = (String)map.get("OPERATION_TYPE");
    	String OPERATION_CONTENT=(String)map.get("OPERATION_CONTENT");
    	
    	String sqlStr = "insert into sf_operation(OPERATION_ID,TRANS_TYPE,USER_ID,OPERATION_TIME,OPERATION_TYPE,OPERATION_CONTENT) values(?,?,?,?,?,?)";
    	
    	try{
			// Columns and values are bound in the same order as the column list of the insert.
			boolean flag = execute(sqlStr, UNID.getNextSNa(), TRANS_TYPE, userName, UNID.getNowDateTimeString(), OPERATION_TYPE, OPERATION_CONTENT);
			if(flag){
				
			}else{
				obj = setRObj(false, "ShuffleStudio操作记录失败", null);
				return obj;
			}
		}catch(SQLException e){
			obj = setRObj(false, "ShuffleStudio操作记录时出错", null);
			e.printStackTrace();
			return obj;
		}
    	return obj;
    }
    
    /** 获取权限信息*/
    public ReturnObj getAllRoles(){
    	Connection con=null;
    	Map map = new HashMap();
    	try{
    		con=db.getConnection();
    		map=OrgFactory.getInstance().getOrgClass().getAllRoles(con);
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		try{if (con!=null) db.releaseConnection(con);}catch(Exception e){e.printStackTrace();}
    	}
    	ReturnObj obj=setRObj(true,"读取所有角色信息",map);
    	return obj;
    }
    /**
     * Same pattern as getAllRoles, for groups: a failure is printed and still returns success with
     * an empty map.
     */
    public ReturnObj getAllGroups(){
    	Connection con=null;
    	Map map = new HashMap();
    	try{
    		con=db.getConnection();
    		map=OrgFactory.getInstance().getOrgClass().getAllGroups(con);
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		try{if (con!=null) db.releaseConnection(con);}catch(Exception e){e.printStackTrace();}
    	}
    	ReturnObj obj=setRObj(true,"读取所有岗位信息",map);
    	return obj;
    }
    /**
     * Same pattern as getAllRoles, for users; the connection is released in finally whether the
     * lookup works or not.
     */
    public ReturnObj getAllUsers(){
    	Connection con=null;
    	Map map = new HashMap();
    	try{
    		con=db.getConnection();
    		map=OrgFactory.getInstance().getOrgClass().getAllUsers(con);
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		try{if (con!=null) db.releaseConnection(con);}catch(Exception e){e.printStackTrace();}
    	}
    	ReturnObj obj=setRObj(true,"读取所有用户信息",map);
    	return obj;
    }
}
