/*
 * Maps an asset folder and a list of file names to square thumbnails. The constructor fixes the
 * folder and the mode once, and getView builds and decodes a new view on every call. In frames
 * mode the "No frame" item comes first, so each image sits one position past its index in names.
 */
package com.WelteRia.NightCapCamera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnails from the assets for the three rows the editor shows: the sticker category icons
 * (isCategory), the stickers of category idCategory (0..6 read stickers/sticker_1..sticker_7), and
 * the frames (idCategory -1), where position 0 is "no frame", position p shows names[p - 1] and
 * the item at MainPhotoEditorActivity.currPosition is marked.
 */
public class FramesAdapter extends BaseAdapter {
	private final Context context;
	private final String[] names;
	private final boolean frames;
	private final String folder;

	public FramesAdapter(Context context, String[] names, boolean isCategory, int idCategory) {
		this.context = context;
		this.names = names;
		// When isCategory is true, idCategory is ignored.
		frames = !isCategory && idCategory == -1;
		if (isCategory) {
			folder = "stickers/sticker_icon_category/";
		} else if (frames) {
			folder = "frames/";
		} else {
			// For example, idCategory 2 reads stickers/sticker_3/.
			folder = "stickers/sticker_" + (idCategory + 1) + "/";
		}
	}

	@Override
	public int getCount() {
		return frames ? names.length + 1 : names.length;
	}

	@Override
	public Object getItem(int position) {
		// The item and its id are both just the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (frames && position == 0) {
			TextView text = new TextView(context);
			text.setText("No frame");
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			view = text;
		} else {
			ImageView image = new ImageView(context);
			try {
				// In frames mode, position 3 reads names[2].
				InputStream in = context.getAssets().open(folder + names[frames ? position - 1 : position]);
				image.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			view = image;
		}
		// 56 dp in pixels: at density 2 this is 112 px, with 14 px of padding on each side.
		int size = (int) (56 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		view.setPadding(size / 8, size / 8, size / 8, size / 8);
		// Since each view is new, an item that is no longer at currPosition comes back unmarked.
		if (frames && position == MainPhotoEditorActivity.currPosition) {
			view.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
		}
		return view;
	}
}
