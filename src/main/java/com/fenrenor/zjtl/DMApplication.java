/*
 * An Application subclass that adds nothing to the default startup.
 */
package com.fenrenor.zjtl;

import android.app.Application;

public class DMApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
