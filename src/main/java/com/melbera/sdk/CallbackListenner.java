/*
 * Receives an answer Bundle: onSuccess for a parsed reply, onError otherwise.
 */
package com.melbera.sdk;

import android.os.Bundle;

public interface CallbackListenner {
	
	abstract public void onSuccess(Bundle rs);
	abstract public void onError(Bundle rs);
	
	
}
