/*
 * Wraps a list of Milestones read by Gson. The list starts empty, so an absent key gives no
 * milestones rather than null.
 */
package com.welrotec.intutracksct.Bean.Milestones;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MilestoneResult {
    @SerializedName("milestones")
    ArrayList<Milestones> milestones = new ArrayList<>();

    public ArrayList<Milestones> getMilestones() {
        return milestones;
    }
}
