// Stand-in for the 9game (UC) SDK's order details, handed to the pay events (7 and 8).
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final String cpOrderId;
    private final String amount;

    public OrderInfo(String orderId, String cpOrderId, String amount) {
        this.orderId = orderId;
        this.cpOrderId = cpOrderId;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + ", cpOrderId=" + cpOrderId + ", amount=" + amount + "}";
    }
}
