/*
 * Sample publish hook that prints the id and name of the published rule set to standard output and
 * returns null.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;

/**
 * 这个示例类演示发布时触发
 */
public class PublishExtClass implements PublishExtIF
{
  public Object doExecute(RuleSetWrapper rsWra) throws Exception
  {
    System.out.println("==========规则集发布时扩展类触发22222==========");
    System.out.println("rulesetid="+rsWra.id);
    System.out.println("rulesetname="+rsWra.name);
    return null;
  }
  
}
