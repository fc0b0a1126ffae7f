package com.telnofen.plus.downloader.data;

/**
 * Download record built through Builder; any field may be left null.
 */
public class DownloaderData
{
    public Integer seq;
    public String down_url;
    public String down_save_name;
    public String status;

    /**
     * Values are copied at build time, so later builder changes do not touch a built object.
     */
    private DownloaderData(Builder builder) {
        this.seq  = builder.getSeq();
        this.down_url = builder.getDownUrl();
        this.down_save_name = builder.getDownSavename();
        this.status = builder.getStatus();
    }

    public Integer getSeq() { return seq; }
    public String getDownUrl() { return down_url; }
    public String getDownSavename() { return down_save_name; }
    public String getStatus() { return status; }
    public void setSeq(Integer obj){ this.seq = obj; }
    public void setDownUrl(String obj){ this.down_url = obj; }
    public void setDownSavename(String obj){ this.down_save_name = obj; }
    public void setStatus(String obj){ this.status = obj; }

    /**
     * Each setter returns the builder so calls can be chained before build().
     */
    public static class Builder
    {
        public Integer seq;
        public String down_url;
        public String down_save_name;
        public String status;

        public Builder() {
        }
        public DownloaderData build() {
            return new DownloaderData(this);
        }

        public Integer getSeq() { return seq; }
        public String getDownUrl() { return down_url; }
        public String getDownSavename() { return down_save_name; }
        public String getStatus() { return status; }

        public Builder setSeq(Integer obj) { this.seq = obj; return this; }
        public Builder setDownUrl(String obj) { this.down_url = obj; return this; }
        public Builder setDownSavename(String obj) { this.down_save_name = obj; return this; }
        public Builder setStatus(String obj) { this.status = obj; return this; }
    }


}
