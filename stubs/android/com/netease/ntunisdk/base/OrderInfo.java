// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

/** One order; status 2 is paid, 3 failed, 11 closed unpaid (set by the channel). */
public class OrderInfo {
    private final String productId;
    private int count = 1;
    private String orderId = "";
    private int orderStatus;
    private String orderErrReason = "";
    private String orderDesc = "";
    private String orderCurrency = "";
    private String extendJson = "";
    private String productName = "";
    private float productCurrentPrice;
    private int productExchangeRatio = 1;
    private String uid = "";
    private String aid = "";
    private String orderChannel = "";
    private String signature = "";
    private String orderEtc = "";
    private String jfExtInfo = "";

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() { return productId; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

    public String getOrderId() { return orderId; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public int getOrderStatus() { return orderStatus; }

    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }

    public String getOrderErrReason() { return orderErrReason; }

    public void setOrderErrReason(String orderErrReason) { this.orderErrReason = orderErrReason; }

    public void setOrderDesc(String orderDesc) { this.orderDesc = orderDesc; }

    public void setOrderCurrency(String orderCurrency) { this.orderCurrency = orderCurrency; }

    public void setExtendJson(String extendJson) { this.extendJson = extendJson; }

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public float getProductCurrentPrice() { return productCurrentPrice; }

    public void setProductCurrentPrice(float price) { this.productCurrentPrice = price; }

    public int getProductExchangeRatio() { return productExchangeRatio; }

    public void setProductExchangeRatio(int ratio) { this.productExchangeRatio = ratio; }

    public String getUid() { return uid; }

    public void setUid(String uid) { this.uid = uid; }

    public String getAid() { return aid; }

    public void setAid(String aid) { this.aid = aid; }

    public String getOrderChannel() { return orderChannel; }

    public void setOrderChannel(String orderChannel) { this.orderChannel = orderChannel; }

    public String getSignature() { return signature; }

    public void setSignature(String signature) { this.signature = signature; }

    /** The order server's extra data; this stand-in's order server sends none. */
    public String getOrderEtc() { return orderEtc; }

    public String getJfExtInfo() { return jfExtInfo; }

    public void setJfExtInfo(String jfExtInfo) { this.jfExtInfo = jfExtInfo; }

    @Override
    public String toString() {
        return "OrderInfo{productId=" + productId + ", count=" + count + ", orderId=" + orderId
                + ", status=" + orderStatus + ", errReason=" + orderErrReason + ", desc=" + orderDesc
                + ", currency=" + orderCurrency + ", extendJson=" + extendJson + ", name=" + productName
                + ", price=" + productCurrentPrice + ", ratio=" + productExchangeRatio + ", uid=" + uid
                + ", aid=" + aid + ", channel=" + orderChannel + ", jfExtInfo=" + jfExtInfo + "}";
    }
}
