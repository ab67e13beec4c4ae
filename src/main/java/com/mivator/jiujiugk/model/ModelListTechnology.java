/*
 * Wraps a ModelTechnology list in field jsb, which is reached through getVideo and setVideo.
 */
package com.mivator.jiujiugk.model;

import java.util.ArrayList;

public class ModelListTechnology {
	ArrayList<ModelTechnology> jsb;

	public ArrayList<ModelTechnology> getVideo() {
		return jsb;
	}

	public void setVideo(ArrayList<ModelTechnology> jsb) {
		this.jsb = jsb;
	}
}
