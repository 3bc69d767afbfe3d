package com.WelteRia.NightCapCamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Launcher screen: opens the editor, which comes back here after saving, sharing or exiting.
 */
public class MainMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		// The intent carries no picture, so the editor opens with nothing to edit until one is
		// imported.
		findViewById(R.id.open_editor).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, MainPhotoEditorActivity.class));
			}
		});
	}
}
