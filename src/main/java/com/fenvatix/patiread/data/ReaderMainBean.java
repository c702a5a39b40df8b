/*
 * Reader profile page model made only of fields with getter and setter pairs; this file does no
 * JSON parsing. It holds a follow flag, a reader flag and a nested info object. That nested object
 * carries the counts, the introduction, the user data and a list of images. The only logic is in
 * setImageData, which marks every image it receives.
 */
package com.fenvatix.patiread.data;

import java.util.ArrayList;

public class ReaderMainBean {

    private String isFollow;
    private String isReader;
    private ReaderInfoBean readerinfo;

    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public String getIsReader() {
        return isReader;
    }

    public void setIsReader(String isReader) {
        this.isReader = isReader;
    }

    public ReaderInfoBean getReaderinfo() {
        return readerinfo;
    }

    public void setReaderinfo(ReaderInfoBean readerinfo) {
        this.readerinfo = readerinfo;
    }

    /**
     * Inside ReaderMainBean the name ReaderInfoBean means this nested class, which hides the
     * top-level class of the same name in this package; code here needs the full name to reach the
     * other one.
     */
    public static class ReaderInfoBean {

        private String belistenTimes;
        private String fansNum;
        private String followNum;
        private String feedNum;
        private String flowerNum;
        private String introduce;
        private UserInfoBean userinfo;
        private ArrayList<ObjectData> imageData;

        public UserInfoBean getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserInfoBean userinfo) {
            this.userinfo = userinfo;
        }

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

        public String getFeedNum() {
            return feedNum;
        }

        public void setFeedNum(String feedNum) {
            this.feedNum = feedNum;
        }

        public String getFlowerNum() {
            return flowerNum;
        }

        public void setFlowerNum(String flowerNum) {
            this.flowerNum = flowerNum;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public ArrayList<ObjectData> getImageData() {
            return imageData;
        }

        /**
         * Stores the caller's list itself, not a copy, and sets isIllustration to "0" on each
         * element, which changes the caller's objects. A null argument throws NullPointerException
         * in the loop.
         */
        public void setImageData(ArrayList<ObjectData> imageData) {
            this.imageData = imageData;
            for(ObjectData objectData:this.imageData){
                objectData.isIllustration = "0";
            }
        }

        /**
         * Holds a single picture URL with a getter and setter.
         */
        public static class ImageDataBean {

            private String pic_url;

            public String getPic_url() {
                return pic_url;
            }

            public void setPic_url(String pic_url) {
                this.pic_url = pic_url;
            }
        }
    }
}
