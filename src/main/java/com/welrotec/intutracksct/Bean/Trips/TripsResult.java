/*
 * Describes one trip from a trips listing. It holds ids, device and vehicle labels, a status, the
 * flags running, submit and epod_done, an epod id, an operator and a nested LastPing read from the
 * last_ping key. Gson fills the fields by their SerializedName keys. Every getter returns its
 * field unchanged except getOperator, which substitutes NA for a missing operator.
 */
package com.welrotec.intutracksct.Bean.Trips;

import com.google.gson.annotations.SerializedName;

public class TripsResult {

    @SerializedName("consent_suggestion")
    String consent_suggestion;

    public String getConsent_suggestion() {
        return consent_suggestion;
    }

    public void setConsent_suggestion(String consent_suggestion) {
        this.consent_suggestion = consent_suggestion;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * device_id and device are separate JSON keys held in separate fields, so one being set says
     * nothing about the other.
     */
    @SerializedName("device_id")
    String device_id = null;

    public LastPing getLastPing() {
        return lastPing;
    }

    public void setLastPing(LastPing lastPing) {
        this.lastPing = lastPing;
    }

    /**
     * Null when the JSON has no last_ping object, so callers must check it before reading its
     * fields.
     */
    @SerializedName("last_ping")
    LastPing lastPing;

    @SerializedName("_id")
    String _id;


    /**
     * Returns NA whenever operator is null, for example when the JSON has no operator key or
     * setOperator(null) was called, so callers never get null from this getter.
     */
    public String getOperator() {
        if (operator != null) {
            return operator;
        } else {
            return "NA";
        }
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    @SerializedName("operator")
    String operator;

    @SerializedName("device")
    String device;

    @SerializedName("vehicle")
    String vehicle;

    @SerializedName("status")
    String status;

    /**
     * Gson leaves this and the other booleans at false when their keys are absent.
     */
    @SerializedName("epod_done")
    boolean epod_done;


    @SerializedName("running")
    boolean running;


    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    /**
     * The false initializer is the same as the Java default for a boolean field.
     */
    @SerializedName("submit")
    boolean submit = false;


    public String getEpod_id() {
        return epod_id;
    }

    public void setEpod_id(String epod_id) {
        this.epod_id = epod_id;
    }

    @SerializedName("epod_id")
    String epod_id = null;


    public boolean isEpod_done() {
        return epod_done;
    }

    public void setEpod_done(boolean epod_done) {
        this.epod_done = epod_done;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
