/*
 * A plain holder with one getter and one setter per field. Values are stored and returned as
 * given, with no checks or conversion.
 */
package com.mimerex.objects;

/**
 * A report saved offline: its row id, save date, report JSON and the three "newPath"-joined
 * photo path strings.
 */
public class SubmitDataObject {
    private int row_id;
    /**
     * The three image fields each hold one "newPath"-joined string, not a list; callers split them
     * when they need the paths.
     */
    private String date, jsonString, eggiImages, areaImages, remarkImages;

    public int getRow_id() {
        return row_id;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getEggiImages() {
        return eggiImages;
    }

    public void setEggiImages(String eggiImages) {
        this.eggiImages = eggiImages;
    }

    public String getAreaImages() {
        return areaImages;
    }

    public void setAreaImages(String areaImages) {
        this.areaImages = areaImages;
    }

    public String getRemarkImages() {
        return remarkImages;
    }

    public void setRemarkImages(String remarkImages) {
        this.remarkImages = remarkImages;
    }
}
