package no.pelnora.m2circle.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import no.pelnora.util.FileUtil;

public class ImageUtil extends FileUtil {

	private static String TAG = "imageUtil";

	/**
	 * Picks the smaller of the rounded height and width ratios, so the decoded image stays at
	 * least about the requested size in one dimension. Example: 3264x2448 into 612x816 gives
	 * ratios 3 and 5, so 3 is used.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int maxPixelsX,
			int maxPixelsY) {

		int sampleSize = 1;
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;

		if (outHeight > maxPixelsY || outWidth
				> maxPixelsX) {// if our image size is more than the
			// required size
			// We calculate the ratio of reduction
			int heightRatio = Math.round((float) outHeight / (float) maxPixelsY);
			int widthRatio = Math.round((float) outWidth / (float) maxPixelsX);

			if (heightRatio < widthRatio) {
				sampleSize = heightRatio;
			} else {
				sampleSize = widthRatio;
			}
		}
		return sampleSize;
	}

	/**
	 * Scales a bitmap to fit inside the given size, keeping its aspect ratio.
	 * 
	 * @return the scaled bitmap, or null on failure
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		Bitmap resizedBitmap;
		try {
			Matrix m = new Matrix();
			m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0,
					maxWidth, maxHeight), Matrix.ScaleToFit.CENTER);
			float[] values = new float[9];
			m.getValues(values);

			// resize
			int width = (int) (bitmap.getWidth() * values[0]);
			int height = (int) (bitmap.getHeight() * values[4]);
			resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true); // resize
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			resizedBitmap = null;
		}
		return resizedBitmap;
	}

	/**
	 * Decodes the image downsampled, draws it into a bitmap of at most 612 by 816, then rotates it
	 * by its EXIF orientation.
	 */
	public static Bitmap loadScaledBitmap(String imagePath) {

		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first call decodes the whole image only to fill outWidth and outHeight; setting
		// inJustDecodeBounds afterwards has no effect on it.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, o);
		o.inJustDecodeBounds = true;

		// size limits of the result
		float maxPixelsY = 816; // height
		float maxPixelsX = 612; // width

		float imageWidth = 0;
		float imageHeight = 0;

		imageHeight = o.outHeight;
		imageWidth = o.outWidth;

		int scaledWeight = (int) imageWidth;
		int scaledHeight = (int) imageHeight;

		// Target aspect ratio 0.75; narrower images are limited by height, wider ones by width.
		// Example: 1000x2000 has ratio 0.5 and becomes 408x816.
		float fractor_x_y = 612.0f / 816.0f;
		float ratio = imageWidth / imageHeight;
		if (imageHeight > maxPixelsY || imageWidth > maxPixelsX) {

			if (ratio < fractor_x_y) {
				//
				// keep height..
				//
				scaledHeight = (int) maxPixelsY;
				scaledWeight = (int) (imageWidth * (maxPixelsY / imageHeight));

			} else if (ratio > fractor_x_y) {
				//
				// keep width..
				//
				scaledHeight = (int) (maxPixelsX / imageWidth * imageHeight);
				scaledWeight = (int) maxPixelsX;
			} else {
				scaledHeight = (int) maxPixelsY;
				scaledWeight = (int) maxPixelsX;
			}
		}

		// decode a subsampled image, then scale it to the target size below
		o.inSampleSize = calculateInSampleSize(o, scaledWeight, scaledHeight);

		o.inJustDecodeBounds = false;
		o.inDither = false; // Disable Dithering mode
		o.inPurgeable = true; // Tell to gc that whether it needs free memory,
		// the Bitmap can be cleared
		o.inInputShareable = true; // Which kind of reference will be used to
		// recover the Bitmap data after being
		// clear, when it will be used in the
		// future

		int BUFFER_SIZE = 1024 * 16;
		o.inTempStorage = new byte[BUFFER_SIZE];

		try {
			bitmap = BitmapFactory.decodeFile(imagePath, o);

		} catch (OutOfMemoryError outofmemory) {
			Log.e(TAG, outofmemory.getMessage(), outofmemory);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		Bitmap mutableBitmap = null;
		try {
			mutableBitmap = Bitmap.createBitmap((int) scaledWeight, (int) scaledHeight,
					Bitmap.Config.ARGB_8888);

		} catch (OutOfMemoryError outofmemory) {
			Log.e(TAG, outofmemory.getMessage(), outofmemory);
			mutableBitmap = null;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			mutableBitmap = null;
		}

		if (mutableBitmap == null || bitmap == null) {
			return null;
		}

		// scale the bitmap
		float factor = (float) scaledWeight / (float) o.outWidth;
		float dy = (float) scaledHeight / (float) o.outHeight;

		float pivotX = scaledWeight / 2.0f;
		float pivotY = scaledHeight / 2.0f;

		Matrix scaleTrans = new Matrix();
		scaleTrans.setScale(factor, dy, pivotX, pivotY);

		Canvas tempCanvas = new Canvas(mutableBitmap);
		tempCanvas.setMatrix(scaleTrans);

		tempCanvas.drawBitmap(bitmap, pivotX - (bitmap.getWidth() / 2), pivotY
				- (bitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

		//
		// fix the orientation of the image from its EXIF data

		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int or = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

			Log.d("EXIF", "Exif: " + or);
			Matrix matrix = new Matrix();
			// EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degree rotations; all other
			// values leave the image unrotated.
			if (or == 6) {

				matrix.postRotate(90);
				Log.d("EXIF", "Exif: " + or);
			} else if (or == 3) {

				matrix.postRotate(180);
				Log.d("EXIF", "Exif: " + or);
			} else if (or == 8) {

				matrix.postRotate(270);
				Log.d("EXIF", "Exif: " + or);
			}

			// With an identity matrix this still copies the bitmap.
			mutableBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0,
					mutableBitmap.getWidth(), mutableBitmap.getHeight(), matrix, true);// rotating bitmap

		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return mutableBitmap;
	}

	public static byte[] bitmapToPngBytes(Bitmap bitmap) {
		byte[] buf = null;

		try {

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 does not affect the result.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buf = stream.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			buf = null;
		}
		return buf;
	}
}
