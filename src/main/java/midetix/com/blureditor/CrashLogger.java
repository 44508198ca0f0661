/*
 * Writes uncaught exceptions to a crash log file, then passes them on to the handler that was the
 * default when this object was constructed. The report holds the throwable's text, each stack
 * frame, and one level of cause with its frames, separated by dashed lines.
 */
package midetix.com.blureditor;

import midetix.com.blureditor.util.ShareUtils;

public class CrashLogger implements Thread.UncaughtExceptionHandler {
		private Thread.UncaughtExceptionHandler defaultHandler;

		public CrashLogger() {
			// Captured at construction, so the handler in place at that moment is the one crashes
			// are forwarded to.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}

		private void writeCrashLog(Throwable fatal) {
            StackTraceElement[] stack = fatal.getStackTrace();
            StringBuilder report = new StringBuilder(fatal.toString());
            report.append("-------------------------------\n\n");
            report.append("--------- Stack trace ---------\n\n");
            for (StackTraceElement stackTraceElement : stack) {
                report.append("    ");
                report.append(stackTraceElement.toString());
                report.append("-------------------------------\n\n");
            }
            report.append("-------------------------------\n\n");
            report.append("--------- Cause ---------\n\n");
            Throwable cause = fatal.getCause();
            // Only the direct cause is reported; deeper causes are left out.
            if(cause != null) {
                report.append(cause.toString());
                report.append("-------------------------------\n\n");
                for (StackTraceElement stackTraceElement : cause.getStackTrace()) {
                    report.append("    ");
                    report.append(stackTraceElement.toString());
                    report.append("-------------------------------\n\n");
                }
            }
            ShareUtils.appendToFile("Uncaught exception " + report.toString(), "video_crop_crash_log.file", false);
        }

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			writeCrashLog(e);
			// Delegating after the log is written keeps the platform's usual crash handling.
			defaultHandler.uncaughtException(t, e);
		}
	}
