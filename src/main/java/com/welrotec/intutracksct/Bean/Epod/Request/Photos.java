/*
 * Holds one photo's file_data string, written under that same key inside EpodRequest's photos
 * list.
 */
package com.welrotec.intutracksct.Bean.Epod.Request;

import com.google.gson.annotations.SerializedName;

public class Photos {

@SerializedName(value = "file_data")
    String file_data;

    public String getFile_data() {
        return file_data;
    }

    public void setFile_data(String file_data) {
        this.file_data = file_data;
    }
}
