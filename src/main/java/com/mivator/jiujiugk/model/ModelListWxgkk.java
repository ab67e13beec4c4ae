/*
 * Serializable wrapper for a ModelTech list. Serializing it succeeds only if every ModelTech in
 * the list is serializable too.
 */
package com.mivator.jiujiugk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ModelListWxgkk implements Serializable {
    ArrayList<ModelTech> wxgkk;

    public ArrayList<ModelTech> getWxgkk() {
        return wxgkk;
    }

    public void setWxgkk(ArrayList<ModelTech> wxgkk) {
        this.wxgkk = wxgkk;
    }
}
