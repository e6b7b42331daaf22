/*
 * Dock-out body listing the container ids for each lane under "container_ids".
 */
package com.welrotec.intutracksct.Bean.IPT.Docks;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.ContainerId;

import java.util.ArrayList;

public class DockOutRequest {
    /**
     * Starts empty. getContainer_ids returns this same list, so entries added to it are sent
     * without calling the setter.
     */
    @SerializedName("container_ids")
    ArrayList<ContainerId> container_ids = new ArrayList<>();

    public ArrayList<ContainerId> getContainer_ids() {
        return container_ids;
    }

    public void setContainer_ids(ArrayList<ContainerId> container_ids) {
        this.container_ids = container_ids;
    }
}
