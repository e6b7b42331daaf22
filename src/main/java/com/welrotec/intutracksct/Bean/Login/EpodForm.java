/*
 * Groups the epod_form settings into stages and validation, two objects keyed by the same five
 * names: photos, receive_remarks, otp, remarks and signature. Both are null when absent.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class EpodForm {
    @SerializedName("stages")
    Stages stages;
    @SerializedName("validation")
    Validation validation;

    public Stages getStages() {
        return stages;
    }

    public void setStages(Stages stages) {
        this.stages = stages;
    }

    public Validation getValidation() {
        return validation;
    }

    public void setValidation(Validation validation) {
        this.validation = validation;
    }
}
