/*
 * Request body carrying a single "_id" string; if it is left null, Gson omits the key by default.
 */
package com.welrotec.intutracksct.Bean.Epod;

import com.google.gson.annotations.SerializedName;

public class SendOtpRequest {
    @SerializedName("_id")
    String _id;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
