/*
 * Holds one local video entry: videoid, path, title, an int soon_time and an is_download flag.
 * Instances come only from the nested Builder, whose chained setters fill its own copies of the
 * fields and whose build() copies them into a new object.
 */
package com.telnofen.plus.player.data;

import java.io.Serializable;

public class PlayerSzLocalData implements Serializable {
    public String videoid,path,title;
    public int soon_time;
    public boolean is_download = false;

    /**
     * Private, so build() is the only way to create one; builder strings left unset stay null and
     * soon_time stays 0.
     */
    private PlayerSzLocalData(Builder builder) {
        this.videoid = builder.videoid;
        this.path = builder.path;
        this.title = builder.title;
        this.soon_time = builder.soon_time;
        this.is_download = builder.is_download;
    }

    public static class Builder {
        public String videoid,path,title;
        public int soon_time;
        public boolean is_download = false;
        public PlayerSzLocalData build() {
            return new PlayerSzLocalData(this);
        }

        public Builder setVideoid(String videoid) {
            this.videoid = videoid;
            return this;
        }
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public Builder setSoon_time(int soon_time) {
            this.soon_time = soon_time;
            return this;
        }
        public Builder setIs_download(boolean is_download) {
            this.is_download = is_download;
            return this;
        }
    }
}
