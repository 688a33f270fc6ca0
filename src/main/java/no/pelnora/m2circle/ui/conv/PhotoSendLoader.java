package no.pelnora.m2circle.ui.conv;

import android.graphics.Bitmap;

import java.io.File;

import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.core.image.BitmapLoader;
import no.pelnora.m2circle.core.image.ImageUtil;
import no.pelnora.util.FileUtil;

/**
 * Sends each picked, cropped photo to the conversation as a png file named after the picked one,
 * kept in the download folder.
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
        byte[] png = ImageUtil.bitmapToPngBytes(bitmap);
        // kept in the download folder, where the sent row opens it
        FileUtil.writeBytes(png, ChatSettings.downloadDir, name);
        activity.conversation.sendFile(name, new File(ChatSettings.downloadDir, name).getPath(), png);
    }
}
