/*
 * Holds a dock name that Gson writes as a one-key JSON body, name.
 */
package com.welrotec.intutracksct.Bean.IPT.Docks;

import com.google.gson.annotations.SerializedName;

public class CreateDockRequest {
    public CreateDockRequest(String name ){
        this.name=name;
    }
    @SerializedName("name")
    String name;
}
