/*
 * An order line: an OrderGoodInfo plus count and title strings, read through getters only.
 */
package com.fenlazo.bean;

/**
 * 订单商品
 */
public class OrderInfodetial {
	private OrderGoodInfo orderGoodInfo;
	private String count;
	private String title;

	public OrderGoodInfo getOrderGoodInfo() {
		return orderGoodInfo;
	}

	public String getCount() {
		return count;
	}

	public String getTitle() {
		return title;
	}
}
