/*
 * Read-only block of four strings nested in a ticket and filled by Gson. It implements
 * Serializable so that it can be written out together with the ticket that holds it when that
 * ticket goes into an Intent.
 */
package com.welrotec.intutracksct.Bean.Support.Tickets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Trip summary inside a ticket's "trip_details".
 */
public class TicketTripDetails implements Serializable {
    @SerializedName("srcname")
    String srcname;
    @SerializedName("destname")
    String destname;
    @SerializedName("device")
    String device;
    @SerializedName("vehicle")
    String vehicle;

    public String getSrcname() {
        return srcname;
    }

    public String getDestname() {
        return destname;
    }

    public String getDevice() {
        return device;
    }

    public String getVehicle() {
        return vehicle;
    }
}
