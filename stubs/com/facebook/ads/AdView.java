package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plain stand-in for the Audience Network banner (an ad service, not rebuilt): a grey strip of the
 * banner's height that says where the ad would be. It loads nothing and uses no network.
 */
public class AdView extends TextView {

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (size.height * context.getResources().getDisplayMetrics().density)));
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Requests no ad, unlike Audience Network's AdView.
	 */
	public void loadAd() {
		setText("Ad banner");
	}
}
