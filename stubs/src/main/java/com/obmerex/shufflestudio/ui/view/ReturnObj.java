/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 服务端每次应答返回的对象，含成功标志、提示信息和返回内容，以Java序列化传输。
 */
package com.obmerex.shufflestudio.ui.view;

import java.io.Serializable;

public class ReturnObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean flag;

	private String info;

	private Object obj;

	public ReturnObj() {
	}

	public ReturnObj(boolean flag, String info, Object obj) {
		this.flag = flag;
		this.info = info;
		this.obj = obj;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
