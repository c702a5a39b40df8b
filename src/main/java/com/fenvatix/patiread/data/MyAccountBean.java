/*
 * Account summary bean with a ptbAmount string, an integer hstTotal and a list of trade history
 * entries, exposed only through getters and setters. It has no JSON parser of its own. The nested
 * HstListBean implements Parcelable, so each trade entry can be written to an Android Parcel and
 * rebuilt from one.
 */
package com.fenvatix.patiread.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MyAccountBean {

    private String ptbAmount;

    public String getPtbAmount() {
        return ptbAmount;
    }

    public void setPtbAmount(String ptbAmount) {
        this.ptbAmount = ptbAmount;
    }

    private int hstTotal;

    public int getHstTotal() {
        return hstTotal;
    }

    public void setHstTotal(int hstTotal) {
        this.hstTotal = hstTotal;
    }

    private List<HstListBean> hstList;

    public List<HstListBean> getHstList() {
        return hstList;
    }

    public void setHstList(List<HstListBean> hstList) {
        this.hstList = hstList;
    }

    /**
     * One trade record with name, time and amount strings; the three fields are written and read
     * in the same fixed order.
     */
    public static class HstListBean implements  Parcelable{
        private String trade_name;
        private String trade_time;
        private String trade_amount;

        public String getTrade_name() {
            return trade_name;
        }

        public void setTrade_name(String trade_name) {
            this.trade_name = trade_name;
        }

        public String getTrade_time() {
            return trade_time;
        }

        public void setTrade_time(String trade_time) {
            this.trade_time = trade_time;
        }

        public String getTrade_amount() {
            return trade_amount;
        }

        public void setTrade_amount(String trade_amount) {
            this.trade_amount = trade_amount;
        }

        @Override
        public int describeContents() {
            // Returns 0 because none of the fields is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is trade_name, trade_time, trade_amount; the Parcel constructor reads in
            // this same order, so adding or reordering a field must change both places together or
            // values land in the wrong fields.
            dest.writeString(this.trade_name);
            dest.writeString(this.trade_time);
            dest.writeString(this.trade_amount);
        }

        public HstListBean() {
        }

        protected HstListBean(Parcel in) {
            this.trade_name = in.readString();
            this.trade_time = in.readString();
            this.trade_amount = in.readString();
        }

        public static final Parcelable.Creator<HstListBean> CREATOR = new Parcelable.Creator<HstListBean>() {
            @Override
            public HstListBean createFromParcel(Parcel source) {
                return new HstListBean(source);
            }

            @Override
            public HstListBean[] newArray(int size) {
                return new HstListBean[size];
            }
        };
    }
}
