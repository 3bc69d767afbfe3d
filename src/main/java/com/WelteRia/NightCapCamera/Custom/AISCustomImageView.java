package com.WelteRia.NightCapCamera.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The editor's picture view, declared in activity_main_photo_editor.
 */
public class AISCustomImageView extends ImageView {

	/**
	 * Only the inflating constructor exists, so create it from XML.
	 */
	public AISCustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
