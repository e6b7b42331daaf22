/*
 * Two flags for each stage, read by Gson; as primitives, each reads false when its key is missing.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class StagesKeyValue {
    @SerializedName("mandatory")
    boolean mandatory;
    @SerializedName("visibility")
    boolean visibility;

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isVisibility() {
        return visibility;
    }
}
