/*
 * Loads a picture by key through ImageUtil and, when onBitmapLoaded receives it, scales it to 300
 * by 300, stores its PNG bytes in the owner's keyBytes and shows it in the owner's circlePhoto.
 */
package no.pelnora.m2circle.ui.circle;

import android.graphics.Bitmap;

import no.pelnora.m2circle.core.image.BitmapLoader;
import no.pelnora.m2circle.core.image.ImageUtil;

class CircleInfoImageTask extends BitmapLoader {

    final CircleInformationActivity owner;

    CircleInfoImageTask(CircleInformationActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Bitmap loadBitmap(String key) {
        path = key;
        return ImageUtil.loadScaledBitmap(key);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        bitmap = ImageUtil.scaleBitmap(bitmap, 300, 300);
        owner.keyBytes = ImageUtil.bitmapToPngBytes(bitmap);
        owner.circlePhoto.setImageBitmap(bitmap);
    }

}
