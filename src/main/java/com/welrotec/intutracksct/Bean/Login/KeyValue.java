/*
 * A key and value pair read by Gson; WarehouseConfig uses it for each of its choice lists.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class KeyValue {
    @SerializedName("key")
    String key;
    @SerializedName("value")
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
