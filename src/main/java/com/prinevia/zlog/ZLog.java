/*
 * Joins a tag and alternating key and value arguments into one line and passes it to a native
 * logger with a level: e is 2, w 3, i 4 and d 5. A native level of 0 silences all output.
 */
package com.prinevia.zlog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ZLog {

	/**
	 * The value -1 means the level has not been read yet. If the native query throws an Error, the
	 * value stays -1, so later calls retry, and logging stays on.
	 */
	private static int cachedLevel = -1;

	private static int loadLogLevel() {
		if (cachedLevel < 0) {
			try {
				cachedLevel = ZLog.getZLogLevel();
			} catch (Error e) {
				// native level not available, keep the current value
			}
		}
		return cachedLevel;
	}

	private static void logMessage(int level, String tag, Object... params) {

		if (0 == loadLogLevel()) return;

		StringBuilder tagLine = new StringBuilder();
		tagLine.append(tag);

		if (params.length > 0) {
			tagLine.append(" - ");
			tagLine.append("(");

			// params are written as key=value pairs separated by commas
			for (int i = 0, s = 0; i < params.length; i++) {
				Object param = params[i];
				// A call with "a", 1, "b" yields "(a=1,b)": "=" goes before each even-numbered
				// argument and "," before each later odd-numbered one.
				if (s == 1) {
					tagLine.append("=");
				}
				if (s == 2) {
					tagLine.append(",");
				}
				s++;
				if (s > 2) {
					s = 1;
				}
				tagLine.append( param == null ? null : param.toString().replace("\n", "\\"));
			}

			tagLine.append(")");
		}

		try{
			ZLog.logFromJava(level, "ZJava", tagLine.toString());
		}catch (Error e){
		}
	}

	public static void w(String tag, Object... params) {
		logMessage(3, tag, params);
	}

	public static void i(String tag, Object... params) {
		logMessage(4, tag, params);
	}

	public static void infoException(String tag,  Throwable throwable) {
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));

		logMessage(4, tag, "exception", sw.toString());
	}

	public static void d(String tag, Object... params) {
		logMessage(5, tag, params);
	}

	public static void e(String tag, Object... params) {
		logMessage(2, tag, params);
	}

	public static void errorException(String tag,  Throwable throwable) {
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));

		logMessage(2, tag, "exception", sw.toString());

		if(loadLogLevel() != 0) {
			throwable.printStackTrace();
		}
	}

	static native void logFromJava(int level, String tag, String message);
	static native int  getZLogLevel();

}
