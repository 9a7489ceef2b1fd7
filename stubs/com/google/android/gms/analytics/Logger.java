// Stand-in for Google Analytics' Logger: the Tracker stand-in always logs, whatever the level.
package com.google.android.gms.analytics;

public class Logger {
	public static class LogLevel {
		public static final int VERBOSE = 0;
	}

	public void setLogLevel(int logLevel) {
	}
}
