/*
 * Wraps a ModelTech list in field jsb, which is read and written through getVideo and setVideo.
 */
package com.mivator.jiujiugk.model;

import java.util.ArrayList;

public class ModelListTech  {
	ArrayList<ModelTech> jsb;

	public ArrayList<ModelTech> getVideo() {
		return jsb;
	}

	public void setVideo(ArrayList<ModelTech> jsb) {
		this.jsb = jsb;
	}
}
