/*
 * Writes a plain-text crash report for any uncaught exception into ChatSettings.dataDir. The
 * report holds the message, the time, device and firmware fields from Build, the stack trace and
 * the direct cause's trace. The exception is then handed on to the handler that was the default
 * when the reporter was built.
 */
package no.pelnora.m2circle.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import java.text.SimpleDateFormat;

import no.pelnora.util.FileUtil;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StackTraceElement[] arr = exception.getStackTrace();
		StringBuffer report = new StringBuffer(exception.toString() + "\n\n");
		report.append("-------------------------------\n\n");
		report.append("Date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + "\n\n");
		report.append("--------- Device ---------\n\n");
		report.append("Brand: " + Build.BRAND + "\n");
		report.append("Device: " + Build.DEVICE + "\n");
		report.append("Model: " + Build.MODEL + "\n");
		report.append("Id: " + Build.ID + "\n");
		report.append("Product: " + Build.PRODUCT + "\n");
		report.append("-------------------------------\n\n");
		report.append("--------- Firmware ---------\n\n");
		report.append("SDK: " + Build.VERSION.SDK + "\n");
		report.append("Release: " + Build.VERSION.RELEASE + "\n");
		report.append("Incremental: " + Build.VERSION.INCREMENTAL + "\n");
		report.append("-------------------------------\n\n");
		report.append("--------- Stack trace ---------\n\n");
		for (int i = 0; i < arr.length; i++) {
			report.append("    " + arr[i].toString() + "\n");
		}
		report.append("-------------------------------\n\n");

		// Append the cause and its stack trace, if any
		report.append("--------- Cause ---------\n\n");
		// Only the immediate cause is reported; a cause of the cause is not walked.
		Throwable cause = exception.getCause();
		if (cause != null) {
			report.append(cause.toString() + "\n\n");
			arr = cause.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				report.append("    " + arr[i].toString() + "\n");
			}
		}
		report.append("-------------------------------\n\n");

		// getBytes uses the platform default charset.
		byte[] data = report.toString().getBytes();

		FileUtil.writeBytes(data, ChatSettings.dataDir, "crash_stacktrace_"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + ".txt");

		// Passing the exception on keeps the platform's normal crash handling after the report is
		// saved.
		defaultHandler.uncaughtException(thread, exception);
	}

	/**
	 * Captures the current default handler, so the reporter must be built before it is installed
	 * with Thread.setDefaultUncaughtExceptionHandler, or it would capture itself.
	 */
	public CrashReporter(Activity context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

}
