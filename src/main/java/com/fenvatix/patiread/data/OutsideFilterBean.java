/*
 * Holds the filter groups for extra-reading lists; each group pairs a key with its displayed value
 * and its list of options.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 课外阅读筛选条件（Gson 解析）：每组有 key、默认显示的 value 和若干选项。
 */
public class OutsideFilterBean {

    private List<FilterBean> filter;

    public List<FilterBean> getFilter() {
        return filter;
    }

    public static class FilterBean {
        private String key;
        private String value;
        /**
         * The options are OutsideFilterFlagBean entries, whose checked flag is kept locally.
         */
        private List<OutsideFilterFlagBean> options;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public List<OutsideFilterFlagBean> getOptions() {
            return options;
        }
    }
}
