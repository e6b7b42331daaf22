/*
 * One counter entry parsed by Gson: a count, a key and label, a change record and grouped
 * contributor lists, plus an isSelected flag that callers toggle through setSelected.
 */
package com.welrotec.intutracksct.Bean.Analytics;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MainCountersResult {
    @SerializedName("change")
    private MainCountersResultChange change;
    @SerializedName("count")
    private long count;
    @SerializedName("key")
    private String key;
    /**
     * The JSON key "label" fills the Java field lable, and getLable reads it.
     */
    @SerializedName("label")
    private String lable;
    /**
     * A JSON array of arrays, where each inner list is one group of contributor entries, the same
     * shape MajorContributorsResponse returns.
     */
    @SerializedName("major_contributors")
    private ArrayList<ArrayList<MajorContributorsResult>> major_contributors;
    /**
     * Not annotated and not transient, so Gson still reads and writes it under the name
     * isSelected; it is false unless set.
     */
    boolean isSelected=false;

    public ArrayList<ArrayList<MajorContributorsResult>> getMajor_contributors() {
        return major_contributors;
    }

    public void setMajor_contributors(ArrayList<ArrayList<MajorContributorsResult>> major_contributors) {
        this.major_contributors = major_contributors;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getLable() {
        return lable;
    }
    public String getKey() {
        return key;
    }
    public long getCount() {
        return count;
    }
    public MainCountersResultChange getChange() {
        return change;
    }
}
