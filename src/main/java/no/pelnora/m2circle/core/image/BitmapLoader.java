package no.pelnora.m2circle.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;

/**
 * Subclasses receive finished bitmaps through onBitmapLoaded; loadBitmap only decodes and records
 * the path.
 */
public abstract class BitmapLoader {

	public String path;

	public abstract void onBitmapLoaded(Bitmap bitmap);

	/**
	 * Loads the image at the given path and remembers the path.
	 * 
	 * @param path
	 *            path to the image file
	 * @return the decoded bitmap, or null on failure
	 */
	public Bitmap loadBitmap(String path) {
		this.path = path;
		Bitmap image;

		try {
			// Decodes at full resolution with no downsampling.
			image = BitmapFactory.decodeStream(new FileInputStream(new File(path)));
		} catch (Exception e) {
			e.printStackTrace();
			image = null;
		}
		return image;
	}

}
