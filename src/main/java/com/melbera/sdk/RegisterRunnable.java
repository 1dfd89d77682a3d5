/*
 * Runs Joy88SDK.register off the calling thread for JavascriptInterface. Only answers sent to
 * onSuccess reach the stored callback, and empty ones are dropped.
 */
package com.melbera.sdk;

import android.os.Bundle;
import android.os.Looper;

public class RegisterRunnable implements Runnable {
    private String _username;
    private String _password;
    private  CallbackListenner _call;
    public RegisterRunnable(String username,String password,CallbackListenner callbackListenner)
    {
        this._username = username;
        this._password = password;
        this._call = callbackListenner;
    }
    @Override
    public void run() {
        // The thread gets a Looper while the callback runs on it inside register. The quit call
        // before loop() lets run() finish right away.
        Looper.prepare();
        Joy88SDK.getInstance().register(this._username, this._password, new CallbackListenner() {
            @Override
            public void onSuccess(Bundle rs) {
                _call.onSuccess(rs);

            }

            @Override
            public void onError(Bundle rs) {
            }
        });
        Looper.myLooper().quit(); // the answer is handled: the loop ends instead of keeping the thread
        Looper.loop();
    }
};
