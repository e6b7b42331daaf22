/*
 * A filter label and its selectable values, read by Gson and reused inside FilterRequest;
 * isSelected changes only through setSelected.
 */
package com.welrotec.intutracksct.Bean.Filters;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.Login.Values;

import java.util.ArrayList;

/**
 * One trip filter; isSelected is local state of the filter screen.
 */
public class Filters {
    @SerializedName("label")
    String label;
    @SerializedName("values")
    ArrayList<Values> values = new ArrayList<>();
    /**
     * It has no SerializedName, so by default Gson maps it under its own field name "isSelected",
     * both when reading and when writing.
     */
    boolean isSelected;

    public String getLabel() {
        return label;
    }

    public ArrayList<Values> getValues() {
        return values;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
