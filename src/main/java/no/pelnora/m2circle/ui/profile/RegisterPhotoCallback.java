/*
 * Loads a picked photo for the register screen and turns it into a new avatar. loadBitmap reads a
 * scaled bitmap from a path, and when that fails it logs a message and returns null.
 * onBitmapLoaded shrinks a bitmap to 300 by 300, stores its PNG bytes in the activity's
 * avatarBytes and shows it in avatarView.
 */
package no.pelnora.m2circle.ui.profile;

import android.graphics.Bitmap;

import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.image.BitmapLoader;
import no.pelnora.m2circle.core.image.ImageUtil;

class RegisterPhotoCallback extends BitmapLoader
{
	final RegisterAdditionalInfoActivity registerActivity;

	RegisterPhotoCallback(RegisterAdditionalInfoActivity activity) {
		registerActivity = activity;
	}

	@Override
	public Bitmap loadBitmap(String path) {
		try {
			// The path goes into the inherited field before loading, so it is recorded even when
			// loading fails.
			this.path = path;
			Bitmap bitmap = ImageUtil.loadScaledBitmap(path);
			if(null != bitmap)
				return bitmap;
			else
			{
				AppContext.getInstance().logMessageWithContext(registerActivity,"can not add picture");

			}
		} catch(Exception e) {
			AppContext.getInstance().logMessageWithContext(registerActivity,"can not add picture, err: " + e.getMessage());
		}
		return null;
	}

	@Override
	public void onBitmapLoaded(final Bitmap bitmap) {
		try 
		{
			if (null != bitmap) 
			{				   			
				// Every failure here, whether a null input, a null scaled result or an exception,
				// only logs a message and leaves avatarBytes and the view unchanged.
				final Bitmap scaledBitmap = ImageUtil.scaleBitmap(bitmap,300,300);

				if (scaledBitmap != null) 
				{
					// A non-null avatarBytes makes hasChanges report a change and makes save write
					// these bytes as the member's picture.
					registerActivity.avatarBytes = ImageUtil.bitmapToPngBytes(scaledBitmap);
					registerActivity.avatarView.setImageBitmap(scaledBitmap);
				} 
				else
				{
					AppContext.getInstance().logMessageWithContext(registerActivity,"can not resize picture");
				}
			}
			else
			{
				AppContext.getInstance().logMessageWithContext(registerActivity,"can not resize picture");				
			}
		} catch(Exception e) {
			AppContext.getInstance().logMessageWithContext(registerActivity,"can not resize picture, err: " + e.getMessage());
		}
	}
}
