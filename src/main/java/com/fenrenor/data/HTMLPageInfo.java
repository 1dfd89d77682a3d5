/*
 * Plain holder grouping a method name, JSON text and an integer command.
 */
package com.fenrenor.data;

public class HTMLPageInfo {
	public HTMLPageInfo(String jsonData, String method, int cmd) {
		this.jsonData = jsonData;
		this.method = method;
		this.cmd = cmd;
	}
	public String method;
	public String jsonData;
	public int cmd;

}
