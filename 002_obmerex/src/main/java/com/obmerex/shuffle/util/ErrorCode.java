package com.obmerex.shuffle.util;

public class ErrorCode {
	
	/*
	 * 文件操作
	   加载 失败
	   SF0001
	   
	   保存 失败
	   SF0002
	 */
	public static final String SF0001 = "SF0001";
	public static final String SF0002 = "SF0002";
	/**
	 * Only SF0001 (load) and SF0002 (save) appear in ShuffleTools.
	 */
	public static final String SF0003 = "SF0003";
	public static final String SF0004 = "SF0004";

}
