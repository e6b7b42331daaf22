/*
 * Request body for creating a support ticket. It is built with the default constructor and filled
 * through setters before Gson writes it out under the keys device, trip_id, category, description
 * and file_data.
 */
package com.welrotec.intutracksct.Bean.Support.Tickets;

import com.google.gson.annotations.SerializedName;

public class CreateTicketRequest {

    /**
     * Each field starts as null, so any setter that is never called leaves its key without a value
     * in the body.
     */
    @SerializedName("device")
    String device;

    @SerializedName("trip_id")
    String trip_id;

    @SerializedName("category")
    String category;

    @SerializedName("description")
    String description;

    /**
     * Held as a plain String, so any attachment content must already be turned into text before it
     * is set here.
     */
    @SerializedName("file_data")
    String file_data;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFile_data() {
        return file_data;
    }

    public void setFile_data(String file_data) {
        this.file_data = file_data;
    }
}
