package com.fenrenor.download;

/**
 * Carries the values setInfo takes, except the version.
 */
public class DownloadInfo {
	
		public int isMustDown;//apk 是否更新，1更新 0不更新；

		public String url;//下载地址

		public String msg;//apk信息 ，用于提示
          
		   
}
