/*
 * Read-only ticket record that Gson fills; with no setters, its fields are set only by
 * deserialization. Because it is Serializable it can travel in an Intent extra. ChatActivity reads
 * it back from "data" and uses its _id as the chat's ticket id.
 */
package com.welrotec.intutracksct.Bean.Support.Tickets;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.Chat.Sender;

import java.io.Serializable;

/**
 * One support ticket; Serializable so it can be passed to the chat screen.
 */
public class SupportTicketsResult implements Serializable {
    @SerializedName("_id")
    String _id;
    @SerializedName("trip_id")
    String trip_id;
    @SerializedName("state")
    String state;
    @SerializedName("category")
    String category;
    @SerializedName("createdAt")
    long createdAt;
    /**
     * Both nested objects are written along with the ticket when the Intent is parceled. Their
     * types must therefore be Serializable as well, as TicketTripDetails is.
     */
    @SerializedName("created_by")
    Sender created_by;
    @SerializedName("trip_details")
    TicketTripDetails trip_details;

    public String get_id() {
        return _id;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public String getState() {
        return state;
    }

    public String getCategory() {
        return category;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Sender getCreated_by() {
        return created_by;
    }

    public TicketTripDetails getTrip_details() {
        return trip_details;
    }
}
