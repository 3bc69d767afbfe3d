/*
 * Runs the app under Robolectric from its manifest launcher to the photo editor and saves a
 * picture of each screen. start resolves the launch activity, builds it, clicks open_editor, then
 * builds MainPhotoEditorActivity from the intent that click produced. It waits for a dialog before
 * the second capture. screenshot draws the window, then the most recent dialog if it is still
 * showing, onto a single bitmap.
 */
package com.WelteRia.NightCapCamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would: the launcher the manifest names, then its button to the editor.
 * Screenshots go to target/start-menu.png and target/start-editor.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent by reflection, so the test follows the manifest.
		// setup() runs the lifecycle through resume, so the views have sizes before the capture.
		Activity menu = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		screenshot(menu, "start-menu");

		menu.findViewById(R.id.open_editor).performClick();
		// Under Robolectric the click only records the intent and starts nothing, so the test
		// builds the editor itself from that intent.
		Intent open = shadowOf(menu).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(MainPhotoEditorActivity.class, open).setup().get();
		// Polls up to 100 times, 20 ms apart (about 2 s), running queued main-looper work each
		// time. If no dialog appears, the loop simply ends and the capture still happens.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		screenshot(editor, "start-editor");
	}

	/** Draws the activity's window, and the dialog showing over it, into target/NAME.png. */
	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap rejects a width or height
		// of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// A dialog has its own window, so root.draw does not paint it and it is drawn here
		// separately.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			// Centres the dialog on the window: a 480x800 window with a 400x300 dialog gives
			// translate(40, 250).
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// The target directory must already exist relative to the working directory, or this
		// throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream(new File("target", name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
