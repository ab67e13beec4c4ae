/*
 * Wraps one int id, which stays 0 until setId is called.
 */
package com.mivator.jiujiugk.model;

//站内消息操作 返回值封装
public class ModelStationOperation {
	int id;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
