/*
 * Handles the crop dialog's rotate button; each click turns the image in the CropImageView a
 * further 90 degrees.
 */
package no.pelnora.m2circle.core.image;

import android.view.View;

import com.edmodo.cropper.CropImageView;

class RotateClickListener implements View.OnClickListener {
	final PhotoPicker picker;
	private final CropImageView cropImageView;

	RotateClickListener( PhotoPicker picker, CropImageView cropImageView ){
		this.picker = picker;
		this.cropImageView = cropImageView;
	}

	@Override
	public void onClick(View v) {
		cropImageView.rotateImage(90);
	}
}
