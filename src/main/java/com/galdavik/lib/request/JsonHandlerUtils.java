/*
 * Pulls single fields out of server reply text carrying "status", "description", "response",
 * "type" or "works" keys. Each method parses the whole string again and catches JSONException
 * itself, returning a default instead: null, 0, "" or, for the two object readers, whatever root
 * was parsed. The last three URL-decode the text before parsing.
 */
package com.galdavik.lib.request;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandlerUtils {

    /**
     * Returns the "response" object; on failure the parsed root, or null.
     */
    public JSONObject toJsonObjectResult(String json) {
        JSONObject jobjMain = null;
        try {
            jobjMain = new JSONObject(json);
            // If the root parses but "response" is missing or not an object, the catch falls
            // through and the root itself is returned, not null.
            return jobjMain.getJSONObject("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobjMain;
    }

    /**
     * Returns the "response" array, or null on failure.
     */
    public JSONArray toJsonArrayResult(String json) {
        JSONArray jobjArray = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            jobjArray = jsonObj.getJSONArray("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobjArray;
    }

    /**
     * Returns the "status" code, or 0 on failure.
     */
    public int getResultCode(String json) {
        JSONObject mJsonObj;
        int status = 0;
        try {
            mJsonObj = new JSONObject(json);
            // A reply whose status is 0 and an unreadable reply both yield 0.
            status = mJsonObj.getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }
    
    public String toDescription(String json) {
        String description = "";
        JSONObject mJsonObj;
        try {
            mJsonObj = new JSONObject(json);
            description = mJsonObj.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return description;
    }

    public String toStringResponse(String json){
        String response = "";
        JSONObject jsonObject;
        try {
            // The one-argument decode uses the platform default charset and turns '+' into a
            // space; a malformed percent escape raises IllegalArgumentException, which this catch
            // does not handle.
            json = URLDecoder.decode(json);
            jsonObject = new JSONObject(json);
            // getString also accepts a non-string value and returns its text, so a nested object
            // comes back as JSON text.
            response = jsonObject.getString("response");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return response;
    }

    public String toStringType(String json){
        String type = "";
        JSONObject jsonObject;
        try{
            json = URLDecoder.decode(json);
            jsonObject = new JSONObject(json);
            type = jsonObject.getString("type");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return type;
    }

    public JSONObject toJsonObjectWorks(String json){
        JSONObject jobjMain = null;
        try {
            json = URLDecoder.decode(json);
            jobjMain = new JSONObject(json);
            return jobjMain.getJSONObject("works");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobjMain;
    }

}
