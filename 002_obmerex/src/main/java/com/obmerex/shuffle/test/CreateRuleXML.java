/*
 * Reads one template file, decodes it as GB2312, and writes 1000 copies named credit1001.xml to
 * credit2000.xml, each with every %num% replaced by its own number.
 */
package com.obmerex.shuffle.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 此类用于生成XML文件
 */
public class CreateRuleXML {
	public static void main(String[] args) {
		try {
			String docpath = "E:\\work\\Shuffle\\credit%num%.xml";
			FileInputStream in = new FileInputStream(new File(docpath));
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int intLength = 0;
			try {
				// Copies the template one byte at a time into memory before decoding, so
				// multi-byte characters are never split.
				while ((intLength = in.read()) != -1) {
					bout.write(intLength);
				}
			} finally {
				in.close();
			}
			byte[] bts = bout.toByteArray();
			// The template is decoded as GB2312, and getBytes below encodes with GB2312 as well.
			String strout = new String(bts, "gb2312");
			OutputStream out=null;
			for(int i=1001;i<=2000;i++){
				docpath = "E:\\work\\Shuffle\\rule\\credit"+i+".xml";
				File myFilePath = new File(docpath);
				// 如果文件不存在，则创建一个新文件
				byte[] bt = strout.replaceAll("%num%", String.valueOf(i)).getBytes("gb2312");
				out = new FileOutputStream(myFilePath);
				try {
					out.write(bt);
					out.flush();
				} finally {
					out.close();
				}
				System.out.println("Add rule file===> " + docpath);
			}
			bout.close();
			out.close();
			System.out.println("ok");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
