/*
 * Holds one boolean for each epod stage, under the same five keys that Stages uses for its
 * StagesKeyValue entries. Primitive fields cannot be null, so a key missing from the JSON reads as
 * false through its is getter.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class Validation {
    /**
     * Example: JSON {"otp":true} makes isOtp() return true and the other four getters return
     * false.
     */
    @SerializedName("receive_remarks")
    boolean receive_remarks;
    @SerializedName("otp")
    boolean otp;
    @SerializedName("remarks")
    boolean remarks;
    @SerializedName("signature")
    boolean signature;
    @SerializedName("photos")
    boolean photos;

    public boolean isReceive_remarks() {
        return receive_remarks;
    }

    public void setReceive_remarks(boolean receive_remarks) {
        this.receive_remarks = receive_remarks;
    }

    public boolean isOtp() {
        return otp;
    }

    public void setOtp(boolean otp) {
        this.otp = otp;
    }

    public boolean isRemarks() {
        return remarks;
    }

    public void setRemarks(boolean remarks) {
        this.remarks = remarks;
    }

    public boolean isSignature() {
        return signature;
    }

    public void setSignature(boolean signature) {
        this.signature = signature;
    }

    public boolean isPhotos() {
        return photos;
    }

    public void setPhotos(boolean photos) {
        this.photos = photos;
    }
}
