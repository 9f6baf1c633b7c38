/*
 * Sends error, verbose and warning messages to Android's Log, tagged with the calling object's
 * simple class name, only while DEBUG is true.
 */
package cn.xs8.app.log;

import android.util.Log;

public class Xs8_Log {
	private static boolean DEBUG = false; 
	
	public static void log_e(Object object,Exception e) {  
		// Only the exception's message is logged, not its stack trace.
		log_e(object, e.getMessage());
	}
	public static void log_e(Object object,String str) {
		if (DEBUG) {
			Log.e(object.getClass().getSimpleName(), str);
		}
	}
	public static void log_v(Object object,String str) {
		if (DEBUG) {
			Log.v(object.getClass().getSimpleName(), str);
		}
	}
	public static void log_w(Object object,String str) {
		if (DEBUG) {
			Log.w(object.getClass().getSimpleName(), str);
		}
	}
}
