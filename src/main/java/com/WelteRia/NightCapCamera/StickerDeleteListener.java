package com.WelteRia.NightCapCamera;

/**
 * Told when a ClipArt has been deleted from its container.
 */
public interface StickerDeleteListener {
	/**
	 * Called after removal, when the ClipArt no longer has a parent.
	 */
	void closeClipArt();
}
