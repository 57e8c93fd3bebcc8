/*
 * Builds one shared factory and, through it, the OrgIF implementation to use. The class name
 * defaults to OrgIPM and is replaced by the "orgclass" key of shuffle.properties, read from the
 * working directory or else the classpath. The implementation is created reflectively and kept in
 * a static field. getOrgClass returns that cached object and only retries creation when the first
 * attempt in getInstance failed.
 */
package com.obmerex.shuffle.org;

import com.obmerex.shuffle.SLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class OrgFactory {
  private static OrgFactory _instance;
  private String classname;
  
  static OrgIF orgif=null;
  
  public OrgIF getOrgClass(){
	  // Returns the cached implementation, so the class is loaded at most once after a success.
	  if( orgif != null ) return orgif;
	  
	  try{
		  SLog.debug("构建Org实现对象，类名："+classname);
		  orgif= (OrgIF)Class.forName(classname).newInstance();
		  return orgif;
	  }catch(Exception e){
		  SLog.error("无法创建Org实现类："+classname+",该类必须实现com.ecc.shuffle.org.OrgIF接口，请检查您的设置是否正确！");
		  return null;
	  }
  }
  
  private OrgFactory(){
	  
  }
  
  public synchronized static OrgFactory getInstance(){
	  if( _instance == null ){
	  	  _instance=new OrgFactory();
		  _instance.classname="com.obmerex.shuffle.org.OrgIPM";
	  	  InputStream is=null;
	  	  try{
		  	is=new FileInputStream("shuffle.properties");  
	  	  }catch(Exception e){
		  	// Taken when FileInputStream cannot open the file; a null resource keeps the default
		  	// class name.
		  	is=_instance.getClass().getResourceAsStream("/shuffle.properties");
	  	  }
	  	  if( is != null){
			try{
			  Properties props=new Properties();
			  props.load(is);
			  if( props.containsKey("orgclass") ){
			  	_instance.classname = props.getProperty("orgclass");
			  } else {
			  	SLog.error("shuffle.properties文件中未配置组织用户实现类：");
			  }
			  is.close();
			}catch(Exception e){
			  e.printStackTrace();	
			}
	  	  }
	  	  
			try{
				SLog.debug("构建Org实现对象，类名："+_instance.classname);
				// Created eagerly here, so later getOrgClass calls normally just return the cached
				// object.
				orgif= (OrgIF)Class.forName(_instance.classname).newInstance();
			}catch(Exception e){
				SLog.error("无法创建Org实现类："+_instance.classname+",该类必须实现com.ecc.shuffle.org.OrgIF接口，请检查您的设置是否正确！");
			}
	  }
	  
	  return _instance;
  }
}
