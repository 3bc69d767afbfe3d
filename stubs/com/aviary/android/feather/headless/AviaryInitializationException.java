package com.aviary.android.feather.headless;

/**
 * Stand-in for the Aviary SDK's (not served here) error of a renderer that could not start.
 */
public class AviaryInitializationException extends Exception {

	public AviaryInitializationException(String message) {
		super(message);
	}
}
