package no.pelnora.m2circle.ui.profile;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.BaseActivity;

/**
 * Shows the image bytes of IMAGE_DATA over the whole screen.
 */
public class FullScreenImage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image);
		byte[] image = getIntent().getByteArrayExtra("IMAGE_DATA");
		if (image != null) {
			((ImageView) findViewById(R.id.ImageView_image)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		}
	}
}
