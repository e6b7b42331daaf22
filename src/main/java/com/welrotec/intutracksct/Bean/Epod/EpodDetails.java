/*
 * Captured e-POD state, read by Gson from the "epod" object of an EpodListResult. It is
 * Serializable so it can travel inside that entry, which needs its nested types to be serializable
 * too.
 */
package com.welrotec.intutracksct.Bean.Epod;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.Epod.Request.Remarks;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What has been captured for an e-POD so far.
 */
public class EpodDetails implements Serializable {
    @SerializedName("done")
    boolean done;
    /**
     * A primitive long, so an absent key reads as 0 rather than null.
     */
    @SerializedName("verified_at")
    long verified_at;
    /**
     * Starts empty, so a missing key leaves an empty list rather than null.
     */
    @SerializedName("photos")
    ArrayList<Photos> photos = new ArrayList<>();
    @SerializedName("remarks")
    ArrayList<Remarks> remarks = new ArrayList<>();
    @SerializedName("signature")
    String signature;
    @SerializedName("otp")
    Otp otp;

    public boolean isDone() {
        return done;
    }

    public long getVerified_at() {
        return verified_at;
    }

    public ArrayList<Photos> getPhotos() {
        return photos;
    }

    public ArrayList<Remarks> getRemarks() {
        return remarks;
    }

    public String getSignature() {
        return signature;
    }

    public Otp getOtp() {
        return otp;
    }
}
