/*
 * Downloads an APK through the system DownloadManager into a fixed folder on external storage,
 * then hands the file to the package installer once a download completes. onStartCommand reads the
 * URL and file name from the intent extras. It checks the id saved in preferences so that a
 * pending or running download is not enqueued a second time; otherwise initData deletes the old
 * file and enqueues a new request, saving its id. The completion receiver is registered in
 * onCreate and removed in onDestroy, and it rebuilds the same path from the folder and file name
 * fields before calling install.
 */
package com.fenrenor.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.fenrenor.zjtl.hy.R;

import java.io.File;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;
	/**
	 * Id returned by enqueue, also persisted under "downloadId" so the running/pending check in
	 * onStartCommand still works after the service is recreated.
	 */
	private long downloadId = 0;

	private Context context;

	private String DOWNLOAD_FOLDER_NAME = "fenrenor";
	private String DOWNLOAD_FILE_NAME = "DM_ZJTL_V.apk";
	private String APK_URL = "http://www.game.example:1089/apk/zjtl/众将听令888-v2.apk";

	@Override 
	public void onCreate() {
		context = this.getApplicationContext();
		registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	@Override
	public void onDestroy(){
		unregisterReceiver(onComplete);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			// These extras overwrite the field defaults, and the receiver later uses
			// DOWNLOAD_FILE_NAME to find the finished file.
			APK_URL = intent.getStringExtra("url");
			DOWNLOAD_FILE_NAME = intent.getStringExtra("apkname");
			downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			downloadManagerPro = new DownloadManagerPro(downloadManager);
			long downID = PreferencesUtils.getLongPreferences(context,"downloadId");
			// skip if the previous download is still pending or running
			if(downloadManagerPro.getStatusById(downID) != DownloadManager.STATUS_RUNNING && downloadManagerPro.getStatusById(downID) != DownloadManager.STATUS_PENDING){
				this.initData();
			}
		}
		// With START_STICKY the system may restart the service with a null intent, and the null
		// check above then leaves everything untouched.
		return START_STICKY;
	}
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The path must match the one initData gives setDestinationInExternalPublicDir, which
			// resolves to the same external storage root plus folder and file name.
			String fileName = sdCardPath + File.separator + DOWNLOAD_FOLDER_NAME + File.separator+DOWNLOAD_FILE_NAME;
			
			DownloadService.install(ctxt,fileName);
		}
	};
	
	/** 
	 * 安装apk
	 */
	public static boolean install(Context context,String fileName) {
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		
		File file = new File(fileName);
		
		// Returns false for an empty, missing or non-regular file, so the installer is never
		// launched on a partial or absent download.
		if(file == null || file.length() <= 0 || !file.exists() || !file.isFile()){
			return false;
		}
		// As in DownloadActivity, only an archive signed as the running app goes to the installer.
		if(!DownloadActivity.hasSameSignature(context, fileName)){
			return false;
		}

		i.setDataAndType(Uri.parse("file://" + fileName),
				"application/vnd.android.package-archive");
		// NEW_TASK is required because the context here is a receiver or application context, not
		// an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}
	/**
	 * @return 获得存储卡的文件(文件夹)
	 */
	private File getSDCard_File() {
		// 获得存储卡的路径
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String fileName = sdCardPath + "/" + DOWNLOAD_FOLDER_NAME + "/" + DOWNLOAD_FILE_NAME;

		File myFile = new File(fileName);
		return myFile;
	}
	
	private void initData() {
		downloadId = PreferencesUtils.getLongPreferences(context,"downloadId");
		// Clears any earlier copy at the target path before re-downloading, so the new file takes
		// that exact name.
		deleteSDCard_File();
		
		// 获得存储卡的路径
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File folder = new File(sdCardPath+"/"+DOWNLOAD_FOLDER_NAME);
		// The public directory has to exist before the request is enqueued, hence mkdirs when it
		// is missing.
		if (!folder.exists() || !folder.isDirectory()){
			folder.mkdirs();
		}
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(APK_URL));

		request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
				DOWNLOAD_FILE_NAME);
		// 设置显示在下载对话框的标题
		request.setTitle(getString(R.string.app_name));
		// 设置对下载任务的描述
		request.setDescription(DOWNLOAD_FILE_NAME);
		// 设置为不允许使用漫游网络下载
		request.setAllowedOverRoaming(false);
		// 设置显示在状态栏
		request.setShowRunningNotification(true);
		// 设置不显示在下载管理器中
		request.setVisibleInDownloadsUi(false);
		downloadId = downloadManager.enqueue(request);
		// Saving the id right after enqueue lets the next start command detect this download as
		// pending or running.
		PreferencesUtils.putLongPreferences(context,"downloadId",downloadId);
	}
	
	private void deleteSDCard_File(){
		File myFile = getSDCard_File();
		if (myFile.exists()) {
			myFile.delete();
		}
	}
}
