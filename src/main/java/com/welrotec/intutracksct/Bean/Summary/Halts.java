/*
 * Describes one halt entry, which CounterResult reads from its at_halts array. It holds string
 * values for the id, device, vehicle, vendor and last location, plus a numeric halt duration. Each
 * field maps to the JSON key of the same name and is read through a getter.
 */
package com.welrotec.intutracksct.Bean.Summary;

import com.google.gson.annotations.SerializedName;

public class Halts {

    /**
     * Comes from the JSON key _id and stays null when that key is missing.
     */
    @SerializedName("_id")
    String _id;

    @SerializedName("device")
    String device;

    @SerializedName("vehicle")
    String vehicle;

    @SerializedName("vendor")
    String vendor;

    @SerializedName("last_location")
    String last_location;

    /**
     * A long with no unit stated in this code; Gson leaves it at 0 when the key is absent.
     */
    @SerializedName("halt_duration")
    long halt_duration;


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

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getLast_location() {
        return last_location;
    }

    public void setLast_location(String last_location) {
        this.last_location = last_location;
    }

    public long getHalt_duration() {
        return halt_duration;
    }

    public void setHalt_duration(long halt_duration) {
        this.halt_duration = halt_duration;
    }
}
