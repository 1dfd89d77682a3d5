/*
 * Runs an app-update flow through dialogs. init derives the file name from URL, reads the last
 * download id saved in preferences and acts on its DownloadManager status: it offers to install a
 * finished file, waits on a running or pending one, or otherwise prompts to download. Downloading
 * goes to DownloadService through an Intent that carries the URL and file name. CompleteReceiver
 * handles the completion broadcast by installing or restarting. Several buttons end the whole
 * process through System.exit, and setInfo must be called before init for its URL, flag and
 * message to be used.
 */
package com.fenrenor.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrenor.zjtl.hy.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Not itself an Activity. The Context passed in must be one, because its dialogs need an
 * Activity's window and showDownload reads its Intent. It checks the previously stored download and
 * offers to install, wait or download.
 */
public class DownloadActivity {
	// 下载存放文件夹
	public static final String DOWNLOAD_FOLDER_NAME = "fenrenor";
	/**
	 * Divisors for getAppSize: sizes at or above 1024 bytes are shown in K, and sizes at or above
	 * 1024 * 1024 in M.
	 */
	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = 1024 * 1024;
	/**
	 * Default local file name; init replaces it with the last path segment of URL, and
	 * getSDCard_File and setupGameAPK build the local path from it.
	 */
	private String DOWNLOAD_FILE_NAME = "DM_ZJTL_V";//apk名字

	public String APK_URL = "http://files.example:1089/apk/zjtl/众将听令888-v2.apk";

	/**
	 * Id that CompleteReceiver matches against; it stays 0 until downloadStart loads it from the
	 * "downloadId" preference.
	 */
	private long downloadId = 0;

	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;

	private CompleteReceiver completeReceiver;

	private MyHandler handler;

	private DownloadChangeObserver downloadObserver;

	private Context context;
	
	//apk 是否更新，1更新 0不更新；
	private int isMustDown=1;

	private float versionsID;//版本ID

	   private String URL="http://files.example:1089/apk/zjtl/众将听令888-v2.apk";
	   
	   //apk信息 ，用于提示
	   private String MSG="请更新客户端版本至v1.0.3";
	//私有化 URL；配置接口的
		public void setInfo(int isDown,float version,String urlStr,String Msg) {
		// These values replace the defaults above, and init reads URL, isMustDown and MSG, so the
		// call only has an effect before init.
		isMustDown=isDown;
		versionsID=version;
		URL=urlStr;
		MSG=Msg;
	}
	//初始化环境
	public DownloadActivity(Context context) {
		// Only stores the Context; no manager, handler, observer or receiver exists until init or
		// showDownload runs.
		this.context = context;
	}
	
	/**
	 * Example: a URL ending in "/apk/game.apk" gives the file name "game.apk"; with no slash,
	 * lastIndexOf returns -1, so +1 keeps the whole string.
	 */
	public void init(){
		//有url地址采用，没有用默认地址
		if(URL!=null&&URL.length()>0){
			//有更新和更新包名
			DOWNLOAD_FILE_NAME=URL.substring(URL.lastIndexOf("/")+1);
			APK_URL=URL;
		}
		
		// DownloadManagerPro wraps the system manager to read byte counts and status by download
		// id.
		downloadManager = (DownloadManager) context.getSystemService(Activity.DOWNLOAD_SERVICE);
		downloadManagerPro = new DownloadManagerPro(downloadManager);
		
		// 读取之前的id
		long preDownloadId = PreferencesUtils.getLongPreferences(context, "downloadId");
		
		// Index 2 holds the status; updateView passes indexes 0 and 1 on as arg1 and arg2 of the
		// handler message.
		int bytesAndStatus[] = downloadManagerPro.getBytesAndStatus(preDownloadId);
		//下载完成
		//判断是已下载 或者下载中  并执行安装 或等待；
		if(bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL){
			//判断SDcard下载路径是否存在apk
			if(!isHaveAPK()){
				//提示重新下载；如果不需要重新下载示例可以继续，不需要更新
				 downloadTips(isMustDown,MSG);
			}else{
				//弹出是否安装
				setupShow();
			}
		//下载中和开始下载
		}else if(downloadManagerPro.getStatusById(preDownloadId) == DownloadManager.STATUS_RUNNING || downloadManagerPro.getStatusById(preDownloadId) == DownloadManager.STATUS_PENDING){
			// Paused or failed jobs fall through to the download prompt.
			downloading("下载中，请稍等...");
		}else{
			//提示重新下载；如果不需要重新下载示例可以继续，不需要更新
			 downloadTips(isMustDown,MSG);
		}
	
	}
	
	
	/** 下载中提示框 */
	private void downloading(String info) {
		// The dialog is not cancelable, so its single button is the only way out: it starts the
		// service again and then ends the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(info);
		builder.setCancelable(false);
        builder.setIcon(R.drawable.icon);
		builder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startService(); // 开启下载服务
				closeActivity();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * True when the touch lies more than the window touch slop outside the decor view; for
	 * example, with slop 16 and width 720, an x of 737 is out of bounds and 736 is not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/** 安装提示框 */
	private void setupShow() {
		// Reached when an earlier download succeeded and its file exists; the button runs
		// setupGameAPK and then ends the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("安装提示");
		builder.setMessage("游戏下载完成");
		builder.setCancelable(false);
        builder.setIcon(R.drawable.icon);
		builder.setNegativeButton("退出并开始安装游戏", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setupGameAPK(); //开始安装游戏
				dialog.dismiss();
				closeActivity();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}

	
    
	/** 游戏下载主方法*/
	private void showDownload() {
		// The handler must exist before DownloadChangeObserver is built, because the observer's
		// constructor passes it to ContentObserver, and before downloadStart, whose updateView
		// does nothing while it is null.
		handler = new MyHandler();
		// Casting the Context means a Context that is not an Activity throws ClassCastException
		// here.
		Intent intent = ((Activity)context).getIntent();
		if(intent != null){
			intent.getData();
		}
		
		// Loads downloadId, which CompleteReceiver compares with each completion broadcast.
		downloadStart();

		downloadObserver = new DownloadChangeObserver();
		completeReceiver = new CompleteReceiver();
		
		/** register download success broadcast **/
		getResSize();
		// Each call of showDownload creates and registers a new receiver on the given Context.
		context.registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	/** 监听数据库内容改动 注册 */
	private void getResSize() {
		// notifyForDescendants is true, so a change under any child of CONTENT_URI triggers
		// onChange, which calls updateView again.
		context.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI,
				true, downloadObserver);
		updateView();
	}
	
	/** 游戏下载提示 */
	private void downloadTips(final int isMustUpdate,String info) {
		 AlertDialog.Builder   builder = new AlertDialog.Builder(context);
		 builder.setMessage(info);
		 builder.setTitle("下载更新提示");
		 builder.setCancelable(false);
        builder.setIcon(R.drawable.icon);
        String btnText;
		 // A value of 0 or below gets the cancel label; 1 and above gets the quit label.
		 if(isMustUpdate>=1){
	    	   btnText="退出游戏";
	       }else{
	    	   btnText="取消更新";
	       }
		 builder.setNegativeButton(btnText, new android.content.DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
			 // Only exactly 1 ends the process; any other value just closes the dialog and leaves
			 // the app running.
			 if(isMustUpdate==1){
			     closeActivity();
		  	   }else{
		  		dialog.dismiss();
		  	   }
		     
		 }
		 });
		 builder.setPositiveButton("开始下载", new android.content.DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		     // Starts the service with APK_URL and DOWNLOAD_FILE_NAME before closeActivity ends
		     // the process.
		     showDownload();
		     closeActivity();
		 }
		 });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** 关闭界面方法 */
	private void closeActivity() {
		// System.exit(0) ends the whole process, not just an Activity, so every dialog, receiver
		// and observer created here goes with it.
		System.exit(0);
	}
	
	/**
	 * Counts how often the retry dialog has been shown; after one showing, each later failure gets
	 * the dialog with only an exit button.
	 */
	int count = 0;
	/** 游戏下载失败提示框 */
	private void downloadFail() {
		if (count < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("重新下载最新游戏版本");
			builder.setTitle("游戏下载失败");
			builder.setCancelable(false);
            builder.setIcon(R.drawable.icon);
			builder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					closeActivity();
				}
			});
			builder.setPositiveButton("下载", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDownload();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			count++;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("下载地址错误");
			builder.setTitle("游戏下载失败，请联系客服MM");
			builder.setCancelable(false);
            builder.setIcon(R.drawable.icon);
			builder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					closeActivity();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/** 安装失败提示框*/
	private void setupFailed() {
		// Shown when install returns false; retrying starts the download service and then ends the
		// process.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("安装包错误请重新下载后安装");
		builder.setTitle("游戏安装失败");
		builder.setCancelable(false);
        builder.setIcon(R.drawable.icon);
		builder.setNegativeButton("退出游戏", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeActivity();
			}
		});
		builder.setPositiveButton("重新下载", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownload();
				closeActivity();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	 /** 下载游戏的主方法 */
	private void downloadStart() {
		// Uses the same "downloadId" key that init reads, so the receiver tracks the download
		// recorded in preferences.
		downloadId = PreferencesUtils.getLongPreferences(context, "downloadId");
		updateView();
		startService(); //开启下载服务
	}

	private void startService() {
		Intent intent = new Intent(context, DownloadService.class);
		System.out.println(APK_URL+"======="+DOWNLOAD_FILE_NAME);
		// The extras keyed "url" and "apkname" are the only inputs this class gives
		// DownloadService.
		intent.putExtra("url", APK_URL);
		intent.putExtra("apkname", DOWNLOAD_FILE_NAME);
		context.startService(intent);
	}
	
	/** 安装应用的逻辑 */
	public boolean install(Context context, String filePath) {
		// Returns false without launching anything for an empty or missing file, a path that is
		// not a file, a signature mismatch or any exception; otherwise it opens the package
		// installer and returns true.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			File file = new File(filePath);
			if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
				return false;
			}
			if (!hasSameSignature(context, filePath)) {
				return false;
			}
			i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
			// NEW_TASK lets startActivity run from a Context that is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			return true;
		} catch (Exception e) {
			// Any exception returns false; setupGameAPK then shows the install-failed dialog.
		}
		return false;
	}

	/** 校验安装包签名与当前应用一致 */
	static boolean hasSameSignature(Context context, String filePath) {
		// Compares the archive's signatures with the installed app's as sets, so order does not
		// matter but the certificates must match exactly; a missing or empty archive list returns
		// false.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || own == null || archive.signatures == null || own.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			// Example: archive {A} against own {A, B} is unequal and rejected, while {B, A}
			// against {A, B} passes.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 更新UI */
	public void updateView() {
		// Skipped until showDownload creates the handler; the message carries the first two array
		// entries as arg1 and arg2 and the status as obj.
		if(handler!=null){
			int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
			handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0],
					bytesAndStatus[1], bytesAndStatus[2]));
		}
	}
	
	/** 根据getAppSize大小显示 */
	public static CharSequence getAppSize(long size) {
		// Examples: 1536 bytes gives 1.5K, 3145728 gives 3M and 512 gives 512B; zero or negative
		// sizes give 0M.
		if (size <= 0) {
			return "0M";
		}
		if (size >= MB_2_BYTE) {
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE))
					.append("M");
		} else if (size >= KB_2_BYTE) {
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
					.append("K");
		} else {
			return new StringBuilder(String.valueOf(size)).append("B").toString();
		}
	}

	/**
	 * "0.##" keeps at most two decimals and drops trailing zeros, so 2.50 prints as 2.5.
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat(
			"0.##");

	/**
	 * Truncates toward zero, so 333 of 1000 gives 33%; progress above max caps at 100%, and zero
	 * or negative inputs give 0%.
	 */
	public static String getNotiPercent(long progress, long max) {
		int rate = 0;
		if (progress > 0 && max > 0) {
			if (progress > max) {
				rate = 100;
			} else {
				rate = (int) (((double) progress / max) * 100);
			}
		}
		return new StringBuilder(16).append(rate).append("%").toString();
	}
	
	/** 判断是否处于下载状态 */
	public static boolean isDownloading(int downloadManagerStatus) {
		// Paused counts as downloading here, whereas init's check treats only running and pending
		// as in progress.
		return downloadManagerStatus == DownloadManager.STATUS_RUNNING
				|| downloadManagerStatus == DownloadManager.STATUS_PAUSED
				|| downloadManagerStatus == DownloadManager.STATUS_PENDING;
	}

	
	//安装更新APK
	private void setupGameAPK() {

		// A missing file leads to the download-failed dialog instead of the installer.
		if (isHaveAPK()) {
			// Same path as getSDCard_File: external storage root, the fenrenor folder, then
			// DOWNLOAD_FILE_NAME.
			StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
			sb.append(File.separator).append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME);
			String apkFilePath = sb.toString();
			boolean isOK = install(context, apkFilePath);
			// install also returns false on a signature mismatch, so that case shows the
			// install-failed dialog as well.
			if (!isOK) {
				setupFailed();
			}
		} else {
			downloadFail();
		}
	}

	 /** 判断sd卡是否存在apk文件 */
	private boolean isHaveAPK() {
		// Checks only that the file exists; install checks its size and signature later.
		File myFile = getSDCard_File();
		if (myFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/** 删除游戏文件 */
	private void deleteSDCard_File() {
		File myFile = getSDCard_File();
		if (myFile.exists()) {
			myFile.delete();
		}
	}
	
	/** 获取SD卡游戏文件 */
	private File getSDCard_File() {
		// 获取mnt/sdcard目录
		String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Path is the external-storage root, then DOWNLOAD_FOLDER_NAME, then DOWNLOAD_FILE_NAME,
		// which depends on init having applied URL.
		StringBuilder sb = new StringBuilder(sdCardPath);
		sb.append("/").append(DOWNLOAD_FOLDER_NAME).append("/").append(DOWNLOAD_FILE_NAME);
		String fileName = sb.toString();
		File myFile = new File(fileName);
		return myFile;
	}

	/** 退出游戏确认框 */
	private void exitGame() {
		// Going back only dismisses the dialog; confirming ends the process through closeActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("是否退出游戏？");
		builder.setTitle("游戏退出提示");
		builder.setCancelable(false);
        builder.setIcon(R.drawable.icon);
		builder.setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				closeActivity();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 广播接收器 下载完成后会发送一个广播 接收到广播后判断一下 downid 是否和当前的downid一致 一致则开始安装动作
	 */
	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the fallback when the broadcast has no id extra; completions of other
			// downloads are ignored.
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (completeDownloadId == downloadId) {// 下载完成
				// An unsuccessful completion restarts: downloadStart reloads the id and starts the
				// service again.
				if(downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL){
					setupGameAPK();
			    }else{
			    	downloadStart();//重新下载
					updateView();
			    }
			}
		}
	}

	/**
	 * Built with the default constructor, so it uses the Looper of the thread that runs
	 * showDownload; it receives updateView's messages and dispatches observer callbacks.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 comes only from updateView, which boxes the status into obj as an
				// Integer.
				int status = (Integer) msg.obj;
				isDownloading(status);
				break;
			}
		}
	};
	/**
	 * 监听数据库内容改动
	 */
	class DownloadChangeObserver extends ContentObserver {
		/**
		 * Dispatches onChange through handler, so showDownload creates the handler before this
		 * observer.
		 */
		public DownloadChangeObserver() {
			super(handler);
		}

		/*
		 * 当所监听的Uri发生改变时，就会回调此方法
		 * @see android.database.ContentObserver#onChange(boolean)
		 */
		@Override
		public void onChange(boolean selfChange) {
			// Each change under the download provider re-reads the bytes and status of this
			// download.
			updateView();
		}
	}
	
}
