/*
 * Wrapper holding one list of ModelOpenClass items in field wxgkk, which is null until set.
 */
package com.mivator.jiujiugk.model;

import java.util.ArrayList;

public class ModelListOpenClass {
	ArrayList<ModelOpenClass> wxgkk;

	public ArrayList<ModelOpenClass> getWxgkk() {
		return wxgkk;
	}

	public void setWxgkk(ArrayList<ModelOpenClass> wxgkk) {
		this.wxgkk = wxgkk;
	}
}
