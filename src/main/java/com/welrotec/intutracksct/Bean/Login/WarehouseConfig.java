/*
 * Read-only warehouse config from JSON: a name and seven KeyValue lists, one for each choice the
 * trip form offers.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A warehouse and the choice lists of the IPT trip form.
 */
public class WarehouseConfig {
    /**
     * The warehouse name as read; null if the key is missing.
     */
    @SerializedName("name")
    String name;
    /**
     * Unlike the list in IptConfig and those in the response classes, none of these seven lists
     * has an initializer. Each is null when its key is absent, so callers must check before
     * iterating.
     */
    @SerializedName("dest_warehouse")
    ArrayList<KeyValue> dest_warehouse;
    @SerializedName("placement_type")
    ArrayList<KeyValue> placement_type;
    @SerializedName("vehicle_status")
    ArrayList<KeyValue> vehicle_status;
    @SerializedName("vendors")
    ArrayList<KeyValue> vendors;
    @SerializedName("purpose")
    ArrayList<KeyValue> purpose;
    @SerializedName("truck_type")
    ArrayList<KeyValue> truck_type;
    @SerializedName("client_trip_type")
    ArrayList<KeyValue> client_trip_type;

    public String getName() {
        return name;
    }

    public ArrayList<KeyValue> getDest_warehouse() {
        return dest_warehouse;
    }

    public ArrayList<KeyValue> getPlacement_type() {
        return placement_type;
    }

    public ArrayList<KeyValue> getVehicle_status() {
        return vehicle_status;
    }

    public ArrayList<KeyValue> getVendors() {
        return vendors;
    }

    public ArrayList<KeyValue> getPurpose() {
        return purpose;
    }

    public ArrayList<KeyValue> getTruck_type() {
        return truck_type;
    }

    public ArrayList<KeyValue> getClient_trip_type() {
        return client_trip_type;
    }
}
