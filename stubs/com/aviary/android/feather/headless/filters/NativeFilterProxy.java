package com.aviary.android.feather.headless.filters;

import android.content.Context;

import com.aviary.android.feather.headless.AviaryInitializationException;

/**
 * Plain stand-in for the Aviary SDK's native renderer loader: the stand-in renderer (MoaHD) is
 * plain Java, so there is no library to load.
 */
public class NativeFilterProxy {

	public static void init(Context context) throws AviaryInitializationException {
	}
}
