package com.garvazo.guesstheplace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows photos from the site. Each one is kept in the cache folder once fetched, so it shows at
 * once, even offline, the next time; the first time it is downloaded on a background thread and
 * set when it arrives.
 */
public class ImageLoader {
	private File cacheDir;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		final File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					File part = new File(cacheDir, file.getName() + ".part");
					OutputStream os = new FileOutputStream(part);
					byte[] buffer = new byte[8192];
					for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
						os.write(buffer, 0, n);
					}
					os.close();
					is.close();
					part.renameTo(file);
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ImageLoader", "Could not load " + url, e);
				}
			}
		}).start();
	}
}
