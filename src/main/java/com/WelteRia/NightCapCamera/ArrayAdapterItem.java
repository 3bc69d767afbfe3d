package com.WelteRia.NightCapCamera;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the font dialog: each label is shown in the font that choosing its row applies.
 */
public class ArrayAdapterItem extends ArrayAdapter<String> {

	public ArrayAdapterItem(Context context, int layoutResourceId, String[] data) {
		super(context, layoutResourceId, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		String font = ((MainPhotoEditorActivity) getContext()).font_list[position];
		row.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font));
		return row;
	}
}
