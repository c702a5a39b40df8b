/*
 * Holds a flat list of regions; any tree comes only from matching an entry's parent_code to
 * another entry's code.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 地区列表（Gson 解析）：type 2 省，3 市，4 区县，parent_code 为上级的 code。
 */
public class AreaBean {

    private List<CityListBean> cityList;

    public List<CityListBean> getCityList() {
        return cityList;
    }

    public static class CityListBean {
        private String code;
        private String name;
        /**
         * A string, so compare it with "2", "3" or "4", not with ints.
         */
        private String type;
        /**
         * The snake-case name matches the JSON key, so renaming the field stops it being filled.
         */
        private String parent_code;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getParent_code() {
            return parent_code;
        }
    }
}
