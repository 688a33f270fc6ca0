/*
 * Handles the crop dialog's OK button. It takes the cropped region from the CropImageView and
 * passes it to the BitmapLoader's onBitmapLoaded. When no loader was given, clicking does nothing.
 */
package no.pelnora.m2circle.core.image;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

class CropConfirmListener implements DialogInterface.OnClickListener{
	final PhotoPicker picker;
	private final BitmapLoader loader;
	private final CropImageView cropImageView;

	CropConfirmListener( PhotoPicker picker, BitmapLoader loader, CropImageView cropImageView ){
		this.picker = picker;
		this.loader = loader;
		this.cropImageView = cropImageView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (loader != null) {
			Bitmap bm2 = new WeakReference<Bitmap>(cropImageView.getCroppedImage()).get();
			loader.onBitmapLoaded(bm2);
		}
	}
}
