package com.facebook.ads;

/**
 * Stand-in for the Audience Network ad SDK's (an ad service, not rebuilt) banner sizes.
 */
public enum AdSize {
	BANNER_HEIGHT_50(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
