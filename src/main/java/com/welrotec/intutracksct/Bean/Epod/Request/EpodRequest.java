/*
 * Gson-mapped request body for an Epod submission: a target _id, an OTP, remarks, a received flag,
 * photos, damaged and missing item lists and a signature index. Callers fill it through the
 * setters, and Gson writes each field under its annotated JSON key.
 */
package com.welrotec.intutracksct.Bean.Epod.Request;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.Epod.ReceiveRemarks;

import java.util.ArrayList;

public class EpodRequest {

    @SerializedName(value = "_id")
    String _id;

    /**
     * Held as an int, so a code typed with leading zeros such as 0123 is written to the JSON as
     * 123.
     */
    @SerializedName(value = "otp")
    int otp;

    /**
     * Null until setRemarks is called; with Gson's default settings a null field is left out of
     * the written JSON.
     */
    @SerializedName(value = "remarks")
    Remarks remarks;

    /**
     * The Java field received maps to the JSON key receive and starts false, so it is sent as
     * false unless setReceived(true) is called.
     */
    @SerializedName(value = "receive")
    boolean received = false;

    /**
     * Lists start empty, so an unset list is sent as [] rather than left out; the setters store
     * the caller's list itself, so later changes to that list show up in this request.
     */
    @SerializedName(value = "photos")
    ArrayList<Photos> photos = new ArrayList<>();

    @SerializedName(value = "damaged")
    ArrayList<ReceiveRemarks> damaged = new ArrayList<>();

    @SerializedName(value = "missing")
    ArrayList<ReceiveRemarks> missing = new ArrayList<>();

  /**
   * Stays 0 when never set, which is the same value a first-position index would have.
   */
  @SerializedName(value = "signature_index")
    int signature_index;

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public ArrayList<ReceiveRemarks> getDamaged() {
        return damaged;
    }

    public void setDamaged(ArrayList<ReceiveRemarks> damaged) {
        this.damaged = damaged;
    }

    public ArrayList<ReceiveRemarks> getMissing() {
        return missing;
    }

    public void setMissing(ArrayList<ReceiveRemarks> missing) {
        this.missing = missing;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getOtp() {
        return otp;
    }

    public void setOtp(int otp) {
        this.otp = otp;
    }

    public Remarks getRemarks() {
        return remarks;
    }

    public void setRemarks(Remarks remarks) {
        this.remarks = remarks;
    }

    public ArrayList<Photos> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photos> photos) {
        this.photos = photos;
    }

    public int getSignature_index() {
        return signature_index;
    }

    public void setSignature_index(int signature_index) {
        this.signature_index = signature_index;
    }
}
