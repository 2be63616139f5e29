/*
 * Stand-in for the core video SDK's logger, which no registry serves: it writes to
 * android.util.Log what the log level set lets through.
 */
package com.zalteza.zapr.basesdk;

public class Log {

	/** none: nothing; error: errors and stack traces; info: those and info. */
	public enum LOG_LEVEL { none, error, info }

	private static LOG_LEVEL sLogLevel = LOG_LEVEL.none;

	public static void setLogLevel(LOG_LEVEL logLevel) {
		sLogLevel = logLevel;
	}

	public static void i(String tag, String msg) {
		if(sLogLevel.compareTo(LOG_LEVEL.info) >= 0) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if(sLogLevel.compareTo(LOG_LEVEL.error) >= 0) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void printStackTrace(Throwable throwable) {
		e("Zapr", android.util.Log.getStackTraceString(throwable));
	}
}
