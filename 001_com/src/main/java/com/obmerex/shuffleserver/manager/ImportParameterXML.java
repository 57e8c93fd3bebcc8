/*
 * Looks up the in, out and tmp parameter definitions of one rule set in shuffleParameters.xml,
 * which is opened and parsed again on every call. getRuleSetParam builds the file path from
 * ShuffleServlet.shufflepath and parses the file with JDOM. It takes the first ruleset element
 * whose id matches, and falls back to the first one whose id is _default_. Each param becomes a
 * map of its name, alias, type and list attributes, and these maps are collected into three lists
 * stored under the keys in, out and tmp.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.ShuffleServlet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * shuffleParameters.xml配置文档解析类
 * 每次调用时从shuffle目录读取shuffleParameters.xml并解析规则集参数。
 */ 
 public class ImportParameterXML implements ParameterManager
 {
   /**
    * Holds no state; the factory creates this class by reflection, which needs a public
    * no-argument constructor.
    */
   public ImportParameterXML()
   {
     
   }
   /**
	返回一个ruleset的导入参数(in/out/tmp)，找不到时取_default_配置
	*/
   public Map getRuleSetParam(String ruleSetName)
   {
    // The result has no keys at all only when the file cannot be opened; once it is open, in, out
    // and tmp are always put, even if parsing fails.
    Map paramMap = new HashMap();
    List inList = new ArrayList();
    List outList = new ArrayList();
    List tmpList = new ArrayList();
    InputStream is = null;
    try{
		// The path is written with a Windows backslash; where the separator is "/" every backslash
		// becomes a slash, so a shufflepath of /opt/shuffle gives
		// /opt/shuffle/shuffleParameters.xml.
		String pFilePath = ShuffleServlet.shufflepath+"\\shuffleParameters.xml";
		if(System.getProperty("file.separator")!=null)
		{
			if(System.getProperty("file.separator").equals("/"))
			{
		 		// The regex "\\\\" matches a single literal backslash.
		 		pFilePath = pFilePath.replaceAll("\\\\","/");
			}
		}		
		is = new FileInputStream(pFilePath);
    }catch(Exception e)
    {
      // An open failure is only printed here; the null check below turns it into an empty result.
      e.printStackTrace();
    }
    if(is==null)
    {
      System.err.println("未找到shuffleParameters.xml文件，该文件必须位于shuffle目录之下！");
      return paramMap;
    }
    try{       
      SAXBuilder builder = new SAXBuilder();
      // Turning off external general and parameter entities stops the parser from loading outside
      // resources named in the XML.
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = builder.build(is);
      boolean nomatch = true;
      // Only direct ruleset children of the root element are searched.
      List list = doc.getRootElement().getChildren("ruleset");

      for(int i=0;i<list.size();i++)
      {
        Element rs = (Element)list.get(i);
        // A ruleset without an id never matches, and a null ruleSetName matches nothing and falls
        // through to the default.
        if(rs.getAttributeValue("id")==null || !rs.getAttributeValue("id").equals(ruleSetName))continue;
        nomatch = false;
        Element rin = rs.getChild("in");
        // A missing in element, or one with no param children, leaves inList empty instead of
        // failing.
        List list2 = rin==null ? null : rin.getChildren("param");
        if(list2!=null && list2.size()>0)
        {
          for(int j=0;j<list2.size();j++)
          {
            Map hm = new HashMap();
            Element param = (Element)list2.get(j);
            // Absent attributes are stored as null values, so each map always holds the four keys.
            hm.put("name",param.getAttributeValue("name"));
            hm.put("alias",param.getAttributeValue("alias"));
            hm.put("type",param.getAttributeValue("type"));
            hm.put("list",param.getAttributeValue("list"));
            inList.add(hm);
          }
        }
        Element rout = rs.getChild("out");
        list2 = rout==null ? null : rout.getChildren("param");
        if(list2!=null && list2.size()>0)
        {
          for(int j=0;j<list2.size();j++)
          {
            Map hm = new HashMap();
            Element param = (Element)list2.get(j);
            hm.put("name",param.getAttributeValue("name"));
            hm.put("alias",param.getAttributeValue("alias"));
            hm.put("type",param.getAttributeValue("type"));
            hm.put("list",param.getAttributeValue("list"));
            outList.add(hm);
          }
        }
        Element rtmp = rs.getChild("tmp");
        list2 = rtmp==null ? null : rtmp.getChildren("param");
        if(list2!=null && list2.size()>0)
        {
          for(int j=0;j<list2.size();j++)
          {
            Map hm = new HashMap();
            Element param = (Element)list2.get(j);
            hm.put("name",param.getAttributeValue("name"));
            hm.put("alias",param.getAttributeValue("alias"));
            hm.put("type",param.getAttributeValue("type"));
            hm.put("list",param.getAttributeValue("list"));
            tmpList.add(hm);
          }
        }
        // Stops at the first matching ruleset, so later rulesets with the same id are ignored.
        break;
      }
      //找不到规则集参数配置则从默认参数配置中取
      if(nomatch)
      {
        for(int i=0;i<list.size();i++)
        {
          Element rs = (Element)list.get(i);
          // Comparing from the literal side copes with a missing id; if no _default_ ruleset
          // exists either, all three lists stay empty.
          if(!"_default_".equals(rs.getAttributeValue("id")))continue;
          Element rin = rs.getChild("in");
          List list2 = rin==null ? null : rin.getChildren("param");
          if(list2!=null && list2.size()>0)
          {
            for(int j=0;j<list2.size();j++)
            {
              Map hm = new HashMap();
              Element param = (Element)list2.get(j);
              hm.put("name",param.getAttributeValue("name"));
              hm.put("alias",param.getAttributeValue("alias"));
              hm.put("type",param.getAttributeValue("type"));
              hm.put("list",param.getAttributeValue("list"));
              inList.add(hm);
            }
          }
          Element rout = rs.getChild("out");
          list2 = rout==null ? null : rout.getChildren("param");
          if(list2!=null && list2.size()>0)
          {
            for(int j=0;j<list2.size();j++)
            {
              Map hm = new HashMap();
              Element param = (Element)list2.get(j);
              hm.put("name",param.getAttributeValue("name"));
              hm.put("alias",param.getAttributeValue("alias"));
              hm.put("type",param.getAttributeValue("type"));
              hm.put("list",param.getAttributeValue("list"));
              outList.add(hm);
            }
          }
          Element rtmp = rs.getChild("tmp");
          list2 = rtmp==null ? null : rtmp.getChildren("param");
          if(list2!=null && list2.size()>0)
          {
            for(int j=0;j<list2.size();j++)
            {
              Map hm = new HashMap();
              Element param = (Element)list2.get(j);
              hm.put("name",param.getAttributeValue("name"));
              hm.put("alias",param.getAttributeValue("alias"));
              hm.put("type",param.getAttributeValue("type"));
              hm.put("list",param.getAttributeValue("list"));
              tmpList.add(hm);
            }
          }
          // Only the first _default_ ruleset is read.
          break;
        }
      }
      paramMap.put("in",inList);
      paramMap.put("out",outList);
      paramMap.put("tmp",tmpList);
      is.close();
    }catch(Exception e)
    {paramMap.put("in",inList);
     paramMap.put("out",outList);
     paramMap.put("tmp",tmpList);
      e.printStackTrace();
    }finally
    {
      // Any error from this close is ignored, so it cannot replace the result being returned.
      try{ is.close(); }catch(Exception e2){}
    }
	return paramMap;
   }
 }
