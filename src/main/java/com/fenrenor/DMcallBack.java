/*
 * Carries login results: the account id, the token and a result code on success, or a status text
 * and a code on failure.
 */
package com.fenrenor;

/**
 * Receives the result of DMUserCenterSDK.login.
 */
public interface DMcallBack {

	public void onSuccess(String username, String md5psw, int code);

	public void onFailure(String content, int code);
}
