/*
 * Holds the profile screen's data: the user's own fields, the region list used to pick a province
 * and city, and the grade list as key and value pairs.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 个人资料页数据（Gson 解析）：用户信息、地区列表（type 2 省，3 市）和年级列表。
 */
public class PersonalDataBean {

    /**
     * Inside this class, UserInfoBean means the nested type below and not the package's top-level
     * UserInfoBean, because a member type shadows a same-named top-level class.
     */
    private UserInfoBean userInfo;
    /**
     * Entries inherit code, name, type and parent_code from AreaBean.CityListBean, and Gson fills
     * inherited fields as well.
     */
    private List<CityListBean> cityList;
    private List<GradeListBean> gradeList;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public List<CityListBean> getCityList() {
        return cityList;
    }

    public List<GradeListBean> getGradeList() {
        return gradeList;
    }

    /**
     * A separate type from the top-level UserInfoBean; all its fields, isVip included, are
     * strings.
     */
    public static class UserInfoBean {
        private String head_portrait;
        private String nick;
        private String sex;
        private String grade;
        private String province;
        private String city;
        private String birthday;
        private String isVip;
        private String tag;

        public String getHead_portrait() {
            return head_portrait;
        }

        public String getNick() {
            return nick;
        }

        public String getSex() {
            return sex;
        }

        public String getGrade() {
            return grade;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getIsVip() {
            return isVip;
        }

        public String getTag() {
            return tag;
        }
    }

    /** The same region entry as the area list's. */
    public static class CityListBean extends AreaBean.CityListBean {
    }

    public static class GradeListBean {
        /**
         * Both key and value are kept as strings, exactly as sent.
         */
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
