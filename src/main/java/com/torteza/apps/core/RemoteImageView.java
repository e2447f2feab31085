package com.torteza.apps.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that shows an image from a URL, fetched off the main thread through ImageLoader.
 * Queued loads (the default) run one after another on one thread shared by every view.
 */
public class RemoteImageView extends ImageView {

	private static final ExecutorService queue = Executors.newSingleThreadExecutor();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader imageLoader;
	private String remoteURI;
	private boolean useQueue = true;

	public RemoteImageView(Context context) {
		super(context);
		imageLoader = new ImageLoader(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader = new ImageLoader(context);
	}

	public void setRemoteURI(String remoteURI) {
		this.remoteURI = remoteURI;
	}

	public void setQueue(boolean useQueue) {
		this.useQueue = useQueue;
	}

	/**
	 * Without a URI, or when the fetch fails, the view keeps what it shows.
	 */
	public void loadImage() {
		final String url = remoteURI;
		if (url == null)
			return;
		Runnable load = new Runnable() {
			public void run() {
				try {
					final Bitmap bitmap = imageLoader.getBitmap(url);
					if (bitmap != null)
						handler.post(new Runnable() {
							public void run() {
								if (url.equals(remoteURI))
									setImageBitmap(bitmap);
							}
						});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		if (useQueue)
			queue.execute(load);
		else
			new Thread(load).start();
	}
}
