/*
 * The app's start under the Android host stand-in (see README): launches StartActivity and runs
 * until the login page shows the stand-in's server list.
 */
package stubs;

import static org.junit.Assert.assertTrue;

import com.fenrenor.zjtl.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AndroidHost host = new AndroidHost().launch(StartActivity.class);
		assertTrue("the login page got no server list", host.runUntilLoaded("javascript:getServerList("));
		host.runUntilLoaded("javascript:loginShowNotice(");
	}
}
