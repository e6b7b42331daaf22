/*
 * Holds the support categories list, which starts empty and is therefore not null when the
 * categories key is absent.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Support {
    @SerializedName("categories")
    ArrayList<SupportCategory> categories=new ArrayList<>();

    public ArrayList<SupportCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<SupportCategory> categories) {
        this.categories = categories;
    }
}
