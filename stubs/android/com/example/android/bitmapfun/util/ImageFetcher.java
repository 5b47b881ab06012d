/*
 * Stand-in for the outside library's ImageFetcher, which no registry serves: downloads a
 * picture off the main thread, decodes it no larger than the given size and sets it on the view.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher {
	private static final String TAG = ImageFetcher.class.getSimpleName();
	private int mImageSize;
	private volatile boolean mExitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	/** true drops pending loads, false lets them run. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(String url, ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageDrawable(null);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new LoadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Bitmap download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		} finally {
			connection.disconnect();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > mImageSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private String mUrl;
		private ImageView mImageView;

		LoadTask(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (mExitTasksEarly) {
				return null;
			}
			try {
				return download(mUrl);
			} catch (IOException e) {
				Log.w(TAG, "can't load " + mUrl, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// the view may have been reused for another picture meanwhile
			if (bitmap != null && !mExitTasksEarly && mUrl.equals(mImageView.getTag())) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
