/*
 * Plain holder for one row of the jrtt_pay table; JrttPayDao writes each field to the column of
 * matching name and fills the fields back in the same column order when reading.
 */
package com.lanvadex.db;

/**
 * A channel pay whose status is still to be checked; createTime in epoch milliseconds.
 */
public class JrttPayBean {
    private String orderId;
    private String payType;
    private long createTime;
    private String goodDes;
    private String goodName;
    private String goodId;
    /**
     * Written to the INTEGER column good_num.
     */
    private int goodNum;
    /**
     * Stored in and read from the money column, as text.
     */
    private String momey;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getGoodDes() {
        return goodDes;
    }

    public void setGoodDes(String goodDes) {
        this.goodDes = goodDes;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public String getMomey() {
        return momey;
    }

    public void setMomey(String momey) {
        this.momey = momey;
    }
}
