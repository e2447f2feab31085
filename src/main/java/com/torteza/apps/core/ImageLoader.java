package com.torteza.apps.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches remote images and keeps them in a memory cache by URL shared by every loader.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public ImageLoader(Context context) {
	}

	/**
	 * Blocks while fetching, so it is called off the main thread; null when the data is no image.
	 */
	public Bitmap getBitmap(String url) throws IOException {
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			InputStream in = new URL(url).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap != null)
				cache.put(url, bitmap);
		}
		return bitmap;
	}
}
