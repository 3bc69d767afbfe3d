package com.aviary.android.feather;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageSizes;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plain stand-in for the Aviary photo editor (not served here): it shows the source picture with a
 * Done button and records the hi-res session the caller names. Done writes the picture unchanged to
 * the "output" file Uri in "output-format" and returns that Uri with RESULT_OK; Back leaves
 * RESULT_CANCELED.
 */
public class FeatherActivity extends Activity {
	private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int maxSize = intent.getIntExtra("max-image-size", Integer.MAX_VALUE);
		picture = DecodeUtils.decode(this, intent.getData(), maxSize, maxSize, new ImageSizes());

		String session = intent.getStringExtra("output-hires-session-id");
		if (session != null) {
			ContentValues values = new ContentValues();
			values.put("ctime", System.currentTimeMillis());
			values.put("file_name", intent.getData().toString());
			getContentResolver().insert(FeatherContentProvider.SessionsDbColumns.getContentUri(this, session), values);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		layout.addView(done);
		ImageView image = new ImageView(this);
		image.setImageBitmap(picture);
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	private void done() {
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra("output");
		if (picture != null) {
			try {
				FileOutputStream out = new FileOutputStream(output.getPath());
				picture.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra("output-format")),
						intent.getIntExtra("output-quality", 100), out);
				out.close();
				setResult(RESULT_OK, new Intent().setData(output).putExtra("bitmap-changed", false));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
