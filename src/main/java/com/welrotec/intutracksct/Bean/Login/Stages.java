/*
 * Holds one StagesKeyValue for each epod stage key: photos, receive_remarks, otp, remarks and
 * signature. Validation uses the same five keys with one boolean each, so adding a stage to one
 * class leaves the other without it.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class Stages {
    /**
     * No field has an initializer, so any stage missing from the JSON stays null and its getter
     * returns null.
     */
    @SerializedName("photos")
    StagesKeyValue photos;
    @SerializedName("receive_remarks")
    StagesKeyValue receive_remarks;
    @SerializedName("otp")
    StagesKeyValue otp;
    @SerializedName("remarks")
    StagesKeyValue remarks;
    @SerializedName("signature")
    StagesKeyValue signature;

    public StagesKeyValue getPhotos() {
        return photos;
    }

    public void setPhotos(StagesKeyValue photos) {
        this.photos = photos;
    }

    public StagesKeyValue getReceive_remarks() {
        return receive_remarks;
    }

    public void setReceive_remarks(StagesKeyValue receive_remarks) {
        this.receive_remarks = receive_remarks;
    }

    public StagesKeyValue getOtp() {
        return otp;
    }

    public void setOtp(StagesKeyValue otp) {
        this.otp = otp;
    }

    public StagesKeyValue getRemarks() {
        return remarks;
    }

    public void setRemarks(StagesKeyValue remarks) {
        this.remarks = remarks;
    }

    public StagesKeyValue getSignature() {
        return signature;
    }

    public void setSignature(StagesKeyValue signature) {
        this.signature = signature;
    }
}
