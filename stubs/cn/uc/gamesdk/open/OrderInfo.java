/*
 * Order result fixed at construction and read through four getters.
 */
package cn.uc.gamesdk.open;

/**
 * Stand-in for the UC SDK's order result.
 */
public class OrderInfo {
	private String orderId;
	private String orderAmount;
	private int payWay;
	private String payWayName;

	public OrderInfo(String orderId, String orderAmount, int payWay, String payWayName) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
		this.payWay = payWay;
		this.payWayName = payWayName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public int getPayWay() {
		return payWay;
	}

	public String getPayWayName() {
		return payWayName;
	}
}
