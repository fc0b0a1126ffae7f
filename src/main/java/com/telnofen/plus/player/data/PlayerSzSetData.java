/*
 * Bundles fifteen values (thirteen strings and two int times) that are filled through the nested
 * Builder and copied by build() into a new instance, plus a cast_min_ctr_view flag that the
 * builder never touches. The is_login, is_sell and is_preview fields are Strings rather than
 * booleans, so callers compare text. The object is Serializable, and its fields stay public and
 * writable after build.
 */
package com.telnofen.plus.player.data;

import java.io.Serializable;

public class PlayerSzSetData implements Serializable {
    /**
     * Each string defaults to null when its setter is never called, so readers must handle null
     * for any field the builder did not set.
     */
    public String sid,call_type,product_seq,productInfo_seq,metadata_type,metadata_seq,
            coverimg,disp_class,auth_age,is_login,open_msg,is_sell,is_preview;
    /**
     * Both ints default to 0 when not set on the builder.
     */
    public int cast_soon_time, next_view_time;

    /**
     * Copies all fifteen builder fields; cast_min_ctr_view is not among them and keeps its false
     * initializer.
     */
    private PlayerSzSetData(Builder builder) {
        this.sid = builder.sid;
        this.call_type = builder.call_type;
        this.product_seq = builder.product_seq;
        this.productInfo_seq = builder.productInfo_seq;
        this.metadata_type = builder.metadata_type;
        this.metadata_seq = builder.metadata_seq;
        this.coverimg = builder.coverimg;
        this.disp_class = builder.disp_class;
        this.auth_age = builder.auth_age;
        this.is_login = builder.is_login;
        this.open_msg = builder.open_msg;
        this.is_sell = builder.is_sell;
        this.cast_soon_time = builder.cast_soon_time;
        this.next_view_time = builder.next_view_time;
        this.is_preview = builder.is_preview;
    }

    public static class Builder {
        public String sid,call_type,product_seq,productInfo_seq,metadata_type,metadata_seq,
                        coverimg,disp_class,auth_age,is_login,open_msg,is_sell,is_preview;
        public int cast_soon_time, next_view_time;
        /**
         * Returns a new instance on each call; later setter calls affect only future builds, not
         * objects already built.
         */
        public PlayerSzSetData build() {
            return new PlayerSzSetData(this);
        }

        public Builder setSid(String sid) {
            this.sid = sid;
            return this;
        }
        public Builder setCall_type(String call_type) {
            this.call_type = call_type;
            return this;
        }
        public Builder setProduct_seq(String product_seq) {
            this.product_seq = product_seq;
            return this;
        }
        public Builder setProductInfo_seq(String productInfo_seq) {
            this.productInfo_seq = productInfo_seq;
            return this;
        }
        public Builder setMetadata_type(String metadata_type) {
            this.metadata_type = metadata_type;
            return this;
        }
        public Builder setMetadata_seq(String metadata_seq) {
            this.metadata_seq = metadata_seq;
            return this;
        }
        public Builder setCoverimg(String coverimg) {
            this.coverimg = coverimg;
            return this;
        }
        public Builder setDisp_class(String disp_class) {
            this.disp_class = disp_class;
            return this;
        }
        public Builder setAuth_age(String auth_age) {
            this.auth_age = auth_age;
            return this;
        }
        public Builder setIs_login(String is_login) {
            this.is_login = is_login;
            return this;
        }
        public Builder setOpen_msg(String open_msg) {
            this.open_msg = open_msg;
            return this;
        }
        public Builder setIs_sell(String is_sell) {
            this.is_sell = is_sell;
            return this;
        }
        public Builder setIs_preview(String is_preview) {
            this.is_preview = is_preview;
            return this;
        }
        public Builder setCast_soon_time(int cast_soon_time) {
            this.cast_soon_time = cast_soon_time;
            return this;
        }
        public Builder setNext_view_time(int next_view_time) {
            this.next_view_time = next_view_time;
            return this;
        }


    }
    /**
     * Declared outside the Builder, so it is false on every new instance and changes only by
     * direct assignment after build.
     */
    public boolean cast_min_ctr_view = false;

}
