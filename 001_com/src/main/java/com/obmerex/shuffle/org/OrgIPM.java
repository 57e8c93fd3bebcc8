/*
 * Fixed OrgIF implementation that returns hard-coded maps from identifiers to Chinese display
 * names and ignores the connection argument.
 */
package com.obmerex.shuffle.org;

import java.util.HashMap;
import java.util.Map;

public class OrgIPM implements OrgIF {
  public Map getAllRoles(java.sql.Connection con){
	// Each call builds a new HashMap, so a caller that changes the result does not affect later
	// calls.
	Map map=new HashMap(); 
	map.put("role1","系统管理员"); 
	map.put("role2","综合柜员"); 
	map.put("role3","客户经理"); 
	map.put("role4","普通用户");
	map.put("role5","测试用户");
	return map;
  }  
  public Map getAllGroups(java.sql.Connection con){
	Map map=new HashMap(); 
	// Group keys use the "duty" prefix rather than "group".
	map.put("duty1","秘书岗"); 
	map.put("duty2","授信审查岗"); 
	map.put("duty3","授信审批岗"); 
	map.put("duty4","综合岗");
	
	return map;
  }
  public Map getAllUsers(java.sql.Connection con){
	Map map=new HashMap();
	
	map.put("user1","张三"); 
	map.put("user2","李四"); 
	map.put("user3","王五"); 
	map.put("user4","周六");
	map.put("user5","田七"); 
	map.put("userAAA","用户AAA");
	map.put("userBBB","用户BBB");
	map.put("userCCC","用户CCC");
	map.put("userDDD","用户DDD");
	map.put("userEEE","用户EEE"); 
	map.put("userFFF","用户FFF"); 
	map.put("userGGG","用户GGG"); 
	map.put("userHHH","用户HHH");
	
	return map;
  }
}
