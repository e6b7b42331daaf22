/*
 * A support category label read by Gson, paired with a selection flag.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

/**
 * isSelected is local state of the category list.
 */
public class SupportCategory {
    @SerializedName("label")
    String label;
    /**
     * It has no annotation, so Gson maps it under its field name by default; it starts false.
     */
    boolean isSelected;

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
