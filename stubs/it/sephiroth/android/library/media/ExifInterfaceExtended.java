package it.sephiroth.android.library.media;

import android.media.ExifInterface;
import android.os.Bundle;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the ExifInterfaceExtended library (not served here): hands the work on to
 * android.media.ExifInterface, copying tags through a Bundle.
 */
public class ExifInterfaceExtended {
	private final ExifInterface exif;

	public ExifInterfaceExtended(String path) throws IOException {
		exif = new ExifInterface(path);
	}

	/** Puts every tag this file has into the bundle, under the tag's name. */
	public void copyTo(Bundle out) {
		for (Field field : ExifInterface.class.getFields()) {
			if (field.getName().startsWith("TAG_") && field.getType() == String.class) {
				try {
					String tag = (String) field.get(null);
					if (exif.getAttribute(tag) != null) {
						out.putString(tag, exif.getAttribute(tag));
					}
				} catch (IllegalAccessException e) {
				}
			}
		}
	}

	/** Sets the bundle's tags; tags this file already has are kept unless overwrite is set. */
	public void copyFrom(Bundle in, boolean overwrite) {
		for (String tag : in.keySet()) {
			if (overwrite || exif.getAttribute(tag) == null) {
				exif.setAttribute(tag, in.getString(tag));
			}
		}
	}

	public void setAttribute(String tag, String value) {
		exif.setAttribute(tag, value);
	}

	public void saveAttributes() throws IOException {
		exif.saveAttributes();
	}

	/** The date in EXIF's format, yyyy:MM:dd HH:mm:ss. */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(date);
	}
}
