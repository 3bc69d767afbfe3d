package com.aviary.android.feather.library.utils;

/**
 * Stand-in for the Aviary SDK's (not served here) holder that DecodeUtils.decode is handed.
 */
public class ImageSizes {
}
