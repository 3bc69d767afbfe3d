package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Aviary SDK's (not served here) decoder: a power-of-two sampled decode.
 */
public class DecodeUtils {

	/** Decodes a file or content Uri to fit maxWidth x maxHeight; null when it cannot. */
	public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight, ImageSizes sizes) {
		try {
			InputStream stream = context.getContentResolver().openInputStream(uri);
			return stream == null ? null : decode(stream, maxWidth, maxHeight, Long.MAX_VALUE);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** Reads and closes the stream; decodes at the smallest sample that fits the bounds and the pixel cap. */
	public static Bitmap decode(InputStream stream, int maxWidth, int maxHeight, long maxPixels) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = stream.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			stream.close();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight
				|| (long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
