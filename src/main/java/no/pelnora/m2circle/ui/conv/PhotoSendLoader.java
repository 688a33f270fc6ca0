package no.pelnora.m2circle.ui.conv;

import android.graphics.Bitmap;

import java.io.File;

import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.core.image.BitmapLoader;
import no.pelnora.m2circle.core.image.ImageUtil;

/**
 * Sends each picked, cropped photo to the conversation as a png file named after the picked one.
 */
class PhotoSendLoader extends BitmapLoader {
    final ConversationActivity2 activity;

    PhotoSendLoader(ConversationActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            activity.showMessage("can not add picture");
            return;
        }
        String name = new File(path).getName();
        name = (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".png";
        activity.conversation.sendFile(name, ChatSettings.downloadDir, ImageUtil.bitmapToPngBytes(bitmap));
    }
}
