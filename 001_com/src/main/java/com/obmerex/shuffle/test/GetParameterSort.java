/*
 * Loads a rule set's serialized wrapper and reads its input, output and temp parameter lists. It
 * first reads the rule set's checkout state from the database. A checked-in set uses the file for
 * the version row it fetches, and any other state uses the working file. The file is deserialized
 * only if it exists inside the wrapper folder, and any exception is printed and swallowed.
 */
package com.obmerex.shuffle.test;

import com.obmerex.shuffle.db.DbControl;
import com.obmerex.shuffleserver.ShuffleServlet;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

public class GetParameterSort {
	public void getParameter(String i_rulesetid){
		try{
			DbControl db = DbControl.getInstance();
			RuleSetWrapper ruleSetWra = null;
			// 转义单引号，避免SQL注入
			String escapedId = String.valueOf(i_rulesetid).replace("'", "''");
			String sql = "select * from sf_ruleSetInfo where name='" + escapedId + "'";
			Map rsMap = db.querySingle( sql );
			String checkOut = (String)rsMap.get( "checkout" );   
			String rsfilename = null;
			// A missing checkout value throws here and lands in the catch block.
			if ( checkOut.equals( "checkIn" ) ){
				// 如果规则集为检入状态,需要载入最新的规则集修订版本
				sql = "select * from sf_ruleSetVersion where name='"
					+ escapedId + "' order by version desc";
				rsMap = db.querySingle( sql );
				String version = (String)rsMap.get( "version" );
				// For example, id "rs1" with version "3" gives "rs1.3.version".
				rsfilename = i_rulesetid + "." + version + ".version";
			} else { // 如果规则集为检出状态,直接载入规则集文件
				rsfilename = i_rulesetid + ".ruleset";
			}
			
			if ( rsfilename != null && rsfilename.length() > 0 ) {
				// 获取规则集文件所在目录
				String path = ShuffleServlet.getWrapperFolderPath();
				File baseDir = new File( path + "/" ).getCanonicalFile();
				File file = new File( path + "/" + rsfilename );
				// The canonical comparison rejects names resolving outside the folder, such as
				// ones containing "../"; a rejected or missing file leaves ruleSetWra null.
				if ( file.getCanonicalFile().toPath().startsWith( baseDir.toPath() ) && file.exists() ) {
					// 读文件
					FileInputStream input = new FileInputStream( file );
					try {
						ObjectInputStream objInput = new ObjectInputStream( input );
						ruleSetWra = (RuleSetWrapper)objInput.readObject();
						objInput.close();
					} finally {
						input.close();
					}
				}
			}
			
			if(ruleSetWra != null){
				ParametersWrapper paramWra = ruleSetWra.getParamWrapper();
				// The return value is discarded; the list fields are read afterwards.
				paramWra.getParameters();
				
				List inputPS = paramWra.inputPS;
				List outputPS = paramWra.outputPS;
				List tempPS = paramWra.tempPS;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
