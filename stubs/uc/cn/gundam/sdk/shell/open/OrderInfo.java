/*
 * Stand-in for the UC game SDK: the order that a pay event carries.
 */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String cpOrderId;
    private final String amount;

    public OrderInfo(String cpOrderId, String amount) {
        this.cpOrderId = cpOrderId;
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getAmount() {
        return amount;
    }
}
