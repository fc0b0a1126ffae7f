/*
 * Holds one download entry (sequence number, source URL, save name and status) and is built
 * through its nested Builder. build copies the builder's current values into a new object, so
 * later builder changes do not reach an object already built. The fields on both classes are
 * public and can also be changed afterwards through setters.
 */
package com.telnofen.plus.downloader.data;

public class DownloaderData
{
    public Integer seq;
    public String down_url;
    public String down_save_name;
    public String status;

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
    public void setSeq(Integer seq){ this.seq = seq; }
    public void setDownUrl(String down_url){ this.down_url = down_url; }
    public void setDownSavename(String down_save_name){ this.down_save_name = down_save_name; }
    public void setStatus(String status){ this.status = status; }

    public static class Builder
    {
        public Integer seq;
        public String down_url;
        public String down_save_name;
        public String status;

        public Builder() {
        }
        /**
         * Each call makes a new, independent object from the values set so far. Unset fields stay
         * null.
         */
        public DownloaderData build() {
            return new DownloaderData(this);
        }

        public Integer getSeq() { return seq; }
        public String getDownUrl() { return down_url; }
        public String getDownSavename() { return down_save_name; }
        public String getStatus() { return status; }

        /**
         * The builder setters return the builder so calls can be chained before build, unlike the
         * void setters on DownloaderData.
         */
        public Builder setSeq(Integer seq) { this.seq = seq; return this; }
        public Builder setDownUrl(String down_url) { this.down_url = down_url; return this; }
        public Builder setDownSavename(String down_save_name) { this.down_save_name = down_save_name; return this; }
        public Builder setStatus(String status) { this.status = status; return this; }
    }


}
