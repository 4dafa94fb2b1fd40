/*
 * Holds the display metrics, image assets and configuration strings that the rest of the program
 * shares through one instance. Every image and the properties file come from one zip archive in
 * the app's assets, and readAssetEntry rescans that archive on each load. Each bitmap is then
 * decoded either at its stored size or scaled from 160 dpi to the device density, depending on the
 * measured screen class. The instance is created by getInstance(Context, String), and its context
 * is used for all asset, window and package lookups; the no-argument getInstance expects that call
 * to have happened already. Metrics are measured on creation and on each context change, and a
 * posted DecorOffsetTask fills in the window offsets once layout has run.
 */
package com.fenvavia.xinshoushu.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvavia.xinshoushu.exceptions.BadFormatException;
import com.fenvavia.xinshoushu.exceptions.ConfigNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One shared instance lives in a static field, so state written by one caller, such as the pen
 * color or the context, is seen by every other caller.
 */
public class ConfigManager {
	// desktop constants
	private static final String BUBBLE_FILE = "bubble.png";
	private static final String CAMERA_FRONT_FILE = "camera_use_front.png";
	private static final String CAMERA_BACK_FILE = "camera_use_back.png";
	private static final String CAMERA_FRONT_DISABLED_FILE = "camera_use_front_disabled.png";
	private static final String CAMERA_BACK_DISABLED_FILE = "camera_use_back_disabled.png";
	private static final String PHOTO_SHOOT_FILE = "photo_shoot.png";
	private static final String PHOTO_BTN_FILE = "photo_btn.png";
	private static final String PHOTO_BTN_PRESSED_FILE = "photo_btn_pressed.png";

	private static final String RECORD_INFORMER_FILE = "record_informer.png";
	private static final String SINGLE_BACKGROUND_FILE = "single_background.jpg";
	private static final String MULTIPLE_BACKGROUND_FILE = "multiple_background.jpg";
	private static final String MULTIPLE_BACKGROUND_SCROLL_FILE = "multiple_background_scroll.png";
	private static final String CONFIG_FILE = "XSS.config";

	private static final String CLEAR_FILE = "clear.png";

	private static final String ERASER_FILE = "eraser.png";
	private static final String PEN_FILE = "pen.png";
	private static final String OK_FILE = "ok.png";
	private static final String OK_PHOTO_FILE = "ok_photo.png";
	private static final String CANCEL_FILE = "cancel.png";
	private static final String DELETE_FILE = "delete.png";
	private static final String GRID_DELETE_FILE = "grid_delete.png";
	private static final String SCROLL_UP_FILE = "scroll_up.png";
	private static final String SCROLL_DOWN_FILE = "scroll_down.png";
	private static final String SEEK_SLIDE_FILE = "seek_slide.png";

	private static final String ERASER_PRESSED_FILE = "eraser_pressed.png";
	private static final String PEN_PRESSED_FILE = "pen_pressed.png";
	private static final String OK_PRESSED_FILE = "ok_pressed.png";
	private static final String OK_PHOTO_PRESSED_FILE = "ok_photo_pressed.png";
	private static final String CANCEL_PRESSED_FILE = "cancel_pressed.png";
	private static final String CLEAR_PRESSED_FILE = "clear_pressed.png";
	private static final String DOODLE_FRAME_FILE = "doodle_frame.png";
	private static final String DELETE_PRESSED_FILE = "delete_pressed.png";
	private static final String GRID_DELETE_PRESSED_FILE = "grid_delete_p.png";
	private static final String SCROLL_UP_PRESSED_FILE = "scroll_up_pressed.png";
	private static final String SCROLL_DOWN_PRESSED_FILE = "scroll_down_pressed.png";
	private static final String THREE_LINE_FILE = "three_line.png";
	private static final String CAMERA_SWITCH_BG_KEY = "state_list_camera_switch";
	private static final String PIC_PREVIEW_OK_KEY = "btn_pic_preview_ok";
	private static final String PIC_PREVIEW_CANCEL_KEY = "btn_pic_preview_cancel";
	/**
	 * Screen classes stored in screenSize; the metric measurement in this class only ever picks
	 * the 7-inch or the 10-inch value, so the 5.5-inch value arrives only through setScreenSize.
	 */
	public static final int SCREEN_SIZE_5_5_INCH = 0x0;
	public static final int SCREEN_SIZE_7_INCH = 0x1;
	public static final int SCREEN_SIZE_10_INCH = 0x2;
	/**
	 * Baseline density in dpi: one dp equals one pixel at 160, and stored images are treated as
	 * drawn for this density when they are scaled.
	 */
	private static final int DEFAULT_DENSITY = 160;
	/**
	 * Set by the first getInstance(Context, String) call and never cleared.
	 */
	private static ConfigManager instance;
	private Drawable okDrawable;
	private Drawable cancelDrawable;
	private Drawable eraserDrawable;
	private Drawable penDrawable;
	private Drawable okPressedDrawable;
	private Drawable cancelPressedDrawable;
	private Drawable eraserPressedDrawable;
	private Drawable penPressedDrawable;

	/**
	 * Set by restoreContext so that the next no-argument getInstance re-measures the display with
	 * the restored context.
	 */
	private boolean needsRefresh = false;

	private int screenWidthPixels;
	private int screenHeightPixels;
	/**
	 * Holds the 10-inch class until the first measurement overwrites it.
	 */
	private int screenSize = SCREEN_SIZE_10_INCH;
	/**
	 * Package-private so that DecorOffsetTask can write the content view's top edge once the
	 * layout pass has run.
	 */
	int contentTop;
	// pen color
	private int penColor = Color.BLACK;
	// context
	private Context context;
	// desktop variables
	private Drawable clearDrawable;
	private Drawable okPhotoDrawable;
	private Drawable deleteDrawable;
	private Drawable gridDeleteDrawable;
	private Drawable scrollUpDrawable;
	private Drawable scrollDownDrawable;
	private Drawable seekBarBgDrawable;
	private Drawable seekSlideDrawable;
	private Drawable clearPressedDrawable;
	private Drawable okPhotoPressedDrawable;
	private Drawable deletePressedDrawable;
	private Drawable gridDeletePressedDrawable;
	private Drawable scrollUpPressedDrawable;
	private Drawable scrollDownPressedDrawable;
	private Drawable singleBackgroundDrawable;
	private Drawable multipleBackgroundDrawable;
	private Drawable multipleBackgroundScrollDrawable;
	private Drawable bubbleDrawable;
	/**
	 * Held softly, so the garbage collector may drop the buffered bitmap under memory pressure,
	 * after which getBitmapBuffer returns null.
	 */
	private SoftReference bitmapBuffer;
	// device density
	private int deviceDensity = 0;
	/**
	 * Pixels per dp, equal to deviceDensity / 160; for example 2.0 at 320 dpi.
	 */
	private float pixPerDp = 1.0f;
	/**
	 * Square root of pixPerDp, which getFlexablePxSize uses to grow sizes more gently than full dp
	 * scaling; about 1.732 at 480 dpi.
	 */
	private double flexScale = 1.0d;
	// check offsets
	int appTopOffset = -1;
	// hint serial code
	private Object hintSerial;
	private SoftReference cachedBitmapRef;
	/**
	 * Decode settings rebuilt by setDeviceDensity that make BitmapFactory scale images from 160
	 * dpi to the device density.
	 */
	private BitmapFactory.Options decodeOptions;
	// properties' cache
	private String tidCache;
	private String dataIdsCache;
	private String serverCertCache;
	private String commitmentCache;
	private String singleBoundsCache;
	private String massBoundsCache;
	/**
	 * Maps a state-list key to a SoftReference of its StateListDrawable; refreshScreenMetrics
	 * replaces it with an empty map, so the state lists are rebuilt after re-measuring.
	 */
	private HashMap stateListCache;
	/**
	 * Context stored by saveContext and put back by restoreContext.
	 */
	private Context savedContext;
	// config files' name
	private String configPrefix;

	/**
	 * Private, so the instance can only be created through getInstance(Context, String); it
	 * measures the display at once, so the context must be able to reach the window service.
	 */
	private ConfigManager(Context context) {
		this.context = context;
		this.refreshScreenMetrics();
	}

	/**
	 * Casts toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
	 */
	private static final int truncate(float x) {
		return (int) x;
	}

	/**
	 * Reads the named archive entry and turns it into a drawable through Drawable's stream
	 * factory. On the 7-inch class no decode options are passed, so the image keeps its stored
	 * pixel size; otherwise decodeOptions scale it from 160 dpi to the device density. A read
	 * error is printed and the method returns null.
	 */
	private Drawable loadNinePatchDrawable(String resourceName) {
		Drawable drawable = null;

		try {
			byte[] cachedData = readAssetEntry(resourceName);
			ByteArrayInputStream bais = new ByteArrayInputStream(cachedData);

			if (context != null)
				if (screenSize == SCREEN_SIZE_7_INCH) {
					// With a context the Resources are passed in; without one, the plain stream
					// factory is used and no density options apply.
					drawable = NinePatchDrawable.createFromResourceStream(
							context.getResources(), null, bais, null, null);
				} else {
					drawable = NinePatchDrawable.createFromResourceStream(
							context.getResources(), null, bais, null,
							decodeOptions);
				}
			else
				drawable = NinePatchDrawable.createFromStream(bais, null);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return drawable;
	}

	/**
	 * Measures the default display through the current context, classifies the screen, and sets
	 * the density values. For an Activity it posts DecorOffsetTask, so the window offsets are read
	 * after layout. It then clears needsRefresh and replaces stateListCache, so each state list is
	 * built again on its next request.
	 */
	private void refreshScreenMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		display.getMetrics(dm);
		this.screenWidthPixels = dm.widthPixels;
		this.screenHeightPixels = dm.heightPixels;

		// Converts pixels to inches on each axis with the physical dpi, then takes the diagonal;
		// 1080 x 1920 at 400 dpi gives 2.7 and 4.8 inches and a diagonal of about 5.5.
		double trueWidth = screenWidthPixels / dm.xdpi;
		double trueHeight = screenHeightPixels / dm.ydpi;
		double size = Math.pow(trueWidth, 2.0d) + Math.pow(trueHeight, 2.0d);
		size = Math.sqrt(size);

		// Any diagonal up to 7.5 inches counts as the 7-inch class, so the 5.5-inch example above
		// lands there; 1920 x 1200 at 160 dpi gives 12 x 7.5 inches, about 14.2 diagonal, so it
		// lands in the 10-inch class.
		if (size > 7.5)
			this.setScreenSize(SCREEN_SIZE_10_INCH);
		else
			this.setScreenSize(SCREEN_SIZE_7_INCH);

		// Rebuilds pixPerDp, flexScale and decodeOptions from the reported density bucket, not
		// from the physical xdpi used above.
		this.setDeviceDensity(dm.densityDpi);

		if (context instanceof Activity) {
			Window w = ((Activity) context).getWindow();
			View content = w.findViewById(android.R.id.content);
			Runnable decorOffsetTask = new DecorOffsetTask(this, w);
			// Posting defers the offset read until the content view has been attached and laid
			// out; until then appTopOffset keeps its previous value, which is -1 at first.
			content.post(decorOffsetTask);
		}

		needsRefresh = false;
		// A fresh map drops every cached state list, so the next camera-switch or picture-preview
		// request rebuilds its list with images decoded for the new metrics.
		stateListCache = new HashMap();
	}

	/**
	 * Reads the named archive entry and decodes it into a BitmapDrawable. Images stay at their
	 * stored size on the 7-inch class and are scaled with decodeOptions otherwise. On the 5.5-inch
	 * class the shutter and camera-switch images stay at their stored size while the others are
	 * scaled. Returns null when the entry is absent or reading fails.
	 */
	private Drawable loadBitmapDrawable(String resourceName) {
		BitmapDrawable drawable = null;

		try {
			Bitmap resultBitmap = null;
			byte[] cachedData = readAssetEntry(resourceName);

			// A missing entry leaves drawable null, which the lazy getters treat as not yet loaded
			// and try again on their next call.
			if (cachedData != null) {
				if (context != null)
					if (screenSize == SCREEN_SIZE_7_INCH) {
						resultBitmap = BitmapFactory.decodeByteArray(
								cachedData, 0, cachedData.length, null);
						drawable = new BitmapDrawable(context.getResources(),
								resultBitmap);
					} else if (screenSize <= SCREEN_SIZE_5_5_INCH)
					{
						// camera images are decoded without density scaling
						if (resourceName.equals(PHOTO_SHOOT_FILE)
								|| resourceName.equals(CAMERA_FRONT_FILE)
								|| resourceName.equals(CAMERA_BACK_FILE)
								|| resourceName
								.equals(CAMERA_FRONT_DISABLED_FILE)
								|| resourceName
								.equals(CAMERA_BACK_DISABLED_FILE)) {
							resultBitmap = BitmapFactory.decodeByteArray(
									cachedData, 0, cachedData.length, null);
							drawable = new BitmapDrawable(
									context.getResources(), resultBitmap);
						} else {
							resultBitmap = BitmapFactory.decodeByteArray(
									cachedData, 0, cachedData.length,
									decodeOptions);
							drawable = new BitmapDrawable(
									context.getResources(), resultBitmap);
						}
					} else {
						resultBitmap = BitmapFactory.decodeByteArray(
								cachedData, 0, cachedData.length, decodeOptions);
						drawable = new BitmapDrawable(context.getResources(),
								resultBitmap);
					}
				else if (screenSize == SCREEN_SIZE_7_INCH)
				{
					// Without a context the drawable is built with no Resources, but the same
					// choice between stored size and scaling still applies.
					resultBitmap = BitmapFactory.decodeByteArray(cachedData, 0,
							cachedData.length, null);
					drawable = new BitmapDrawable(resultBitmap);
				} else {
					resultBitmap = BitmapFactory.decodeByteArray(cachedData, 0,
							cachedData.length, decodeOptions);
					drawable = new BitmapDrawable(resultBitmap);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return drawable;
	}

	/** Re-reads the display metrics without resetting the state list cache. */
	private void reloadScreenMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		display.getMetrics(dm);
		this.screenWidthPixels = dm.widthPixels;
		this.screenHeightPixels = dm.heightPixels;

		double trueWidth = screenWidthPixels / dm.xdpi;
		double trueHeight = screenHeightPixels / dm.ydpi;
		double size = Math.pow(trueWidth, 2.0d) + Math.pow(trueHeight, 2.0d);
		size = Math.sqrt(size);

		if (size > 7.5)
			this.setScreenSize(SCREEN_SIZE_10_INCH);
		else
			this.setScreenSize(SCREEN_SIZE_7_INCH);
		
		this.setDeviceDensity(dm.densityDpi);

		if (context instanceof Activity) {
			Window w = ((Activity) context).getWindow();
			View content = w.findViewById(android.R.id.content);
			Runnable windowOffsetTask = new DecorOffsetTask(this, w);
			content.post(windowOffsetTask);
		}

		// Clearing the flag keeps the next no-argument getInstance from measuring again.
		needsRefresh = false;
	}

	/**
	 * Looks up one property in the config entry of the asset archive, re-reading and re-parsing
	 * the whole archive on each call, which is why the public getters cache the result. The entry
	 * name is configPrefix followed by .config, or the default config file name when no prefix is
	 * set.
	 */
	private String readConfigProperty(String propertyKey) {
		try {
			byte[] data;

			try {
				String tempConfigFile;

				if (configPrefix == null) {
					tempConfigFile = CONFIG_FILE;
				} else {
					tempConfigFile = configPrefix + ".config";
				}

				// An absent config entry is reported as a format error, not as a missing property.
				data = readAssetEntry(tempConfigFile);

				if (data == null)
					throw new BadFormatException(
							"error occured while trying to load config file.");

				ConfigFile configFile = new ConfigFile();

				configFile.load(new ByteArrayInputStream(data));
				// A key that is absent from the file raises ConfigNotFoundException instead of
				// returning null, so the caching getters never store null.
				String value = configFile.getProperty(propertyKey);

				if (value == null)
					throw new ConfigNotFoundException("property not found:"
							+ propertyKey);

				return value;
			} catch (IOException e) {
				e.printStackTrace();
				throw new BadFormatException(
						"error occured while trying to load config file, check xss.data in your assets folder",
						e);
			}
		} catch (Throwable t) {
			// Every throwable, including the two exceptions built above, is rethrown unchanged
			// through sneakyThrow, so the method needs no throws clause.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Scans the archive's entries in order until one has exactly the given name, and copies that
	 * entry in 1024-byte chunks into a byte array. Returns null when no entry matches; if a name
	 * repeats, the first match wins.
	 */
	private byte[] readAssetEntry(String entryName) throws IOException {
		byte[] data = null;
		// Opened afresh on every call, so each load costs a sequential scan from the start of the
		// archive.
		InputStream is = context.getAssets().open("XSS.data");
		ZipInputStream inZip = new ZipInputStream(is);
		byte[] tempBuff = new byte[1024];
		ZipEntry zipEntry;

		while ((zipEntry = inZip.getNextEntry()) != null) {
			if (zipEntry.getName().equals(entryName)) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				while (true) {
					int read = inZip.read(tempBuff, 0, tempBuff.length);

					if (read == -1)
						break;

					baos.write(tempBuff, 0, read);
				}

				baos.flush();
				data = baos.toByteArray();
				break;
			}
		}

		inZip.close();

		return data;
	}

	/**
	 * Returns the cached StateListDrawable for the key while its soft reference is still alive;
	 * otherwise it stores and returns a new, empty one. Callers detect the empty case by
	 * getCurrent() returning null and only then add their states, so each instance gets its states
	 * once.
	 */
	private StateListDrawable obtainStateList(String key) {
		StateListDrawable result;
		SoftReference reference = (SoftReference) this.stateListCache.get(key);

		if (reference != null
				&& (result = (StateListDrawable) reference.get()) != null)
			return result;

		result = new StateListDrawable();
		reference = new SoftReference(result);
		this.stateListCache.put(key, reference);

		return result;
	}

	/**
	 * Re-measures first when restoreContext has flagged the instance; it relies on the
	 * two-argument getInstance having created that instance.
	 */
	public static ConfigManager getInstance() {
		if (instance.needsRefresh)
			instance.refreshScreenMetrics();

		return instance;
	}

	/**
	 * Creates the instance on first use, and a null prefix or null context keeps the previous
	 * value. It always re-measures, which also clears the state-list cache.
	 */
	public static ConfigManager getInstance(Context context, String configPrefix) {
		if (instance == null)
			instance = new ConfigManager(context);

		if (configPrefix != null)
			instance.configPrefix = configPrefix;

		if (context != null)
			instance.context = context;

		instance.refreshScreenMetrics();

		return instance;
	}

	/**
	 * Adds 0.5 before truncating, which rounds half up for non-negative input: 7 dp at 1.5 px per
	 * dp gives 10.5 + 0.5, so 11.
	 */
	public int dipToPixel(int dip) {
		return (int) (dip * pixPerDp + 0.5F);
	}

	/**
	 * On API 12 and below the status bar height is subtracted as well. Before DecorOffsetTask
	 * runs, appTopOffset is still -1, so subtracting it adds one pixel.
	 */
	public int getAppUsableAreaHeight() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
			return this.screenHeightPixels - getSystemBarHeight()
					- appTopOffset;
		else
			return this.screenHeightPixels - appTopOffset;
	}

	/**
	 * Same as getAppUsableAreaHeight but without the window top offset, for windows that cover the
	 * whole screen.
	 */
	public int getAppUsableAreaHeightFullScreen() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
			return this.screenHeightPixels - getSystemBarHeight();
		else
			return this.screenHeightPixels;

	}

	/**
	 * Returns null when no buffer was ever set or when the garbage collector has cleared it.
	 */
	public Bitmap getBitmapBuffer() {
		if (this.bitmapBuffer != null)
			return (Bitmap) this.bitmapBuffer.get();

		return null;
	}

	/**
	 * Loaded on first request and kept in a field; as with the other lazy getters, a null load
	 * result is tried again on the next call.
	 */
	public Drawable getBubble() {
		if (this.bubbleDrawable == null)
			this.bubbleDrawable = this.loadNinePatchDrawable(BUBBLE_FILE);

		return this.bubbleDrawable;
	}

	/**
	 * Builds the camera switch background once per state-list instance: checked selects the
	 * front-camera image and unchecked selects the back one, and each has a disabled variant.
	 * StateListDrawable picks the first entry whose states all match, so the wildcard entry placed
	 * last acts as the fallback.
	 */
	public StateListDrawable getCameraSwitchBg() {
		StateListDrawable m = this.obtainStateList(CAMERA_SWITCH_BG_KEY);

		if (m.getCurrent() == null) {
			m.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_checked },
					this.loadBitmapDrawable(CAMERA_FRONT_FILE));
			m.addState(new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_checked },
					this.loadBitmapDrawable(CAMERA_BACK_FILE));

			m.addState(new int[] { -android.R.attr.state_enabled,
					android.R.attr.state_checked },
					this.loadBitmapDrawable(CAMERA_FRONT_DISABLED_FILE));
			m.addState(new int[] { -android.R.attr.state_enabled,
					-android.R.attr.state_checked },
					this.loadBitmapDrawable(CAMERA_BACK_DISABLED_FILE));

			m.addState(StateSet.WILD_CARD,
					this.loadBitmapDrawable(CAMERA_BACK_DISABLED_FILE));
		}

		return m;
	}

	/**
	 * Kept for the life of the instance; re-measuring does not reload it, so it keeps the density
	 * it was first decoded with.
	 */
	public Drawable getCancel() {
		if (cancelDrawable == null)
			cancelDrawable = loadBitmapDrawable(CANCEL_FILE);

		return cancelDrawable;
	}

	public Drawable getCancelP() {
		if (cancelPressedDrawable == null)
			cancelPressedDrawable = loadBitmapDrawable(CANCEL_PRESSED_FILE);

		return cancelPressedDrawable;
	}

	public Drawable getClear() {
		if (this.clearDrawable == null)
			this.clearDrawable = this.loadBitmapDrawable(CLEAR_FILE);

		return this.clearDrawable;
	}

	public Drawable getClearP() {
		if (this.clearPressedDrawable == null)
			this.clearPressedDrawable = this
					.loadBitmapDrawable(CLEAR_PRESSED_FILE);

		return this.clearPressedDrawable;
	}

	/**
	 * Reads the COMMITMENT property once and caches it; a missing property throws and leaves the
	 * cache empty, so the next call reads the file again.
	 */
	public String getCommitment() {
		String result;

		if (this.commitmentCache == null) {
			result = this.readConfigProperty("COMMITMENT");
			this.commitmentCache = result;
		} else {
			result = this.commitmentCache;
		}

		return result;
	}

	/**
	 * Same caching as getCommitment, for the DATA_ID property.
	 */
	public String getDataIDs() {
		String result;

		if (this.dataIdsCache == null) {
			result = this.readConfigProperty("DATA_ID");
			this.dataIdsCache = result;
		} else {
			result = this.dataIdsCache;
		}

		return result;
	}

	public Drawable getDelete() {
		if (deleteDrawable == null)
			deleteDrawable = loadBitmapDrawable(DELETE_FILE);

		return deleteDrawable;
	}

	public Drawable getDeleteP() {
		if (this.deletePressedDrawable == null)
			this.deletePressedDrawable = this
					.loadBitmapDrawable(DELETE_PRESSED_FILE);

		return this.deletePressedDrawable;
	}

	public int getDeviceDensity() {
		return this.deviceDensity;
	}

	/**
	 * Decoded anew on every call without density options, so the image keeps its stored pixel
	 * size; returns null if the entry is missing or reading fails.
	 */
	public Drawable getDoodleFrameWork() {
		BitmapDrawable drawable = null;

		try {
			byte[] cachedData = this.readAssetEntry(DOODLE_FRAME_FILE);

			if (cachedData != null) {
				drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(
						cachedData, 0, cachedData.length));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return drawable;
	}

	public Drawable getEraser() {
		if (this.eraserDrawable == null)
			this.eraserDrawable = this.loadBitmapDrawable(ERASER_FILE);

		return this.eraserDrawable;
	}

	public Drawable getEraserP() {
		if (this.eraserPressedDrawable == null)
			this.eraserPressedDrawable = this
					.loadBitmapDrawable(ERASER_PRESSED_FILE);

		return this.eraserPressedDrawable;
	}

	/**
	 * On the 7-inch class the value is used as pixels unchanged; otherwise it is converted from
	 * dp, so 20 dp at 2.0 px per dp gives 40.
	 */
	public int getFitPxSize(int dpSize) {
		if (this.screenSize == SCREEN_SIZE_7_INCH)
			return dpSize;

		return this.dipToPixel(dpSize);
	}

	/**
	 * On the 10-inch class sizes use plain dp conversion. On the 7-inch and 5.5-inch classes the
	 * result depends on density: at 240 dpi or more it is dpSize times flexScale, so 20 at 480 dpi
	 * gives about 34.6, truncated to 34. Below 160 dpi it uses dipToPixel, so 20 at 120 dpi gives
	 * 15. From 160 up to 239 dpi it stays at dpSize.
	 */
	public int getFlexablePxSize(int dpSize) {
		int result = dpSize;

		if (screenSize <= SCREEN_SIZE_7_INCH) {
			int dpi = deviceDensity;

			if ((DEFAULT_DENSITY > dpi) || (dpi >= DisplayMetrics.DENSITY_HIGH)) {
				if (dpi > DEFAULT_DENSITY) {
					result = (int) (dpSize * flexScale);
				} else {
					result = dipToPixel(dpSize);
				}
			}
		} else {
			result = dipToPixel(dpSize);
		}

		return result;
	}

	public Drawable getGridDelete() {
		if (this.gridDeleteDrawable == null)
			this.gridDeleteDrawable = this.loadBitmapDrawable(GRID_DELETE_FILE);

		return this.gridDeleteDrawable;
	}

	public Drawable getGridDeleteP() {
		if (this.gridDeletePressedDrawable == null)
			this.gridDeletePressedDrawable = this
					.loadBitmapDrawable(GRID_DELETE_PRESSED_FILE);

		return this.gridDeletePressedDrawable;
	}

	public Object getHintSerial() {
		return hintSerial;
	}

	public String getMassBounds() {
		String result;

		if (this.massBoundsCache == null) {
			result = this.readConfigProperty("MASS_INPUT_BOUNDARIES");
			this.massBoundsCache = result;
		} else {
			result = this.massBoundsCache;
		}

		return result;
	}

	public Drawable getMultiBackgroundScroll() {
		if (multipleBackgroundScrollDrawable == null)
			multipleBackgroundScrollDrawable = loadNinePatchDrawable(MULTIPLE_BACKGROUND_SCROLL_FILE);

		return multipleBackgroundScrollDrawable;
	}

	public Drawable getMultipleBackground() {
		if (multipleBackgroundDrawable == null) {
			multipleBackgroundDrawable = loadBitmapDrawable(MULTIPLE_BACKGROUND_FILE);
		}

		return multipleBackgroundDrawable;
	}

	public Drawable getOK() {
		if (okDrawable == null)
			okDrawable = loadBitmapDrawable(OK_FILE);

		return okDrawable;
	}

	public Drawable getOKP() {
		if (okPressedDrawable == null)
			okPressedDrawable = loadBitmapDrawable(OK_PRESSED_FILE);

		return okPressedDrawable;
	}

	public Drawable getOK_PHOTO() {
		if (this.okPhotoDrawable == null)
			this.okPhotoDrawable = this.loadBitmapDrawable(OK_PHOTO_FILE);

		return this.okPhotoDrawable;
	}

	public Drawable getOK_PHOTOP() {
		if (this.okPhotoPressedDrawable == null)
			this.okPhotoPressedDrawable = this
					.loadBitmapDrawable(OK_PHOTO_PRESSED_FILE);

		return this.okPhotoPressedDrawable;
	}

	public Drawable getPen() {
		if (penDrawable == null)
			penDrawable = loadBitmapDrawable(PEN_FILE);

		return penDrawable;
	}

	public int getPenColor() {
		return penColor;
	}

	public Drawable getPenP() {
		if (this.penPressedDrawable == null)
			this.penPressedDrawable = this.loadBitmapDrawable(PEN_PRESSED_FILE);

		return this.penPressedDrawable;
	}

	/**
	 * Unlike most image getters, this decodes a new drawable on every call.
	 */
	public Drawable getPhotoShoot() {
		return this.loadBitmapDrawable(PHOTO_SHOOT_FILE);
	}

	/**
	 * Uses the same images as getPicPreviewBtnOkBg but its own cache key, so each button gets a
	 * separate StateListDrawable with its own current state. Entries are matched in order, so an
	 * unpressed button hits the first entry and a pressed one the second.
	 */
	public StateListDrawable getPicPreviewBtnCalcelBg() {
		StateListDrawable m = this.obtainStateList(PIC_PREVIEW_CANCEL_KEY);

		if (m.getCurrent() == null) {
			m.addState(new int[] { -android.R.attr.state_pressed },
					this.loadNinePatchDrawable(PHOTO_BTN_FILE));
			m.addState(new int[] { android.R.attr.state_pressed },
					this.loadNinePatchDrawable(PHOTO_BTN_PRESSED_FILE));
			m.addState(new int[] { android.R.attr.state_focused },
					this.loadNinePatchDrawable(PHOTO_BTN_PRESSED_FILE));
			m.addState(StateSet.WILD_CARD,
					this.loadNinePatchDrawable(PHOTO_BTN_FILE));
		}

		return m;
	}

	public StateListDrawable getPicPreviewBtnOkBg() {
		StateListDrawable m = this.obtainStateList(PIC_PREVIEW_OK_KEY);

		if (m.getCurrent() == null) {
			m.addState(new int[] { -android.R.attr.state_pressed },
					this.loadNinePatchDrawable(PHOTO_BTN_FILE));
			m.addState(new int[] { android.R.attr.state_pressed },
					this.loadNinePatchDrawable(PHOTO_BTN_PRESSED_FILE));
			m.addState(new int[] { android.R.attr.state_focused },
					this.loadNinePatchDrawable(PHOTO_BTN_PRESSED_FILE));
			m.addState(StateSet.WILD_CARD,
					this.loadNinePatchDrawable(PHOTO_BTN_FILE));
		}

		return m;
	}

	public float getPixPerDp() {
		return pixPerDp;
	}

	/**
	 * Returns a raw Bitmap decoded on every call with default options, or null when the entry is
	 * missing or reading fails.
	 */
	public Bitmap getRecordInformer() {
		Bitmap result = null;

		try {
			byte[] cachedData = this.readAssetEntry(RECORD_INFORMER_FILE);

			if (cachedData != null) {
				result = BitmapFactory.decodeByteArray(cachedData, 0,
						cachedData.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public int getScreenHeightPixals() {
		return this.screenHeightPixels;
	}

	public int getScreenSize() {
		return this.screenSize;
	}

	/**
	 * Reads fresh dpi values but divides the pixel sizes stored at the last measurement, so the
	 * result agrees with the classification while those sizes are current.
	 */
	public double getScreenTrueSize() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		display.getMetrics(dm);
		double trueWidth = screenWidthPixels / dm.xdpi;
		double trueHeight = screenHeightPixels / dm.ydpi;
		double size = Math.pow(trueWidth, 2) + Math.pow(trueHeight, 2);
		size = Math.sqrt(size);

		return size;
	}

	public int getScreenWidthPixals() {
		return this.screenWidthPixels;
	}

	public Drawable getScrollDown() {
		if (this.scrollDownDrawable == null)
			this.scrollDownDrawable = this.loadBitmapDrawable(SCROLL_DOWN_FILE);

		return this.scrollDownDrawable;
	}

	public Drawable getScrollDownPressed() {
		if (this.scrollDownPressedDrawable == null)
			this.scrollDownPressedDrawable = this
					.loadBitmapDrawable(SCROLL_DOWN_PRESSED_FILE);

		return this.scrollDownPressedDrawable;
	}

	public Drawable getScrollUp() {
		if (this.scrollUpDrawable == null)
			this.scrollUpDrawable = this.loadBitmapDrawable(SCROLL_UP_FILE);

		return this.scrollUpDrawable;
	}

	public Drawable getScrollUpPressed() {
		if (this.scrollUpPressedDrawable == null)
			this.scrollUpPressedDrawable = this
					.loadBitmapDrawable(SCROLL_UP_PRESSED_FILE);

		return this.scrollUpPressedDrawable;
	}

	public Drawable getSeekBarBj() {
		if (this.seekBarBgDrawable == null)
			this.seekBarBgDrawable = this.loadBitmapDrawable(THREE_LINE_FILE);

		return this.seekBarBgDrawable;
	}

	public Drawable getSeekBarSlide() {
		if (this.seekSlideDrawable == null)
			this.seekSlideDrawable = this.loadBitmapDrawable(SEEK_SLIDE_FILE);

		return this.seekSlideDrawable;
	}

	public String getServerCert() {
		String result;

		if (this.serverCertCache == null) {
			result = this.readConfigProperty("SERVER_CERT");
			this.serverCertCache = result;
		} else {
			result = this.serverCertCache;
		}

		return result;
	}

	/**
	 * Loaded through the nine-patch path rather than the bitmap path, and cached like the other
	 * backgrounds.
	 */
	public Drawable getSingleBackground() {
		if (singleBackgroundDrawable == null)
			singleBackgroundDrawable = loadNinePatchDrawable("single_background_small.png");

		return singleBackgroundDrawable;
	}

	public String getSingleBounds() {
		String result;

		if (this.singleBoundsCache == null) {
			result = this.readConfigProperty("SINGLE_INPUT_BOUNDARIES");
			this.singleBoundsCache = result;
		} else {
			result = this.singleBoundsCache;
		}

		return result;
	}

	/**
	 * Reads the framework's status_bar_height dimension in pixels. If there is no context, the
	 * identifier is not found, or the lookup fails, it falls back to 48 dp through dipToPixel,
	 * which gives 96 px at 2.0 px per dp.
	 */
	public int getSystemBarHeight() {
		if (context != null) {
			Resources resources;

			try {
				resources = context.getResources();
				int resourceId = resources.getIdentifier("status_bar_height",
						"dimen", "android");
				if (resourceId > 0) {
					return resources.getDimensionPixelSize(resourceId);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		return dipToPixel(48);
	}

	public String getTID() {
		String result;

		if (this.tidCache == null) {
			result = this.readConfigProperty("SIGN_TID");
			this.tidCache = result;
		} else {
			result = this.tidCache;
		}

		return result;
	}

	// get unpresent activities in this application
	public ArrayList getUndeclaredActivities() {
		ArrayList undeclaredAList = new ArrayList();

		try {
			// Checks each name in ActivityAllowList.ACTIVITY_NAMES against the activities declared
			// in this package by exact string match, and returns the names it does not find. If
			// the package lookup throws, the list gathered so far is returned.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_ACTIVITIES);
			// A package that declares no activities reports null here, so every listed name is
			// counted as missing.
			ActivityInfo[] declaredActivities = packageInfo.activities;

			for (String specialActivityName : ActivityAllowList.ACTIVITY_NAMES) {
				boolean isDeclared = false;

				if (declaredActivities != null)
					for (ActivityInfo info : declaredActivities)
						if (info.name.equals(specialActivityName)) {
							isDeclared = true;
							break;
						}

				if (!isDeclared)
					undeclaredAList.add(specialActivityName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return undeclaredAList;
	}

	// get permissions which are not present in this application
	public ArrayList getUnsupportedPermissions() {
		ArrayList unsupportedPermsList = new ArrayList();

		try {
			// Same check as getUndeclaredActivities, applied to
			// PermissionAllowList.PERMISSION_NAMES against the permissions this package requests.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_PERMISSIONS);
			// A null array, meaning nothing is requested, marks every listed permission as
			// missing.
			String[] declaredPermissions = packageInfo.requestedPermissions;

			for (String specialPermissionName : PermissionAllowList.PERMISSION_NAMES) {
				boolean isDeclared = false;

				if (declaredPermissions != null)
					for (String tempName : declaredPermissions)
						if (tempName.equals(specialPermissionName)) {
							isDeclared = true;
							break;
						}

				if (!isDeclared)
					unsupportedPermsList.add(specialPermissionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return unsupportedPermsList;
	}

	/**
	 * True for the 7-inch class, which measurement assigns to every diagonal up to 7.5 inches.
	 */
	public boolean isBelow7InchDevice() {
		return screenSize == this.SCREEN_SIZE_7_INCH;
	}

	/**
	 * Accepts request codes 10 to 19, 50 to 59 and 300 to 399. The checks below use overlapping
	 * ranges, so 35 counts as mass input and sign data, while 250 counts as single input and sign
	 * data.
	 */
	public boolean isDataInput(int requestCode) {
		if ((requestCode > 9) && (requestCode < 20)) {
			return true;
		} else if ((requestCode > 49) && (requestCode < 60)) {
			return true;
		} else {
			return requestCode >= 300 && requestCode <= 399;

		}
	}

	/**
	 * Compares the total pixel count with 1920 x 1080 = 2,073,600, so orientation does not matter
	 * and 1200 x 1800 = 2,160,000 also passes.
	 */
	public boolean isFHDScreenRes() {
		return (this.screenWidthPixels * this.screenHeightPixels) >= (1920 * 1080);
	}

	/**
	 * Accepts 30 to 39 and 300 to 399.
	 */
	public boolean isMassInput(int requestCode) {
		if ((requestCode >= 30) && (requestCode <= 39)) {
			return true;
		} else {
			return requestCode >= 300 && requestCode <= 399;
		}
	}

	/**
	 * Accepts 20 to 39 and 200 to 399, which covers every code that isSingleInput or isMassInput
	 * accepts.
	 */
	public boolean isSignDataType(int requestCode) {
		if ((requestCode >= 20) && (requestCode <= 39)) {
			return true;
		} else {
			return requestCode >= 200 && requestCode <= 399;
		}
	}

	/**
	 * Accepts 20 to 29 and 200 to 299; no code is accepted both here and by isMassInput.
	 */
	public boolean isSingleInput(int requestCode) {
		if ((requestCode >= 20) && (requestCode <= 29)) {
			return true;
		} else {
			return requestCode >= 200 && requestCode <= 299;

		}
	}

	/**
	 * Divides by pixPerDp, adds one and truncates: 100 px at 3.0 px per dp gives 33.3 + 1, so 34.
	 */
	public int pixelToDp(int px) {
		return (int) (px / this.pixPerDp + 1.0F);
	}

	/**
	 * Puts back the context that saveContext stored, and flags the metrics so the next no-argument
	 * getInstance re-measures them with it.
	 */
	public void restoreContext() {
		this.context = this.savedContext;

		this.needsRefresh = true;
	}

	/**
	 * Stores the current context so that restoreContext can return to it after a temporary
	 * setContext.
	 */
	public void saveContext() {
		this.savedContext = this.context;
	}

	/**
	 * Clears the previous soft reference before replacing it, so anyone still holding the old
	 * reference gets null from it.
	 */
	public void setBitmapBuffer(Bitmap bitmap) {
		if (this.bitmapBuffer != null)
			this.bitmapBuffer.clear();

		this.bitmapBuffer = new SoftReference(bitmap);
	}

	/**
	 * Switches the context and re-measures as refreshScreenMetrics does, but leaves stateListCache
	 * intact, so cached state lists keep their earlier images.
	 */
	public void setContext(Context context) {
		this.context = context;

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		display.getMetrics(dm);
		this.screenWidthPixels = dm.widthPixels;
		this.screenHeightPixels = dm.heightPixels;

		double trueWidth = screenWidthPixels / dm.xdpi;
		double trueHeight = screenHeightPixels / dm.ydpi;
		double size = Math.pow(trueWidth, 2.0d) + Math.pow(trueHeight, 2.0d);
		size = Math.sqrt(size);

		if (size > 7.5)
			this.setScreenSize(SCREEN_SIZE_10_INCH);
		else
			this.setScreenSize(SCREEN_SIZE_7_INCH);

		this.setDeviceDensity(dm.densityDpi);

		if (this.context instanceof Activity) {
			Window w = ((Activity) context).getWindow();
			View content = w.findViewById(android.R.id.content);
			Runnable windowOffsetTask = new DecorOffsetTask(this, w);
			content.post(windowOffsetTask);
		}

		this.needsRefresh = false;
	}

	public void setDeviceDensity(int mDeviceDensity) {
		deviceDensity = mDeviceDensity;
		// Float division keeps fractional scales, so 240 dpi gives 1.5 instead of 1.
		pixPerDp = deviceDensity / (float) DEFAULT_DENSITY;
		flexScale = Math.pow(pixPerDp, 0.5);

		// inDensity marks stored images as 160 dpi and inTargetDensity makes BitmapFactory scale
		// them to the device density, so at 320 dpi a 50-pixel image decodes to 100 pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = DEFAULT_DENSITY;
		options.inScreenDensity = mDeviceDensity;
		options.inTargetDensity = mDeviceDensity;
		decodeOptions = options;
	}

	public void setHintSerial(Object serial) {
		this.hintSerial = serial;
	}

	/* set pen color */
	public void setPenColor(int color) {
		penColor = color;
	}

	/*
	 * set screen size
	 */
	public void setScreenSize(int screenSize) {
		// Only stores the class; images and sizes already handed out are not recomputed.
		this.screenSize = screenSize;
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics erase T, so the cast is not checked at run time and the original throwable
		// propagates; the RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
