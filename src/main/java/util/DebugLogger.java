/*
 * Writes debug output to Android's Log, and every method returns at once when the static IS_DEBUG
 * flag is false. The one-argument string variants find their caller in frame 1 of a fresh
 * Throwable's stack trace and prefix the message with its simple class name, method and line,
 * logged under the fixed tag. The two-argument variants log under the caller's tag and put the
 * fixed tag in front of the message.
 */
package util;

import android.util.Log;

public class DebugLogger {
	/**
	 * Public and non-final, so any code can switch all of these methods off at run time.
	 */
	public static boolean IS_DEBUG = true;

	private static final String TAG = "HubTalk";

	public static void i(String tag, String msg) {
		if (!IS_DEBUG)
			return;
		Log.i(tag, TAG + " : " + msg);
	}

	public static void e(String tag, String msg) {
		if (!IS_DEBUG)
			return;
		Log.i(tag, TAG + " : " + msg);
	}

	public static void d(String inStr) {
		if (IS_DEBUG) {
			// Frame 0 is this method, so frame 1 is its direct caller; a helper that wraps this
			// call would be reported instead of the real caller.
			String className = new Throwable().getStackTrace()[1].getClassName();
			if(className != null) {
				int index = className.lastIndexOf(".");
				// With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name;
				// util.DialogHelper becomes DialogHelper.
				className = className.substring(index + 1);
			} else {
				className = "";
			}

			StringBuilder sb = new StringBuilder();
			sb.append("[").append(className).append("] ");
			sb.append(new Throwable().getStackTrace()[1].getMethodName()).append("()[").append(new Throwable().getStackTrace()[1].getLineNumber()).append("] >> ");
			sb.append(inStr);
			Log.d(TAG, sb.toString());
		}
	}

	public static void d(Exception inEx) {
		if (IS_DEBUG) {
			inEx.printStackTrace();
		}
	}

	public static void i(String inStr) {
		if (IS_DEBUG) {
			String className = new Throwable().getStackTrace()[1].getClassName();
			if(className != null) {
				int index = className.lastIndexOf(".");
				className = className.substring(index + 1);
			} else {
				className = "";
			}

			StringBuilder sb = new StringBuilder();
			sb.append("[").append(className).append("] ");
			sb.append(new Throwable().getStackTrace()[1].getMethodName()).append("()[").append(new Throwable().getStackTrace()[1].getLineNumber()).append("] >> ");
			sb.append(inStr);
			Log.i(TAG, sb.toString());
		}
	}

	public static void e(String inStr) {
		if (IS_DEBUG) {
			String className = new Throwable().getStackTrace()[1].getClassName();
			if(className != null) {
				int index = className.lastIndexOf(".");
				className = className.substring(index + 1);
			} else {
				className = "";
			}

			StringBuilder sb = new StringBuilder();
			sb.append("[").append(className).append("] ");
			sb.append(new Throwable().getStackTrace()[1].getMethodName()).append("()[").append(new Throwable().getStackTrace()[1].getLineNumber()).append("] >> ");
			sb.append(inStr);
			Log.i(TAG, sb.toString());
		}
	}
}
