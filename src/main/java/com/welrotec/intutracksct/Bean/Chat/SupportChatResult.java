/*
 * One chat entry parsed by Gson: an id, a ticket id, message text, an int type, a url, a creation
 * time, the sender and optional ticket details, each with a getter and setter.
 */
package com.welrotec.intutracksct.Bean.Chat;

import com.google.gson.annotations.SerializedName;

public class SupportChatResult {
    @SerializedName("createdAt")
    long createdAt;
    /**
     * The entry's own id, separate from ticket_id and from the _id inside TicketDetails.
     */
    @SerializedName("_id")
    String _id;
    @SerializedName("ticket_id")
    String ticket_id;
    @SerializedName("msg")
    String msg;
    /**
     * A plain int code; this class gives no meaning to its values.
     */
    @SerializedName("type")
    int type;
    @SerializedName("url")
    String url;
    @SerializedName("sender")
    Sender sender;
    /**
     * Null by default and stays null when ticket_details is absent, so callers must check before
     * calling get_id on it.
     */
    @SerializedName("ticket_details")
    TicketDetails ticketDetails = null;

    public TicketDetails getTicketDetails() {
        return ticketDetails;
    }

    public void setTicketDetails(TicketDetails ticketDetails) {
        this.ticketDetails = ticketDetails;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }
}
