/*
 * Nested ticket object inside a chat entry, holding only its "_id" string as parsed by Gson.
 */
package com.welrotec.intutracksct.Bean.Chat;

import com.google.gson.annotations.SerializedName;

public class TicketDetails
{
    @SerializedName("_id")
    String _id;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
