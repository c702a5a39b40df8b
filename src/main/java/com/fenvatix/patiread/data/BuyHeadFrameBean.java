/*
 * Holds the parsed list of avatar frames offered for exchange, each with its own id, the frame id,
 * a name, an image, a price and a status.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 可兑换的头像框列表（Gson 解析）。
 */
public class BuyHeadFrameBean {

    private List<AvatorFrameListBean> avatorFrameList;

    public List<AvatorFrameListBean> getAvatorFrameList() {
        return avatorFrameList;
    }

    public static class AvatorFrameListBean {
        /**
         * id and avatorFrameId are separate values, and this class does not relate them.
         */
        private String id;
        private String avatorFrameId;
        private String name;
        private String image_url;
        /**
         * price and status are strings with setters, so an entry can be changed in place after
         * parsing without fetching it again.
         */
        private String price;
        private String status; // 0 未获得，需兑换

        public String getId() {
            return id;
        }

        public String getAvatorFrameId() {
            return avatorFrameId;
        }

        public String getName() {
            return name;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
