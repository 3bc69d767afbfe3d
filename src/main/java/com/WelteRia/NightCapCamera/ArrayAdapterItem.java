package com.WelteRia.NightCapCamera;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the font dialog: each label is shown in the font that choosing its row applies. Each
 * font is read from the assets once, when its row is first shown.
 */
public class ArrayAdapterItem extends ArrayAdapter<String> {
	private final Typeface[] faces;

	public ArrayAdapterItem(Context context, int layoutResourceId, String[] data) {
		super(context, layoutResourceId, data);
		// One slot per row, null until that row is first shown, so each font is read from the
		// assets at most once.
		faces = new Typeface[data.length];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		if (faces[position] == null) {
			// The context must be the MainPhotoEditorActivity, and its font_list must match data
			// position for position.
			String font = ((MainPhotoEditorActivity) getContext()).font_list[position];
			faces[position] = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
		}
		row.setTypeface(faces[position]);
		return row;
	}
}
