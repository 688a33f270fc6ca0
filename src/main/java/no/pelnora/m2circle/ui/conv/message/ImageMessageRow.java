/*
 * Row view for file messages: it shows the thumbnail, shows the file name only for non-image
 * files, displays transfer progress until it reaches 100, and opens the file in an external viewer
 * when the image or name is tapped. MessageRowView picks the layout from the item's direction, and
 * bind refreshes progress from the BlobMessageItem.
 */
package no.pelnora.m2circle.ui.conv.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import no.pelnora.util.FileUtil;
import no.pelnora.m2circle.R;

public class ImageMessageRow extends MessageRowView implements View.OnClickListener {

    private ImageView btnControl;
    private ProgressBar progressBar;

    public ImageMessageRow(
            Context context, BlobMessageItem message) {

        super(context, message);

        // MessageRowView's constructor does not store the context, so this assignment is what
        // gives onClick a context for startActivity.
        this.context = context;

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageBitmap(message.getThumbnail());
        image.setOnClickListener(this);

        setProgressBar((ProgressBar) findViewById(R.id.progress_bar));
        // Progress values are percentages, matching BlobMessageItem's 0 to 100 range.
        getProgressBar().setMax(100);

        setBtnControl((ImageView) findViewById(R.id.control_btn));

        TextView filename = (TextView) findViewById(R.id.filename);

        //if file not image show file name
        if (!isImageFile(message.getFilePath())) {
            filename.setText(FileUtil.getFileName(message.getFilePath()));
            filename.setOnClickListener(this);
        } else { //hide it
            filename.setVisibility(GONE);
        }
    }

    @Override
    public void bind() {
        super.bind();

        getProgressBar().setProgress(((BlobMessageItem) message).getProgress());

        // Only exactly 100 counts as finished; any other value, including one above 100, keeps the
        // bar and control visible.
        if (((BlobMessageItem) message).getProgress() == 100) {
            //transfer done, hide progress
            getProgressBar().setVisibility(GONE);
            getBtnControl().setVisibility(GONE);
        } else {
            //transferring, show progress
            getProgressBar().setVisibility(VISIBLE);
            getBtnControl().setVisibility(VISIBLE);
        }
    }

    boolean isImageFile(String filename) {
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension; "photo.JPG"
        // yields "JPG", lowercased to "jpg", which matches.
        String ext = filename.substring(filename.lastIndexOf('.') + 1);

        String knownimages = "jpg png gif jpeg";

        // Whole words only, so "" or "g" is no image extension.
        return (" " + knownimages + " ").contains(" " + ext.toLowerCase() + " ");

    }

    public ImageView getBtnControl() {
        return btnControl;
    }

    @Override
    public int getLeftResource() {
        return R.layout.feed_image_row_left;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public int getRightResource() {
        return R.layout.feed_image_row_right;
    }

    @Override
    public void onClick(View v) {
        File file = new File(((BlobMessageItem) message).getFilePath());
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
        String mimeTypeTemp = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        String webMimeType = "*/*";

        if (mimeTypeTemp != null) {
            mimeTypeTemp = mimeTypeTemp.toLowerCase();
            // A looked-up type such as "image/jpg" becomes "image/jpeg"; an unknown extension
            // keeps the wildcard type so the system can offer any viewer.
            webMimeType = mimeTypeTemp.replace("jpg", "jpeg");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), webMimeType);

        context.startActivity(intent);
    }

    public void setBtnControl(ImageView btnControl) {
        this.btnControl = btnControl;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
