/*
 * Loads a picked photo for the profile screen and turns it into the pending avatar. loadBitmap
 * reads a scaled bitmap from a path, and when that fails it shows a message and returns null.
 * onBitmapLoaded shrinks a bitmap to 50 by 50, stores its PNG bytes in the activity's
 * pendingAvatar and shows it in avatarView.
 */
package no.pelnora.m2circle.ui.profile;

import android.graphics.Bitmap;

import no.pelnora.m2circle.core.image.BitmapLoader;
import no.pelnora.m2circle.core.image.ImageUtil;

class ProfilePhotoCallback extends BitmapLoader
{
    final ProfileActivity profileActivity;

    ProfilePhotoCallback(ProfileActivity activity) {
        profileActivity = activity;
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
                profileActivity.showMessage("can not add picture");
            }
        } catch(Exception e) {
            profileActivity.showMessage("can not add picture, err: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        try {
            if (null != bitmap) {
                // Every failure here, whether a null input, a null scaled result or an exception,
                // only shows a message and leaves pendingAvatar and the avatar view unchanged.
                final Bitmap croppedBitmap = ImageUtil.scaleBitmap(bitmap,50,50);
                if (croppedBitmap != null) {
                    profileActivity.pendingAvatar = ImageUtil.bitmapToPngBytes(croppedBitmap);
                    profileActivity.avatarView.setImageBitmap(croppedBitmap);
                } else
                    profileActivity.showMessage("can not resize picture");
            }
            else
            {
                profileActivity.showMessage("can not resize picture");
            }
        } catch(Exception e) {
            profileActivity.showMessage("can not resize picture, err: " + e.getMessage());
        }
    }
}
