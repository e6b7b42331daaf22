package com.welrotec.intutracksct.Bean.IPT.OpenTransactions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * container_id is typed in by the user for the given lane.
 */
public class ContainerId implements Serializable {
    /**
     * lane comes from the server and has no setter; only container_id is edited locally.
     */
    @SerializedName("lane")
    String lane;
    @SerializedName("container_id")
    String container_id;

    public String getLane() {
        return lane;
    }

    public String getContainer_id() {
        return container_id;
    }

    public void setContainer_id(String container_id) {
        this.container_id = container_id;
    }
}
