/*
 * Watches rule files under a configured directory and loads any .xml or .rule file that is new or
 * has a changed modification time, putting the resulting rule set into the shared RuleBase and
 * generating its classes. beginListening starts a timer that calls refreshAllRules every 15
 * seconds, and refreshSingleRule runs the same check for one path on demand. fileMap maps each
 * canonical path to the last-modified time seen, so a file registered through addRuleFile is
 * reloaded only once its timestamp changes. setRuleFilePath must be called before beginListening,
 * or no timer starts.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.common.JavaClassGenerator;
import com.obmerex.shuffle.upgrade.common.UpgradeClassGenerator;
import com.obmerex.shuffle.upgrade.rule.UpgradeRuleSetLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Title: ECC工程</p>
 * <p>Description: 规则配置文件监听，包括增加、修改</p>
 *                 如果文件被增加或被修改，则重新加载改变的文件。
 */

public class RuleFileListener{

  /**
   * Single shared instance, created on the first getInstance call.
   */
  private static RuleFileListener instance = null;

  private String rulefilepath = null;

  /**
   * Set once the timer starts, so a second beginListening call does not schedule another one.
   */
  private boolean isRunning = false;

  // 存放所有规则文件的路径和最后修改时间
  private final Map fileMap = new HashMap();

  private RuleBase ruleBase = null;

  /**
   * Instances come only from getInstance, and each one works on the shared RuleBase.
   */
  private RuleFileListener() {
    ruleBase = RuleBase.getInstance();
  }

  public static RuleFileListener getInstance() {
    if (instance == null) {
      instance = new RuleFileListener();
    }
    return instance;
  }

  public void setRuleFilePath(String rulefilepath) {
    this.rulefilepath = rulefilepath;
  }

  public void addRuleFile(File file) throws Exception {
    // Records the file as already loaded with its current timestamp, so refresh skips it until the
    // file changes on disk.
    fileMap.put(file.getCanonicalPath(), new Long(file.lastModified()));
  }

  public void beginListening() {
    if (this.rulefilepath != null && !isRunning) {
      // A Timer made this way runs on a non-daemon thread, which keeps the JVM alive.
      Timer timer = new Timer();
      // The first run comes 15000 ms after scheduling, then one every 15000 ms.
      timer.schedule(new TimerTask() {
        public void run() {
          refreshAllRules();
        }
      },
          15000, 15000);
      isRunning = true;
    }
  }

  private void refreshAllRules() {
    try {
      File d = new File(rulefilepath);
      // Returns every file under the directory, and refresh keeps only .xml and .rule files.
      java.util.List fileList = RuleBaseLoader.listAllFiles(d);
      File[] list = (File[]) fileList.toArray(new File[0]);
      refresh(list);
    }
    catch (Exception e) {
      // The failure is only printed, and the timer runs again on the next tick.
      e.printStackTrace();
    }
  }

  public void refreshSingleRule (String rulePath) {
  	try {
  		File file = new File (rulePath);
  		// A missing path or a directory is only logged, and nothing is removed from the rule base.
  		if (file.exists() && file.isFile()) {
  			File[] list = {file};
  			refresh (list);
  		} else {
  			System.out.println("===>Update RuleSet: Rule File " + rulePath + " does not exists!");
  		}
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
  }

  /**
   * Each IOException is printed and the loop moves to the next file, but any other exception
   * leaves the loop and skips the rest of this pass.
   */
  private void refresh(File[] list) {
    long lastModified = 0L;
    File file = null;
    for (int i = 0; i < list.length; i++) {
      try {
        file = list[i];
        //只处理有后缀名的文件
        if (file.isFile() &&
            file.getCanonicalPath().endsWith(".xml")) {
          //增加规则文件
          if (!fileMap.containsKey(file.getCanonicalPath())) {
            // The path is not in fileMap, so this is a newly seen file.
            RuleSetLoader rsl = new RuleSetLoader();
            RuleSet rs = rsl.addFromURL(file.getCanonicalPath());
            // On a null result the file is not recorded, so it is tried again on the next pass.
            if (rs != null) {
              ruleBase.ruleSets.put(rs.id, rs);
              JavaClassGenerator.getInstance().generateRuleSetClass(ruleBase, rs);
              fileMap.put(file.getCanonicalPath(), new Long(file.lastModified()));
              System.out.println("===>Add RuleSet: " + rs.id + " from " + rs.filepath + " ok!");
            }
          }
          else {
            // For example, a stored 1000 against a current 2000 triggers a reload, while equal
            // values do nothing.
            lastModified = ( (Long) fileMap.get(file.getCanonicalPath())).longValue();
            //对修改的规则文件，重新加载此文件
            if (file.lastModified() != lastModified) {
              // The old rule set is removed by file path before the new one is stored under its
              // id.
              ruleBase.removeRuleSet(file.getCanonicalPath());
              RuleSetLoader rsl = new RuleSetLoader();
              RuleSet rs = rsl.addFromURL(file.getCanonicalPath());
              if (rs != null) {
                ruleBase.ruleSets.put(rs.id, rs);
                // Clears the rule base's class loader before classes are generated for the
                // replaced rule set, while the add branch leaves it as it is.
                ruleBase.classLoader = null;
                JavaClassGenerator.getInstance().generateRuleSetClass(ruleBase, rs);
                fileMap.put(file.getCanonicalPath(), new Long(file.lastModified()));
                System.out.println("===>Update RuleSet: " + rs.id + " from " + rs.filepath + " ok!");
              }
            }
          }
        }
        //只处理有后缀名的文件
        else if (file.isFile() &&
            file.getCanonicalPath().endsWith(".rule")) {
          //增加规则文件
          if (!fileMap.containsKey(file.getCanonicalPath())) {
            // Same flow as the .xml branch, but it uses the upgrade loader and class generator.
            UpgradeRuleSetLoader rsl = new UpgradeRuleSetLoader();
            RuleSet rs = rsl.addFromURL(file.getCanonicalPath());
            if (rs != null) {
              ruleBase.ruleSets.put(rs.id, rs);
              UpgradeClassGenerator.getInstance().generateRuleSetClass(ruleBase, rs);
              fileMap.put(file.getCanonicalPath(), new Long(file.lastModified()));
              System.out.println("===>Add RuleSet: " + rs.id + " from " + rs.filepath + " ok!");
            }
          }
          else {
            lastModified = ( (Long) fileMap.get(file.getCanonicalPath())).longValue();
            //对修改的规则文件，重新加载此文件
            if (file.lastModified() != lastModified) {
              ruleBase.removeRuleSet(file.getCanonicalPath());
              UpgradeRuleSetLoader rsl = new UpgradeRuleSetLoader();
              RuleSet rs = rsl.addFromURL(file.getCanonicalPath());
              if (rs != null) {
                ruleBase.ruleSets.put(rs.id, rs);
                ruleBase.classLoader = null;
                UpgradeClassGenerator.getInstance().generateRuleSetClass(ruleBase, rs);
                fileMap.put(file.getCanonicalPath(), new Long(file.lastModified()));
                System.out.println("===>Update RuleSet: " + rs.id + " from " + rs.filepath + " ok!");
              }
            }
          }
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

}
