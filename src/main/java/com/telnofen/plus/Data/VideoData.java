/*
 * Holds one media store video row with every column kept as a String. The constructor takes its
 * arguments in the same order getList reads the columns.
 */
package com.telnofen.plus.Data;

public class VideoData {
    public String bookmark;
    /**
     * The file's path on the device, used to delete the file and to rescan it.
     */
    public String data;
    public String date_added;
    public String date_modified;
    public String disp_title;
    public String duration;
    public String language;
    public String mime_type;
    public String resolution;
    public String size;
    public String title;
    /**
     * The row's _id. Deleting and bookmarking match on this value.
     */
    public String videoid;

    public VideoData(String videoid, String data, String size, String disp_title, String mime_type, String title, String date_added, String date_modified, String bookmark, String duration, String language, String resolution) {
        this.videoid = videoid;
        this.data = data;
        this.size = size;
        this.disp_title = disp_title;
        this.mime_type = mime_type;
        this.title = title;
        this.date_added = date_added;
        this.date_modified = date_modified;
        this.bookmark = bookmark;
        this.duration = duration;
        this.language = language;
        this.resolution = resolution;
    }
}
