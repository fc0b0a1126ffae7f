/*
 * Holds an order record of four strings (order_code, title, soon_time and productInfo_seq), put
 * together through the nested Builder's chained setters and build().
 */
package com.telnofen.plus.player.data;

import java.io.Serializable;

public class PlayerSzOrderBuyData implements Serializable {
    /**
     * soon_time is a String here, unlike the int soon_time in PlayerSzLocalData, so values cannot
     * pass between the two without parsing.
     */
    public String order_code,title,soon_time,productInfo_seq;

    private PlayerSzOrderBuyData(Builder builder) {
        this.order_code = builder.order_code;
        this.title = builder.title;
        this.soon_time = builder.soon_time;
        this.productInfo_seq = builder.productInfo_seq;
    }

    public static class Builder {
        public String order_code,title,soon_time,productInfo_seq;
        /**
         * Each call returns a fresh instance, so one builder can yield several.
         */
        public PlayerSzOrderBuyData build() {
            return new PlayerSzOrderBuyData(this);
        }

        public Builder setOrder_code(String order_code) {
            this.order_code = order_code;
            return this;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public Builder setSoon_time(String soon_time) {
            this.soon_time = soon_time;
            return this;
        }
        public Builder setProductInfo_seq(String productInfo_seq) {
            this.productInfo_seq = productInfo_seq;
            return this;
        }

    }
}
