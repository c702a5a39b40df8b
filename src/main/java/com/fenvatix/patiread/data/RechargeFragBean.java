/*
 * Holds the list of coin top-up tiers, each with an id, name, price and badge tag.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 朗读币充值档位列表（Gson 解析），条目的键与 PTBItemData 相同，另有角标 tag。
 */
public class RechargeFragBean {

    private List<PtbListBean> ptbList;

    public List<PtbListBean> getPtbList() {
        return ptbList;
    }

    public static class PtbListBean {
        private String id;
        private String name;
        /**
         * price is a string and needs parsing before any calculation.
         */
        private String price;
        private String tag;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getTag() {
            return tag;
        }
    }
}
