/*
 * 替代YUSP平台的同名类（平台不在本项目中）：REST接口统一的应答对象，data为返回内容，
 * 由Jackson按bean属性写成JSON。
 */
package cn.com.torlario.yusp.commons.web.rest.dto;

public class ResultDto<T> {

	private T data;

	public ResultDto() {
	}

	public ResultDto(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
