/*
 * Holds eight display strings read from JSON keys hta_l1 to hta_l7 and hta_seek, each with plain
 * get and set methods. Gson builds it through the implicit no-argument constructor, so each field
 * starts with its English default and only keys present in the JSON replace it.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class HomeTripLabels {

    /**
     * Example: JSON {"hta_l2":"Truck"} leaves hta_l1 as Mobile and changes only hta_l2 to Truck.
     * The setters store whatever they are given, including null, without falling back to the
     * default.
     */
    @SerializedName("hta_l1")
    String hta_l1="Mobile";
    @SerializedName("hta_l2")
    String hta_l2="Vehicle";
    @SerializedName("hta_l3")
    String hta_l3="Client";
    @SerializedName("hta_l4")
    String hta_l4="Start Date";
    @SerializedName("hta_l5")
    String hta_l5="ETA";
    @SerializedName("hta_l6")
    String hta_l6="Last Tracked";
    @SerializedName("hta_l7")
    String hta_l7="Status";
    @SerializedName("hta_seek")
    String hta_seek="Distance Covered";

    public String getHta_l1() {
        return hta_l1;
    }

    public void setHta_l1(String hta_l1) {
        this.hta_l1 = hta_l1;
    }

    public String getHta_l2() {
        return hta_l2;
    }

    public void setHta_l2(String hta_l2) {
        this.hta_l2 = hta_l2;
    }

    public String getHta_l3() {
        return hta_l3;
    }

    public void setHta_l3(String hta_l3) {
        this.hta_l3 = hta_l3;
    }

    public String getHta_l4() {
        return hta_l4;
    }

    public void setHta_l4(String hta_l4) {
        this.hta_l4 = hta_l4;
    }

    public String getHta_l5() {
        return hta_l5;
    }

    public void setHta_l5(String hta_l5) {
        this.hta_l5 = hta_l5;
    }

    public String getHta_l6() {
        return hta_l6;
    }

    public void setHta_l6(String hta_l6) {
        this.hta_l6 = hta_l6;
    }

    public String getHta_l7() {
        return hta_l7;
    }

    public void setHta_l7(String hta_l7) {
        this.hta_l7 = hta_l7;
    }

    public String getHta_seek() {
        return hta_seek;
    }

    public void setHta_seek(String hta_seek) {
        this.hta_seek = hta_seek;
    }
}
