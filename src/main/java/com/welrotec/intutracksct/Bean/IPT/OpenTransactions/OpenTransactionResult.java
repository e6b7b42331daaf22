package com.welrotec.intutracksct.Bean.IPT.OpenTransactions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A submitted IPT trip as the server lists it: open, queued on a dock (trip_data) or
 * docked (ongoing_trip_data). Serializable so it can be passed between screens.
 */
public class OpenTransactionResult implements Serializable {
    @SerializedName("_id")
    String _id;
    @SerializedName("vehicle")
    String vehicle;
    @SerializedName("vehicle_status")
    String vehicle_status;
    /**
     * Epoch fields are primitives: 0 when the key is missing, so treat 0 as unset rather than
     * formatting it.
     */
    @SerializedName("gate_in_time_epoch")
    long gate_in_time_epoch;
    @SerializedName("dock_time_epoch")
    long dock_time_epoch;
    /**
     * Empty when the key is missing; entries are Serializable ContainerIds, which keeps this class
     * serializable for passing between screens.
     */
    @SerializedName("container_ids")
    ArrayList<ContainerId> container_ids = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getVehicle_status() {
        return vehicle_status;
    }

    public long getGate_in_time_epoch() {
        return gate_in_time_epoch;
    }

    public long getDock_time_epoch() {
        return dock_time_epoch;
    }

    public ArrayList<ContainerId> getContainer_ids() {
        return container_ids;
    }
}
