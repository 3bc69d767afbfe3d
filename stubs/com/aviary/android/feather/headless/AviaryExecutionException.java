package com.aviary.android.feather.headless;

/**
 * Stand-in for the Aviary SDK's (not served here) error of a failed render step.
 */
public class AviaryExecutionException extends Exception {

	public AviaryExecutionException(String message) {
		super(message);
	}
}
