/*
 * Holds one item to cast as a Serializable value with public fields, created only through its
 * Builder. getJsonData writes the fields into a JSONObject under the KEY constants, and
 * getCastSzData reads those keys back into a new object, so the two convert in both directions.
 * CastManager sends the JSON form to the receiver as custom data and uses the fields for media
 * metadata.
 */
package com.telnofen.plus.chormecast.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CastSzData implements Serializable {

    /**
     * Both getJsonData and getCastSzData use these keys, so renaming one changes the JSON sent to
     * the receiver and breaks reading older data.
     */
    public static final String KEY_CAST_DATE_TITLE = "title";
    public static final String KEY_CAST_DATE_SUBTITLE = "subTitle";
    public static final String KEY_CAST_DATE_URL = "url";
    public static final String KEY_CAST_DATE_IMG_URL = "imgUrl";
    public static final String KEY_CAST_DATE_BIG_IMG_URL = "bigImageUrl";
    public static final String KEY_CAST_DATE_METDATA_TYPE = "metadata_type";
    public static final String KEY_CAST_DATE_PRODUCTINFO_SEQ = "productInfo_seq";
    public static final String KEY_CAST_DATE_ORDER_CODE = "order_code";
    public static final String KEY_CAST_DATE_PRODUCT_SEQ = "product_seq";
    public static final String KEY_CAST_DATE_NEXTVOD_VIEWTIME = "nextvod_viewtime";
    public static final String KEY_CAST_DATE_CONTENT_TYPE = "content_type";
    public static final String KEY_CAST_DATE_SOON_TIME = "soon_time";

    /**
     * A null String field leaves its key out, because JSONObject.put with a null value removes the
     * name; the two int fields are always written, even as 0.
     */
    public static JSONObject getJsonData(CastSzData castdata){
        JSONObject data = null;
        // data is created inside the try, so if a put throws, the object filled up to that point
        // is returned rather than null.
        try {
            data = new JSONObject();
            data.put(KEY_CAST_DATE_TITLE, castdata.title);
            data.put(KEY_CAST_DATE_SUBTITLE, castdata.subTitle);
            data.put(KEY_CAST_DATE_URL, castdata.url);
            data.put(KEY_CAST_DATE_IMG_URL, castdata.imgUrl);
            data.put(KEY_CAST_DATE_BIG_IMG_URL, castdata.bigImageUrl);
            data.put(KEY_CAST_DATE_METDATA_TYPE, castdata.metadata_type);
            data.put(KEY_CAST_DATE_PRODUCTINFO_SEQ, castdata.productInfo_seq);
            data.put(KEY_CAST_DATE_ORDER_CODE, castdata.order_code);
            data.put(KEY_CAST_DATE_PRODUCT_SEQ, castdata.product_seq);
            data.put(KEY_CAST_DATE_NEXTVOD_VIEWTIME, castdata.nextvod_viewtime);
            data.put(KEY_CAST_DATE_CONTENT_TYPE, castdata.content_type);
            data.put(KEY_CAST_DATE_SOON_TIME, castdata.soon_time);
        } catch (JSONException e) {
        }
        return  data;
    }

    /**
     * Reads every field on its own: a missing key, as getJsonData leaves for a null field, or a
     * mistyped number keeps only that field at its default (null or 0). E.g. data written with a
     * null subTitle comes back with every other field set.
     */
    public static CastSzData getCastSzData(JSONObject data){
        CastSzData.Builder builder = new Builder();
        // optString turns non-string values into text, so a number 5 stored under a key comes back
        // as "5".
        builder.setTitle(data.optString(KEY_CAST_DATE_TITLE, null));
        builder.setSubTitle(data.optString(KEY_CAST_DATE_SUBTITLE, null));
        builder.setUrl(data.optString(KEY_CAST_DATE_URL, null));
        builder.imgUrl(data.optString(KEY_CAST_DATE_IMG_URL, null));
        builder.setbigImageUrl(data.optString(KEY_CAST_DATE_BIG_IMG_URL, null));
        builder.setMetadata_type(data.optString(KEY_CAST_DATE_METDATA_TYPE, null));
        builder.setProductInfo_seq(data.optString(KEY_CAST_DATE_PRODUCTINFO_SEQ, null));
        builder.setOrder_code(data.optString(KEY_CAST_DATE_ORDER_CODE, null));
        builder.setProduct_seq(data.optString(KEY_CAST_DATE_PRODUCT_SEQ, null));
        // optInt also accepts numeric strings such as "120".
        builder.setNextvod_viewtime(data.optInt(KEY_CAST_DATE_NEXTVOD_VIEWTIME));
        builder.setContent_type(data.optString(KEY_CAST_DATE_CONTENT_TYPE, null));
        builder.setSoon_time(data.optInt(KEY_CAST_DATE_SOON_TIME));
        return  builder.build();
    }

    /**
     * Mutable holder with public fields; each setter returns the builder for chaining, and the
     * same builder can be changed and built again.
     */
    public static class Builder {
        public String title;
        public String subTitle;
        public String url;
        public String imgUrl;
        public String bigImageUrl;
        public String metadata_type;
        public String productInfo_seq;
        public String order_code;
        public String product_seq;
        public int nextvod_viewtime;
        public String content_type;
        public int soon_time;

        /**
         * The new object copies the values at this moment, so later builder changes do not reach
         * objects already built.
         */
        public CastSzData build() {
            return  new CastSzData(this);
        }

        public Builder setTitle(String title){
            this.title = title;
            return  this;
        }
        public Builder setSubTitle(String subTitle){
            this.subTitle = subTitle;
            return  this;
        }
        public Builder setUrl(String url){
            this.url = url;
            return  this;
        }
        /**
         * Sets imgUrl like the other setters, though its name has no set prefix.
         */
        public Builder imgUrl(String imgUrl){
            this.imgUrl = imgUrl;
            return  this;
        }
        public Builder setbigImageUrl(String bigImageUrl){
            this.bigImageUrl = bigImageUrl;
            return  this;
        }

        public Builder setMetadata_type(String metadata_type){
            this.metadata_type = metadata_type;
            return  this;
        }
        public Builder setProductInfo_seq(String productInfo_seq){
            this.productInfo_seq = productInfo_seq;
            return  this;
        }
        public Builder setOrder_code(String order_code){
            this.order_code = order_code;
            return  this;
        }
        public Builder setProduct_seq(String product_seq){
            this.product_seq = product_seq;
            return  this;
        }
        public Builder setNextvod_viewtime(int nextvod_viewtime){
            this.nextvod_viewtime = nextvod_viewtime;
            return  this;
        }
        public Builder setContent_type(String content_type){
            this.content_type = content_type;
            return  this;
        }
        public Builder setSoon_time(int soon_time){
            this.soon_time = soon_time;
            return  this;
        }
    }

    /**
     * Public and mutable, so code such as buildMediaInfo reads them directly and any holder can
     * change them after building.
     */
    public String title;
    public String subTitle;
    public String url;
    public String imgUrl;
    public String bigImageUrl;
    public String metadata_type;
    public String productInfo_seq;
    public String order_code;
    public String product_seq;
    public int nextvod_viewtime;
    public String content_type;
    public int soon_time;


    /**
     * Private, so the nested Builder is the only way to create an instance; it copies each field
     * one by one.
     */
    private CastSzData(Builder builder) {
        this.title = builder.title;
        this.subTitle = builder.subTitle;
        this.url = builder.url;
        this.imgUrl = builder.imgUrl;
        this.bigImageUrl = builder.bigImageUrl;
        this.metadata_type = builder.metadata_type;
        this.productInfo_seq = builder.productInfo_seq;
        this.order_code = builder.order_code;
        this.product_seq = builder.product_seq;
        this.nextvod_viewtime = builder.nextvod_viewtime;
        this.content_type = builder.content_type;
        this.soon_time = builder.soon_time;

    }


}
