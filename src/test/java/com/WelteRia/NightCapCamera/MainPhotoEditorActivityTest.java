/*
 * Robolectric tests that drive the editor activity the way a user would. They start it, dismiss
 * its key alert, and feed it pictures through the gallery, the camera or incoming intents. They
 * then check its views, dialogs, saved PNGs and started intents. The helpers read the editor field
 * that start sets, so start or startWithPicture must run first. Work posted to the main looper
 * runs when the looper is idled, either directly or inside waitFor's polling loop.
 */
package com.WelteRia.NightCapCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.providers.FeatherContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode means bitmaps are really drawn and decoded, which the exact pixel and size
 * checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPhotoEditorActivityTest {
	/**
	 * Set by start; every helper that touches the activity needs it.
	 */
	MainPhotoEditorActivity editor;

	@Before
	public void mountStorage() {
		// Runs before each test, so storage starts out mounted;
		// editWithoutStorageShowsTheUnavailableDialog unmounts it only after start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, sleeping 10 ms and running the main looper's pending work each
		// time, so a condition gets about five seconds before the assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static Dialog dialog() {
		// The most recently shown dialog, even if it has since been dismissed.
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the alert on top; its listener runs from the main looper. */
	static void press(int button) {
		((AlertDialog) dialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the editor and dismisses the API-KEY alert that every start shows. */
	MainPhotoEditorActivity start(Intent intent) throws Exception {
		editor = Robolectric.buildActivity(MainPhotoEditorActivity.class, intent).setup().get();
		// Both checks are needed, because the latest dialog may be one dismissed earlier or a
		// different dialog.
		waitFor(() -> dialog().isShowing() && "API-KEY Missing!".equals(shadowOf(dialog()).getTitle().toString()));
		dialog().dismiss();
		return editor;
	}

	/** A PNG of one colour, made for the test. */
	static File picture(int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// PNG is lossless, so every pixel decodes back to exactly this colour.
		bitmap.eraseColor(color);
		File file = File.createTempFile("picture", ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	void click(int id) {
		editor.findViewById(id).performClick();
	}

	void startWithPicture(int color) throws Exception {
		start(null);
		// 200 by 100 gives the 2:1 ratio that importedPictureIsShownInAFittedContainer checks.
		importFromGallery(picture(200, 100, color));
	}

	/** Import, Gallery, and the gallery's answer: the picture, then waits until it shows. */
	void importFromGallery(File file) throws Exception {
		pickFromGallery(file);
		// mImageUri is set only once the picture has loaded; an undecodable file leaves it null.
		waitFor(() -> editor.mImageUri != null);
	}

	void pickFromGallery(File file) {
		click(R.id.ImportLayout);
		// When a picture is already loaded, Import first asks whether to save it, and No skips
		// that.
		if (editor.mImageUri != null) {
			press(AlertDialog.BUTTON_NEGATIVE);
		}
		dialog().findViewById(R.id.gallery_btn).performClick();
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		// The started intent is a chooser, and the gallery request sits inside it under
		// EXTRA_INTENT.
		Intent chosen = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, chosen.getAction());
		assertEquals("image/*", chosen.getType());
		// Answers the way the gallery would, with the file's Uri as the data.
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	static File savedFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PHOTO EDITOR");
	}

	static Bitmap bitmapOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	void okAndBackToMenu() {
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertEquals(MainMenu.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	/** Stickers, the first category, then the grid's item at position. */
	ClipArt addSticker(int position) {
		click(R.id.stickerLayout);
		tapRow(0);
		tapGrid(position);
		return (ClipArt) editor.newClipContainer.getChildAt(editor.newClipContainer.getChildCount() - 1);
	}

	/** Taps the item at position in the row of categories or frames. */
	void tapRow(int position) {
		((ViewGroup) editor.framesList.getChildAt(0)).getChildAt(position).performClick();
	}

	void tapGrid(int position) {
		// Idling first lets the grid lay out its children, which getChildAt and the item click
		// need.
		shadowOf(Looper.getMainLooper()).idle();
		editor.stickerlist.performItemClick(editor.stickerlist.getChildAt(position), position, position);
	}

	static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0. The drag code reads raw coordinates,
		// which here equal x and y.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	int sessionRows(String session) {
		Cursor cursor = editor.getContentResolver().query(
				FeatherContentProvider.SessionsDbColumns.getContentUri(editor, session), null, null, null, null);
		// Gives one row while the editing session is open, and none once it is finished or
		// cancelled.
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	/**
	 * The device's media store, as far as a camera intent needs it: for a target below 29 the
	 * platform asks it to scan the file:// output and hands the camera the content Uri it answers.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void mainMenuOpensTheEditorWithItsMenusAndTheApiKeyAlert() throws Exception {
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.open_editor).performClick();
		start(shadowOf(menu).getNextStartedActivity());
		for (int id : new int[] { R.id.ImportLayout, R.id.editLayout, R.id.stickerLayout, R.id.frameLayout,
				R.id.saveLayout, R.id.textBoxLayout, R.id.share_btn, R.id.banner_container }) {
			// All eight views, the share button and the banner container included, must be on
			// screen.
			assertTrue(editor.findViewById(id).isShown());
		}
		assertEquals(1, ((ViewGroup) editor.findViewById(R.id.banner_container)).getChildCount());
	}

	@Test
	public void importedPictureIsShownInAFittedContainer() throws Exception {
		startWithPicture(Color.RED);
		assertEquals(200, bitmapOf(editor.mImage).getWidth());
		ViewGroup.LayoutParams fitted = editor.clipArtContainer.getLayoutParams();
		// The container takes the full width and keeps the picture's 2:1 ratio, so a 1000 px width
		// would give a 500 px height.
		assertEquals(editor.mImageContainer.getWidth(), fitted.width);
		assertEquals(fitted.width / 2, fitted.height);

		click(R.id.ImportLayout);
		assertEquals("Do you want to save existing image ?", shadowOf((AlertDialog) dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		// A link to nowhere: the camera's folder neither exists nor can be made.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApplication");
		Files.createSymbolicLink(folder.toPath(), folder.toPath().resolveSibling("nowhere"));
		dialog().findViewById(R.id.camera_btn).performClick();
		// While the folder cannot be created, no capture is started and a toast reports the
		// failure.
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
		assertEquals("Failed to create the picture file", ShadowToast.getTextOfLatestToast());
		// Deleting the link itself lets the next try create the real folder.
		assertTrue(folder.delete());
		click(R.id.ImportLayout);
		press(AlertDialog.BUTTON_NEGATIVE);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		dialog().findViewById(R.id.camera_btn).performClick();
		IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertNotNull(capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
		Uri output = editor.uriTakePhoto;
		assertTrue(output.getPath().matches(".*/Pictures/MyApplication/IMG_\\d{8}_\\d{6}\\.png"));
		// The test plays the camera by moving a 100 by 200 picture to that path. The result
		// carries no data, so the editor loads from uriTakePhoto.
		assertTrue(picture(100, 200, Color.BLUE).renameTo(new File(output.getPath())));
		shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
		waitFor(() -> output.equals(editor.mImageUri));
		// A width of 100, not 200, shows that the captured file replaced the gallery picture.
		assertEquals(100, bitmapOf(editor.mImage).getWidth());
	}

	@Test
	public void pictureSentOrViewedFromAnotherAppIsShown() throws Exception {
		Uri sent = Uri.fromFile(picture(120, 80, Color.YELLOW));
		// ACTION_SEND carries the picture in EXTRA_STREAM, while the ACTION_VIEW below carries it
		// as the data.
		start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, sent));
		waitFor(() -> sent.equals(editor.mImageUri));
		Uri viewed = Uri.fromFile(picture(80, 120, Color.CYAN));
		start(new Intent(Intent.ACTION_VIEW, viewed));
		waitFor(() -> viewed.equals(editor.mImageUri));
		assertEquals(80, bitmapOf(editor.mImage).getWidth());
	}

	@Test
	public void stickerIsAddedReplacedWhenSelectedMovedAndFrozenByDone() throws Exception {
		startWithPicture(Color.WHITE);
		ClipArt sticker = addSticker(0);
		ImageView image = (ImageView) sticker.getChildAt(0);
		Bitmap first = bitmapOf(image);
		assertEquals(View.GONE, editor.stickerlist.getVisibility());

		tapRow(0);
		touch(image, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(sticker.getId(), editor.selectedItemId);
		// With a ClipArt selected, a grid tap swaps its image instead of adding one: the count
		// stays at 1 and the bitmap changes.
		tapGrid(1);
		assertEquals(1, editor.newClipContainer.getChildCount());
		assertTrue(bitmapOf(image) != first);
		touch(image, MotionEvent.ACTION_MOVE, 30, 25);
		// Down at 10, then a move to 30, gives a translation of 0 + 30 - 10 = 20.
		assertEquals(20f, sticker.getTranslationX(), 0.01f);

		// Done hides the lists and freezes the stickers.
		click(R.id.done_btn);
		assertEquals(View.GONE, editor.framesList.getVisibility());
		touch(image, MotionEvent.ACTION_DOWN, 10, 10);
		touch(image, MotionEvent.ACTION_MOVE, 50, 50);
		// The frozen sticker ignores the drag, so its translation stays at 20.
		assertEquals(20f, sticker.getTranslationX(), 0.01f);

		click(R.id.stickerLayout);
		tapRow(sticker.getId());
		tapGrid(0);
		// After Done, the grid tap adds a second ClipArt instead of replacing the first.
		assertEquals(2, editor.newClipContainer.getChildCount());
	}

	@Test
	public void deleteHandleRemovesTheSelectedClipArt() throws Exception {
		startWithPicture(Color.WHITE);
		ClipArt sticker = addSticker(0);
		touch(sticker.getChildAt(0), MotionEvent.ACTION_DOWN, 10, 10);
		// Child 1 is the delete handle, added right after the image.
		View delete = sticker.getChildAt(1);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(0, editor.newClipContainer.getChildCount());
	}

	@Test
	public void backClosesTheStickerListsLikeDone() throws Exception {
		startWithPicture(Color.WHITE);
		click(R.id.stickerLayout);
		tapRow(0);
		// Back on the open lists acts like Done and does not leave the editor.
		editor.onBackPressed();
		assertEquals(View.GONE, editor.framesList.getVisibility());
		assertEquals(View.GONE, editor.stickerlist.getVisibility());
		assertEquals(View.VISIBLE, editor.mainOptionsList.getVisibility());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void frameIsLaidOverThePictureAndRemovedByNoFrame() throws Exception {
		startWithPicture(Color.WHITE);
		click(R.id.frameLayout);
		ViewGroup row = (ViewGroup) editor.framesList.getChildAt(0);
		// One extra item for "No frame" comes before the frame thumbnails.
		assertEquals(1 + editor.framesNameList.length, row.getChildCount());
		tapRow(1);
		assertEquals(View.VISIBLE, editor.mFrameView.getVisibility());
		// The frame view's pixel at (2, 2) must be exactly this colour, which the saved PNG is
		// also checked for.
		assertEquals(Color.rgb(0xFF, 0xC1, 0x07), bitmapOf(editor.mFrameView).getPixel(2, 2));
		row = (ViewGroup) editor.framesList.getChildAt(0);
		// Item 1 is now drawn with the marking background, so currPosition points at it.
		assertNotNull(row.getChildAt(1).getBackground());
		tapRow(0);
		assertEquals(View.GONE, editor.mFrameView.getVisibility());
	}

	@Test
	public void textIsAddedInTheChosenFontAndColour() throws Exception {
		startWithPicture(Color.WHITE);
		click(R.id.textBoxLayout);
		Dialog text = dialog();
		((EditText) text.findViewById(R.id.txtStr)).setText("Hello");
		text.findViewById(R.id.texttool_dlg_color).performClick();
		Dialog picker = dialog();
		// The dialog's custom frame holds the swatch row, and index 2 in COLORS order is red.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
		swatches.getChildAt(2).performClick();
		// Picking a colour closes the picker on its own.
		assertFalse(picker.isShowing());
		((SeekBar) text.findViewById(R.id.seekBar1)).setProgress(30);
		text.findViewById(R.id.texttool_dlg_font).performClick();
		ListView fonts = dialog().findViewById(R.id.font_listview);
		shadowOf(Looper.getMainLooper()).idle();
		fonts.performItemClick(fonts.getChildAt(2), 2, 2);
		text.findViewById(R.id.texttool_dlg_ok).performClick();

		Bitmap shown = bitmapOf((ImageView) ((ClipArt) editor.newClipContainer.getChildAt(0)).getChildAt(0));
		TextView expected = new TextView(editor);
		expected.setText("Hello");
		expected.setTypeface(Typeface.createFromAsset(editor.getAssets(), "fonts/" + editor.font_list[2]));
		expected.setTextSize(30);
		// measure(0, 0) asks for the unconstrained size, so the expected size is the text's
		// natural size in that font at 30 sp.
		expected.measure(0, 0);
		assertEquals(expected.getMeasuredWidth(), shown.getWidth());
		// The ClipArt's picture has exactly that size, which shows the font and size reached the
		// rendered text.
		assertEquals(expected.getMeasuredHeight(), shown.getHeight());
		boolean red = false;
		for (int x = 0; x < shown.getWidth(); x++) {
			// Scans the middle row for at least one pixel that is exactly red, the chosen colour.
			red |= shown.getPixel(x, shown.getHeight() / 2) == Color.RED;
		}
		assertTrue(red);
	}

	@Test
	public void emptyTextAddsNoPicture() throws Exception {
		startWithPicture(Color.WHITE);
		click(R.id.textBoxLayout);
		dialog().findViewById(R.id.texttool_dlg_ok).performClick();
		// OK with no text still adds a ClipArt, but its image has no bitmap.
		assertNull(bitmapOf((ImageView) ((ClipArt) editor.newClipContainer.getChildAt(0)).getChildAt(0)));
	}

	@Test
	public void saveWritesPictureFrameAndStickersThenReturnsToTheMenu() throws Exception {
		startWithPicture(Color.GREEN);
		addSticker(0);
		click(R.id.done_btn);
		click(R.id.frameLayout);
		tapRow(1);
		click(R.id.done_btn);
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.saveLayout);
		File[] saved = savedFolder().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("PhotoEditor_\\d+\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(editor.clipArtContainer.getWidth(), png.getWidth());
		// The PNG is the container's view, at its on-screen size.
		assertEquals(editor.clipArtContainer.getHeight(), png.getHeight());
		// The centre, where the centred sticker lies, has this colour rather than the picture's
		// green. A quarter of the way across, the green shows through, and the corner has the
		// frame's colour, so all three layers are flattened together.
		assertEquals(Color.rgb(0xE5, 0x39, 0x35), png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
		assertEquals(Color.GREEN, png.getPixel(png.getWidth() / 4, png.getHeight() / 2));
		assertEquals(Color.rgb(0xFF, 0xC1, 0x07), png.getPixel(1, 1));
		assertEquals("Image saved at :" + saved[0].getAbsolutePath(), editor.textNotification.getText().toString());
		assertEquals("Excellent", shadowOf(dialog()).getTitle().toString());
		okAndBackToMenu();
	}

	@Test
	public void shareOffersTheFlattenedCompositionThenReturnsToTheMenu() throws Exception {
		startWithPicture(Color.GREEN);
		click(R.id.share_btn);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The flattened composition is written to TempPhotoEditor.png and has the container's
		// width.
		assertEquals("TempPhotoEditor.png", stream.getLastPathSegment());
		Bitmap png = BitmapFactory.decodeFile(stream.getPath());
		assertEquals(editor.clipArtContainer.getWidth(), png.getWidth());
		okAndBackToMenu();
	}

	/** Edit, then the stand-in editor started with the activity's intent. */
	FeatherActivity openEditor(IntentForResult edit) {
		// Edit launches FeatherActivity, which is built here with the very intent the editor sent.
		assertEquals(FeatherActivity.class.getName(), edit.intent.getComponent().getClassName());
		return Robolectric.buildActivity(FeatherActivity.class, edit.intent).setup().get();
	}

	/** The stand-in editor's Done button, which writes its output and answers OK. */
	static void pressDone(FeatherActivity feather) {
		((ViewGroup) ((ViewGroup) feather.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
	}

	@Test
	public void editShowsTheResultAndHiResYesWritesANewFile() throws Exception {
		startWithPicture(Color.BLUE);
		click(R.id.editLayout);
		IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
		// The session id links this edit to its row in FeatherContentProvider's sessions table.
		String session = edit.intent.getStringExtra("output-hires-session-id");
		FeatherActivity feather = openEditor(edit);
		assertEquals(1, sessionRows(session));
		pressDone(feather);
		Intent result = shadowOf(feather).getResultIntent();
		// Hands the edit activity's result code and intent back to the editor.
		shadowOf(editor).receiveResult(edit.intent, shadowOf(feather).getResultCode(), result);
		// The edited picture, at the result's data Uri, becomes the one shown.
		waitFor(() -> result.getData().equals(editor.mImageUri));

		assertEquals("HiRes", shadowOf(dialog()).getTitle().toString());
		// Yes on HiRes writes another file to the saved folder; the name filter below leaves out
		// the edit's own output.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "File saved".equals(shadowOf(dialog()).getTitle().toString()));
		File[] saved = savedFolder().listFiles((dir, name) -> !name.equals(result.getData().getLastPathSegment()));
		assertEquals(1, saved.length);
		Bitmap hiRes = BitmapFactory.decodeFile(saved[0].getPath());
		// The copy keeps the picture's colour at its centre.
		assertEquals(Color.BLUE, hiRes.getPixel(hiRes.getWidth() / 2, hiRes.getHeight() / 2));
		assertEquals("Aviary 3.1.1", new ExifInterface(saved[0].getPath()).getAttribute("Software"));
		// Saving the copy removes the session row.
		assertEquals(0, sessionRows(session));

		click(R.id.editLayout);
		IntentForResult again = shadowOf(editor).getNextStartedActivityForResult();
		feather = openEditor(again);
		pressDone(feather);
		// This time the result carries no intent, so the editor falls back to the output Uri it
		// put in the edit intent.
		shadowOf(editor).receiveResult(again.intent, Activity.RESULT_OK, null);
		waitFor(() -> again.intent.getParcelableExtra("output").equals(editor.mImageUri));
	}

	@Test
	public void cancelledEditDeletesTheSessionAndTheOutputFile() throws Exception {
		startWithPicture(Color.BLUE);
		click(R.id.editLayout);
		IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
		FeatherActivity feather = openEditor(edit);
		// The output file is created here so that its removal on cancel can be checked.
		File output = new File(((Uri) edit.intent.getParcelableExtra("output")).getPath());
		assertTrue(output.createNewFile());
		// Back cancels the edit, and its result code reaches the editor with no data.
		feather.onBackPressed();
		shadowOf(editor).receiveResult(edit.intent, shadowOf(feather).getResultCode(), null);
		// Cancelling deletes both the output file and the session row.
		assertFalse(output.exists());
		assertEquals(0, sessionRows(edit.intent.getStringExtra("output-hires-session-id")));
	}

	@Test
	public void editWithoutStorageShowsTheUnavailableDialog() throws Exception {
		startWithPicture(Color.BLUE);
		// Storage is unmounted only after the picture has loaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.editLayout);
		// Without storage, Edit starts nothing and shows the unavailable dialog instead.
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
		assertTrue(dialog().isShowing());
		assertTrue(shadowOf((AlertDialog) dialog()).getMessage().toString().startsWith("External storage is not available"));
	}

	@Test
	public void menusWithoutAPictureShowAHintAndAnUndecodablePictureFails() throws Exception {
		start(null);
		// Each of the six menus that need a picture shows the hint instead of acting, and the hint
		// is gone after four seconds.
		for (int id : new int[] { R.id.editLayout, R.id.textBoxLayout, R.id.stickerLayout, R.id.frameLayout,
				R.id.saveLayout, R.id.share_btn }) {
			click(id);
			assertTrue(editor.textNotification.isShown());
			assertTrue(editor.textNotification.getText().toString().endsWith("Please import any image !"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertFalse(editor.textNotification.isShown());
		}
		// None of these taps opened a list or started an activity.
		assertFalse(editor.framesList.isShown());
		assertNull(shadowOf(editor).getNextStartedActivity());

		// An empty file cannot be decoded as an image.
		File bad = File.createTempFile("bad", ".png");
		pickFromGallery(bad);
		waitFor(() -> editor.textNotification.getText().toString().startsWith("Failed to load image"));
		assertNull(editor.mImageUri);
	}
}
