/*
 * Plain holder for one payment request: an order id, an integer price and a free-form extension
 * string, each read back exactly as it was set.
 */
package com.u8.sdk;

/**
 * The game's payment request.
 */
public class PayParams {
	private String orderID;
	private int price;
	private String extension;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
