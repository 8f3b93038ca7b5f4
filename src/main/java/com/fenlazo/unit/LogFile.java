/*
 * Appends one timestamped line per call to log.txt in the app's external files "log" folder, or in
 * an internal "log" folder when there is no external one. Any error is swallowed, so logging never
 * reaches the caller.
 */
package com.fenlazo.unit;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 运行日志,写入应用目录下的 log/log.txt
 */
public class LogFile {

	/**
	 * synchronized so that lines from concurrent callers are not interleaved.
	 */
	public static synchronized void LogServer(Context context, String msg) {
		FileOutputStream os = null;
		try {
			File dir = context.getExternalFilesDir("log");
			if (dir == null) {
				dir = new File(context.getFilesDir(), "log");
			}
			dir.mkdirs();
			// Append mode keeps earlier lines.
			os = new FileOutputStream(new File(dir, "log.txt"), true);
			os.write((DateUnit.getCurrtentTime() + " " + msg + "\r\n").getBytes("UTF-8"));
		} catch (Exception e) {
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
