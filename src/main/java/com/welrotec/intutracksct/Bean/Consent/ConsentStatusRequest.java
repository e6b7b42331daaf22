/*
 * Request body serialized by Gson, carrying a tel string, a show_list flag and a loc list of
 * doubles.
 */
package com.welrotec.intutracksct.Bean.Consent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConsentStatusRequest {
    @SerializedName("tel")
    String tel;
    @SerializedName("show_list")
    boolean show_list;
    /**
     * Defaults to an empty list, so the two-argument constructor sends loc as an empty array.
     */
    @SerializedName("loc")
    ArrayList<Double> loc = new ArrayList<>();

    public ConsentStatusRequest(String tel, boolean show_list) {
        this.tel = tel;
        this.show_list = show_list;
    }
    /**
     * Stores the caller's list as given; passing null makes Gson omit loc, since by default it
     * skips null fields.
     */
    public ConsentStatusRequest(String tel, boolean show_list,ArrayList<Double> loc) {
        this.tel = tel;
        this.show_list = show_list;
        this.loc=loc;
    }
    public boolean isShow_list() {
        return show_list;
    }

    public void setShow_list(boolean show_list) {
        this.show_list = show_list;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
