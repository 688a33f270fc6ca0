/*
 * Starts an image chooser and turns its result into bitmaps for a caller-supplied BitmapLoader.
 * openPicker launches a chooser that offers the gallery, the camera and a multiple-pick action.
 * The caller then passes the activity result to handleResult, which branches on what came back. A
 * path array opens a preview grid whose OK loads every file. A content URI, or a camera thumbnail
 * saved to the media store, opens a crop dialog whose OK delivers the cropped bitmap. The small
 * listener classes handle the dialog buttons and receive this picker.
 */
package no.pelnora.m2circle.core.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.luminous.pick.CustomGallery;
import com.luminous.pick.GalleryAdapter;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;

public class PhotoPicker {

	String tag = PhotoPicker.class.getName();

	public PhotoPicker() {
		Log.d(tag, "PhotoPickUpEdit");
	}

	/**
	 * Resolves the URI to a file path through the MediaStore DATA column, reading only the first
	 * row. A missing cursor, an empty result or a null path ends with a "No photo found" toast.
	 */
	private void handleSinglePhoto(ActionBarActivity context, Intent data, BitmapLoader loader) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = {
			MediaStore.Images.Media.DATA
		};
		Cursor c = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);

		String picturePath = null;
		if (c != null) {
			if (c.moveToFirst()) {
				picturePath = c.getString(0);
			}
			c.close();
		}

		if (picturePath != null) {
			if (loader != null) {
				// loadBitmap also records the path on the loader before the decoded image is put
				// into the crop view.
				Bitmap bm = loader.loadBitmap(picturePath);
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setCancelable(true).setTitle("Resize/Rotate photo");
				LayoutInflater inflater = context.getLayoutInflater();
				View layout = inflater.inflate(R.layout.edit_photo_layout, null);

				CropImageView cropImageView = (CropImageView) layout
						.findViewById(R.id.CropImageView);
				// Requests a 10:10, that is square, crop frame.
				cropImageView.setAspectRatio(10, 10);

				cropImageView.setImageBitmap(bm);
				((Button) layout.findViewById(R.id.Button_rotate)).setOnClickListener(new RotateClickListener(this,
						cropImageView));

				dialog.setPositiveButton("OK", new CropConfirmListener(this, loader, cropImageView));
				dialog.setNegativeButton("Cancel", new CancelListener(this));

				AlertDialog alertDialog = dialog.create();
				alertDialog.setView(layout);
				alertDialog.show();
			} else {
				Log.e(tag, "Null data, but RESULT_OK, from image picker!");

				Toast.makeText(context, "IImageHandler IS NULL", Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.w(tag, "No imagefile");
			Toast.makeText(context, "No photo found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Configures the shared ImageLoader singleton with disk caching, exact stretched scaling,
	 * RGB_565 bitmaps (2 bytes per pixel instead of 4 for ARGB_8888) and a weak memory cache. init
	 * runs each time a multi-pick preview is built.
	 */
	ImageLoader initLoader(ActionBarActivity activity) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
				.defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache())
				.build();

		ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.init(config);
		return imageLoader;

	}

	public void openPicker(ActionBarActivity activity, int requestCode) {

		try {

			Intent multipleSelect = new Intent("no.pelnora.ACTION_MULTIPLE_PICK");
			multipleSelect.putExtra("MULTIPLESELECT", true);

			Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);

			gallery.setType("image/*");

			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The gallery intent is the chooser's main option; EXTRA_INITIAL_INTENTS adds the
			// camera and the multiple-pick action as further choices.
			Intent openIntent = Intent.createChooser(gallery, "Select or take a new Picture");
			openIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
					cameraIntent, multipleSelect
			});

			activity.startActivityForResult(openIntent, requestCode);
		} catch (ActivityNotFoundException anfe) {

			// Failures to launch are reported through AppContext instead of being thrown to the
			// caller.
			AppContext.getInstance().logMessageWithContext(activity, "Photo not found");

		} catch (Exception e) {

			AppContext.getInstance().logMessageWithContext(activity, "Photo error " + e.getMessage());
		}
	}

	public void handleResult(ActionBarActivity context, int requestCode, int resultCode, Intent data,
			BitmapLoader loader) {
		Log.d(tag, "hande photo");

		try {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					Log.w(tag, "Null data, but RESULT_OK, from image picker!");
					Toast.makeText(context, "No photo found", Toast.LENGTH_SHORT).show();
				} else {

					// multiple select return path, single pick, uri
					if (data.hasExtra("all_path")) {
						// Multi-pick results carry file paths; they are shown as a grid preview
						// before anything is loaded.
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setCancelable(true).setTitle("Preview photos");
						LayoutInflater inflater = context.getLayoutInflater();
						View layout = inflater.inflate(R.layout.multiple_select_preview_layout, null);

						ImageLoader imageLoader = initLoader(context);

						final Handler handler = new Handler();

						GridView imagegrid = (GridView) layout.findViewById(R.id.gridGallery);
						imagegrid.setFastScrollEnabled(true);

						GalleryAdapter adapter = new GalleryAdapter(context, imageLoader);
						adapter.setMultiplePick(false);
						imagegrid.setAdapter(adapter);

						// Each path is wrapped in a CustomGallery item through sdcardPath so the
						// adapter can show it.
						String[] all_path = data.getStringArrayExtra("all_path");
						ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

						for (String string : all_path) {
							CustomGallery item = new CustomGallery();
							item.sdcardPath = string;
							dataT.add(item);
						}
						adapter.addAll(dataT);

						// OK loads every picked path, not just one item from the grid.
						dialog.setPositiveButton("OK", new PhotoListConfirmListener(this,
								all_path, loader));
						dialog.setNegativeButton("Cancel", new DismissListener(this));

						AlertDialog alertDialog = dialog.create();
						alertDialog.setView(layout);
						alertDialog.show();
					} else if (data.getData() != null) {

						handleSinglePhoto(context, data, loader);

					} else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
						// The camera returns only a thumbnail; store it so it resolves to a file path.
						Bitmap thumb = (Bitmap) data.getExtras().get("data");
						// insertImage gives a URI string, or null on failure. On success the URI
						// is written into the caller's Intent so that handleSinglePhoto treats the
						// thumbnail like a gallery pick.
						String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), thumb, null, null);
						if (url != null) {
							data.setData(Uri.parse(url));
							handleSinglePhoto(context, data, loader);
						} else {
							Toast.makeText(context, "No photo found", Toast.LENGTH_SHORT).show();
						}
					} else {
						Log.w(tag, "RESULT NOT OK, from image picker! " + resultCode);
						Toast.makeText(context, "No photo found", Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				// Any non-OK result code, such as a cancelled pick, only shows the toast.
				Log.w(tag, "Null data, but RESULT_OK, from image picker!");
				Toast.makeText(context, "No photo found", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any exception while handling the result is logged and swallowed, so the calling
			// activity carries on.
			Log.w(tag, "error handle ", e);
		}
	}

}
