/*
 * Holds one download queue entry: a sequence number, the source URL, the name to save under and a
 * status text. Entries are made through the nested Builder, whose setters return the builder so
 * calls can be chained before build() copies the four values across. The built object keeps public
 * fields and plain setters, so an entry can still be changed in place after it is built.
 */
package com.telnofen.plus.Data;

public class DownloaderData {
    public String down_save_name;
    public String down_url;
    /**
     * Boxed Integer, so it stays null when the builder never set it.
     */
    public Integer seq;
    public String status;

    public Integer getSeq() {
        return this.seq;
    }

    public String getDownUrl() {
        return this.down_url;
    }

    public String getDownSavename() {
        return this.down_save_name;
    }

    public String getStatus() {
        return this.status;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public void setDownUrl(String down_url) {
        this.down_url = down_url;
    }

    public void setDownSavename(String down_save_name) {
        this.down_save_name = down_save_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Private, so instances come only from Builder.build(). Values are copied at that moment, and
     * later changes to the builder do not reach an entry already built.
     */
    private DownloaderData(Builder builder) {
        this.seq = builder.seq;
        this.down_url = builder.down_url;
        this.down_save_name = builder.down_save_name;
        this.status = builder.status;
    }

    public static class Builder {
        public String down_save_name;
        public String down_url;
        public Integer seq;
        public String status;

        /**
         * Each call makes a new entry from the builder's current values, so one builder can
         * produce several entries.
         */
        public DownloaderData build() {
            return new DownloaderData(this);
        }

        public Integer getSeq() {
            return this.seq;
        }

        public String getDownUrl() {
            return this.down_url;
        }

        public String getDownSavename() {
            return this.down_save_name;
        }

        public String getStatus() {
            return this.status;
        }

        public Builder setSeq(Integer seq) {
            this.seq = seq;
            return this;
        }

        public Builder setDownUrl(String down_url) {
            this.down_url = down_url;
            return this;
        }

        public Builder setDownSavename(String down_save_name) {
            this.down_save_name = down_save_name;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }
    }
}
