/*
 * Wraps one MusicInfo that Gson reads from and writes to the JSON key "response".
 */
package com.galdavik.lib.bean;

import com.google.gson.annotations.SerializedName;

public class DownMusicInfo{

    @SerializedName("response")
    private MusicInfo response;

    public MusicInfo getResponse() {
        return response;
    }

    public void setResponse(MusicInfo response) {
        this.response = response;
    }
}
