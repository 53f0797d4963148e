/*
 * Small device helpers: a monotonic millisecond clock, a null-or-empty string test, and a
 * free-space check that first asks StorageManager, through reflection, whether the volume is
 * mounted.
 */
package com.cydarex.clientsdk.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

public final class SystemUtils
{
	public static long uptimeMillis()
	{
		// nanoTime is unrelated to wall-clock time, so results only make sense as differences.
		return System.nanoTime() / 1000000;
	}

	public static boolean isNullOrEmpty(String s){
		return s==null||s.length()==0;
	}


	public static boolean hasFreeSpace(String path, int spaceMb) {
		String state = getVolumeState(path);
		if (state.equals(Environment.MEDIA_MOUNTED)){
			StatFs stats = new StatFs(path);
			long blockSize = stats.getBlockSize();
			// Example: 4096-byte blocks times 262144 free blocks is 1073741824 bytes, which
			// divides down to 1024 MB.
			long space=blockSize * stats.getAvailableBlocks() /1024 /1024;

			return space>=spaceMb;
		}

		return false;
	}

	// getVolumeState is hidden API, so it is called by reflection
	private static String getVolumeState(String path) {
		StorageManager sm = (StorageManager) ContextHolder.get().getSystemService(Context.STORAGE_SERVICE);
		try {
			return (String) sm.getClass().getMethod("getVolumeState", String.class).invoke(sm, path);
		} catch (Exception e) {
			SdkLog.logException(e);
		}

		// An empty state never equals MEDIA_MOUNTED, so a failed lookup makes hasFreeSpace return
		// false.
		return "";
	}
}
