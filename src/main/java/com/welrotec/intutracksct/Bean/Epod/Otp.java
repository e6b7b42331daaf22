/*
 * Implements Serializable, so Java serialization can copy it whole; done and verified_at come from
 * JSON and default to false and 0 when the JSON omits them.
 */
package com.welrotec.intutracksct.Bean.Epod;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Otp implements Serializable {
    @SerializedName("done")
    boolean done;
    @SerializedName("verified_at")
    long verified_at;

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public long getVerified_at() {
        return verified_at;
    }

    public void setVerified_at(long verified_at) {
        this.verified_at = verified_at;
    }
}
