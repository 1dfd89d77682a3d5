/*
 * A plain bean for one saved account, with a getter and setter per field and no checks. All three
 * fields are strings and start as null.
 */
package com.melbera.sdk.data;

/**
 * A saved account: its name, password and last login time.
 */
public class UserInfo {
	private String id;
	private String password;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
