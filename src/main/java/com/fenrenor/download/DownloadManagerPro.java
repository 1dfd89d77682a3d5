/*
 * Queries DownloadManager by id and copies three columns of the first matching row into an int
 * array. getStatusById runs the same query and keeps only the status slot.
 */
package com.fenrenor.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads a download's progress and status from DownloadManager.
 */
public class DownloadManagerPro {
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	private DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * Returns {bytes downloaded, total bytes, status}, or {-1, -1, 0} when no download has this id.
	 */
	public int[] getBytesAndStatus(long downloadId) {
		// These defaults stay when the cursor is null or has no rows, so callers can test index 0
		// or 1 for -1.
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (c == null)
			return bytesAndStatus;
		try {
			if (c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			// Closing in finally frees the cursor even when getColumnIndexOrThrow throws on a
			// missing column.
			c.close();
		}
		return bytesAndStatus;
	}

	public int getStatusById(long downloadId) {
		// Gives 0 for an unknown id, because 0 is the default in the status slot.
		return getBytesAndStatus(downloadId)[2];
	}
}
