package com.lanlevio.model;

/**
 * A contact of the IM UI's contact list, with the letter it sorts under.
 */
public class SortModel {

    private String mId;
    private String mName;
    private String mSortLetters;

    public SortModel(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSortLetters() {
        return mSortLetters;
    }

    public void setSortLetters(String sortLetters) {
        mSortLetters = sortLetters;
    }
}
