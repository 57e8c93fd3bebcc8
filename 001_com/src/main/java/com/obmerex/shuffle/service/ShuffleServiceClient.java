/*
 * Command-line check of the web service: builds a Spring context from
 * applicationContext-client.xml, fetches the shuffleServiceClient bean as a ShuffleService and
 * prints what test() returns.
 */
package com.obmerex.shuffle.service;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 规则引擎WebService接口客户端实例
 * 
 */
public class ShuffleServiceClient {

	public static void main(String[] args) {
		ApplicationContext ctx = new ClassPathXmlApplicationContext("applicationContext-client.xml");
		ShuffleService service = ctx.getBean("shuffleServiceClient",ShuffleService.class);
		System.out.println(service.test());
	}

}
