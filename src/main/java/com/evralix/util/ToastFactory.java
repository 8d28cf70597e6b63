/*
 * Shows Android toasts from a string resource id or literal text, long or short, each call
 * creating and showing a new Toast right away.
 */
package com.evralix.util;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory {

	public static void toastLong(Context c, int resId) {
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(c, resId, Toast.LENGTH_LONG).show();
		
	}

	
	
	public static void toastLong(Context c, String info) {
		Toast.makeText(c, info, Toast.LENGTH_LONG).show();
		
	}

	public static void toastShort(Context c, int resId) {
		Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
		
	}

	

	public static void toastShort(Context c, String info) {
		Toast.makeText(c, info, Toast.LENGTH_SHORT).show();
		
	}
	
	
	
}
