/*
 * Handles the preview dialog's OK button. It loads every selected path, in order, through the
 * BitmapLoader and hands each result to onBitmapLoaded. A result may be null when decoding fails.
 */
package no.pelnora.m2circle.core.image;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.WeakReference;

class PhotoListConfirmListener implements DialogInterface.OnClickListener {
	final PhotoPicker picker;
	private final String[] all_path;
	private final BitmapLoader loader;

	PhotoListConfirmListener(PhotoPicker picker, String[] all_path, BitmapLoader loader) {
		this.picker = picker;
		this.all_path = all_path;
		this.loader = loader;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		for (String string : all_path) {
			if (loader != null) {
				Bitmap bm = new WeakReference<Bitmap>(loader.loadBitmap(string)).get();
				loader.onBitmapLoaded(bm);
			} else {
				Log.e(picker.tag, "Null data, but RESULT_OK, from image picker!");
				break;
			}
		}
	}
}
