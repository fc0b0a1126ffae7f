/*
 * Holds one media-store video row as text. Every field is a string, including size, duration and
 * bookmark, which the list adapter parses when it builds each row.
 */
package com.telnofen.plus.downloader.data;

public class VideoData
{
    public String videoid;
    public String data;
    public String size;
    public String disp_title;
    public String mime_type;
    public String title;
    public String date_added;
    public String date_modified;
    public String bookmark;
    public String duration;
    public String language;
    public String resolution;

    /**
     * Parameters follow the column order read in GetMediaStoreData.getList. Each value is stored
     * as given, null included.
     */
    public VideoData(String videoid,
                     String data, String size, String disp_title, String mime_type,
                     String title, String date_added, String date_modified,
                     String bookmark, String duration, String language, String resolution) {

        this.videoid       = videoid;
        this.data          = data;
        this.size          = size;
        this.disp_title    = disp_title;
        this.mime_type     = mime_type;

        this.title         = title;
        this.date_added    = date_added;
        this.date_modified = date_modified;
        this.bookmark      = bookmark;
        this.duration      = duration;
        this.language      = language;
        this.resolution    = resolution;
    }


}
