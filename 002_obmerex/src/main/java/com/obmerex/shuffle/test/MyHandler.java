/*
 * SAX callback handler that prints each element's namespace, local and qualified names on start
 * and end, lists its attributes, and prints character data only while inElement is set.
 */
package com.obmerex.shuffle.test;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class MyHandler extends DefaultHandler {
  
    
    /**
     * Set by any start tag and cleared by any end tag: for element a holding text x, child b, then
     * text z, z comes after b's end tag and is not printed.
     */
    boolean inElement = false;
    public void startElement(String namespace, String lname, String qname, Attributes att) {
        System.out.println("startElement====" + namespace+"#"+lname+"#"+qname);
        inElement = true;
        if(att!=null){
        	System.out.println("元素名称为："+qname+";元素个数："+att.getLength());
        	for(int i=0;i<att.getLength();i++){
        		System.out.println("属性名为："+att.getQName(i));
        		System.out.println("属性值为："+att.getValue(i));
        	}
        }
    }
    
    public void endElement(String namespaceURI, String sName, String qName) {
    	inElement = false;
        System.out.println("endElement====" + namespaceURI+"#"+sName+"#"+qName);
    }
       
    /**
     * The parser may split one text run over several calls; each piece is printed on its own.
     */
    public void characters(char[] data, int start, int length) {
    	System.out.println("执行characters="+inElement+";start="+start+";length="+length);
    	if (inElement) {
	        StringBuffer sb = new StringBuffer();
	    	sb.append(data,start,length);
	    	System.out.println(sb.toString());
    	}
    }
}
