/*
 * Holds a reader's public counts (times listened to, fans, follows) together with a user summary.
 * equals and hashCode both use all four fields, and a static parse builds the object from JSON. A
 * bean made by the constructor starts with empty strings and a null userinfo; parse overwrites the
 * fields with the values read.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ReaderInfoBean {
    private String belistenTimes = "";
    private String fansNum = "";
    private String followNum = "";
    private UserOutlineInfoData userinfo = null;

    public String getBelistenTimes() {
        return belistenTimes;
    }

    public void setBelistenTimes(String belistenTimes) {
        this.belistenTimes = belistenTimes;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getFollowNum() {
        return followNum;
    }

    public void setFollowNum(String followNum) {
        this.followNum = followNum;
    }

    public UserOutlineInfoData getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserOutlineInfoData userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Compares all four fields and treats two nulls as equal. The instanceof check lets a subclass
     * instance compare equal to a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReaderInfoBean)) return false;

        ReaderInfoBean that = (ReaderInfoBean) o;

        if (belistenTimes != null ? !belistenTimes.equals(that.belistenTimes) : that.belistenTimes != null)
            return false;
        if (fansNum != null ? !fansNum.equals(that.fansNum) : that.fansNum != null) return false;
        if (followNum != null ? !followNum.equals(that.followNum) : that.followNum != null) return false;
        return userinfo != null ? userinfo.equals(that.userinfo) : that.userinfo == null;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so objects that are equal get equal hashes. A null
        // field adds 0 before the next multiply by 31; for example, all four null gives 0.
        int result = belistenTimes != null ? belistenTimes.hashCode() : 0;
        result = 31 * result + (fansNum != null ? fansNum.hashCode() : 0);
        result = 31 * result + (followNum != null ? followNum.hashCode() : 0);
        result = 31 * result + (userinfo != null ? userinfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ReaderInfoBean{" +
                "belistenTimes='" + belistenTimes + '\'' +
                ", fansNum='" + fansNum + '\'' +
                ", followNum='" + followNum + '\'' +
                ", userInfo=" + userinfo +
                '}';
    }

    /**
     * Returns null for null input; otherwise the field initializers are overwritten with whatever
     * getString returns.
     */
    public static ReaderInfoBean parse(JsonObject json){
        if(json == null){
            return null;
        }
        ReaderInfoBean readerInfoBean = new ReaderInfoBean();
        readerInfoBean.belistenTimes = json.getString("belistenTimes");
        readerInfoBean.fansNum = json.getString("fansNum");
        readerInfoBean.fansNum = json.getString("fansNum");
        readerInfoBean.followNum = json.getString("followNum");
        // The key here is camel-case "userInfo", unlike the lower-case "userinfo" that
        // ReadRankingPageData reads.
        readerInfoBean.userinfo = UserOutlineInfoData.parse(json.getJsonObject("userInfo"));
        return readerInfoBean;

    }
}
