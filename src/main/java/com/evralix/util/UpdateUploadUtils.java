package com.evralix.util;

import com.evralix.usb_lib.UsbUpdateFile_Plus;

public class UpdateUploadUtils {
	/**
	 * Builds an upload bean with an empty drone-side path and passes it to the UsbUpdateFile_Plus
	 * singleton, returning that call's result unchanged.
	 */
	public boolean plus_upload_uodate(String pathLocal,String name,String md5_Str,int length,UsbUpdateFile_Plus.UpDateFileCB cb){
		UsbUpdateFile_Plus.UsbUpdateFileBean updateFile = new UsbUpdateFile_Plus.UsbUpdateFileBean();
		updateFile.name = name;
		updateFile.length = length;
		updateFile.md5_Str = md5_Str;
		updateFile.pathLocal = pathLocal;
		updateFile.pathDrone = "";
		updateFile.cb = cb;
		return UsbUpdateFile_Plus.getSingle().usbUpDateFile(updateFile);
	}

	/**
	 * Same bean as the overload above, but the extra type goes to the type-taking usbUpDateFile.
	 */
	public boolean plus_upload_uodate(int type,String pathLocal,String name,String md5_Str,int length,UsbUpdateFile_Plus.UpDateFileCB cb){
		UsbUpdateFile_Plus.UsbUpdateFileBean updateFile = new UsbUpdateFile_Plus.UsbUpdateFileBean();
		updateFile.name = name;
		updateFile.length = length;
		updateFile.md5_Str = md5_Str;
		updateFile.pathLocal = pathLocal;
		updateFile.pathDrone = "";
		updateFile.cb = cb;
		return UsbUpdateFile_Plus.getSingle().usbUpDateFile(type,updateFile);
	}
}
