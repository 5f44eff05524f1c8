/*
 * Carries the upload reply as a status code and a raw Gson JsonElement that is left unparsed, so
 * the caller checks status before reading the path out of response.
 */
package com.galdavik.lib.bean;

import com.google.gson.JsonElement;

/**
 * description:上传文件(upload)的返回
 */
public class ResFileBean {

    private int status;//200 表示成功
    private JsonElement response;//成功时为 {"path": 文件地址},toString() 得到 json 文本

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JsonElement getResponse() {
        return response;
    }

    public void setResponse(JsonElement response) {
        this.response = response;
    }
}
