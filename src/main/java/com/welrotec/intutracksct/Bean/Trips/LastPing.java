/*
 * Carries the latest reported state of a device: lock state, city, a mobile number, a device
 * password and a last-tracked time. It implements Serializable, so whole instances can go through
 * Java serialization, and Gson maps the same fields to JSON keys.
 */
package com.welrotec.intutracksct.Bean.Trips;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding, removing or
 * renaming members changes it.
 */
public class LastPing implements Serializable {


    public void setLock_state(String lock_state) {
        this.lock_state = lock_state;
    }

    public String getLock_state() {
        return lock_state;
    }

    @SerializedName("lock_state")
    String lock_state;

    @SerializedName("city")
    String city;

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    @SerializedName("mobile_no")
    String mobile_no =null;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The Java name password differs from the JSON key device_password, so getPassword returns the
     * value of that key.
     */
    @SerializedName("device_password")
    String password = null;


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * A long with no unit stated in this code; it stays 0 when the key is absent.
     */
    @SerializedName("last_tracked")
    long last_tracked;

    public long getLast_tracked() {
        return last_tracked;
    }

    public void setLast_tracked(long last_tracked) {
        this.last_tracked = last_tracked;
    }


}
