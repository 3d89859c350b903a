/*
 * Resolves image asset paths to files in the app's external files directory, or in internal
 * storage when external storage is unavailable, and decodes those files into bitmaps. The
 * constructor stores the context and the type prefixes in the static instance, so it must run
 * before any static method is called. A path flows through normalizePath, then getAssetFile, then
 * loadCachedBitmap, and finally decodeAndCache, which can also put the bitmap into a
 * caller-supplied TimestampedLruMap under the original path.
 */
package velrato.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fenterix.android.common.util.IOUtils;
import fenterix.android.common.util.Logger;
import fenterix.android.common.util.TimestampedLruMap;

/**
 * Static utility class for locating and loading cached image assets.
 */
public class AssetLoader {
	private static final TimestampedLruMap mainCache = new TimestampedLruMap(10, 25);

	private static final TimestampedLruMap secondaryCache = new TimestampedLruMap(10, 25);

	private static final TimestampedLruMap iconCache = new TimestampedLruMap(5, 10);

	/**
	 * Set only by the constructor; every static method dereferences it, so a call made before
	 * construction throws NullPointerException.
	 */
	private static AssetLoader instance;

	/** App's package name. */
	private static String packageName;

	//
	// Instance state.
	//

	private final String stillPrefix;

	private final String thumbnailPrefix;

	private final String videoPrefix;

	private final String profilePicPrefix;

	private final String defaultPrefix;

	/** Context used for app info and file locations. */
	private final Context context;

	/** Preset options object for decoding bitmaps. */
	public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	//
	// Initialization -- singleton constructor.
	//

	public AssetLoader(Context context, String defaultPrefix, String thumbnailPrefix, String stillPrefix, String videoPrefix, String profilePicPrefix) {
		// A later construction replaces the shared instance, and every static lookup then uses the
		// new context and prefixes.
		instance = this;
		this.context = context;
		packageName = context.getPackageName();
		this.defaultPrefix = defaultPrefix;
		this.thumbnailPrefix = thumbnailPrefix;
		this.stillPrefix = stillPrefix;
		this.videoPrefix = videoPrefix;
		this.profilePicPrefix = profilePicPrefix;

		// With equal source and target densities, the decoder applies no density scaling, so
		// bitmaps keep their stored pixel size.
		decodeOptions.inDensity = DisplayMetrics.DENSITY_HIGH;
		decodeOptions.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
	}

	//
	// Asset cache management methods.
	//

	public static void clearCache() {
		// Deletes only the external files directory; files written to the internal fallback in
		// getAssetFile are left in place.
		IOUtils.deleteRecursively(IOUtils.getAppExternalFilesDir(instance.context));
	}

	/**
	 * Get a local file reference to the asset on disk.
	 * The path is first scrubbed with {@link #normalizePath}.
	 * 
	 * @param path Asset path stored within the share cache dir.
	 * @return {@link File} reference to the asset's local file image.
	 */
	public static File getAssetFile(String path) {
		// Returns null for a null path, or when neither external nor internal storage gives a root
		// directory.
		File result = null;
		if (path != null) {
			path = normalizePath(path);
			File cacheRoot = IOUtils.getAppExternalFilesDir(instance.context);
			if (cacheRoot != null) {
				// A missing .nomedia marker is only logged; the file reference is still returned.
				if (IOUtils.createNoMedia(cacheRoot) == false) {
					Logger.debug("AssetLoader", "getAssetPath: could not create '.nomedia' marker file at " + cacheRoot);
				}
				result = new File(cacheRoot, path);
			}
			else {
				Logger.warn("AssetLoader", "getAssetPath: no external storage available - try internal");
				cacheRoot = instance.context.getFilesDir();
				if (cacheRoot != null) {
					if (IOUtils.createNoMedia(cacheRoot) == false) {
						Logger.debug("AssetLoader", "getAssetPath: could not create '.nomedia' marker file at " + cacheRoot);
					}
					result = new File(cacheRoot, path);
				}
			}
		}
		return result;
	}

	public static Bitmap loadBitmap(String assetPath) {
		// A null path short-circuits to null without touching the disk, and the bitmap is not
		// added to any cache.
		return (assetPath != null) ? loadCachedBitmap(assetPath, null) : null;
	}

	public static String getPrefixedPath(ImageType type, String path) {
		String result;
		// ICON and any unlisted type fall back to defaultPrefix; for example, THUMBNAIL with
		// "a.png" gives thumbnailPrefix + "a.png".
		switch (type) {
			case THUMBNAIL:
				result = instance.thumbnailPrefix + path;
				break;
			case ICON:
			default:
				result = instance.defaultPrefix + path;
				break;
			case STILL:
				result = instance.stillPrefix + path;
				break;
			case VIDEO:
				result = instance.videoPrefix + path;
				break;
			case PROFILEPIC:
				result = instance.profilePicPrefix + path;
				break;
		}
		return result;
	}

	/**
	 * Determine if an asset of the given path is already cached on-disk.
	 * 
	 * @param path Remote path stored within the share cache dir.
	 * @return TRUE if the asset is present on-disk (and readable).
	 */
	public static boolean isAssetCached(String path) {
		File assetFile = getAssetFile(path);
		// A directory or an unreadable entry at the path counts as not cached.
		return (assetFile != null && assetFile.canRead() && assetFile.exists() && assetFile.isFile());
	} // END: AssetLoader.isAssetCached

	public static Bitmap decodeAndCache(InputStream inputStream, String path, TimestampedLruMap cache) {
		// decodeStream returns null when the data cannot be decoded, and that null is also what
		// the caller receives.
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, instance.decodeOptions);
		if (cache != null) {
			cache.put(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * Load an image file from the asset on-disk cache into a {@link Bitmap}.
	 * Optionally, add it to the specified cache too.
	 * 
	 * @param path Path of the asset; also the key for the bitmap within the specified cache.
	 * @param cache Optional cache to put the bitmap into.
	 */
	public static Bitmap loadCachedBitmap(String path, TimestampedLruMap cache) {
		Bitmap result = null;
		File assetFile = getAssetFile(path);
		Logger.debug("AssetLoader", "getCachedBitmap: path=" + assetFile);
		if (assetFile != null) {
			FileInputStream inputStream = null;
			try {
				// A missing file raises FileNotFoundException, an IOException, so the method
				// returns null instead of throwing.
				inputStream = new FileInputStream(assetFile);
				// The cache key is the path as the caller passed it, not the normalized form used
				// to find the file.
				result = decodeAndCache(inputStream, path, cache);
			}
			catch (IOException ioexc) {
				// unreadable file: return what we have
			}
			finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException ioexc2) {
						// ignore close failures
					}
				}
			}
		}
		return result;
	}

	/**
	 * Scrub the given path to remove possible URL components.
	 * Helps prevent duplicate entries in the asset cache.
	 * 
	 * @param path Original path string to normalize.
	 * @return Normalized path, or null.
	 */
	public static String normalizePath(String path) {
		if (path != null) {
			if (path.startsWith("/images/")) {
				path = path.substring(8);
			}
			if (path.startsWith("http://")) {
				path = Uri.parse(path).getLastPathSegment();
			}
		}
		else {
			path = null;
		}
		return path;
	}
}
