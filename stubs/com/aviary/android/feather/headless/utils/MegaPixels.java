package com.aviary.android.feather.headless.utils;

/**
 * Stand-in for the Aviary SDK's (not served here) cap on the pixels a hi-res render loads.
 */
public enum MegaPixels {
	Mp15(15);

	public final long pixels;

	MegaPixels(int megaPixels) {
		pixels = megaPixels * 1000000L;
	}
}
