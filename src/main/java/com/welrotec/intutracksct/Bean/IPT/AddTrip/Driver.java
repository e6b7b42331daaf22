/*
 * Driver name and phone, filled through setters and nested under "driver" in TripData when a trip
 * request is built.
 */
package com.welrotec.intutracksct.Bean.IPT.AddTrip;

import com.google.gson.annotations.SerializedName;

public class Driver {
    @SerializedName("name")
    String name;
    @SerializedName("phone")
    String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
