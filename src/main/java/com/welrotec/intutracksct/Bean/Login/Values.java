package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

/**
 * One value of a filter; filter tells whether it is ticked.
 */
public class Values {
    @SerializedName("value")
    String value;
    /**
     * Primitive, so false when missing; setFilter changes this parsed object in place, not a copy.
     */
    @SerializedName("filter")
    boolean filter;

    public String getValue() {
        return value;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }
}
