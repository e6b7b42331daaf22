/*
 * IPT settings holding one WarehouseConfig per warehouse. The list starts empty, so a missing key
 * gives no warehouses rather than null.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IptConfig {
    @SerializedName("warehouse_config")
    ArrayList<WarehouseConfig> warehouse_config = new ArrayList<>();

    public ArrayList<WarehouseConfig> getWarehouse_config() {
        return warehouse_config;
    }
}
