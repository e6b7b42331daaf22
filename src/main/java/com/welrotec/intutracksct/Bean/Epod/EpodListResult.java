/*
 * List entry of e-POD data mapped by Gson: the trip's identifiers, its source and destination
 * names, the truck number and the nested EpodDetails.
 */
package com.welrotec.intutracksct.Bean.Epod;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One e-POD of the list; Serializable so it can be handed to the e-POD view.
 */
public class EpodListResult implements Serializable {
    @SerializedName("_id")
    String _id;
    @SerializedName("identifier")
    String identifier;
    @SerializedName("srcname")
    String srcname;
    @SerializedName("destname")
    String destname;
    @SerializedName("truck_number")
    String truck_number;
    /**
     * Null when the reply has no "epod" object. EpodDetails must stay Serializable, or serializing
     * this entry fails.
     */
    @SerializedName("epod")
    EpodDetails epod;

    public String get_id() {
        return _id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getSrcname() {
        return srcname;
    }

    public String getDestname() {
        return destname;
    }

    public String getTruck_number() {
        return truck_number;
    }

    public EpodDetails getEpod() {
        return epod;
    }
}
