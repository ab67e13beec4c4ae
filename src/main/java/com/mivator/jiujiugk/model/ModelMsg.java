/*
 * Holds the error text from a server reply, which is null until setError is called.
 */
package com.mivator.jiujiugk.model;

//与服务器交互返回信息的封装类
public class ModelMsg {

	String error;
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
}
