/*
 * Holds a parsed list of saved delivery addresses; each entry is one recipient with a mobile
 * number, province, city and region fields, and a street address. The classes have only getters,
 * so reflection-based parsing fills the fields, and any key missing from the JSON leaves its field
 * null.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 收货地址列表（Gson 解析），条目的键与 ExpressAddressData 相同。
 */
public class AddressInfoBean {

    /**
     * Null when the response has no addressList key, rather than an empty list.
     */
    private List<AddressListBean> addressList;

    public List<AddressListBean> getAddressList() {
        return addressList;
    }

    public static class AddressListBean {
        private String id;
        private String fullname;
        private String mobile;
        private String province;
        private String city;
        private String region;
        private String provinceName;
        private String cityName;
        private String regionName;
        private String address;

        public String getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getRegion() {
            return region;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getAddress() {
            return address;
        }
    }
}
