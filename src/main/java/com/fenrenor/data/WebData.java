/*
 * Plain two-field holder pairing a method string with JSON text.
 */
package com.fenrenor.data;

public class WebData {
	public String mth;
	public String json;
}
