/*
 * Builds bitmaps for map markers and image views, either by drawing a filled circle of a parsed
 * colour string or by loading an image through the shared Universal Image Loader instance. Image
 * paths without "://" are treated as relative and turned into full URLs by NetworkModule before
 * loading, except in the two loadImageSync methods, which convert every value. Synchronous loaders
 * return the bitmap directly, while asynchronous ones report back through IImageLoadedCallback.
 * createWaitTimeIndicator ties both halves together, picking a circle or an image from a
 * heatmarker's view-mode data.
 */
package com.melvolor.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CHeatmarker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapFactory {
	/**
	 * Edge length in pixels for default circles and default-sized loads, computed once from 72dp
	 * when the class is first used.
	 */
	private static int DEFAULT_SIZE = (int) ImageUtils.convertDpToPixel(72.0f);

	public static Bitmap createCircle(String color) {
		Bitmap bitmap = Bitmap.createBitmap(DEFAULT_SIZE, DEFAULT_SIZE,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
		// colour must be in a form Android accepts.
		paint.setColor(Color.parseColor(color));

		// Centre and radius use integer division, so for an odd size such as 7 the circle sits at
		// (3,3) with radius 3 and leaves the last pixel row and column transparent.
		canvas.drawCircle(DEFAULT_SIZE / 2, DEFAULT_SIZE / 2, DEFAULT_SIZE / 2,
				paint);

		return bitmap;
	}

	public static Bitmap createCircle(int size, String color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor(color));

		canvas.drawCircle(size / 2, size / 2, size / 2, paint);

		return bitmap;
	}

	public static Bitmap loadImageSync(String url) {
		// Unlike the async loaders, this always passes the value through generateImageUrl, even
		// when it already holds a scheme.
		url = NetworkModule.get().generateImageUrl(url);
		return ImageLoader.getInstance().loadImageSync(url, new ImageSize(DEFAULT_SIZE, DEFAULT_SIZE));
	}

	public static Bitmap loadImageSync(String url, int width, int height) {
		url = NetworkModule.get().generateImageUrl(url);
		return ImageLoader.getInstance().loadImageSync(url, new ImageSize(width, height));
	}

	public static void loadImageAsync(String url,
									  final IImageLoadedCallback listener) {

		// Only a non-empty value without "://" is rewritten; for example "img/a.png" is converted,
		// while anything that already contains "://" is loaded as given.
		if (!TextUtils.isEmpty(url) && !url.contains("://")) {
			url = NetworkModule.get().generateImageUrl(url);
		}

		ImageLoader.getInstance().loadImage(url,
				new ImageSize(DEFAULT_SIZE, DEFAULT_SIZE),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						listener.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
	}
	 
	public static Bitmap loadImageWithoutScalingSync(String url) {
		if (!TextUtils.isEmpty(url) && !url.contains("://")) {
			url = NetworkModule.get().generateImageUrl(url);
		}
		// ImageScaleType.NONE keeps the bitmap at its source size, and disk caching lets later
		// loads of the same URL skip the network.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).build();
		return ImageLoader.getInstance().loadImageSync(url, displayImageOptions);
	}

	public static void loadImageWithoutScalingAsync(String url,
									  final IImageLoadedCallback listener) {

		if (!TextUtils.isEmpty(url) && !url.contains("://")) {
			url = NetworkModule.get().generateImageUrl(url);
		}
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).build();

		ImageLoader.getInstance().loadImage(url,
				displayImageOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						listener.onLoadingComplete(imageUri, view, loadedImage);
					}

					// This variant also forwards failures, so callers of
					// loadImageWithoutScalingAsync get exactly one of the two callbacks.
					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						listener.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}

	public static void loadImageAsync(String url, int width, int height,
			final IImageLoadedCallback listener) {

		if (!TextUtils.isEmpty(url) && !url.contains("://")) {
			url = NetworkModule.get().generateImageUrl(url);
		}

		ImageLoader.getInstance().loadImage(url,
				new ImageSize(width, height),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						listener.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
	}
	
	public static Bitmap createWaitTimeIndicator(CHeatmarker nearestHeatmarker) {
		// Colour gradients are checked first, so a heatmarker with both flags set gets a drawn
		// circle rather than an image; either branch returns null when no data matches the device
		// count.
		if (nearestHeatmarker.useColorGradients()) {
			String file = nearestHeatmarker.getViewModeData(nearestHeatmarker.getCountOfLastKnownDevices(), 
					"heatmarker_color_gradient");
			if (file != null) {
				return BitmapFactory.createCircle(file);
			}
		} else if (nearestHeatmarker.useImageUrls()) {
			String file = nearestHeatmarker.getViewModeData(nearestHeatmarker.getCountOfLastKnownDevices(), 
					"heatmarker_image_url");
			if (file != null) {
				return BitmapFactory.loadImageSync(file);
			}
		}
		return null;
	}		

	/**
	 * Callback contract for the async loaders; implementers must handle both methods even though
	 * only one async method calls onLoadingFailed.
	 */
	public static interface IImageLoadedCallback {
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage);
		public void onLoadingFailed(String imageUri, View view,
							 FailReason failReason);
	}
}
