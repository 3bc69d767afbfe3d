package com.aviary.android.feather.common.utils;

import android.os.Build;

/**
 * Stand-in for the Aviary SDK's (not served here) platform checks.
 */
public class SystemUtils {

	public static boolean isHoneyComb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
