/*
 * Caches images loaded from resource paths in a static table keyed by path, so each path is
 * created once and then reused. loadImage creates and stores an ImageHolder with its load time and
 * pinned flag while holding a lock. A failed load is printed and leaves no entry, so the call
 * returns null and the next call tries again. Constructing an instance preloads a fixed list of
 * interface images.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private static Object lock = new Object();
	/**
	 * Created lazily by getCache and reached only through it.
	 */
	private static Hashtable cache = null;

	private static Hashtable getCache() {
		if (cache == null)
			cache = new Hashtable();
		return cache;
	}

	public ImageCache() {
        preloadImages();
	}

	/** Retrieve an image from cache, loading if needed. */
	public static synchronized Image getImage(String resName) {
		// Images requested here are always stored unpinned; this method locks on the class, and
		// loadImage then also takes lock.
		return loadImage(resName, false);
	}
	
	public static Image loadImage(String resName, boolean pinned) {
		// Null or empty names return null without touching the cache.
		if (resName == null || resName.length() <= 0) {
			return null;
		}
		synchronized (lock) {
			// A path already present is not reloaded, so a pinned flag passed on a later call
			// leaves the stored holder unchanged.
			if (!getCache().containsKey(resName)) {
				try {
					getCache().put(resName, new ImageHolder(
							Image.createImage(resName),
							System.currentTimeMillis(),
							pinned, resName));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return getCache().get(resName) != null ? ((ImageHolder) getCache().get(resName)).image : null;
	}

	private static void preloadImages() {
		getImage("/button.png");
		getImage("/main.png");
		getImage("/back_small.png");
		getImage("/arrows.png");
		getImage("/info.png");
		getImage("/image_placeholder.png");
		getImage("/gps_low.png");
		getImage("/gps_ok.png");
		getImage("/camera.png");
		getImage("/share.png");
		getImage("/write.png");
		getImage("/gps.png");
		getImage("/trips.png");
		getImage("/camera_small.png");
		getImage("/share_small.png");
		getImage("/write_small.png");
		getImage("/gps_small.png");
		getImage("/trips_small.png");
		getImage("/map_frame.png");
		getImage("/folow_me_on.png");
		getImage("/folow_me_off.png");
		getImage("/box_v.png");
		getImage("/box_empty.png");
		getImage("/progress_bar.png");
		// Loads the eight animation frames /wait4_0.png to /wait4_7.png.
		for (int i = 0; i < 8; i++)
		{
			getImage((new StringBuffer("/wait4_")).append(i).append(".png").toString());
		}
		getImage("/openning.png");
		getImage("/trip_new.png");
		getImage("/trip_new_small.png");
		getImage("/home.png");
		getImage("/home_small.png");
		getImage("/user_new.png");
		getImage("/user_new_small.png");
		getImage("/user_existing.png");
		getImage("/user_existing_small.png");
		getImage("/trips_small16.png");
		getImage("/frame_h.png");
		getImage("/frame_v.png");
		getImage("/globe_i.png");
		getImage("/globe_e.png");
		getImage("/globe_g.png");
	}
}
