/*
 * Stand-in for the photo-picker library's chosen item: the paths and flags the code reads,
 * written to and read from JSON under the same keys.
 */
package com.luck.picture.lib.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalMedia {
    private static final String TAG = "LocalMedia";
    /**
     * Paths start empty here, whereas the library's LocalMedia leaves an unset path null.
     */
    private String path = "";
    private String cutPath = "";
    private String compressPath = "";
    private boolean isCut;
    private boolean compressed;

    public LocalMedia() {
    }

    public LocalMedia(String path) {
        this.path = path;
    }

    /** A text that is not a JSON object gives an item with empty paths. */
    public static LocalMedia creatByJESON(String json) {
        LocalMedia media = new LocalMedia();
        try {
            JSONObject object = new JSONObject(json);
            media.path = object.optString("path");
            media.cutPath = object.optString("cutPath");
            media.compressPath = object.optString("compressPath");
            media.isCut = object.optBoolean("isCut");
            media.compressed = object.optBoolean("compressed");
        } catch (JSONException e) {
            Log.w(TAG, "not a LocalMedia: " + json);
        }
        return media;
    }

    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("path", path);
            object.put("cutPath", cutPath);
            object.put("compressPath", compressPath);
            object.put("isCut", isCut);
            object.put("compressed", compressed);
        } catch (JSONException e) {
            Log.w(TAG, "toJSONString", e);
        }
        return object.toString();
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCut() {
        return isCut;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
