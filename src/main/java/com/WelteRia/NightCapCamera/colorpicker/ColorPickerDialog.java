/*
 * Builds an alert that holds one row of equal-width swatches, one for each entry of COLORS. Each
 * swatch's click handler captures its colour, passes it to the listener, then dismisses the
 * dialog.
 */
package com.WelteRia.NightCapCamera.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of colour swatches; tapping one hands its colour to the listener and closes the dialog.
 * The swatch of the initial colour is drawn larger.
 */
public class ColorPickerDialog extends AlertDialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private static final int[] COLORS = { Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA };

	public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		setTitle("Pick a color");
		// 40 dp in pixels: at density 1 each swatch is 40 px high, with 5 px margins.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(context);
		row.setBackgroundColor(Color.GRAY);
		row.setPadding(size / 8, size / 8, size / 8, size / 8);
		for (final int color : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onColorSelected(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
			// The initial colour's swatch drops its margins and so fills its slot. If initialColor
			// is not in COLORS, no swatch is enlarged.
			int margin = color == initialColor ? 0 : size / 8;
			params.setMargins(margin, margin, margin, margin);
			row.addView(swatch, params);
		}
		setView(row);
	}
}
