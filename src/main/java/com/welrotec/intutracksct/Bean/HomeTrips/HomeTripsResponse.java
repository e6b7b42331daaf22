/*
 * Gson-mapped, Serializable response extending BaseResponse whose result key holds the
 * HomeTripsResult list; the list starts empty, so an absent key yields [] rather than null.
 */
package com.welrotec.intutracksct.Bean.HomeTrips;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeTripsResponse extends BaseResponse implements Serializable {
    @SerializedName(value = "result")
    ArrayList<HomeTripsResult> result=new ArrayList<>();

    public ArrayList<HomeTripsResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<HomeTripsResult> result) {
        this.result = result;
    }
}
