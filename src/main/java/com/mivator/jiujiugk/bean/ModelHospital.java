package com.mivator.jiujiugk.bean;

import java.io.Serializable;

/**
 * A hospital of "area/hospitalList"; the hospital picker hands it back under "hospital".
 */
public class ModelHospital implements Serializable {
    private int id;
    private String title;

    public String getTitle() {
        return title;
    }
}
