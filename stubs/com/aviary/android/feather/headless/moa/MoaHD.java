package com.aviary.android.feather.headless.moa;

import android.graphics.Bitmap;

import com.aviary.android.feather.headless.AviaryExecutionException;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.library.utils.DecodeUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain stand-in for the Aviary SDK's native hi-res renderer: it loads the source within the
 * megapixel cap and saves it as PNG, but has no filters, so applyActions leaves the picture as it is.
 */
public class MoaHD {
	private MegaPixels maxMegaPixels = MegaPixels.Mp15;
	private Bitmap bitmap;
	private boolean disposed;

	public void setMaxMegaPixels(MegaPixels value) {
		maxMegaPixels = value;
	}

	public void load(String path) throws AviaryExecutionException {
		try (FileInputStream stream = new FileInputStream(path)) {
			load(stream);
		} catch (IOException e) {
			throw new AviaryExecutionException(e.getMessage());
		}
	}

	public void load(FileDescriptor descriptor) throws AviaryExecutionException {
		load(new FileInputStream(descriptor));
	}

	public void load(InputStream stream) throws AviaryExecutionException {
		try {
			bitmap = DecodeUtils.decode(stream, Integer.MAX_VALUE, Integer.MAX_VALUE, maxMegaPixels.pixels);
		} catch (IOException e) {
			throw new AviaryExecutionException(e.getMessage());
		}
		if (bitmap == null) {
			throw new AviaryExecutionException("Failed to decode the image");
		}
	}

	public void applyActions(String actions) {
	}

	public void save(String path) throws AviaryExecutionException {
		if (bitmap == null) {
			throw new AviaryExecutionException("No image loaded");
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			throw new AviaryExecutionException(e.getMessage());
		}
	}

	public boolean isLoaded() {
		return bitmap != null;
	}

	public void unload() throws AviaryExecutionException {
		if (bitmap == null) {
			throw new AviaryExecutionException("No image loaded");
		}
		bitmap.recycle();
		bitmap = null;
	}

	public void dispose() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}
}
