package com.welrotec.intutracksct.Bean.Chat.ImageUpload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying base64 file content under "file_data".
 */
public class Base64ToUrlRequest {
    /**
     * Base64 turns every 3 bytes into 4 characters, so a 3 MB file becomes a 4 MB string.
     */
    @SerializedName("file_data")
    String file_data;

    public String getFile_data() {
        return file_data;
    }

    public void setFile_data(String file_data) {
        this.file_data = file_data;
    }
}
