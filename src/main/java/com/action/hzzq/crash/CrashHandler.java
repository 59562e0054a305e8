/*
 * Logs every uncaught exception with its thread name, then passes it on to the handler that was
 * installed before start() ran, so the usual crash handling still follows.
 */
package com.action.hzzq.crash;

import android.util.Log;

/**
 * 未捕获异常处理：记录日志后交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

	public static void start() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This check keeps a repeated start() from wrapping one CrashHandler in another, which
		// would log each crash twice.
		if (!(current instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("SporterMan", "crash in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
