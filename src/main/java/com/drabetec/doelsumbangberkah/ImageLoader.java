package com.drabetec.doelsumbangberkah;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

/**
 * Loads the screens' background images off the main thread: load queues a request for the
 * drawable's position in R.array.background_images, a QueueProcessor serves it from the
 * DrawableCache or the typed array, and the handler delivers it to the ImageView.
 */
final class ImageLoader {
	/** One loader per application, so its cache outlives the screens. */
	static ImageLoader instance;

	final ImageCache imageCache;
	final Handler handler = new Handler(Looper.getMainLooper());
	final WeakReference<Context> contextRef;
	WeakReference<TypedArray> typedArrayRef;
	/** The main thread adds, the processor's thread removes. */
	final List<LoadRequest> requestQueue = new Vector<>();
	private final QueueProcessor processor = new QueueProcessor(this);

	private ImageLoader(Context context) {
		this.imageCache = new DrawableCache(context);
		this.contextRef = new WeakReference<>(context);
	}

	/**
	 * Sets the drawable on the view once loaded. A drawable missing from the array is not loaded.
	 */
	static void load(ImageView imageView, Resources resources, int drawableRes) {
		Context context = imageView.getContext().getApplicationContext();
		if (instance == null || instance.contextRef.get() != context) {
			instance = new ImageLoader(context);
		}

		LoadRequest request = new LoadRequest(instance);
		request.target = drawable -> imageView.setImageDrawable(drawable);
		request.position = -1;
		TypedArray images = resources.obtainTypedArray(R.array.background_images);
		for (int i = 0; i < images.length(); i++) {
			if (images.getResourceId(i, 0) == drawableRes) {
				request.position = i;
				break;
			}
		}
		images.recycle();

		instance.requestQueue.add(request);
		AsyncTask.SERIAL_EXECUTOR.execute(instance.processor);
	}

	void loadTypedArray(Resources resources) {
		this.typedArrayRef = new WeakReference<>(resources.obtainTypedArray(R.array.background_images));
	}
}
