/*
 * Loads one photo from the gallery, the camera or an incoming share/view intent, decodes it in the
 * background and shows it in a container sized to the photo's aspect ratio, where frames, stickers
 * and text bitmaps are layered on top as ClipArt views. Most tools are gated on mImageUri, which
 * is set only when a decode succeeds. Saving, sharing and the external editor all work on a
 * flattened render of that container, not on the original file. Editing reserves an output path
 * and a hi-res session id before launching the editor; its result reloads the output and may
 * replay the session at full resolution through HDAsyncTask. The sticker and text tools share
 * selectedItemId and counter to decide whether a tap reuses an existing ClipArt or creates a new
 * one.
 */
package com.WelteRia.NightCapCamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.WelteRia.NightCapCamera.Custom.AISCustomImageView;
import com.WelteRia.NightCapCamera.colorpicker.ColorPickerDialog;
import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.common.AviaryIntent;
import com.aviary.android.feather.common.utils.IOUtils;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.aviary.android.feather.common.utils.StringUtils;
import com.aviary.android.feather.common.utils.SystemUtils;
import com.aviary.android.feather.headless.AviaryExecutionException;
import com.aviary.android.feather.headless.AviaryInitializationException;
import com.aviary.android.feather.headless.filters.NativeFilterProxy;
import com.aviary.android.feather.headless.moa.MoaHD;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageSizes;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import it.sephiroth.android.library.media.ExifInterfaceExtended;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles every menu button in one onClick switch; the AnimationListener callbacks below are
 * empty, so the slide animations only move the notification banner and trigger no follow-up work.
 */
public class MainPhotoEditorActivity extends Activity implements OnClickListener, AnimationListener {
	// Debug Log Cat
	public static final String LOG_TAG = "PhotoEditorLog";

	/**
	 * Subfolder of the public Pictures directory that createFolders makes; getNextFileName puts
	 * all saved and hi-res output files here.
	 */
	private static final String FOLDER_NAME = "PHOTO EDITOR";

	// Aviary API secret
	private static final String API_SECRET = "YOUR_API_SECRET";

	/**
	 * Set to the activity in onCreate, so it points at the most recently created instance.
	 */
	public static MainPhotoEditorActivity instance = null;
	/**
	 * Index of the frame tapped in the frames list, where 0 means no frame; onDestroy resets it to
	 * -1.
	 */
	public static int currPosition = -1;
	private AdView adView;

	ImageButton share;

	// Request code
	private static final int ACTION_REQUEST_GALLERY = 99;
	/**
	 * These request codes tell onActivityResult which started activity is returning, so each value
	 * must stay distinct.
	 */
	private static final int ACTION_REQUEST_FEATHER = 100;
	private static final int ACTION_REQUEST_IMAGE_CAPTURE = 101;

	/**
	 * Banner for short messages: each use shows it with slideLeft and hides it 4000 ms later with
	 * slideRight, and skips the message entirely if the banner is already visible.
	 */
	TextView textNotification;

	// Menu Buttons
	LinearLayout saveLayout, importLayout, editLayout, frameLayout, stickerLayout, textBoxLayout;

	private long lastBackPressTime = 0;
	private Toast toast;

	// for ex. storage unavilable
	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;

	SharedPreferences sharedpreferences;

	/*
	 * ------------------------------------------------------------------------
	 * Image
	 */

	Uri uriTakePhoto;
	/**
	 * Shows the decoded photo; loadAsync recycles its bitmap before each new load, so the old
	 * bitmap must not be used after that.
	 */
	AISCustomImageView mImage;
	/**
	 * Overlay for the chosen frame asset, hidden when frame position 0 is picked.
	 */
	ImageView mFrameView;
	/**
	 * Output folder from createFolders; getNextFileName returns null when this is null or no
	 * longer exists.
	 */
	private File mGalleryFolder;
	/**
	 * Non-null only after setImageURI succeeds, and the edit, text, sticker, frame, save and share
	 * tools check it; makeEditableUri overwrites it with the URI of the flattened temp file.
	 */
	Uri mImageUri;

	/**
	 * One horizontal list reused for both frame thumbnails and sticker categories; each tool swaps
	 * in its own adapter and click listener.
	 */
	HorizontalListView framesList;
	/**
	 * Hi-res session id made in startFeather; it is deleted on cancel or "No", replayed on "Yes",
	 * and cleared in both dialog paths.
	 */
	private String mSessionId;
	/**
	 * Filled asynchronously by ApiKeyReader, so it is still null if the editor is started before
	 * the reader finishes.
	 */
	private String mApiKey;
	/**
	 * Path the editor is told to write to; it is set before launch and cleared when the editor
	 * returns.
	 */
	String mOutputFilePath;
	/**
	 * Adapter of whichever list is currently shown; onWindowFocusChanged refreshes it.
	 */
	FramesAdapter framesAdapter;
	/**
	 * Upper bounds for decoding, two thirds of the screen size: a 1080x1920 screen gives 720x1280.
	 */
	int imageWidth, imageHeight;

	/*
	 * ------------------------------------------------------------------------
	 * StickerLayout
	 */

	Button done;
	/**
	 * Grid of the stickers in the chosen category, filled by initStickerList.
	 */
	GridView stickerlist;
	/**
	 * newClipContainer holds the ClipArt overlays; mainOptionsList is the bottom menu, hidden
	 * while a frame or sticker list is open.
	 */
	RelativeLayout newClipContainer, mainOptionsList;

	/**
	 * Incremented before each new ClipArt and used as its view id, so overlays get ids 1, 2, 3 and
	 * so on.
	 */
	int counter = 0;
	/**
	 * Category index tapped in the sticker category list, or -1 when none is chosen.
	 */
	int idCategorySelected = -1;

	/**
	 * File names under the frames asset folder; stays null if listing fails.
	 */
	String[] framesNameList = null;
	String[] stickersCategoryNameList = null;

	/**
	 * One name list per sticker category: category index n reads from the stickers/sticker_(n+1)
	 * asset folder.
	 */
	String[] stickersNameList_1 = null;
	String[] stickersNameList_2 = null;
	String[] stickersNameList_3 = null;
	String[] stickersNameList_4 = null;
	String[] stickersNameList_5 = null;
	String[] stickersNameList_6 = null;
	String[] stickersNameList_7 = null;
	/**
	 * The name list shown in the sticker grid; grid positions index into it.
	 */
	String[] arrNameListSelect = null;

	/**
	 * Holds the photo and all overlays; setImageURI resizes it to the photo's aspect ratio, and
	 * saving, editing and sharing render it to a bitmap.
	 */
	RelativeLayout clipArtContainer;
	/**
	 * Id that the sticker and text tools look up: if it belongs to a ClipArt, that overlay's image
	 * is replaced; if it is the container's own id, the lookup finds no ClipArt and a new overlay
	 * is created.
	 */
	protected int selectedItemId;

	/**
	 * Passed to every new ClipArt; its closeClipArt does nothing here.
	 */
	StickerDeleteListener stickerDeleteListener;

	/*------------------------------------------------------------------------------
	 Text Tool
	 ------------------------------------------------------------------------------*/
	private TextView texttool_dlg_color;
	/**
	 * Font label in the text dialog; it previews the selected typeface.
	 */
	private TextView texttool_dlg_font;
	/**
	 * Text field of the text dialog, read by createTextView when OK is pressed.
	 */
	private EditText txtStr;
	/**
	 * Font asset names under fonts/, indexed by the position picked in showFontDlg; that dialog
	 * offers 12 entries, so only the first 12 names can be picked.
	 */
	String font_list[] = { "ifont1.ttf", "ifont2.ttf", "ifont3.TTF", "ifont4.TTF", "ifont5.TTF", "ifont6.TTF", "ifont7.TTF", "ifont8.TTF","ifont9.ttf","ifont10.ttf","ifont11.ttf","ifont12.ttf","ifont13.ttf","ifont14.ttf","ifont15.ttf" };
	/**
	 * Typeface for text overlays; null until showFontDlg first runs.
	 */
	protected Typeface global_custom_font;
	/**
	 * Colour of new text overlays, set by the colour picker; it starts as white.
	 */
	protected int g_TextToolColor = Color.WHITE;
	/**
	 * Seek-bar progress from 0 to 100, used directly as the TextView text size in sp; it starts at
	 * 50.
	 */
	protected int g_TextFontSize = 50;
	/**
	 * Position last picked in the font dialog.
	 */
	protected int mfontPos;

	/*
	 * ------------------------------------------------------------------------
	 * Slide Animation
	 */

	Animation slideLeft, slideRight, slideTop;

	/**
	 * Sets up the activity in this order: views and listeners, asset name lists, decode bounds,
	 * output folder, editor service start, then the background API key read and the banner
	 * animations.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_photo_editor);

		instance = this;

		// Builds a 50 dp banner ad with the placement id from resources and starts loading it into
		// the banner container.
		adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
		adContainer.addView(adView);
		adView.loadAd();

		textNotification = (TextView) findViewById(R.id.textView1);

		Typeface face = Typeface.createFromAsset(getAssets(), "Cloud-Light.otf");

		mImage = (AISCustomImageView) findViewById(R.id.ivEditedImage);
		mFrameView = (ImageView) findViewById(R.id.ivFrame);
		mImageContainer = findViewById(R.id.image_container);

		mainOptionsList = (RelativeLayout) findViewById(R.id.hsvMainOptions);

		// Bottom Menu Items
		importLayout = (LinearLayout) findViewById(R.id.ImportLayout);
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		stickerLayout = (LinearLayout) findViewById(R.id.stickerLayout);
		frameLayout = (LinearLayout) findViewById(R.id.frameLayout);

		framesList = (HorizontalListView) findViewById(R.id.hlvFrames);
		stickerlist = (GridView) findViewById(R.id.liststicker);

		// Top Menu Items
		saveLayout = (LinearLayout) findViewById(R.id.saveLayout);
		textBoxLayout = (LinearLayout) findViewById(R.id.textBoxLayout);

		clipArtContainer = (RelativeLayout) findViewById(R.id.container_clipart);
		newClipContainer = (RelativeLayout) findViewById(R.id.new_clip_container);

		// Starting with the container's own id makes the first sticker or text tap create a new
		// ClipArt.
		selectedItemId = newClipContainer.getId();

		share = (ImageButton) findViewById(R.id.actionbar).findViewById(R.id.share_btn);
		done = (Button) findViewById(R.id.actionbar).findViewById(R.id.done_btn);

		done.setTypeface(face);

		importLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		stickerLayout.setOnClickListener(this);
		frameLayout.setOnClickListener(this);

		saveLayout.setOnClickListener(this);
		textBoxLayout.setOnClickListener(this);
		share.setOnClickListener(this);
		done.setOnClickListener(this);
		mImage.setOnClickListener(this);

		stickerDeleteListener = new StickerDeleteListener() {

			@Override
			public void closeClipArt() {
			}
		};
		

		try {
			// A listing failure is only logged and leaves framesNameList null.
			framesNameList = this.getAssets().list("frames");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// All eight listings share one try, so an IOException stops the remaining listings and
			// leaves those arrays null.
			stickersCategoryNameList = this.getAssets().list("stickers/sticker_icon_category");
			stickersNameList_1 = this.getAssets().list("stickers/sticker_1");
			stickersNameList_2 = this.getAssets().list("stickers/sticker_2");
			stickersNameList_3 = this.getAssets().list("stickers/sticker_3");
			stickersNameList_4 =this. getAssets().list("stickers/sticker_4");
			stickersNameList_5 =this.getAssets().list("stickers/sticker_5");
			stickersNameList_6 = this.getAssets().list("stickers/sticker_6");
			stickersNameList_7 = this.getAssets().list("stickers/sticker_7");
		} catch (IOException e) {
			e.printStackTrace();
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Integer cast truncates: a width of 1000 px gives 666.
		imageWidth = (int) ((metrics.widthPixels) / 1.5);
		imageHeight = (int) ((metrics.heightPixels) / 1.5);

		/*
		 * Create Folder
		 */
		mGalleryFolder = createFolders();

		/*
		 * Initialize CDS and Aviary SDK
		 */
		Intent intent_cds = AviaryIntent.createCdsInitIntent(getBaseContext(),
				API_SECRET, null);
		// Starts the editor's content service with the API secret; this does not wait for the API
		// key read below.
		startService(intent_cds);

		/*
		 * Define API KEY SECRET
		 */
		new ApiKeyReader().execute();

		/*
		 * Animation
		 */
		slideLeft = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.animation_enter);
		// slideLeft plays when the banner appears and slideRight when it hides; this activity is
		// registered as listener on both.
		slideLeft.setAnimationListener(this);
		slideRight = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.animation_leave);
		slideRight.setAnimationListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (getIntent() != null) {
			handleIntent(getIntent());
			// Replacing the intent with an action-less one makes handleIntent a no-op on later
			// resumes, so a shared or viewed image loads only once.
			setIntent(new Intent());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns Pictures/PHOTO EDITOR, creating it if needed; falls back to the external storage
	 * root when the base is null or mkdirs fails. Before FROYO the base itself is the storage
	 * root.
	 */
	@SuppressLint("NewApi")
	private File createFolders() {
		File baseDir;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		if (baseDir == null)
			return Environment.getExternalStorageDirectory();

		Log.d(LOG_TAG, "Pictures folder: " + baseDir.getAbsolutePath());
		File aviaryFolder = new File(baseDir, FOLDER_NAME);

		if (aviaryFolder.exists())
			return aviaryFolder;

		if (aviaryFolder.mkdirs())
			return aviaryFolder;

		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Selects the name list for categories 0 to 6; any other index keeps the previous
	 * arrNameListSelect. It then binds the grid and a tap handler that loads the tapped asset into
	 * a ClipArt.
	 */
	void initStickerList(final int idCategory) {
		if (idCategory == 0) {
			arrNameListSelect = stickersNameList_1;
		} else if (idCategory == 1) {
			arrNameListSelect = stickersNameList_2;
		} else if (idCategory == 2) {
			arrNameListSelect = stickersNameList_3;
		} else if (idCategory == 3) {
			arrNameListSelect = stickersNameList_4;
		} else if (idCategory == 4) {
			arrNameListSelect = stickersNameList_5;
		} else if (idCategory == 5) {
			arrNameListSelect = stickersNameList_6;
		} else if (idCategory == 6) {
			arrNameListSelect = stickersNameList_7;
		}
		framesAdapter = new FramesAdapter(this, arrNameListSelect, false,
				idCategory);
		stickerlist.setAdapter(framesAdapter);

		stickerlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("Yolo", "onItemClick Sticker: " + position);

				ClipArt ca;
				View clipView = findViewById(selectedItemId);
				// Reuse keeps the grid open to replace the selected overlay; a new overlay gets
				// the next counter id, is placed, and the grid closes.
				if (clipView instanceof ClipArt) {
					ca = (ClipArt) clipView;
					ca.resetImage();
				} else {
					counter++;
					ca = new ClipArt(MainPhotoEditorActivity.this,
							stickerDeleteListener);
					ca.setId(counter);
					ca.setImageId();
					// Deselects every existing overlay and resets selectedItemId before the new
					// one is added, so only the new overlay is active.
					disableAll();
					newClipContainer.addView(ca);
					ca.setLocation();
					stickerlist.setVisibility(View.GONE);
				}

				ca.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("Yolo", "clipart onclick");
						disableAll();
					}
				});

				Bitmap bmp = null;
				// The folder is one-based while categories are zero-based: category 2 reads from
				// stickers/sticker_3.
				String nameFolder = "sticker_" + (idCategory + 1);
				try {

					bmp = BitmapFactory.decodeStream(getAssets().open(
							"stickers/" + nameFolder + "/"
									+ arrNameListSelect[position]));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// bmp is still null here when the asset could not be opened or decoded.
				ca.setImage(bmp);
			}
		});
	}

	/**
	 * Shows the category icons in framesList (adapter flag true, category -1); tapping one records
	 * the index and fills the sticker grid from that category.
	 */
	void initStickerCategories() {
		framesAdapter = new FramesAdapter(this, stickersCategoryNameList, true,
				-1);
		stickerlist.setVisibility(View.VISIBLE);
		framesList.setAdapter(framesAdapter);
		framesList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("Yolo", "onItemClick Category: " + position);
				idCategorySelected = position;
				initStickerList(idCategorySelected);
				stickerlist.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The chooser result returns under ACTION_REQUEST_GALLERY, and onActivityResult loads the URI
	 * from data.getData().
	 */
	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), ACTION_REQUEST_GALLERY);
	}

	/*
	 * ------------------------------------------------------------------------
	 * Save Image
	 */

	public void saveImageToSdcard() {
		// The drawing cache gives a bitmap of the photo plus all overlays at the container's
		// laid-out size.
		clipArtContainer.setDrawingCacheEnabled(true);
		Bitmap bmp = clipArtContainer.getDrawingCache();
		try {
			// getNextFileName can return null; the FileOutputStream constructor then throws, and
			// the catch shows the failure banner.
			File image = getNextFileName();
			FileOutputStream outStream = new FileOutputStream(image);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
			// Scanning adds the file to the media store so galleries can list it; the completion
			// callback does nothing.
			MediaScannerConnection.scanFile(this, new String[] { image.getAbsolutePath() }, null, new OnScanCompletedListener() {

				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});
			if (textNotification.getVisibility() == View.GONE) {
				textNotification.setVisibility(View.VISIBLE);
				textNotification.startAnimation(slideLeft);
				textNotification.setText("Image saved at :" + image.getAbsolutePath());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						textNotification.setVisibility(View.GONE);
						textNotification.startAnimation(slideRight);
					}
				}, 4000L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (textNotification.getVisibility() == View.GONE) {
				textNotification.setVisibility(View.VISIBLE);
				textNotification.startAnimation(slideLeft);
				textNotification.setText("Image could not be saved : Please ensure you have SD card installed properly");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						textNotification.setVisibility(View.GONE);
						textNotification.startAnimation(slideRight);
					}
				}, 4000L);
			}
		}
	}

	/*
	 * -----------------------------------------------------------------------
	 * Action Result
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK and RESULT_CANCELED are handled; any other result code is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTION_REQUEST_GALLERY: // Image Picked from Gallery
				loadAsync(data.getData());
				break;

			case ACTION_REQUEST_IMAGE_CAPTURE: // Image Capture
				// uriTakePhoto is set only by takeImageFromCamera, and the camera writes the photo
				// there, so the load reads from it rather than from the returned intent.
				if (null == uriTakePhoto) {
					Log.d(LOG_TAG, "uri activityresult = null");
					break;
				}
				loadAsync(uriTakePhoto);
				break;

			case ACTION_REQUEST_FEATHER: { // Call again after Feather
				// Defaults to true when the editor returns no extras; false only means the user
				// pressed Done without changes, and it is just logged.
				boolean changed = true;
				if (data != null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						changed = extra.getBoolean("bitmap-changed");
					}
				}
				if (changed == false) {
					Log.w(LOG_TAG, "User did not modify the image, but just clicked on 'Done' button");
				}

				// The editor wrote its output to mOutputFilePath; scanning adds it to the media
				// store, and the path is cleared once the save prompt is raised. Without a result
				// intent the output is loaded from that path.
				updateMedia(mOutputFilePath);
				loadAsync(data != null ? data.getData() : Uri.parse("file://" + mOutputFilePath));
				// Offers the hi-res save only when a session id is present; the path argument is
				// not used for that.
				onSaveCompleted(mOutputFilePath);
				mOutputFilePath = null;
				break;
			}
			}
		}
		// Operation Canceled
		else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case ACTION_REQUEST_FEATHER:
				// The user has cancelled the operation but a session has been
				// started
				// so we have to delete it
				if (mSessionId != null) {
					// The session was opened when the editor launched, so its stored rows are
					// removed even though nothing was saved.
					deleteSession(mSessionId);
				}
				if (mOutputFilePath != null) {
					deleteFileNoThrow(mOutputFilePath);
					mOutputFilePath = null;
				}
				break;
			}
		}
	}

	/**
	 * Removes every provider row under the session's content URI.
	 */
	private void deleteSession(String session_id) {
		Uri uri = FeatherContentProvider.SessionsDbColumns.getContentUri(this, session_id);
		getContentResolver().delete(uri, null, null);
	}

	/**
	 * deleteFileNoThrow.
	 * 
	 * @param path
	 *            the path
	 * @return true, if successful
	 */
	private boolean deleteFileNoThrow(String path) {
		// Returns false when the file does not exist or cannot be deleted; a null path causes a
		// NullPointerException in the File constructor, which is swallowed and also gives false.
		boolean result = false;

		try {
			File file = new File(path);
			if (file.exists()) {
				result = file.delete();
			}
		} catch (NullPointerException e) {
		}
		return result;
	}

	/**
	 * Scans a single path with no MIME type so the media store picks up the new or changed file.
	 */
	private void updateMedia(String filepath) {
		Log.i(LOG_TAG, "updateMedia: " + filepath);
		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filepath }, null, null);
	}

	/**
	 * Shows a non-cancelable prompt when a session id is present: "Yes" replays the session
	 * through processHD, "No" deletes it. Both choices clear mSessionId, so the prompt acts on a
	 * session at most once.
	 */
	private void onSaveCompleted(String filepath) {
		if (mSessionId != null) {
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mSessionId != null) {
						processHD(mSessionId);
					}
					mSessionId = null;
				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mSessionId != null) {
						deleteSession(mSessionId);
					}

					// Dismissing is skipped while the activity is finishing.
					if (!isFinishing()) {
						dialog.dismiss();
					}
					mSessionId = null;
				}
			};

			Dialog dialog = new AlertDialog.Builder(this).setTitle("HiRes")
					.setMessage("A low-resolution image was created. Do you want to save the hi-res image too?")
					.setPositiveButton(android.R.string.yes, yesListener)
					.setNegativeButton(android.R.string.no, noListener).setCancelable(false).create();

			dialog.show();
		}
	}

	/**
	 * Reserves the destination file first, then reads the session row and its action rows; the
	 * action cursor goes to HDAsyncTask, which closes it. Any lookup failure is shown as a long
	 * toast.
	 */
	private void processHD(String session_name) {
		Log.i(LOG_TAG, "processHD: " + session_name);
		String error = null;

		// create the destination file
		File file = getNextFileName();
		try {
			// createNewFile returns false when the file already exists, which happens only if two
			// names are taken in the same millisecond.
			if (file == null || !file.createNewFile()) {
				Log.e(LOG_TAG, "Failed to create a new file");
				return;
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage());
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		Uri uri = FeatherContentProvider.SessionsDbColumns.getContentUri(this, session_name);
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);

		FeatherContentProvider.SessionsDbColumns.Session session = null;
		if (cursor != null) {
			session = FeatherContentProvider.SessionsDbColumns.Session.Create(cursor);
			// The session cursor is closed as soon as its row has been read.
			cursor.close();
		}

		if (session != null) {
			Log.d(LOG_TAG, "session.id: " + session.id);
			Log.d(LOG_TAG, "session.name: " + session.session);
			Log.d(LOG_TAG, "session.ctime: " + session.ctime);
			Log.d(LOG_TAG, "session.file_name: " + session.file_name);

			uri = FeatherContentProvider.ActionsDbColumns.getContentUri(this, session.session);

			cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				// The session's stored file name is the full-resolution source, and the reserved
				// file is the destination.
				HDAsyncTask task = new HDAsyncTask(Uri.parse(session.file_name), file.getAbsolutePath(),
						session_name);
				task.execute(cursor);
			} else {
				error = "Failed to retrieve the list of actions!";
			}
		} else {
			error = "Failed to retrieve the session informations";
		}

		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the dialog that startFeather requests through showDialog when external storage is not
	 * mounted.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == EXTERNAL_STORAGE_UNAVAILABLE) {
			return new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title)
					.setMessage("External storage is not available: the editor needs it to save the edited image.").create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Only the fully mounted state counts; a read-only mount returns false.
	 */
	private boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an uncreated file named PhotoEditor_<current millis>.png in the gallery folder, or
	 * null when that folder is null or missing.
	 */
	private File getNextFileName() {
		if (mGalleryFolder != null) {
			if (mGalleryFolder.exists()) {
				return new File(mGalleryFolder, "PhotoEditor_" + System.currentTimeMillis() + ".png");
			}
		}
		return null;
	}

	/**
	 * Checks storage, reserves the output path, then launches the editor with output, format,
	 * quality, size limit and a fresh hi-res session id. The result arrives as
	 * ACTION_REQUEST_FEATHER.
	 */
	private void startFeather(Uri uri) {
		Log.d(LOG_TAG, "uri: " + uri);
		if (!isExternalStorageAvilable()) {
			showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
			return;
		}

		File file = getNextFileName();
		if (file != null) {
			mOutputFilePath = file.getAbsolutePath();
			Intent newIntent = new Intent(this, FeatherActivity.class);
			newIntent.setData(uri);
			newIntent.putExtra("extra-api-key-secret", API_SECRET);
			newIntent.putExtra("output", Uri.parse("file://" + mOutputFilePath));
			newIntent.putExtra("output-format", Bitmap.CompressFormat.PNG.name());
			newIntent.putExtra("output-quality", 90);
			newIntent.putExtra("white-label", true); // No AVIARY Logo & Copyright

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The longer screen side divided by 1.2 and truncated by the compound assignment: 1920
			// gives 1600.
			int max_size = Math.max(metrics.widthPixels, metrics.heightPixels);
			max_size /= 1.2f;

			newIntent.putExtra("max-image-size", max_size);

			// SHA-256 of the current millis joined with the API key; a null key is joined as the
			// text "null".
			mSessionId = StringUtils.getSha256(System.currentTimeMillis() + mApiKey);

			Log.d(LOG_TAG, "session: " + mSessionId + ", size: " + mSessionId.length());

			newIntent.putExtra("output-hires-session-id", mSessionId);
			newIntent.putExtra("save-on-no-changes", true);
			startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
		} else {
			// Shown when getNextFileName returned null, so the editor is not launched.
			new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title)
					.setMessage("Failed to create a new File").show();
		}
	}

	/**
	 * ACTION_SEND loads the EXTRA_STREAM URI, ACTION_VIEW loads the intent data, and any other
	 * action is ignored.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();

		if (action != null) {
			if (Intent.ACTION_SEND.equals(action)) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					if (extras.containsKey(Intent.EXTRA_STREAM)) {
						Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
						loadAsync(uri);
					}
				}
			} else if (Intent.ACTION_VIEW.equals(action)) {
				Uri data = intent.getData();
				Log.d(LOG_TAG, "data: " + data);
				loadAsync(data);
			}
		}
	}

	/**
	 * Recycles the current bitmap, clears the view and mImageUri so the tools stay locked, then
	 * decodes the URI in the background.
	 */
	private void loadAsync(Uri uri) {
		Log.i(LOG_TAG, "loadAsync: " + uri);

		Drawable toRecycle = mImage.getDrawable();
		if (toRecycle != null) {
			if (toRecycle instanceof BitmapDrawable) {
				if (((BitmapDrawable) mImage.getDrawable()).getBitmap() != null) {
					((BitmapDrawable) mImage.getDrawable()).getBitmap().recycle();
				}
			}
		}
		// The view must drop the recycled bitmap before its next draw.
		mImage.setImageDrawable(null);
		mImageUri = null;

		DownloadAsync task = new DownloadAsync();
		task.execute(uri);
	}

	/**
	 * Decodes a URI off the main thread behind a cancelable progress dialog; cancelling the dialog
	 * cancels the task.
	 */
	class DownloadAsync extends AsyncTask<Uri, Void, Bitmap> implements DialogInterface.OnCancelListener {

		ProgressDialog mProgress;
		private Uri mUri;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(MainPhotoEditorActivity.this);
			mProgress.setIndeterminate(true);
			mProgress.setCancelable(true);
			mProgress.setMessage("Loading image...");
			mProgress.setOnCancelListener(this);
			mProgress.show();
		}

		@Override
		protected Bitmap doInBackground(Uri... params) {
			mUri = params[0];
			// wait until the container has been laid out
			while (clipArtContainer.getWidth() < 1) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// w is only logged; the decode uses imageWidth and imageHeight as bounds.
			int w = clipArtContainer.getWidth();
			Log.d(LOG_TAG, "width: " + w);

			ImageSizes sizes = new ImageSizes();
			return DecodeUtils.decode(MainPhotoEditorActivity.this, mUri, imageWidth, imageHeight, sizes);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// Dismisses only if the dialog still has a window.
			if (mProgress.getWindow() != null) {
				mProgress.dismiss();
			}

			// A null bitmap shows the failure banner and leaves mImageUri null, so the tools stay
			// locked.
			if (result != null) {
				setImageURI(mUri, result);
			} else {
				if (textNotification.getVisibility() == View.GONE) {
					textNotification.setVisibility(View.VISIBLE);
					textNotification.startAnimation(slideLeft);
					textNotification.setText("Failed to load image " + mUri);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textNotification.setVisibility(View.GONE);
							textNotification.startAnimation(slideRight);
						}
					}, 4000L);
				}
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			Log.i(LOG_TAG, "onProgressCancel");
			cancel(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(LOG_TAG, "onCancelled");
		}
	}

	// shows the bitmap and fits the clip-art container to its aspect ratio
	private boolean setImageURI(Uri uri, Bitmap bitmap) {
		// Fits the photo inside the image container: if the container is relatively wider than the
		// image, height is the limit, otherwise width is, and the other side keeps the photo's
		// ratio. The method always returns true.
		Log.d(LOG_TAG, "image size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
		mImage.setImageBitmap(bitmap);
		// get final width and height of the bitmap
		Drawable drawable = mImage.getDrawable();
		int bitmapWidth = drawable.getIntrinsicWidth();
		int bitmapHeight = drawable.getIntrinsicHeight();

		// Example: a 1080x1500 container has ratio 1.39; a 1000x2000 image (ratio 2.0) gives
		// height 1500 and width 1500*1000/2000 = 750, while a 2000x1000 image (ratio 0.5) gives
		// width 1080 and height 540.
		float rootRetio = mImageContainer.getHeight() * 1.0f / mImageContainer.getWidth();
		float imgRatio = bitmapHeight * 1.0f / bitmapWidth;

		int width, height;

		if (rootRetio < imgRatio) {
			height = mImageContainer.getHeight();
			// Multiplying before dividing keeps the integer result exact to one pixel.
			width = height * bitmapWidth / bitmapHeight;
		} else {
			width = mImageContainer.getWidth();
			height = width * bitmapHeight / bitmapWidth;
		}

		FrameLayout.LayoutParams myPars = new FrameLayout.LayoutParams(width, height);
		myPars.gravity = Gravity.CENTER;
		clipArtContainer.setLayoutParams(myPars);
		Log.e("Bitmap before setup", "width:" + clipArtContainer.getWidth() + " - Height:" + clipArtContainer.getHeight());

		// Set last, so the tools unlock only after the container has been resized.
		mImageUri = uri;
		return true;
	}

	/**
	 * Stores the key read in the background; a null key also shows a dialog explaining the missing
	 * manifest entry.
	 */
	private void setApiKey(String value) {
		Log.i(LOG_TAG, "api-key present: " + (value != null));
		mApiKey = value;

		if (null == value) {
			String message = "API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> inside the <application /> tag of your AndroidManifest.xml file?";

			new AlertDialog.Builder(this).setTitle("API-KEY Missing!").setMessage(message).show();
		}
	}

	/**
	 * Redraws the rows of the current adapter each time window focus changes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (framesAdapter != null) {
			framesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currPosition = -1;
	}

	@Override
	public void onClick(View v) {
		// Every tool except import, done and tapping the image requires mImageUri; without it, the
		// banner tells the user to import an image.
		switch (v.getId()) {

		// Bottom Menu
		case R.id.ivEditedImage:
			// Tapping the photo deselects all overlays.
			disableAll();
			break;

		case R.id.ImportLayout:
			// With an image already shown, the user is asked to save first; "Yes" saves the
			// flattened container and then opens the import dialog.
			if (mImageUri == null) {
				import_dialog();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("Do you want to save existing image ?").
						setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveImageToSdcard();
								import_dialog();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								import_dialog();
							}
						}).show();
			}
			break;

		case R.id.editLayout:
			if (mImageUri != null) {
				disableAll();
				// The editor receives the flattened render with its overlays, and that temp file
				// URI becomes the current image.
				mImageUri = makeEditableUri();
				startFeather(mImageUri);
			} else {
				if (textNotification.getVisibility() == View.GONE) {
					textNotification.setVisibility(View.VISIBLE);
					textNotification.startAnimation(slideLeft);
					textNotification.setText("No image to edit,Please import any image !");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textNotification.setVisibility(View.GONE);
							textNotification.startAnimation(slideRight);
						}
					}, 4000L);
				}
			}
			break;

		case R.id.textBoxLayout:
			if (mImageUri != null) {
				textToolSetting();
			} else {
				if (textNotification.getVisibility() == View.GONE) {
					textNotification.setVisibility(View.VISIBLE);
					textNotification.startAnimation(slideLeft);
					textNotification.setText("No image to add Text,Please import any image !");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textNotification.setVisibility(View.GONE);
							textNotification.startAnimation(slideRight);
						}
					}, 4000L);
				}
			}
			break;

		case R.id.stickerLayout:
			if (mImageUri != null) {
				// Lets existing overlays be moved again while the sticker tool is open.
				unfreezeAll();
				mainOptionsList.setVisibility(View.GONE);
				framesList.setVisibility(View.VISIBLE);
				share.setVisibility(View.GONE);
				done.setVisibility(View.VISIBLE);
				// Clears the category so no grid is bound to a category until one is tapped.
				idCategorySelected = -1;
				initStickerCategories();
			} else {
				if (textNotification.getVisibility() == View.GONE) {
					textNotification.setVisibility(View.VISIBLE);
					textNotification.startAnimation(slideLeft);
					textNotification.setText("No image to set stickers,Please import any image !");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textNotification.setVisibility(View.GONE);
							textNotification.startAnimation(slideRight);
						}
					}, 4000L);
				}
			}
			break;

		case R.id.frameLayout:
			if (mImageUri != null) {
				disableAll();
				mainOptionsList.setVisibility(View.GONE);
				framesList.setVisibility(View.VISIBLE);
				share.setVisibility(View.GONE);
				done.setVisibility(View.VISIBLE);
				Log.e("Size", "" + framesNameList.length);
				framesAdapter = new FramesAdapter(this, framesNameList, false,
						-1);
				framesList.setAdapter(framesAdapter);
				framesList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the "no frame" row, so position n loads
						// framesNameList[n-1]: position 3 loads the third frame name.
						currPosition = position;
						if (position == 0) {
							mFrameView.setVisibility(View.GONE);
						} else {
							mFrameView.setVisibility(View.VISIBLE);
							Bitmap bitmap = null;
							try {

								bitmap = BitmapFactory.decodeStream(getAssets()
										.open("frames/"
												+ framesNameList[position - 1]));
								mFrameView.setImageBitmap(bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Rebinds the rows so the list can reflect the new currPosition.
						framesAdapter.notifyDataSetChanged();
					}
				});
			} else {
				if (textNotification.getVisibility() == View.GONE) {
					textNotification.setVisibility(View.VISIBLE);
					textNotification.startAnimation(slideLeft);
					textNotification.setText("No image to set frames,Please import any image !");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textNotification.setVisibility(View.GONE);
							textNotification.startAnimation(slideRight);
						}
					}, 4000L);
				}
			}
			break;

		case R.id.saveLayout:
			if (mImageUri != null) {
				disableAll();
				// Saving writes the flattened container; the following dialog's OK finishes this
				// activity and opens MainMenu.
				saveImageToSdcard();

				showdialogsave();
			} else {
				if (textNotification.getVisibility() == View.GONE) {
					textNotification.setVisibility(View.VISIBLE);
					textNotification.startAnimation(slideLeft);
					textNotification.setText("No image to save,Please import any image !");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textNotification.setVisibility(View.GONE);
							textNotification.startAnimation(slideRight);
						}
					}, 4000L);
				}
			}
			break;

		case R.id.share_btn:
			if (mImageUri != null) {
				disableAll();
				// Shares the flattened temp file; the confirmation dialog is shown right after the
				// chooser starts, not after sharing completes.
				mImageUri = makeEditableUri();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, mImageUri);
				startActivity(Intent.createChooser(share, "Share via"));

				showdialogshare();
			} else {
				if (textNotification.getVisibility() == View.GONE) {
					textNotification.setVisibility(View.VISIBLE);
					textNotification.startAnimation(slideLeft);
					textNotification.setText("No image to share,Please import any image !");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textNotification.setVisibility(View.GONE);
							textNotification.startAnimation(slideRight);
						}
					}, 4000L);
				}
			}
			break;

		case R.id.done_btn:
			// Closes the frame and sticker lists, restores the main menu and share button, then
			// deselects and freezes all overlays.
			framesList.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			stickerlist.setVisibility(View.GONE);
			done.setVisibility(View.GONE);
			mainOptionsList.setVisibility(View.VISIBLE);

			disableAll();
			freezeAll();
			break;

		default:
			break;
		}
	}

	private void showinfodialog() {
	}

	/**
	 * Only MEDIA_TYPE_IMAGE is supported; other values return null, as does a failure to create the
	 * folder. Names have one-second resolution, e.g. IMG_yyyyMMdd_HHmmss.png.
	 */
	private File getOutputMediaFile(int type) {
		// Uses Pictures/MyApplication, a different folder from mGalleryFolder.
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MyApplication");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile;
		if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".png");
		} else {
			return null;
		}

		return mediaFile;
	}

	/*
	 * Image Capture
	 */
	public void takeImageFromCamera() {
		// The camera writes the full image to uriTakePhoto, which onActivityResult loads; if the
		// folder cannot be created, a toast is shown and the camera is not started.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		if (file == null) {
			Toast.makeText(this, "Failed to create the picture file", Toast.LENGTH_SHORT).show();
			return;
		}
		uriTakePhoto = Uri.fromFile(file);
		i.putExtra(MediaStore.EXTRA_OUTPUT, uriTakePhoto);
		startActivityForResult(i, ACTION_REQUEST_IMAGE_CAPTURE);
	}

	/*
	 * import dialog
	 */
	private void import_dialog() {
		// Offers camera or gallery; each button starts its flow and then cancels the dialog.
		final Dialog dialog = new Dialog(
				MainPhotoEditorActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_dialog);
		dialog.setCancelable(true);

		TextView titile = (TextView) dialog.findViewById(R.id.textView3);
		TextView message = (TextView) dialog.findViewById(R.id.message);

		Typeface face = Typeface.createFromAsset(getAssets(), "Cloud-Light.otf");
		titile.setTypeface(face);
		message.setTypeface(face);

		Button camera_btn = (Button) dialog.findViewById(R.id.camera_btn);
		camera_btn.setTypeface(face);
		camera_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takeImageFromCamera();
				dialog.cancel();
			}
		});

		Button gallery_btn = (Button) dialog.findViewById(R.id.gallery_btn);
		gallery_btn.setTypeface(face);
		gallery_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromGallery();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/*
	 * -------------------------------------------------------------------- Text
	 * Tool --------------------------------------------------------------------
	 */

	private void textToolSetting() {
		// Builds the text dialog: OK turns the text into an overlay through viewText, colour and
		// font open their own pickers, and the seek bar writes g_TextFontSize at once, so Cancel
		// does not undo a size change. Any exception is only logged.
		try {
			final Dialog dialog = new Dialog(
					MainPhotoEditorActivity.this);
			dialog.setContentView(R.layout.text_tool_layout);
			dialog.setTitle("Text");

			Typeface face = Typeface
					.createFromAsset(getAssets(), "Cloud-Light.otf");
			// Button to close the menu
			TextView texttool_dlg_cancel = (TextView) dialog
					.findViewById(R.id.texttool_dlg_cancel);
			texttool_dlg_cancel.setTypeface(face);
			texttool_dlg_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			TextView texttool_dlg_ok = (TextView) dialog
					.findViewById(R.id.texttool_dlg_ok);
			texttool_dlg_ok.setTypeface(face);
			texttool_dlg_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewText();
					dialog.dismiss();
				}
			});

			// color picker
			texttool_dlg_color = (TextView) dialog
					.findViewById(R.id.texttool_dlg_color);
			texttool_dlg_color.setTypeface(face);

			texttool_dlg_color.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPickerDialog();
				}
			});

			// font
			texttool_dlg_font = (TextView) dialog
					.findViewById(R.id.texttool_dlg_font);
			texttool_dlg_font.setTypeface(face);

			texttool_dlg_font.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showFontDlg();
				}
			});

			Typeface custom_font = Typeface.createFromAsset(getAssets(),
					"fonts/" + font_list[0]);
			// The label previews font_list[0], but global_custom_font changes only when
			// showFontDlg runs.
			texttool_dlg_font.setTypeface(custom_font);

			txtStr = (EditText) dialog.findViewById(R.id.txtStr);
			txtStr.setTypeface(face);

			// font_size
			final TextView text_size = (TextView) dialog
					.findViewById(R.id.text_size);
			text_size.setTypeface(face);

			SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.seekBar1);
			seekbar.setMax(100);
			seekbar.setProgress(50);
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// The label shows the raw progress with a percent sign, e.g. "50%".
					text_size.setText(progress + "%");
					// Set text string size f
					g_TextFontSize = progress;

					// Set new custom font
					Typeface custom_font = Typeface.createFromAsset(
							getAssets(), "Cloud-Light.otf");
					text_size.setTypeface(custom_font);
				}
			});

			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same reuse-or-create rule as the sticker grid, using selectedItemId; the overlay image is
	 * the rendered text bitmap.
	 */
	protected void viewText() {
		try {
			ClipArt ca;
			View clipView = findViewById(selectedItemId);
			if (clipView instanceof ClipArt) {
				Log.e("Test", "Clipart Instance");
				ca = (ClipArt) clipView;
				ca.resetImage();
			} else {
				counter++;
				ca = new ClipArt(
						MainPhotoEditorActivity.this,
						stickerDeleteListener);
				ca.setId(counter);
				ca.setImageId();
				// Deselects existing overlays before the new text overlay is added.
				disableAll();
				newClipContainer.addView(ca);
				ca.setLocation();
			}

			ca.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					disableAll();
				}
			});

			Bitmap bmp = createTextView();
			ca.setImage(bmp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Renders the current text settings into a bitmap exactly the size of the text: measure(0, 0)
	 * passes UNSPECIFIED for both sides, so the TextView takes its natural size, which is then
	 * used for the bitmap and for layout before drawing. Returns null if any step throws.
	 */
	private Bitmap createTextView() {
		try {
			TextView v = new TextView(this);
			v.setText(txtStr.getText());
			v.setTypeface(global_custom_font);

			v.setTextColor(g_TextToolColor);
			v.setTextSize(g_TextFontSize);

			v.measure(0, 0);
			int nWidth = v.getMeasuredWidth();
			int nHeight = v.getMeasuredHeight();

			Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight,
					Bitmap.Config.ARGB_8888); // you should modify this to fit
												// your needs

			Canvas c = new Canvas(bitmap);
			v.layout(0, 0, nWidth, nHeight);
			v.draw(c);

			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.getMessage().toString();
		}

		return null;
	}

	/**
	 * Resets global_custom_font to font_list[0] each time the dialog opens, even if it is closed
	 * without a choice; tapping row n loads font_list[n] and previews it on the font label.
	 */
	protected void showFontDlg() {
		try {
			String[] values = { "Simple font", "Simple font", "Simple font",
					"Simple font", "Simple font", "Simple font", "Simple font",
					"Simple font", "Simple font", "Simple font", "Simple font",
					"Simple font" };

			// Set to default
			global_custom_font = Typeface.createFromAsset(getAssets(), "fonts/"
					+ font_list[0]);

			final Dialog fontDialog = new Dialog(
					MainPhotoEditorActivity.this);
			fontDialog.setContentView(R.layout.text_tool_font_layout);
			fontDialog.setTitle("Font style");

			ArrayAdapterItem adapter = new ArrayAdapterItem(this,
					R.layout.simple_list_textview, values);

			ListView list_view = (ListView) fontDialog
					.findViewById(R.id.font_listview);
			list_view.setAdapter(adapter);
			list_view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					fontDialog.dismiss();

					mfontPos = position;

					global_custom_font = Typeface.createFromAsset(
							getAssets(), "fonts/" + font_list[position]);
					texttool_dlg_font.setTypeface(global_custom_font);
				}
			});
			fontDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The picker always starts at white, whatever the current colour; a selection colours the
	 * label and sets the colour for later text overlays.
	 */
	private void showColorPickerDialog() {
		int initialColor = Color.WHITE;

		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
				this, initialColor, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						texttool_dlg_color.setTextColor(color);
						g_TextToolColor = color;
						Log.e("Hello", "" + color);
					}
				});
		colorPickerDialog.show();
	}

	/**
	 * When a frame or sticker list is open, Back acts like the done button; otherwise it finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		if (framesList.getVisibility() == View.VISIBLE) {
			framesList.setVisibility(View.GONE);
			stickerlist.setVisibility(View.GONE);
			mainOptionsList.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			disableAll();
			freezeAll();
		} else {
			finish();
		}

	}

	/**
	 * Hides the keyboard if a view has focus, points selectedItemId back at the container so the
	 * next sticker or text makes a new overlay, and calls disableAll on each ClipArt child.
	 */
	void disableAll() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);

		if (this.getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		selectedItemId = newClipContainer.getId();

		for (int i = 0; i < newClipContainer.getChildCount(); i++) {
			if (newClipContainer.getChildAt(i) instanceof ClipArt) {
				ClipArt lay = (ClipArt) newClipContainer.getChildAt(i);
				lay.disableAll();
			}
		}
	}

	/**
	 * Sets the freeze flag on every ClipArt child; unfreezeAll below clears it.
	 */
	void freezeAll() {
		for (int i = 0; i < newClipContainer.getChildCount(); i++) {
			if (newClipContainer.getChildAt(i) instanceof ClipArt) {
				((ClipArt) newClipContainer.getChildAt(i))
						.setFreeze(true);
			}
		}
	}

	void unfreezeAll() {
		for (int i = 0; i < newClipContainer.getChildCount(); i++) {
			if (newClipContainer.getChildAt(i) instanceof ClipArt) {
				((ClipArt) newClipContainer.getChildAt(i))
						.setFreeze(false);
			}
		}
	}

	/**
	 * Drops every overlay from the container.
	 */
	void removeAll() {
		newClipContainer.removeAllViews();
	}

	/**
	 * Renders the container into an ARGB_8888 bitmap of its current size and writes it as PNG to
	 * TempPhotoEditor.png in the storage root, replacing any earlier file. Returns the file URI,
	 * or null when the file could not be created or written.
	 */
	public Uri makeEditableUri() {
		Uri currUri = null;

		Log.e("Bitmap after setup", "width:" + clipArtContainer.getWidth()
				+ " - Height:" + clipArtContainer.getHeight());
		
		// The container must be laid out with a nonzero size, because createBitmap throws
		// IllegalArgumentException for a zero width or height, and this happens outside the try.
		Bitmap bmp = Bitmap.createBitmap(clipArtContainer.getWidth(),
				clipArtContainer.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bmp);

		clipArtContainer.layout(clipArtContainer.getLeft(),
				clipArtContainer.getTop(), clipArtContainer.getRight(),
				clipArtContainer.getBottom());
		clipArtContainer.draw(c);
		Log.e("Bitmap ", "width:" + bmp.getWidth() + " - Height:"
				+ bmp.getHeight());
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG ignores the quality value, so 50 loses no detail.
			bmp.compress(Bitmap.CompressFormat.PNG, 50, bytes);
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/TempPhotoEditor.png");
			if (f.exists())
				f.delete();
			if (f.createNewFile()) {
				FileOutputStream fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				fo.close();
				currUri = Uri.fromFile(f);
			} else {
				Log.e("File log", "File is not created");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (textNotification.getVisibility() == View.GONE) {
				textNotification.setVisibility(View.VISIBLE);
				textNotification.startAnimation(slideLeft);
				textNotification.setText("Image could not be saved : Please ensure you have SD card installed properly");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						textNotification.setVisibility(View.GONE);
						textNotification.startAnimation(slideRight);
					}
				}, 4000L);
			}
		}
		return currUri;
	}

	/**
	 * After a share, OK finishes this activity and starts MainMenu.
	 */
	private void showdialogshare() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Very good");
		alert.setMessage("Your image has been shared. Ads will be displayed.");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				Intent mainIntent = new Intent(
						MainPhotoEditorActivity.this,
						MainMenu.class);
				MainPhotoEditorActivity.this.startActivity(mainIntent);
				Log.d("1111", "ไม่มีโฆษณาส่งมา");
			}
		});
		alert.show();
	}

	/**
	 * After a save, OK finishes this activity and starts MainMenu.
	 */
	private void showdialogsave() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Excellent");
		alert.setMessage("Your image has been saved. Ads will be displayed.");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				Intent mainIntent = new Intent(
						MainPhotoEditorActivity.this,
						MainMenu.class);
				MainPhotoEditorActivity.this.startActivity(mainIntent);
				Log.d("1111", "ไม่มีโฆษณาส่งมา");
			}
		});
		alert.show();
	}

	/**
	 * Asks before leaving: "Yes" finishes and starts MainMenu, "No" only closes the dialog.
	 */
	private void showdialogexiteditor() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.app_name));
		alert.setMessage("Do you want to exit Editor ? Ads will be displayed.");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				Intent mainIntent = new Intent(
						MainPhotoEditorActivity.this,
						MainMenu.class);
				MainPhotoEditorActivity.this.startActivity(mainIntent);
				Log.d("1111", "ไม่มีโฆษณาส่งมา");
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Parent view whose size bounds the fitted container in setImageURI.
	 */
	View mImageContainer;

	/**
	 * Reads the API key off the main thread, then hands it to setApiKey on the main thread.
	 */
	class ApiKeyReader extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return SDKUtils.getApiKey(getBaseContext());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setApiKey(result);
		}
	}

	/**
	 * Replays a session's stored actions on the full-resolution source, capped at 15 megapixels,
	 * saves the result to the destination and copies the source EXIF. doInBackground returns null
	 * on success or an error message.
	 */
	private class HDAsyncTask extends AsyncTask<Cursor, Integer, String> {
		ProgressDialog progress_;
		String dstPath_;
		Uri uri_;
		ExifInterfaceExtended exif_;
		String session_;

		/**
		 * The source is the session's original image URI and the destination the file reserved by
		 * processHD.
		 */
		public HDAsyncTask(Uri source, String destination, String session_id) {
			uri_ = source;
			dstPath_ = destination;
			session_ = session_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_ = new ProgressDialog(MainPhotoEditorActivity.this);
			progress_.setIndeterminate(true);
			progress_.setTitle("Processing Hi-res image");
			progress_.setMessage("Loading image...");
			progress_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_.setCancelable(false);
			progress_.show();
		}

		/**
		 * values holds index and total: index 0 of 3 reads "Applying action 1 of 3", and index -1
		 * switches to "Saving image...".
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			int index = values[0];
			int total = values[1];

			final String message;

			if (index == -1) {
				message = "Saving image...";
			} else {
				message = "Applying action " + (index + 1) + " of " + total;
			}

			progress_.setMessage(message);
			Log.d(LOG_TAG, index + "/" + total + ", message: " + message);
		}

		@Override
		protected String doInBackground(Cursor... params) {
			Cursor cursor = params[0];
			if (cursor != null) {
				try {
					// If the native filters cannot start, the cursor is closed and the message
					// becomes the task result.
					NativeFilterProxy.init(getBaseContext());
				} catch (AviaryInitializationException e) {
					cursor.close();
					return e.getMessage();
				}

				MoaHD moa = new MoaHD();
				moa.setMaxMegaPixels(MegaPixels.Mp15);

				try {
					// Each failure path closes the cursor and disposes the engine before returning
					// its message.
					boolean loaded = loadImage(moa);

					if (!loaded) {
						cursor.close();
						moa.dispose();
						return "Failed to load the image";
					}
				} catch (AviaryExecutionException e) {
					cursor.close();
					moa.dispose();
					return e.getMessage();
				}

				int total_actions = cursor.getCount();
				Log.d(LOG_TAG, "total actions: " + total_actions);

				if (cursor.moveToFirst()) {
					do {
						// Progress is published before each action so the dialog names the action
						// being applied.
						publishProgress(cursor.getPosition(), total_actions);

						FeatherContentProvider.ActionsDbColumns.Action action = FeatherContentProvider.ActionsDbColumns.Action.Create(cursor);

						if (action != null) {
							Log.d(LOG_TAG, "executing: " + action.id + "("
									+ action.session_id + " on "
									+ action.ctime + ") = "
									+ action.getActions());
							moa.applyActions(action.getActions());
						} else {
							Log.e(LOG_TAG,
									"Woa, something went wrong! Invalid action returned");
						}
					} while (cursor.moveToNext());
				}
				// -1 marks the start of the save phase.
				publishProgress(-1, -1);
				try {
					moa.save(dstPath_);
				} catch (AviaryExecutionException e) {
					cursor.close();
					return e.getMessage();
				} finally {
					// The engine is disposed after the save whether or not it throws; the isLoaded
					// and isDisposed checks below keep a second unload or dispose from running.
					moa.dispose();
				}

				// exif_ is set only when loadImage found a real file path and could read its tags.
				if (exif_ != null) {
					saveExif(exif_, dstPath_);
				}

				cursor.close();

				if (moa.isLoaded()) {
					try {
						moa.unload();
					} catch (AviaryExecutionException e) {
					}
				}
				if (!moa.isDisposed()) {
					moa.dispose();
				}
			}
			return null;
		}

		/**
		 * Copies every tag from the source EXIF into the saved file through a Bundle, then
		 * overwrites Orientation, Software and DateTime before writing; if the saved file's EXIF
		 * cannot be opened, nothing is written.
		 */
		private void saveExif(ExifInterfaceExtended originalExif,
				String filename) {
			ExifInterfaceExtended newExif = null;
			try {
				newExif = new ExifInterfaceExtended(dstPath_);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (newExif != null && originalExif != null) {
				Bundle out = new Bundle();
				originalExif.copyTo(out);
				newExif.copyFrom(out, true);

				// set the orientation
				newExif.setAttribute("Orientation", "0");
				newExif.setAttribute("Software", "Aviary 3.1.1");
				newExif.setAttribute("DateTime",
						ExifInterfaceExtended.formatDate(new Date()));

				try {
					newExif.saveAttributes();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * On error, shows the banner and keeps the session; on success, scans the file, offers to
		 * open it, and deletes the session.
		 */
		@Override
		protected void onPostExecute(String errorString) {
			super.onPostExecute(errorString);

			if (progress_.getWindow() != null) {
				progress_.dismiss();
			}

			if (errorString != null) {
				if (textNotification.getVisibility() == View.GONE) {
					textNotification.setVisibility(View.VISIBLE);
					textNotification.startAnimation(slideLeft);
					textNotification.setText("There was an error: " + errorString);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textNotification.setVisibility(View.GONE);
							textNotification.startAnimation(slideRight);
						}
					}, 4000L);
				}
			} else {
				updateMedia(dstPath_);
				AlertDialog dialog = new AlertDialog.Builder(
						MainPhotoEditorActivity.this)
						.setTitle("File saved")
						.setMessage(
								"File saved in " + dstPath_
										+ ". Do you want to see the HD file?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										String filepath = dstPath_;
										// Adds the file scheme only when the path has none, so the
										// viewer gets a file URI.
										if (!filepath.startsWith("file:")) {
											filepath = "file://" + filepath;
										}

										intent.setDataAndType(
												Uri.parse(filepath),
												"image/jpeg");
										startActivity(intent);
									}
								})
						.setNegativeButton(android.R.string.no, null).show();

				Log.d(LOG_TAG, "delete session: " + session_);
				deleteSession(session_);
			}
		}

		/**
		 * Tries three ways to load: by real file path (also reading its EXIF), by input stream on
		 * Honeycomb or later, or by file descriptor before that. Returns false only when the
		 * content resolver cannot open the URI; engine load errors propagate as
		 * AviaryExecutionException.
		 */
		private boolean loadImage(MoaHD moa) throws AviaryExecutionException {
			String srcPath = IOUtils.getRealFilePath(
					MainPhotoEditorActivity.this, uri_);

			if (null != srcPath) {
				try {
					exif_ = new ExifInterfaceExtended(srcPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				moa.load(srcPath);
			} else {
				if (SystemUtils.isHoneyComb()) {
					InputStream stream;
					try {
						stream = MainPhotoEditorActivity.this
								.getContentResolver().openInputStream(uri_);
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					try {
						moa.load(stream);
					} finally {
						// The stream is closed whether or not the load throws.
						IOUtils.closeSilently(stream);
					}

				} else {
					ParcelFileDescriptor descriptor;
					try {
						descriptor = MainPhotoEditorActivity.this
								.getContentResolver().openFileDescriptor(uri_,
										"r");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return false;
					}
					try {
						moa.load(descriptor.getFileDescriptor());
					} finally {
						try {
							// The descriptor is closed after loading, and any close error is
							// ignored.
							descriptor.close();
						} catch (IOException e) {
						}
					}
				}
			}
			return true;
		}
	}

}
