/*
 * A remark with its author under "by" and its text. It has setters for building requests and is
 * Serializable because EpodDetails, itself Serializable, holds a list of them.
 */
package com.welrotec.intutracksct.Bean.Epod.Request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Remarks implements Serializable {
    @SerializedName("by")
    String by;
    @SerializedName("text")
    String text;

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
