/*
 * Returns the root path of external storage as a string when it is mounted, and null otherwise.
 */
package com.fenrenor.tools;

import android.os.Environment;

import java.io.File;

public class DMTools {

	public static String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
		if(sdCardExist)   
		{                               
		    sdDir = Environment.getExternalStorageDirectory();//获取跟目录
		} 
		if(sdDir != null){
			return sdDir.toString(); 
		}else{
			return null;
		}
	}
	
}
