/*
 * Supplies one shared ParameterManager, whose implementation class is read from the
 * importparameterclass property in ShuffleServlet.props and defaults to ImportParameterXML.
 * getInstance must run first: it creates the singleton, picks the class name and loads the
 * implementation by reflection into the static field that getImportParameterClass returns.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.ShuffleServlet;

import java.util.Properties;

/**
 * ParameterManager 接口的工厂类，生成实现类(可配置)。
 */
public class ParameterManagerFactory
{
  /**
   * Shared by every caller once loaded; stays null while loading fails.
   */
  static ParameterManager  _if = null;
  private String _classname = "com.obmerex.shuffleserver.manager.ImportParameterXML";
  public ParameterManager getImportParameterClass()
  {
    // If loading failed in getInstance, it is tried again here on each call, and null is returned
    // while it keeps failing.
    if(_if!=null)return _if;
    try{
      _if  = (ParameterManager)Class.forName(_classname).newInstance();
      return _if;
    }catch(Exception e)
    {
      System.out.println("无法创建ParameterManager实现类："+_classname+",该类必须实现com.ecc.shuffleserver.manager.ParameterManager接口，请检查您的设置是否正确！");
      e.printStackTrace();
    }
    return null;
  }
  private ParameterManagerFactory()
  {
    
  }
  /**
	实例方法
	*/
  private static ParameterManagerFactory _instance;
  public static synchronized ParameterManagerFactory getInstance()
  {
    if(_instance==null)
    {
       _instance = new  ParameterManagerFactory();
       //从配置中读取ParameterManager实现类名
       Properties props = ShuffleServlet.props;
        try{
           // A missing or empty property keeps the default; if props is null the exception is
           // caught and the default stays as well.
           if(props.getProperty("importparameterclass")!=null &&
            props.getProperty("importparameterclass").length()>0
             )
           {
             _instance._classname = props.getProperty("importparameterclass");
           }
         }catch(Exception e)
         {
           e.printStackTrace();
         }
        //装载ParameterManager实现类
        try{
  System.out.println("导入规则参数实现类:"+_instance._classname);
           // The class needs a public no-argument constructor and must implement ParameterManager,
           // otherwise the cast or creation fails and _if stays null.
           _if  = (ParameterManager)Class.forName(_instance._classname).newInstance();
        }catch(Exception e)
        {
  System.out.println("无法创建ParameterManager实现类："+_instance._classname+",该类必须实现com.ecc.shuffleserver.manager.ParameterManager接口，请检查您的设置是否正确！");
           e.printStackTrace();
        }
       }
       return _instance;
  }


}
