/*
 * Request body with a single ticket_id key, set only through the constructor because there is no
 * setter or getter.
 */
package com.welrotec.intutracksct.Bean.Support.Tickets;

import com.google.gson.annotations.SerializedName;

public class ReopenTicketRequest {

    @SerializedName("ticket_id")
    String ticket_id;

    public ReopenTicketRequest(String ticket_id){
        this.ticket_id = ticket_id;
    }
}
