package com.aviary.android.feather.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the Aviary SDK's (not served here) I/O helpers.
 */
public class IOUtils {

	/** The file path of a file Uri, or the MediaStore DATA column of a content Uri; else null. */
	public static String getRealFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (RuntimeException e) {
		}
		return null;
	}

	/** Closes c, ignoring a null c and any IOException. */
	public static void closeSilently(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
