/*
 * Wraps the date_filters array of the login response's analysis object; with no initializer, the
 * list stays null when that key is absent.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Analysis {

    @SerializedName("date_filters")
    private ArrayList<DateFilters> dateFilters;

    public ArrayList<DateFilters> getDateFilters() {
        return dateFilters;
    }

    public void setDateFilters(ArrayList<DateFilters> dateFilters) {
        this.dateFilters = dateFilters;
    }
}
