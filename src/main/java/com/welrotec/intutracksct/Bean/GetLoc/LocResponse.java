/*
 * Gson-mapped location response extending BaseResponse, carrying a result list of LocResult
 * entries, a polyline string and a list of Halts.
 */
package com.welrotec.intutracksct.Bean.GetLoc;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class LocResponse extends BaseResponse {
    /**
     * Both lists start empty, so an absent key leaves [] while an explicit JSON null replaces the
     * list with null; polyline stays null when its key is absent.
     */
    @SerializedName(value = "result")
    ArrayList<LocResult> result=new ArrayList<>();

    @SerializedName(value = "polyline")
    String polyline;

    @SerializedName(value = "halts")
    ArrayList<Halts> halts=new ArrayList<>();


    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public ArrayList<LocResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<LocResult> result) {
        this.result = result;
    }

    public ArrayList<Halts> getHalts() {
        return halts;
    }

    public void setHalts(ArrayList<Halts> halts) {
        this.halts = halts;
    }
}
