/*
 * Plain holder for an order's amount, payment number, title, detail and URL, all set by the
 * constructor.
 */
package com.fenrenor.data;

public class ZjtlOrderInfo {
	
	public ZjtlOrderInfo(int money, String payNo,String title,String detail,String url) {
		super();
		this.money = money;
		PayNo = payNo;
		this.title = title;
		this.detail = detail;
		this.url = url;
	}

	public int money;
	public String PayNo;
	public String title;
	public String detail;
	public String url;
}
