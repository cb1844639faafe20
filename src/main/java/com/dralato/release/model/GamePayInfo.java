/*
 * Holds one payment request built by the game. YYReleaseSDK.doPay reads the order id and notify
 * URL from it and hands both, plus the object itself, to the platform's pay. Only money, notifyUrl
 * and cpOrderId have getters here.
 */
package com.dralato.release.model;

/**
 * One payment: money is in cents as an integer string ("600" is 6.00).
 */
public class GamePayInfo {
    private String extInfo;
    private String money;
    private String notifyUrl;
    private String cpOrderId;
    /**
     * Stays 0 when setProductCount is never called, while every other field stays null.
     */
    private int productCount;
    private String productId;
    private String productName;
    private String ratio;
    private String sign;

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Prints every field, sign included, with unset strings shown as "null"; e.g. with only
        // money "600" set it gives money=600, productCount=0 and null for the rest.
        return "GamePayInfo{extInfo=" + extInfo + ", money=" + money + ", notifyUrl=" + notifyUrl
                + ", cpOrderId=" + cpOrderId + ", productCount=" + productCount + ", productId=" + productId
                + ", productName=" + productName + ", ratio=" + ratio + ", sign=" + sign + "}";
    }
}
