package com.WelteRia.NightCapCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A sticker or text laid over the picture. Touching its image selects it, so that the editor's
 * next sticker or text replaces it, and drags it unless frozen; while selected it shows a delete
 * handle (top left) and a turn and scale handle (bottom right).
 */
public class ClipArt extends RelativeLayout {
	/** Inner view ids are the ClipArt's own id plus a multiple of this, clear of the editor's counter ids. */
	private static final int ID_STEP = 100000;

	private final StickerDeleteListener listener;
	private final ImageView image;
	private final TextView deleteHandle;
	private final TextView turnHandle;
	private boolean freeze;
	/**
	 * Raw screen coordinates of the last drag event, and the angle, distance, rotation and scale
	 * saved when a turn begins.
	 */
	private float lastX, lastY, startAngle, startDistance, startRotation, startScale;

	public ClipArt(Context context, StickerDeleteListener listener) {
		super(context);
		this.listener = listener;
		// Handle side is 28dp, e.g. 56 px at density 2. The image's margin of half that leaves
		// room for the handles to overhang its corners.
		int size = (int) (28 * getResources().getDisplayMetrics().density);

		image = new ImageView(context);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.setMargins(size / 2, size / 2, size / 2, size / 2);
		addView(image, imageParams);
		deleteHandle = addHandle("X", Color.RED, size);
		turnHandle = addHandle("\u21BB", Color.BLUE, size);
		// Handles start hidden; only touching the image shows them.
		disableAll();

		image.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return drag(event);
			}
		});
		turnHandle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return turn(event);
			}
		});
		deleteHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
	}

	private TextView addHandle(String label, int color, int size) {
		TextView handle = new TextView(getContext());
		handle.setText(label);
		handle.setTextColor(Color.WHITE);
		handle.setGravity(Gravity.CENTER);
		handle.setBackgroundColor(color);
		addView(handle, new LayoutParams(size, size));
		return handle;
	}

	/** Puts the turn handle on the bottom right corner: aligning it to the parent would stretch this ClipArt. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layout coordinates are relative to this view, so r - l and b - t are its own width and
		// height.
		turnHandle.layout(r - l - turnHandle.getMeasuredWidth(), b - t - turnHandle.getMeasuredHeight(), r - l, b - t);
	}

	/**
	 * Call only after this ClipArt's id is set, because the inner ids are derived from it.
	 */
	public void setImageId() {
		image.setId(getId() + ID_STEP);
		deleteHandle.setId(getId() + 2 * ID_STEP);
		turnHandle.setId(getId() + 3 * ID_STEP);
	}

	/** Centres this ClipArt in its parent. */
	public void setLocation() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}

	public void setImage(Bitmap bmp) {
		image.setImageBitmap(bmp);
	}

	public void resetImage() {
		image.setImageDrawable(null);
	}

	/** Hides the handles. */
	public void disableAll() {
		deleteHandle.setVisibility(INVISIBLE);
		turnHandle.setVisibility(INVISIBLE);
	}

	public void setFreeze(boolean freeze) {
		this.freeze = freeze;
	}

	/**
	 * Needs a parent: it removes itself first, then tells the listener.
	 */
	public void delete() {
		((ViewGroup) getParent()).removeView(this);
		listener.closeClipArt();
	}

	private boolean drag(MotionEvent event) {
		// While frozen the touch is refused, so the ClipArt can be neither selected nor moved.
		if (freeze) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			MainPhotoEditorActivity.instance.disableAll();
			MainPhotoEditorActivity.instance.selectedItemId = getId();
			deleteHandle.setVisibility(VISIBLE);
			turnHandle.setVisibility(VISIBLE);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Raw coordinates don't shift while the view moves, unlike view-local ones. A drag
			// from (10,10) to (30,25) adds 20 to X and 15 to Y.
			setTranslationX(getTranslationX() + event.getRawX() - lastX);
			setTranslationY(getTranslationY() + event.getRawY() - lastY);
		}
		// Recorded on every event, so the first move after touch-down measures from the touch-down
		// point.
		lastX = event.getRawX();
		lastY = event.getRawY();
		return true;
	}

	/** Turns and scales about the centre, following the handle's angle and distance from it. */
	private boolean turn(MotionEvent event) {
		if (freeze) {
			return false;
		}
		int[] origin = new int[2];
		((View) getParent()).getLocationOnScreen(origin);
		// Finger offset from the centre in the parent's coordinates. Drags move the view only by
		// translation, and rotation and scale act about the default pivot, the centre, so this is
		// where the centre is.
		float dx = event.getRawX() - origin[0] - (getLeft() + getTranslationX() + getWidth() / 2f);
		float dy = event.getRawY() - origin[1] - (getTop() + getTranslationY() + getHeight() / 2f);
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		float distance = (float) Math.hypot(dx, dy);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startAngle = angle;
			startDistance = distance;
			startRotation = getRotation();
			startScale = getScaleX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDistance > 0) {
			// Relative to the start, so nothing jumps: from 45° to 90° adds 45°, and a distance
			// going from 100 to 150 turns scale 1 into 1.5.
			setRotation(startRotation + angle - startAngle);
			setScaleX(startScale * distance / startDistance);
			setScaleY(startScale * distance / startDistance);
		}
		return true;
	}
}
