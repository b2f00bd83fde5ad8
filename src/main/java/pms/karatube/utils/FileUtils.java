/*
 * Helpers for naming new record files and checking a runtime permission.
 */
package pms.karatube.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
	private static long lastTime = 0;

	/**
	 * @return A new file name, without extension, from the current time; no two calls give the same
	 */
	public static synchronized String newFileName() {
		// Bumping by at least 1 ms keeps names unique within the process: two calls in the same
		// millisecond 1000 get 1000 and 1001. synchronized guards lastTime.
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		// Locale.US keeps the digits ASCII on every device.
		return "karatube_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(lastTime));
	}

	public static boolean hasPermission(Context context, String permission) {
		// True only when the permission is already granted; it doesn't ask the user.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
