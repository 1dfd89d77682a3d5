/*
 * Part of the Android host stand-in (see AndroidHost): Robolectric's download request, except that
 * a download into a folder of the external storage that is not one of the standard ones is
 * allowed, and the folder made, as Android does for an app that targets SDK 16 and so keeps
 * legacy storage. Robolectric refuses such a folder from Android 10 on whatever the target.
 */
package stubs;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.Request.class)
public class HostDownloadRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request request;

	@Implementation
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		File folder = Environment.getExternalStoragePublicDirectory(dirType);
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new IllegalStateException("Unable to create directory: " + folder);
		setDestinationFromBase(folder, subPath);
		return request;
	}
}
